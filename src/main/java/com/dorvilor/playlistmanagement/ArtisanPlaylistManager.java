/*
 * Loads, applies, saves and periodically re-downloads the playlist. applyPlaylist pushes a
 * playlist into the experiment manager, the power hook manager and the change manager, in that
 * order. Downloads go through startDownload, which cancels any pending timer and then either
 * submits a PlaylistDownloadTask when a url is known or arms a ten-minute one-shot timer that
 * calls back into requestPlaylistDownload. currentPlaylist is updated by disk loads and successful
 * saves under diskLock, downloadTimer is guarded by timerLock, and state-change broadcasts choose
 * which of the default, active or current playlist the change manager receives.
 */
package com.dorvilor.playlistmanagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvilor.incodeapi.ArtisanExperimentManager;
import com.dorvilor.incodeapi.Experiment;
import com.dorvilor.files.FileManager;
import com.dorvilor.manager.ArtisanConfigOption;
import com.dorvilor.manager.ArtisanManager;
import com.dorvilor.otto.event.ConfigurationUpdatedEvent;
import com.dorvilor.state.AppState;
import com.dorvilor.playlist.model.ArtisanPlaylist;
import com.dorvilor.playlist.model.ArtisanPlaylistInCodeEntry;
import com.dorvilor.powerhooks.ArtisanPowerHookVariable;
import com.dorvilor.powerhooks.PowerHookBlock;
import com.dorvilor.powerhooks.PowerHookManager;
import com.dorvilor.services.IArtisanService;
import com.dorvilor.utils.ArtisanDebug;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ArtisanPlaylistManager extends BroadcastReceiver implements
		PlaylistManagerContract {

	
	/**
	 * An empty playlist sent to the change manager when the playlist is suppressed and no override
	 * is active.
	 */
	private ArtisanPlaylist defaultPlaylist;
	/**
	 * Null until a suppressed, non-override broadcast replaces it with an empty playlist; sent
	 * when suppression and override are both active.
	 */
	private ArtisanPlaylist activePlaylist;
	/**
	 * The last playlist loaded from disk or successfully written to it; the source for variation
	 * ids and for restore broadcasts.
	 */
	private ArtisanPlaylist currentPlaylist;

	/**
	 * Serializes file manager loads and saves with the matching currentPlaylist update.
	 */
	private Object diskLock;
	private Object timerLock;
	private IArtisanService service;
	private FileManager fileManager;

	/**
	 * Null until setPlaylistUrl or setPlaylistUrlAndRefresh runs; while null, a download request
	 * only re-arms the timer.
	 */
	private String playlistUrl;
	private Timer downloadTimer;

	public ArtisanPlaylistManager(IArtisanService service) {
		this.service = service;
		this.fileManager = service.getFileManager();

		this.diskLock = new Object();
		this.timerLock = new Object();
		this.currentPlaylist = null;
		this.downloadTimer = null;
		this.defaultPlaylist = new ArtisanPlaylist();
	}

	/**
	 * Returns null without touching disk when the state is disabled; otherwise the loaded result,
	 * null included, also becomes currentPlaylist.
	 */
	private ArtisanPlaylist loadPlaylistFromDisk() {
		ArtisanPlaylist playlist;
		if (!service.getState().isEnabled()) {
			playlist = null;
		} else {
			synchronized (diskLock) {
				playlist = fileManager.loadPlaylist();
				currentPlaylist = playlist;
			}
		}
		return playlist;
	}

	/**
	 * currentPlaylist is replaced only when the save succeeds; a failure is logged and the
	 * previous playlist stays current.
	 */
	private boolean writePlaylistToDisk(final ArtisanPlaylist playlist) {
		boolean success;
		synchronized (diskLock) {
			success = fileManager.savePlaylist(playlist);
			if (success) {
				ArtisanDebug.d("Playlist entries were written to disk");
				currentPlaylist = playlist;
			} else {
				ArtisanDebug.w("Failed to write playlist entries to disk");
				success = false;
			}
		}
		return success;
	}

	public final Timer getDownloadTimer() {
		return this.downloadTimer;
	}

	public final void loadAndApplyPlaylist() {
		ArtisanPlaylist playlist = loadPlaylistFromDisk();
		if (playlist != null) {
			playlist.setFromDisk(true);
		}
		applyPlaylist(playlist);
	}

	/**
	 * Does nothing when disabled or given null. Every experiment is stopped before each in-code
	 * entry is restarted, and an existing experiment gets its published value before it starts.
	 * Variable changes are OR-ed together, e.g. true then false gives true, and the changed-hooks
	 * blocks run once, only after every block's data has been set.
	 */
	private void applyPlaylist(final ArtisanPlaylist playlist) {
		if (service.getState().isEnabled() && playlist != null) {
			// experiments have to be torn down now 
			ArtisanExperimentManager.stopAllExperiments(); 
			final Map<String, ArtisanPlaylistInCodeEntry> experiments = playlist
					.getInCodeExperiments();
			for (final String key : experiments.keySet()) {
				final ArtisanPlaylistInCodeEntry entry = experiments
						.get(key);
				final Experiment experiment = ArtisanExperimentManager
						.getInstance().getExperiments().get(key);
				if (experiment != null) {
					experiment.setPublishedValue(entry
							.getPublishedValue());
				}
				ArtisanExperimentManager.startExperiment(key,
						entry.getVariant(), entry.getStartDate(),
						entry.getEndDate(), entry.getVariationId());
			}
			// if any variables changed as a result of the call below, we will
			// execute the power hook changed blocks
			final Map<String, ArtisanPowerHookVariable> powerHookVariables = playlist
					.getPowerHookVariables();
			boolean variableChanged = false;
			for (final String variableName : powerHookVariables.keySet()) {
				final ArtisanPowerHookVariable variable = powerHookVariables
						.get(variableName);
				final boolean thisOneHasChanged = PowerHookManager
						.setValueForVariable(variableName, variable);
				variableChanged = thisOneHasChanged || variableChanged;
			}

			final Map<String, PowerHookBlock> powerHookBlocks = playlist
					.getPowerHookBlocks();

			for (final String blockName : powerHookBlocks.keySet()) {
				final PowerHookBlock block = powerHookBlocks
						.get(blockName);
				PowerHookManager.setDataForBlock(blockName, block);
			}
			if (variableChanged) {
				final PowerHookManager powerHookManager = PowerHookManager
						.getInstance();
				powerHookManager
						.executeOnPowerHooksChangedBlocks();
			}

			service.getChangeManager().setPlaylist(playlist);
		}
	}

	/**
	 * Otto event handler: when the app is disabled or permanently disabled it reverts power hooks
	 * to defaults and stops experiments; an enabled state does nothing here.
	 */
	@Subscribe
	public synchronized void configurationUpdated(
			ConfigurationUpdatedEvent event) {
		final AppState appState = service.getState();
		if (!appState.isEnabled() || appState.isPermanentlyDisabled()) {
			PowerHookManager.stopAllExperimentsAndRevertToDefaults();
			ArtisanExperimentManager.stopAllExperiments();
		}
	}

	@Override
	public final void scheduleDownload() {
		scheduleDownloadTimer();
	}

	public final void requestPlaylistDownload() {
		startDownload(false);
	}
	
	/**
	 * Cancels a pending timer first so it cannot start a second download; when permanently
	 * disabled nothing new is scheduled and the timer stays cancelled. urlChangeOverride is passed
	 * through to PlaylistDownloadTask.
	 */
	private void startDownload(final boolean urlChangeOverride) {
		// if there was an existing timer, eliminate it
		synchronized (timerLock) {
			if (downloadTimer != null) {
				downloadTimer.cancel();
				downloadTimer = null;
			}
		}
		if (!service.getState().isPermanentlyDisabled()) {
			// With no url yet, waits ten minutes and retries via the timer, which calls
			// requestPlaylistDownload and lands back here.
			if (playlistUrl == null) {
				scheduleDownloadTimer();
			} else {
				service.getExecutorService().submit(
						new PlaylistDownloadTask(this, service, urlChangeOverride));
			}
		} else {
			ArtisanDebug
					.d("",
							"Playlist download operation not scheduled due to permanent disabled property in arconfig");
		}
	}

	/**
	 * Each call replaces any pending timer under timerLock, so only the latest one stays armed;
	 * the delay is 600000 ms, ten minutes, and the timer fires once.
	 */
	private void scheduleDownloadTimer() {
		final TimerTask task = new TimerTask() {

			@Override
			public final void run() {
				requestPlaylistDownload();
			}
		};

		synchronized (timerLock) {
			if (downloadTimer != null) {
				downloadTimer.cancel();
				downloadTimer = null;
			}

			downloadTimer = new Timer();
			ArtisanDebug
					.d("",
							String.format(
									"Playlist download operation scheduled, next download will start aftr %d minutes",
									10L));
			// ten minutes
			downloadTimer.schedule(task, 600000L);
		}

	}

	@Override
	public final boolean hasVariationIds() {
		final Set<String> set = getVariationIds();
		return set != null && !set.isEmpty();
	}

	/**
	 * An empty set is returned before any playlist has been loaded or saved.
	 */
	@Override
	public final Set<String> getVariationIds() {
		return (currentPlaylist == null) ? new HashSet<String>()
				: currentPlaylist.getVariationIds();
	}

	@Override
	public final void setPlaylistUrl(final String url) {
		updatePlaylistUrl(url, false);
	}

	/**
	 * The url is always stored, but a download starts only when override is set, or when the url
	 * differs from the stored one and the playlist is not suppressed. Setting "u" over "u"
	 * downloads nothing without override; the first url, with nothing stored, downloads unless
	 * suppressed.
	 */
	private void updatePlaylistUrl(final String url, final boolean urlChangeOverride) {
		final boolean urlIsTheSame = (this.playlistUrl != null && this.playlistUrl
				.equals(url));
		final boolean playlistSuppressed = service.getState().isPlaylistSuppressed();
		boolean urlHasChanged = false;
		if (urlIsTheSame || playlistSuppressed) {
			urlHasChanged = false;
		} else {
			urlHasChanged = true;
		}
		this.playlistUrl = url;
		if (urlChangeOverride || urlHasChanged) {
			startDownload(urlChangeOverride);
		}
	}

	@Override
	public final String getPlaylistUrl() {
		final ArtisanConfigOption option = ArtisanManager.ARTISAN_STARTUP_CONFIG;
		String returnUrl;
		final String localIP;
		if (option != null) {
			localIP = option.getLocalIpAddress();
		} else {
			localIP = null;
		}
		if (localIP != null && !localIP.isEmpty()
				&& playlistUrl.contains("localhost")) {
			returnUrl = playlistUrl.replace("localhost", localIP);
		} else {
			returnUrl = playlistUrl;
		}
		return returnUrl;
	}

	/**
	 * Acts only on state-changed intents that carry extras and a refresh or restore extra.
	 * Suppressed without override resets the active playlist and sends the default one, refreshing
	 * in the background if asked; suppressed with override sends the active playlist; unsuppressed
	 * without override and with restore sends the current playlist. Other combinations do nothing.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {

		if (intent.getExtras() != null) {
			final String action = intent.getAction();
			if (AppState.ACTION_STATE_CHANGED.equals(action)) {
				if (intent.hasExtra(AppState.EXTRA_REFRESH_PLAYLIST)
						|| intent.hasExtra(AppState.EXTRA_RESTORE_PLAYLIST)) {
					if (service.getState().isPlaylistSuppressed()
							&& !service.getState().isOverridePlaylistActive()) {
						activePlaylist = new ArtisanPlaylist();
						sendPlaylistToChangeManager(defaultPlaylist);
						if (intent.hasExtra(AppState.EXTRA_REFRESH_PLAYLIST)) {
							refreshPlaylistInBackground();
						}
					} else if (service.getState().isPlaylistSuppressed()
							&& service.getState().isOverridePlaylistActive()) {
						sendPlaylistToChangeManager(activePlaylist);
					} else if (intent.hasExtra(AppState.EXTRA_RESTORE_PLAYLIST)
							&& !service.getState().isPlaylistSuppressed()
							&& !service.getState().isOverridePlaylistActive()) {
						sendPlaylistToChangeManager(currentPlaylist);
					}
				}
			}
		}
	}

	/**
	 * A null playlist is skipped, so the change manager keeps the one it already has.
	 */
	private void sendPlaylistToChangeManager(final ArtisanPlaylist playlist) {
		if (playlist != null) {
			service.getChangeManager().setPlaylist(
					playlist);
		}
	}

	/**
	 * The playlist is written even when applyPlaylist skipped it for a disabled state, and a
	 * failed write is only logged.
	 */
	@Override
	public final void applyAndSave(final ArtisanPlaylist playlist) {
		applyPlaylist(playlist);
		writePlaylistToDisk(playlist);
	}

	@Override
	public final void refreshPlaylistInBackground() {
		service.getExecutorService().submit(new PlaylistRefreshTask(service));
	}

	/**
	 * Passing true forces a download even when the url is unchanged or the playlist is suppressed.
	 */
	@Override
	public final void setPlaylistUrlAndRefresh(final String url) {
		updatePlaylistUrl(url, true);
	}
}
