/*
 * Turns page views, push notification actions, user-profile clears and app foreground/background
 * changes into AnalyticsEvent records, and hands them to the inherited handler for storage. One
 * state field gates storing. It starts as NOT_TRACKING. reset() moves it to FOREGROUND and starts
 * the handler once the configuration has an analytics property and the app is started and not in
 * preview. stopTracking(), or a configuration update for an app that is stopped or disabled, moves
 * it back. Every stored event goes through storeEvent, which merges in device, location, campaign,
 * playlist and profile variables before calling addEvent or addSessionEvent. Methods marked
 * @Subscribe are Otto bus handlers.
 */
package com.dorvilor.analytics;

import com.squareup.otto.Subscribe;
import com.dorvilor.config.AppConfiguration;
import com.dorvilor.dao.AnalyticsDao;
import com.dorvilor.dao.AnalyticsDaoStore;
import com.dorvilor.manager.ArtisanConfigOption;
import com.dorvilor.otto.EventBus;
import com.dorvilor.otto.event.ArtisanEventOccured;
import com.dorvilor.otto.event.ArtisanPushClearedEvent;
import com.dorvilor.otto.event.ArtisanPushExecutePowerHookEvent;
import com.dorvilor.otto.event.ArtisanPushLaunchActivityEvent;
import com.dorvilor.otto.event.ArtisanPushReceivedEvent;
import com.dorvilor.otto.event.ConfigurationUpdatedEvent;
import com.dorvilor.otto.event.UserProfileClearedEvent;
import com.dorvilor.otto.event.UserProfileUpdatedEvent;
import com.dorvilor.otto.event.UserProfileVariableClearedEvent;
import com.dorvilor.push.ArtisanPushMessage;
import com.dorvilor.holder.ClientHolder;
import com.dorvilor.services.ArtisanLocationService;
import com.dorvilor.services.IArtisanService;
import com.dorvilor.state.AppState;
import com.dorvilor.trackevent.Session;
import com.dorvilor.utils.ArtisanDebug;
import com.dorvilor.utils.SystemInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ArtisanAnalyticsManager extends AnalyticsManager {
    /**
     * When true, running experiments or playlist variations stop counting toward storing, so
     * storeEvent keeps an event only if its caller passes checkPlaylist true.
     */
    private boolean storageOverride;
    /**
     * Taken from the configuration by reset() only while not tracking, and passed to
     * handler.start; it is null until then.
     */
    private ArtisanConfigOption.AnalyticsProperty analyticsProperty;
    /**
     * While NOT_TRACKING, storeEvent refuses every event; after construction it is changed only
     * through setState.
     */
    private AnalyticsState state;
    private ArtisanLocationService locationService;

    /**
     * The superclass gets the handler, the DAO and a store wrapping that same DAO. Tracking starts
     * off, and location updates begin only when reset() turns tracking on.
     */
    public ArtisanAnalyticsManager(IArtisanService artisanService, AnalyticsDao storageDao, AnalyticsHandler analyticsHandler) {
        super(analyticsHandler, storageDao, new AnalyticsDaoStore(storageDao));
        this.artisanService = artisanService;
        this.analyticsProperty = null;
        this.state = AnalyticsState.AR_ANALYTICS_MANAGER_STATE_NOT_TRACKING;
        locationService = new ArtisanLocationService(artisanService);
    }

    @Override
    public final void onBroadcastData(String page) {
        ArtisanDebug.d("ArtisanAnalytics - ", String.format("PAGEVIEW:%s", page));
        // A page view has no event name; the page goes in its own field.
        AnalyticsEvent event = new AnalyticsEvent(null, AnalyticsEventKind.PAGEVIEW);
        event.setTimestamp(System.currentTimeMillis());
        event.setPage(page);
        event.setSession(artisanService.getSession());
        // Preview mode hands the page view straight to the message server, even when tracking is off; the
        // storage path below is separate and still checks the state.
        if (artisanService.getState().isPreviewMode()) {
            sendEvent(event);
        }
        if (state == AnalyticsState.AR_ANALYTICS_MANAGER_STATE_NOT_TRACKING) {
            ArtisanDebug.d("", String.format("Not tracking events - Not dispatching event for PAGEVIEW: %s", page));
        } else {
            // Passing checkPlaylist true stores the page view even with no variants running, as
            // long as tracking is on and a handler exists.
            storeEvent(true, event, false);
        }
    }

    @Override
    public final boolean dispatchEvent(boolean checkPlaylist, AnalyticsEvent event) {
        return storeEvent(checkPlaylist, event, false);
    }

    /**
     * Returns true only when the handler accepted the event. With sessionEvent set, the
     * session variables are refreshed from the event before it is added as a session event.
     * Otherwise it goes through addEvent.
     */
    private boolean storeEvent(boolean checkPlaylist, AnalyticsEvent event, boolean sessionEvent) {
        boolean added = false;
        if (state == AnalyticsState.AR_ANALYTICS_MANAGER_STATE_NOT_TRACKING) {
            ArtisanDebug.d("ArtisanAnalytics - ", String.format("Event not logged in db, due to ARAnalyticsManager state  %s", state.toString()));
            return false;
        }
        // Events are only stored while variants are running, unless the caller forces it
        boolean variantsRunning = (artisanService.getConfiguration().hasActiveExperiments() || artisanService.getPlaylistManager().hasVariationIds()) && !storageOverride;
        if (variantsRunning || checkPlaylist) {
            Set<AnalyticsVariable> eventVars = event.getVariables();
            // An event built without variables gets a fresh set so the device and profile
            // variables can still be merged in.
            if (eventVars == null) {
                eventVars = new HashSet<AnalyticsVariable>();
            }
            eventVars.addAll(getVariables());
            eventVars.addAll(artisanService.getUserProfileManager().getProfileVariables());
            event.setVariables(eventVars);
            // This replaces any session the caller set, including the previous session attached to
            // a Backgrounded event.
            event.setSession(artisanService.getSession());
            if (handler != null) {
                if (sessionEvent) {
                    // Session variables are refreshed from the merged set before the event is
                    // added, so the session record matches this event.
                    handler.updateSessionVariables(event.getVariables());
                    added = handler.addSessionEvent(event);
                } else {
                    added = handler.addEvent(event);
                }
                if (added) {
                    ArtisanDebug.d("ArtisanAnalytics - ", "Successfully added event occured analytics event to database " + event);
                    return true;
                } else {
                    ArtisanDebug.e("ArtisanAnalytics - ", "Failed adding 'Event Occured' event to database");
                    return false;
                }
            } else {
                ArtisanDebug.e("ArtisanAnalytics - ", "Analytics handler is null, so events wont be logged in db");
                return false;
            }
        }
        ArtisanDebug.d("ArtisanAnalytics - ", "No variants are currently running, so events are not being stored");
        return false;
    }

    @Override
    public final void reset() {
        AppConfiguration configuration = artisanService.getConfiguration();
        AppState state = artisanService.getState();
        if (configuration.getAnalyticsProperty() != null && state.isStarted() && !state.isPreviewMode()) {
            boolean startedHandler = false;
            ArtisanConfigOption.AnalyticsProperty property = configuration.getAnalyticsProperty();
            if (this.state == AnalyticsState.AR_ANALYTICS_MANAGER_STATE_NOT_TRACKING) {
                release();
                this.analyticsProperty = property;
                // With analytics disabled, the property is still stored but the state stays
                // NOT_TRACKING, so nothing is stored and no location updates start.
                if (!this.analyticsProperty.isAnalyticsEnabled()) {
                    ArtisanDebug.d("Analytics Disabled");
                    startedHandler = true;
                } else {
                    startedHandler = true;
                    setState(AnalyticsState.AR_ANALYTICS_MANAGER_STATE_FOREGROUND);
                    // startHandler passes analyticsProperty, so it must come after the assignment
                    // above.
                    startHandler();
                    if (artisanService.getSession() != null) {
                        // The DAO lookup by the session's id yields a status value. On failure the
                        // session keeps its current status and only an error is logged.
                        ClientHolder<Integer> sessionID = dao.getSessionId(artisanService.getSession().getSessionId());
                        if (sessionID.isSuccess()) {
                            artisanService.getSession().setStatus(sessionID.getValue());
                        } else {
                            ArtisanDebug.e("problem getting session ID!");
                        }
                    }
                    locationService.startUpdates();
                }
            }
            if (startedHandler) {
                ArtisanDebug.i("Analytics handler created and startAdapter called to initiate analytics");
            } else {
                ArtisanDebug.d("Not starting analytics handler");
            }
        }
    }

    /**
     * Stops tracking. It returns true only if tracking was on and has now been switched off. A
     * second call returns false and leaves the handler alone.
     */
    @Override
    public final boolean stopTracking() {
        if (this.state == AnalyticsState.AR_ANALYTICS_MANAGER_STATE_NOT_TRACKING) {
            return false;
        }
        setState(AnalyticsState.AR_ANALYTICS_MANAGER_STATE_NOT_TRACKING);
        handler.stop();
        return true;
    }

    @Subscribe
    public synchronized void configurationUpdated(ConfigurationUpdatedEvent event) {
        AppState state = artisanService.getState();
        if (!state.isStarted() || state.isDisabled()) {
            stopTracking();
        }
    }

    @Override
    @Subscribe
    public void onEventOccured(ArtisanEventOccured event) {
        super.onEventOccured(event);
    }

    @Subscribe
    public void onPushReceived(ArtisanPushReceivedEvent event) {
        sendPushEvent(event.getMessage(), PushAction.RECEIVED);
    }

    @Subscribe
    public void onPushExecutePowerHookAction(ArtisanPushExecutePowerHookEvent event) {
        sendPushEvent(event.getMessage(), PushAction.OPENED);
        sendPushEvent(event.getMessage(), PushAction.INAPP_POWER_HOOK);
    }

    @Subscribe
    public void onPushLaunchActivityAction(ArtisanPushLaunchActivityEvent event) {
        sendPushEvent(event.getMessage(), PushAction.OPENED);
        sendPushEvent(event.getMessage(), PushAction.INAPP_NO_ACTION);
    }

    @Subscribe
    public void onPushClearedAction(ArtisanPushClearedEvent event) {
        sendPushEvent(event.getMessage(), PushAction.CLEARED);
    }

    /**
     * A null message produces nothing. Otherwise a PUSH_NOTIFICATION event named after the action
     * is built and targeted at the push id. It carries push id, campaign id, alert text and, when
     * present, the payload as event-scope variables.
     */
    private void sendPushEvent(ArtisanPushMessage message, PushAction action) {
        if (message != null) {
            final AnalyticsEvent event = new AnalyticsEvent(action.toString(), AnalyticsEventKind.PUSH_NOTIFICATION);
            event.setTimestamp(System.currentTimeMillis());
            Set<AnalyticsVariable> extras = new HashSet<AnalyticsVariable>();
            extras.add(new AnalyticsVariable("ARTPID", message.getArtisanPushId(), VariableScope.EVENT, VariableType.STRING, VariableSource.ARTISAN, true));
            extras.add(new AnalyticsVariable("ARTISAN_CAMPAIGN_ID", message.getCampaignId(), VariableScope.EVENT, VariableType.STRING, VariableSource.ARTISAN, true));
            extras.add(new AnalyticsVariable("alert", message.getAlertText(), VariableScope.EVENT, VariableType.STRING, VariableSource.ARTISAN, true));
            if (message.getPayload() != null) {
                extras.add(new AnalyticsVariable("payload", message.getPayload().toString(), VariableScope.EVENT, VariableType.STRING, VariableSource.ARTISAN, true));
            }
            event.setTarget(message.getArtisanPushId());
            event.setVariables(extras);
            Date date = new Date();
            // Example: if the current time is t milliseconds, the task runs at t + 500.
            Date timerDate = new Date(date.getTime() + 500);
            // Dispatch half a second later on a timer thread, which ends after this one task
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    timer.cancel();
                    // checkPlaylist true stores push events whatever variants are running, but
                    // they still go through storeEvent, so they are dropped if tracking is off
                    // when the timer fires.
                    ArtisanAnalyticsManager.this.dispatchEvent(true, event);
                }
            }, timerDate);
        }
    }

    @Subscribe
    public void onUserProfileCleared(UserProfileClearedEvent event) {
        AnalyticsEvent profileEvent = new AnalyticsEvent(AnalyticsEventKind.CLEAR_PROFILE);
        profileEvent.setSession(artisanService.getSession());
        profileEvent.setTimestamp(System.currentTimeMillis());
        storeEvent(true, profileEvent, false);
        EventBus.post(new UserProfileUpdatedEvent());
    }

    @Subscribe
    public void onUserProfileVariableCleared(UserProfileVariableClearedEvent event) {
        String clearedVariable = event.getClearedVariable();
        AnalyticsEvent variableClearedEvent = new AnalyticsEvent(AnalyticsEventKind.CLEAR_VARIABLE);
        variableClearedEvent.setTarget(clearedVariable);
        variableClearedEvent.setSession(artisanService.getSession());
        variableClearedEvent.setTimestamp(System.currentTimeMillis());
        storeEvent(true, variableClearedEvent, false);
    }

    /**
     * Session-event path: session variables are refreshed and the event is added with
     * addSessionEvent; previousSession is needed to produce Backgrounded.
     */
    public final void processState(AnalyticsState state, Session previousSession) {
        sendStateChangeEvent(state, previousSession, true);
    }

    @Override
    public final void processResult(AnalyticsState state) {
        sendStateChangeEvent(state, null, false);
    }

    private void sendStateChangeEvent(AnalyticsState state, Session previousSession, boolean sessionEvent) {
        AnalyticsEvent event = new AnalyticsEvent(AnalyticsEventKind.EVENT);
        String name = "";
        // The state is set before storing. A change to NOT_TRACKING makes the storeEvent below
        // refuse this event, while a change from NOT_TRACKING to FOREGROUND lets it through.
        setState(state);
        if (state == AnalyticsState.AR_ANALYTICS_MANAGER_STATE_FOREGROUND) {
            name = "Foregrounded";
        } else if (state == AnalyticsState.AR_ANALYTICS_MANAGER_STATE_BACKGROUND && previousSession != null) {
            name = "Backgrounded";
            event.setSession(previousSession);
        } else {
            ArtisanDebug.w("Given state: " + state + " was not one of the expected values.");
            if (previousSession == null && state == AnalyticsState.AR_ANALYTICS_MANAGER_STATE_BACKGROUND) {
                ArtisanDebug.e("BACKGROUNDED event was supposed to be sent, but previousSession was -NULL-");
            }
        }
        event.setTarget("Android_Application");
        event.setLabel("");
        event.setDetail(null);
        event.setExtra(null);
        event.setTimestamp(System.currentTimeMillis());
        event.setEventName(name);
        // The configuration's system-event flag becomes checkPlaylist, so these events are stored
        // with no variants running only when the flag is on.
        boolean trackMobileSystemEvents = artisanService.getConfiguration().shouldTrackSystemEvents();
        if (storeEvent(trackMobileSystemEvents, event, sessionEvent)) {
            ArtisanDebug.d("sendStateChangeEvent", String.format("******* Added %s event to be sent off to server later *******", name));
        } else {
            ArtisanDebug.w("sendStateChangeEvent", String.format("******* Not dispatching %s event *******", name));
        }
    }

    /**
     * Builds one variation_id variable per running variation id; an empty id set gives an empty
     * list.
     */
    private List<AnalyticsVariable> getPlaylistVariables() {
        Set<String> runningVariations = artisanService.getPlaylistManager().getVariationIds();
        List<AnalyticsVariable> result = new ArrayList<AnalyticsVariable>(runningVariations.size());
        for (String variation : runningVariations) {
            result.add(new AnalyticsVariable("variation_id", variation, VariableScope.EVENT, VariableType.STRING, VariableSource.ARTISAN));
        }
        return result;
    }

    @Override
    public final ArtisanConfigOption.AnalyticsProperty getAnalyticsProperty() {
        return this.analyticsProperty;
    }

    /**
     * A value outside the three known states is still stored, with null as the name in the log
     * line.
     */
    private void setState(AnalyticsState state) {
        String stateName = null;
        if (state == AnalyticsState.AR_ANALYTICS_MANAGER_STATE_FOREGROUND) {
            stateName = "FOREGROUND STATE";
        } else if (state == AnalyticsState.AR_ANALYTICS_MANAGER_STATE_BACKGROUND) {
            stateName = "BACKGROUND STATE";
        } else if (state == AnalyticsState.AR_ANALYTICS_MANAGER_STATE_NOT_TRACKING) {
            stateName = "NOT TRACKING STATE";
        }
        ArtisanDebug.d("ARAnalyticsManager", "ARAnalyticsManager State set to " + stateName);
        this.state = state;
    }

    @Override
    public final Collection<? extends AnalyticsVariable> getVariables() {
        SystemInfo info = artisanService.getSystemInfo();
        Set<AnalyticsVariable> result = new HashSet<AnalyticsVariable>();
        result.add(new AnalyticsVariable("appVersion", info.getAppVersion(), VariableScope.SESSION, VariableType.STRING, VariableSource.ARTISAN));
        result.add(new AnalyticsVariable("appBuild", info.getAppBuild(), VariableScope.SESSION, VariableType.STRING, VariableSource.ARTISAN));
        result.add(new AnalyticsVariable("hardwareType", info.getHardwareType(), VariableScope.SESSION, VariableType.STRING, VariableSource.ARTISAN));
        result.add(new AnalyticsVariable("osVersion", info.getOsVersion(), VariableScope.SESSION, VariableType.STRING, VariableSource.ARTISAN));
        result.add(new AnalyticsVariable("apiLevel", info.getApiLevel(), VariableScope.SESSION, VariableType.FLOAT, VariableSource.ARTISAN));
        result.add(new AnalyticsVariable("sdkVersion", "2.4.7", VariableScope.SESSION, VariableType.STRING, VariableSource.ARTISAN));
        result.add(new AnalyticsVariable("interfaceIdiom", info.getInterfaceIdiom(), VariableScope.SESSION, VariableType.STRING, VariableSource.ARTISAN));
        result.add(new AnalyticsVariable("osName", info.getOsName(), VariableScope.SESSION, VariableType.STRING, VariableSource.ARTISAN));
        result.add(new AnalyticsVariable("language", info.getLanguage(), VariableScope.SESSION, VariableType.STRING, VariableSource.ARTISAN));
        result.add(new AnalyticsVariable("deviceToken", info.getDeviceToken(), VariableScope.SESSION, VariableType.STRING, VariableSource.ARTISAN));
        // pushEnabled is present only when push is configured, and isFirstSession only on a first
        // session, with the value 1.
        if (info.isPushConfigured()) {
            result.add(new AnalyticsVariable("pushEnabled", info.getPushEnabled(), VariableScope.SESSION, VariableType.STRING, VariableSource.ARTISAN));
        }
        result.add(new AnalyticsVariable("minutesFromGMT", info.getMinutesFromGmt(), VariableScope.SESSION, VariableType.STRING, VariableSource.ARTISAN));
        if (info.isFirstSession()) {
            result.add(new AnalyticsVariable("isFirstSession", "1", VariableScope.SESSION, VariableType.STRING, VariableSource.ARTISAN));
        }
        Set<AnalyticsVariable> geoVariables = new HashSet<AnalyticsVariable>();
        // With no known location, the four geo variables are left out.
        ArtisanLocation loc = locationService.getLastLocation();
        if (loc != null) {
            geoVariables.add(new AnalyticsVariable("geo-coordinate", loc.getGeocoordinate(), VariableScope.SESSION, VariableType.GEOLOCATION, VariableSource.ARTISAN));
            geoVariables.add(new AnalyticsVariable("geo-countryCode", loc.getCountry(), VariableScope.SESSION, VariableType.STRING, VariableSource.ARTISAN));
            geoVariables.add(new AnalyticsVariable("geo-locality", loc.getLocality(), VariableScope.SESSION, VariableType.STRING, VariableSource.ARTISAN));
            geoVariables.add(new AnalyticsVariable("geo-administrativeArea", loc.getAdministrativeArea(), VariableScope.SESSION, VariableType.STRING, VariableSource.ARTISAN));
        }
        result.addAll(geoVariables);
        result.addAll(artisanService.getArtisanCampaignAnalytics().getCampaignVariables());
        result.addAll(getPlaylistVariables());
        Session session = artisanService.getSession();
        if (session != null) {
            // Seconds since the session was created, with three decimals and US locale so the
            // separator is a dot. A session created 12,345 ms ago gives 12.345.
            result.add(new AnalyticsVariable("sessionLength", String.format(Locale.US, "%.3f", (System.currentTimeMillis() - session.getCreatedDate()) / 1000.0d), VariableScope.EVENT, VariableType.FLOAT, VariableSource.ARTISAN));
            result.add(new AnalyticsVariable("lastSessionDate", session.getFormattedLastAccessed(), VariableScope.INSTALL, VariableType.DATETIME, VariableSource.ARTISAN));
            result.add(new AnalyticsVariable("userSessionCount", session.getLevelString(), VariableScope.INSTALL, VariableType.FLOAT, VariableSource.ARTISAN));
        }
        return result;
    }

    @Override
    public final ArtisanLocationService getLocationService() {
        return this.locationService;
    }

    /**
     * Passes whatever analyticsProperty holds, which is null until reset() has stored one.
     */
    public final void startHandler() {
        this.handler.start(this.analyticsProperty);
    }
}
