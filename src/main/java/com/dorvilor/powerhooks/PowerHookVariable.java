package com.dorvilor.powerhooks;

import android.app.Activity;

import com.dorvilor.otto.EventBus;
import com.dorvilor.otto.event.PowerHookVariableUpdatedEvent;
import com.squareup.otto.Subscribe;

/**
 * Represents a power hook variable. Contains no experiment information.
 */
public class PowerHookVariable extends PowerHook {

	private ArtisanPowerHookVariable powerHookVariable;
	private Object lock = new Object();
	/**
	 * Holds the activity until the listener is unregistered, so unregisterPowerHookChanged should
	 * be called when the activity goes away.
	 */
	private Activity activity;
	PowerHookCallback callback;

	PowerHookVariable(ArtisanPowerHookVariable variable){
		this.powerHookVariable = variable;
		// Every instance subscribes as soon as it is built, so it keeps tracking updates for its
		// hook id even with no callback set.
		EventBus.register(this);
	}

	public String getValue(){
		synchronized (lock) {
			// Every read counts as an experiment view while the variable's experiment is running.
			PowerHookManager.getInstance().recordExperimentViewedForVariableIfNeeded(powerHookVariable);
			return this.powerHookVariable.getCurrentValue();
		}
	}

	/**
	 * Registers a listener that will be called when the power hook changes.
	 * @param activity (Activity) Current activity.
	 * @param callback (PowerHookCallback) Callback to run when the value changes.
	 */
	public void onPowerHookChanged(Activity activity, PowerHookCallback callback){
		this.activity = activity;
		this.callback = callback;
		// The bus refuses a second registration and the constructor has already registered this
		// instance, so it is taken off first (unregisterPowerHookChanged may have done so already).
		EventBus.unregister(this);
		EventBus.register(this);
	}
	
	/**
	 * Unregisters a power hook callback.
	 */
	public void unregisterPowerHookChanged() {
		synchronized (lock) {
			// Unregisters only when a callback was set, even though the constructor already
			// registered this instance.
			if (callback != null)
				EventBus.unregister(this);
			callback = null;
			activity = null;
		}
	}

	@Subscribe
	public void powerHookValueUpdatedFromPlaylist(PowerHookVariableUpdatedEvent event) {
		// Events for other hook ids are ignored, and the stored variable is replaced by the
		// event's copy rather than mutated.
		if (event != null && event.getArtisanPowerHookVariable()!=null && powerHookVariable.getHookId().equals(event.getArtisanPowerHookVariable().getHookId())) {
			synchronized (lock) {
				powerHookVariable = event.getArtisanPowerHookVariable();
				// The callback runs only when both the activity and the callback are still set, and the
				// posted task checks it again, so nothing fires after unregisterPowerHookChanged.
				if (callback!=null && activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							PowerHookCallback current = callback;
							if (current != null) current.execute(false);
						}
					});
				}
			}
		}
	}

}
