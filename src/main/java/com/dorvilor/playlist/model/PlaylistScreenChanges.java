package com.dorvilor.playlist.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps a view id to its change set; a key prefixed "exp_" holds the experimental change set for
 * the same view, so one view can own two entries.
 */
public class PlaylistScreenChanges extends HashMap<String, PlaylistViewChanges> {

	private static final long serialVersionUID = -6985529092631535150L;

	/**
	 * Transient, so the screen name is never serialized and must be set again after loading.
	 */
	private transient String screenName;

	public PlaylistScreenChanges() {
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public Set<String> getViewIds() {
		Set<String> viewIds = new HashSet<String>();
		for (String viewId : keySet()) {
			// Only a leading "exp_" is stripped, so "exp_header" and "header" collapse into one id.
			String processedViewId = viewId.startsWith("exp_") ? viewId.substring(4) : viewId;
			viewIds.add(processedViewId);
		}
		return viewIds;
	}

	public int numberOfChanges() {
		return super.size();
	}

	/**
	 * Stamps the lookup key onto the result as its name tag, so getNameTag and isExperimental only
	 * work on values fetched through this method.
	 */
	@Override
	public PlaylistViewChanges get(final Object key) {
		PlaylistViewChanges viewChanges = super.get(key);
		if (viewChanges != null) {
			viewChanges.setNameTag((String) key);
		}
		return viewChanges;
	}

	public List<PlaylistViewChanges> getChangeSetsForView(String viewId) {
		List<PlaylistViewChanges> changeSets = new ArrayList<PlaylistViewChanges>();
		// note that this could pull two change sets: one experimental and one
		// not
		if (containsKey(viewId)) {
			// The plain entry is added before the experimental one, so callers can rely on that
			// order in the two-element case.
			final PlaylistViewChanges originalChangeSet = get(viewId);
			changeSets.add(originalChangeSet);
		}
		String experimentalKey = "exp_" + viewId;
		if (containsKey(experimentalKey)) {
			final PlaylistViewChanges experimentalChangeSet = get(experimentalKey);
			changeSets.add(experimentalChangeSet);
		}
		return changeSets;
	}

	public void absorbChangesForScreen(
			final PlaylistScreenChanges oldScreenChanges) {
		// walk through all the views in this screen and whenever you find a
		// composite change set that matches
		// the view in this change set object, compare and if the urls are the
		// same,
		// set the downloaded change set of the
		// passed in object into this object's corresponding view change set
		for (final String viewId : keySet()) {
			// Keys are matched exactly, so an experimental entry only absorbs from an old entry
			// under the same "exp_" key.
			final PlaylistViewChanges viewChanges = oldScreenChanges
					.get(viewId);
			if (viewChanges != null) {
				final PlaylistViewChanges thisViewChanges = get(viewId);
				thisViewChanges.absorbChangesForView(viewChanges);
			}
		}
	}

	/**
	 * Several views can share one URL; the set makes each pending URL appear once.
	 */
	public Set<String> getChangeSetURLsToDownload() {
		Set<String> urls = new HashSet<String>();
		for (final PlaylistViewChanges viewChanges : values()) {
			final boolean downloaded = viewChanges.isDownloaded();
			if (!downloaded) {
				final String url = viewChanges.getUrl();
				urls.add(url);
			}
		}
		return urls;
	}

	/**
	 * Entries whose URL is absent from the map stay not downloaded and are offered again by
	 * getChangeSetURLsToDownload.
	 */
	public void absorbDownloadedChangeSets(
			final Map<String, PlaylistChangeSet> downloadedChangeSets) {
		for (final PlaylistViewChanges viewChanges : values()) {
			final String url = viewChanges.getUrl();
			final boolean downloaded = viewChanges.isDownloaded();
			if (!downloaded && downloadedChangeSets.containsKey(url)) {
				final PlaylistChangeSet changeSet = downloadedChangeSets
						.get(url);
				viewChanges.setChanges(changeSet);
				viewChanges.setDownloaded(true);
			}
		}
	}

	@Override
	public boolean equals(final Object inputObject) {
		boolean isEqual;
		if (inputObject == null) {
			isEqual = false;
		} else if (inputObject == this) {
			isEqual = true;
		} else if (inputObject instanceof PlaylistScreenChanges) {
			final PlaylistScreenChanges inputChanges = (PlaylistScreenChanges) inputObject;
			isEqual = true;
			for (final String key : keySet()) {
				final PlaylistViewChanges thisViewChanges = get(key);
				final PlaylistViewChanges inputChange = inputChanges.get(key);
				if (!thisViewChanges.equals(inputChange)) {
					isEqual = false;
					break;
				}
			}
			// The size check catches input maps holding extra keys that the loop over this map
			// never visits.
			isEqual = isEqual && this.keySet().size() == inputChanges.keySet().size();
		} else {
			isEqual = false;
		}
		return isEqual;
	}
	
	@Override
	public int hashCode() {
		// Adds up one hash per entry, so the result does not depend on HashMap iteration order.
		int hashCode = 53;
		for (final String key : keySet()) {
			final PlaylistViewChanges viewChanges = get(key);
			hashCode += key.hashCode() ^ viewChanges.hashCode();
		}
		return hashCode;
	}

	/**
	 * Keys missing here get a fresh empty entry before merging, so after this call this map holds
	 * every key of the argument.
	 */
	public void merge(PlaylistScreenChanges canvasUpdateScreenChanges) {
		for (final String key : canvasUpdateScreenChanges.keySet()) {
			final PlaylistViewChanges viewChanges = canvasUpdateScreenChanges
					.get(key);
			PlaylistViewChanges thisViewChanges = get(key);
			if (thisViewChanges == null) {
				thisViewChanges = new PlaylistViewChanges();
				this.put(key, thisViewChanges);
			}
			thisViewChanges.merge(viewChanges);
		}
	}
}
