package com.dorvilor.services;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dorvilor.analytics.AnalyticsManager;
import com.dorvilor.analytics.AnalyticsState;
import com.dorvilor.analytics.ArtisanAnalyticsManager;
import com.dorvilor.analytics.CampaignAnalytics;
import com.dorvilor.analytics.CampaignAnalyticsImpl;
import com.dorvilor.analytics.UserProfileManager;
import com.dorvilor.auth.AuthenticationHelper;
import com.squareup.otto.Subscribe;
import com.dorvilor.changes.ChangeManager;
import com.dorvilor.changes.ChangeManagerImpl;
import com.dorvilor.config.AppConfiguration;
import com.dorvilor.config.ConfigurationLoader;
import com.dorvilor.context.ContextProvider;
import com.dorvilor.events.ArtisanEvent;
import com.dorvilor.exception.ArtisanException;
import com.dorvilor.files.FileManager;
import com.dorvilor.files.FileManagerImpl;
import com.dorvilor.holder.ClientHolder;
import com.dorvilor.incodeapi.ArtisanExperimentManager;
import com.dorvilor.incodeapi.ArtisanProfileManager;
import com.dorvilor.json.JsonSerializer;
import com.dorvilor.loader.ProfileLoader;
import com.dorvilor.login.LoginPresenter;
import com.dorvilor.manager.ArtisanManager;
import com.dorvilor.network.ArtisanApi;
import com.dorvilor.network.ArtisanMessageManager;
import com.dorvilor.otto.EventBus;
import com.dorvilor.otto.event.ArtisanAppForegroundEvent;
import com.dorvilor.otto.event.ArtisanClientConnectionEvent;
import com.dorvilor.otto.event.ArtisanClientDisconnectionEvent;
import com.dorvilor.otto.event.ArtisanPushClearedEvent;
import com.dorvilor.otto.event.ArtisanPushExecutePowerHookEvent;
import com.dorvilor.otto.event.ArtisanPushLaunchActivityEvent;
import com.dorvilor.otto.event.ArtisanServiceDestroyedEvent;
import com.dorvilor.otto.event.ArtisanServiceInitializedEvent;
import com.dorvilor.otto.event.ArtisanStartEditModeEvent;
import com.dorvilor.otto.event.ArtisanStopEditModeEvent;
import com.dorvilor.otto.event.ConfigurationUpdatedEvent;
import com.dorvilor.playlistmanagement.ArtisanPlaylistManager;
import com.dorvilor.playlistmanagement.PlaylistManager;
import com.dorvilor.powerhooks.PowerHookManager;
import com.dorvilor.push.ArtisanPushMessage;
import com.dorvilor.push.PushHandler;
import com.dorvilor.push.PushRegistrar;
import com.dorvilor.requests.RequestQueue;
import com.dorvilor.state.AppState;
import com.dorvilor.trackevent.Session;
import com.dorvilor.tracking.ClientTracker;
import com.dorvilor.utils.ArtisanDebug;
import com.dorvilor.utils.ForegroundNotifier;
import com.dorvilor.utils.SystemInfo;
import com.dorvilor.viewmanagement.ArtisanCanvasManager;
import com.dorvilor.viewmanagement.CanvasManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The ArtisanService creates and owns the Artisan managers and keeps track of the connected
 * client activities.
 * <p/>
 * When the first client connects, the foreground work is started (playlist download, configuration
 * loading, analytics). When the last client disconnects, a background timer and a shutdown timer are
 * started. The background timer stops the managers, the shutdown timer stops the service.
 */
public class ArtisanService extends Service implements IArtisanService {

    public static final String LIFECYCLE_TAG = "ArtisanService::Lifecycle";

    private static final TimeUnit SHUTDOWN_TIME_UNIT = TimeUnit.MINUTES;

    /**
     * Unit applied to the 1000 passed to the background timer, so managers stop one second after
     * the last client disconnects.
     */
    private static final TimeUnit BACKGROUND_TIME_UNIT = TimeUnit.MILLISECONDS;

    /* Message manager for web socket connection */
    private ArtisanMessageManager messageManager = null;

    /* Analytics manager for Artisan */
    private ArtisanAnalyticsManager analyticsManager = null;

    /* User profile manager for Artisan */
    private UserProfileManager userProfileManager = null;

    /* Playlist manager for Artisan */
    private ArtisanPlaylistManager playlistManager = null;

    /* In code experiment manager for the client app. */
    private ArtisanExperimentManager experimentManager = null;

    /* App configuration object which holds basic configuration information about the app */
    private AppConfiguration configuration = null;

    /* App state object which holds basic state information about the app */
    private AppState state = null;

    /* Artisan manager instance */
    private ArtisanManager artisanManager = null;

    /* File manager object which offers a simple api for file access */
    private FileManagerImpl fileManager = null;

    /* CanvasManager handles deploying and managing overlays onto Activities*/
    private ArtisanCanvasManager canvasManager = null;

    /* Artisan API access point*/
    private ArtisanApi artisanApi;

    /* Campaign analytics for Artisan*/
    private CampaignAnalytics campaignAnalytics;

    /* Change manager for Artisan*/
    private ChangeManagerImpl changeManager = null;

    /* Request queue for making network requests*/
    private RequestQueue requestQueue;

    /* Executor service for asynchronous work */
    private ExecutorService executorService;

    /* Tracks the device's metadata */
    private SystemInfo systemInfo;

    /* Stores the most recent session recorded by ArtisanService */
    private Session session;

    private PushHandler pushHandler = new PushHandler();

    private PushRegistrar pushRegistrar = null;

    public static Context APP_CONTEXT;

    /* Stops the service once it has stayed in the background for the configured time */
    private TimerWrapper<ServiceShutdownEvent> shutdownTimer;

    private TimerWrapper<ServiceBackgroundEvent> backgroundTimer;

    /**
     * Elapsed-realtime timestamp of the last time the client list became empty; 0 until then,
     * which makes the debounce check pass on the first connect.
     */
    private long lastDisconnectTime = 0;

    /* List of connected clients to this service*/
    private ArrayList<Activity> connectedClients = new ArrayList<>();

    private ConfigurationLoader fileLoader;

    @Override
    public void onCreate() {
        super.onCreate();

        // When Artisan is permanently disabled nothing is registered or created, so every manager
        // field stays null and onDestroy must tolerate that.
        if (!ArtisanManager.ARTISAN_PERMANENTLY_DISABLED) {

            EventBus.register(this);

            EventBus.register(pushHandler);

            ArtisanDebug.d(LIFECYCLE_TAG, "Artisan Service CREATED.");

            // Both timers are created before any early exit, because disconnect() calls start() on
            // them unconditionally and connect() calls cancel().
            this.shutdownTimer = new TimerWrapper<>(40, SHUTDOWN_TIME_UNIT,
                    new ServiceShutdownEvent());

            this.backgroundTimer = new TimerWrapper<>(1000, BACKGROUND_TIME_UNIT,
                    new ServiceBackgroundEvent());

            // Static application context, set before the file manager and the request queue are
            // built from it.
            APP_CONTEXT = ArtisanService.this.getApplicationContext();

            this.configuration = new AppConfiguration();

            this.state = new AppState();

            this.fileManager = new FileManagerImpl(this.configuration, APP_CONTEXT);

            this.artisanManager = ArtisanManager.getInstance();

            // Configuration and state are handed to the ArtisanManager before it is started, so it
            // starts with them in place.
            this.artisanManager.setArtisanConfigurationAndState(this.configuration, this.state);

            this.systemInfo = new SystemInfo(this);

            this.artisanApi = new ArtisanApi(this.configuration, this.state, this.systemInfo);

            this.artisanManager.startArtisanManager();

            this.fileLoader = new ConfigurationLoader(this, this.getFileManager());

            // An expired state skips all manager creation; only background cleanup runs and no
            // delayed shutdown is posted.
            if (this.state.isExpired()) {
                scheduleShutdown(false);

            } else {
                requestQueue = ProfileLoader.createRequestQueue(APP_CONTEXT);

                /* Load the configuration files */
                fileLoader.load();

                // A non-activated app returns here with most managers still null, after a shutdown
                // has been scheduled ten seconds out.
                if (!this.state.isActivated()) {
                    scheduleShutdown(true);
                    return;

                } else {

                    ArtisanManager.ARTISAN_ACTIVE = true;

                    Log.d("Artisan", String.format("Starting Artisan with App ID : %s Artisan SDK Version : %s", configuration.getAppId(),
                            "2.4.7"));
                }

                /* Start our logging manager */
                ArtisanDebug.init(APP_CONTEXT, "ArtisanLogFile.txt");

                // Two worker threads shared by callers of getExecutorService; shut down with
                // shutdownNow in onDestroy.
                executorService = Executors.newFixedThreadPool(2);

                userProfileManager = new UserProfileManager(fileManager);

                ArtisanProfileManager.getInstance().setArtisanService(this);

                changeManager = new ChangeManagerImpl();

                playlistManager = new ArtisanPlaylistManager(this);

                experimentManager = ArtisanExperimentManager.getInstance();
                ArtisanExperimentManager.setArtisanService(this);

                ArtisanDebug.d("API URL:" + configuration.getApiUrl());

                pushRegistrar = PushRegistrar.getInstance();

                pushRegistrar.register(this, this.systemInfo.getPushToken());

                /* Create the message manager instance */
                messageManager = new ArtisanMessageManager(ArtisanService.this);
                // The analytics manager must exist before campaign analytics, which is built from
                // its DAO.
                analyticsManager = new ArtisanAnalyticsManager(this, new ContextProvider(this.getContext()), new ClientTracker(this));


                campaignAnalytics = new CampaignAnalyticsImpl(analyticsManager.getDao(), this);

                canvasManager = new ArtisanCanvasManager(this);

                /* Subscribe to local broadcasts */
                LocalBroadcastManager.getInstance(this)
                        .registerReceiver(messageManager, new IntentFilter("EventActuated"));

                LocalBroadcastManager.getInstance(this)
                        .registerReceiver(analyticsManager, new IntentFilter("ActivityScreenAppeared"));

                LocalBroadcastManager.getInstance(this).registerReceiver(playlistManager, new IntentFilter(
                        AppState.ARTISAN_ACTION));

                EventBus.register(playlistManager);

                EventBus.register(analyticsManager);

                EventBus.register(artisanManager);

                EventBus.register(campaignAnalytics);

                // Analytics is reset before the first playlist is applied, so startup actions are
                // tracked from a clean state.
                analyticsManager.reset();

                // StartUp Actions that need a playlist
                playlistManager.loadAndApplyPlaylist();

                ArtisanDebug.d(LIFECYCLE_TAG, "******* Artisan service started *******");

                // LogOutput for device metadata
                ArtisanServiceConnector connector = ArtisanServiceConnector.Holder.INSTANCE;

                ArtisanDebug.d("Device Details = " + JsonSerializer.getJsonSerializer().toJson(this.systemInfo));

                /* Let the world know that the service is ready */
                this.publishServiceInitialized();
            }
        }
    }

    /**
     * Runs the background cleanup right away and, if requested, posts a shutdown event
     * for the Artisan service after a delay.
     */
    private void scheduleShutdown(boolean doInitialSetup) {

        ArtisanDebug.d(LIFECYCLE_TAG, "Stopping ArtisanService");

        // Forced, so the cleanup runs even if clients are still listed as connected or the
        // disconnect was under a second ago.
        appEnteredIntoBackground2(true);

        if (doInitialSetup) {
            // Delay the shutdown by ten seconds
            final long killServiceDelay = 10 * 1000;

            final Date nextShutdownTime = new Date(new Date().getTime() + killServiceDelay);

            // A one-off java.util.Timer separate from shutdownTimer, so connecting a client does
            // not cancel this shutdown.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    EventBus.post(new ServiceShutdownEvent());
                    timer.cancel();
                }
            }, nextShutdownTime);
        }
    }

    /**
     * Manager fields may be null here when creation stopped early or Artisan was disabled, hence
     * the null checks.
     */
    @Override
    public void onDestroy() {

        EventBus.unregister(this);

        EventBus.unregister(pushHandler);

        ArtisanDebug.d(LIFECYCLE_TAG, "Artisan service DESTROYED.");

        if (executorService != null) {

            executorService.shutdownNow();

        }

        if (requestQueue != null) {

            requestQueue.cancelAll();

        }

        // Clears the static back-references set in onCreate so the managers stop reaching this
        // destroyed service.
        ArtisanProfileManager.getInstance().setArtisanService(null);

        ArtisanExperimentManager.setArtisanService(null);

        PushRegistrar.getInstance().unregister();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(analyticsManager);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageManager);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(canvasManager);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistManager);

        if (playlistManager != null)
            EventBus.unregister(playlistManager);

        if (analyticsManager != null)
            EventBus.unregister(analyticsManager);

        if (analyticsManager != null)
            EventBus.unregister(artisanManager);

        if (campaignAnalytics != null)

            EventBus.unregister(campaignAnalytics);



        // Posted after unregistering this service, so its own handlers do not receive it.
        this.publishServiceDestroyed();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null; // no binding here.
    }

    /**
     * Handles the intents sent by Artisan push notifications. The push message in the intent
     * is deserialized and posted as an event that matches the intent action.
     *
     * @param intent  The intent sent by a push notification.
     * @param flags
     * @param startId
     * @return START_NOT_STICKY
     **/
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent or action is ignored; the return value still tells the system not to
        // restart the service.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // The message extra may be null; deserialization errors are caught below and only
                // logged.
                String messageJson = intent.getStringExtra("com.dorvilor.EXTRA_MESSAGE");
                ArtisanDebug.d("ArtisanPush - ", "messageJson: " + messageJson);

                // Logout carries no message payload, so it is handled before deserialization.
                if (action.equals("com.dorvilor.ACTION_LOGOUT")) {
                    EventBus.post(new ArtisanStopEditModeEvent());
                } else {
                    try {
                        ArtisanPushMessage message = JsonSerializer.getJsonSerializer().fromJson(messageJson, ArtisanPushMessage.class);

                        if (action.equals("com.dorvilor.ACTION_LAUNCH_ACTIVITY"))
                            EventBus.post(new ArtisanPushLaunchActivityEvent(message, this));
                        else if (action.equals("com.dorvilor.ACTION_EXECUTE_POWERHOOK"))
                            EventBus.post(new ArtisanPushExecutePowerHookEvent(message, this));
                        else if (action.equals("com.dorvilor.ACTION_PUSH_CLEARED"))
                            EventBus.post(new ArtisanPushClearedEvent(message));
                        else
                            ArtisanDebug.w("Received a unknown intent action from a notification");
                    } catch (Exception e) {
                        ArtisanDebug.e("Error deserializing push message " + messageJson);
                    }
                }
            }
        }

        // START_NOT_STICKY: if the process is killed, the service is not recreated until it is
        // started again.
        return START_NOT_STICKY;
    }

    /**
     * Publishes the {@link ArtisanServiceInitializedEvent}
     */
    public void publishServiceInitialized() {
        EventBus.post(new ArtisanServiceInitializedEvent(this));
    }

    /**
     * Publishes the {@link ArtisanServiceDestroyedEvent}
     */
    public void publishServiceDestroyed() {
        EventBus.post(new ArtisanServiceDestroyedEvent());
    }

    @Subscribe
    public synchronized void timeout(ArtisanService.ServiceShutdownEvent event) {

        String message = String.format(
                "Service shutdown timer EXPIRED after %d %s(s). Calling stopSelf() and shutting down sevice.",
                event.duration,
                event.unit
        );

        ArtisanDebug.d(LIFECYCLE_TAG, message);

        this.stopSelf();
    }

    @Subscribe
    public synchronized void timeout(ArtisanService.ServiceBackgroundEvent event) {

        String message = String.format(
                "Service background timer EXPIRED after %d %s(s). Calling appEnteredIntoBackground().",
                event.duration,
                event.unit
        );

        ArtisanDebug.d(LIFECYCLE_TAG, message);

        appEnteredIntoBackground2(false);
    }

    @Subscribe
    public synchronized void configurationUpdated(ConfigurationUpdatedEvent event) {
        if (!state.isActivated() || state.isExpired())
            scheduleShutdown(true);
    }

    /**
     * Indicates that an Artisan-enabled Activity (a client) has connected to the ArtisanService.
     * When it is the first connected client, the foreground work is started.
     */
    @Subscribe
    public synchronized void connect(ArtisanClientConnectionEvent event) {

        ArtisanDebug.d(LIFECYCLE_TAG, "Artisan service CONNECTED to client.");
        ArtisanDebug.d(LIFECYCLE_TAG, String.format("Client name: %s", event.activity));

        // The client is added before the size check, so a size of 1 means this is the first
        // client.
        registerClient(event.activity);

        final Activity client = event.activity;
        final String data = client.getClass().getCanonicalName();
        ArtisanEvent.getInstance().createScreenAppeared(data);
        final Intent intent = new Intent("ActivityScreenAppeared");
        intent.putExtra("data", data);
        intent.putExtra("broadcast_msg_type", "ActivityScreenAppeared");
        // Broadcast on the client's LocalBroadcastManager; the analytics manager and, when
        // registered, the canvas manager receive it.
        LocalBroadcastManager.getInstance(client).sendBroadcast(intent);

        if (connectedClients.size() == 1) {

            // A client is connected again, so the pending timers are cancelled

            shutdownTimer.cancel();
            // True when the background timer had already fired, meaning the managers were already
            // stopped.
            boolean backgroundTimerExpirationCalled = backgroundTimer.cancel();

            // Only run the foreground logic if the last disconnect is longer ago than
            // the debounce time

            if (isBackgroundDebounceElapsed() == true) {

                // Force the background logic to run if the background timer had already fired
                if (backgroundTimerExpirationCalled) {

                    // Forced cleanup before restarting, so the foreground start begins from a
                    // stopped state.
                    appEnteredIntoBackground2(true);
                }

                ArtisanDebug.d(LIFECYCLE_TAG, "Foreground event: FIRST client connected.");

                ForegroundNotifier notifier = new ForegroundNotifier(this);

                notifier.notifyForeground();

                final String url = configuration.getApiUrl();

                // A null or blank API URL skips the playlist download but the rest of the
                // foreground work still runs.
                if (url != null && url.trim().length() > 0) {
                    if (playlistManager != null)
                        playlistManager.requestPlaylistDownload();
                } else {

                    ArtisanDebug.e(String.format("Error downloading Artisan Playlist. Check Artisan host configuration: %s", url));
                }

                fileLoader.load();
                if (analyticsManager != null)
                    analyticsManager.startHandler();

                // Carries the current session, which can still be null if none has been set yet.
                EventBus.post(new ArtisanAppForegroundEvent(session));
            }

            // Show the login if the app state requires it
            if (state.requiresLogin() && ArtisanManager.ARTISAN_SHOW_LOGIN_ON_FOREGROUND) {

                final Activity clientActivity = event.activity;

                // The login UI needs the main thread, while bus events may arrive on any thread.
                event.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoginPresenter loginPresenter = new LoginPresenter(ArtisanService.this);
                        loginPresenter.showLogin(clientActivity);
                    }
                });
            }
        }
    }

    /**
     * Indicates that an Artisan-enabled Activity (a client) has disconnected from the ArtisanService.
     */
    @Subscribe
    public synchronized void disconnect(ArtisanClientDisconnectionEvent event) {
        ArtisanDebug.d(LIFECYCLE_TAG, "Artisan service DISCONNECTED from client.");
        ArtisanDebug.d(LIFECYCLE_TAG, String.format("Client name: %s", event.activity));

        // Removes only the first match, so an activity connected twice must disconnect twice.
        unregisterClient(event.activity);

        //Remove any power hook subscriptions
        PowerHookManager.getInstance().removeCallbacksFor(event.activity);
        ArtisanManager.getInstance().removeCallbacksFor(event.activity);

        // When the last client has disconnected, the shutdown and background timers are started.
        // They are cancelled again when a client connects.

        if (connectedClients.size() == 0) {
            this.lastDisconnectTime = SystemClock.elapsedRealtime();
            shutdownTimer.start();
            backgroundTimer.start();
        }
    }

    /**
     * Starts edit mode for Artisan
     *
     * @param event
     */
    @Subscribe
    public synchronized void startEditMode(ArtisanStartEditModeEvent event) {

        ArtisanDebug.d(LIFECYCLE_TAG, "Edit mode started.");

    }

    /**
     * Stops edit mode for Artisan
     *
     * @param event
     */
    @Subscribe
    public synchronized void stopEditMode(ArtisanStopEditModeEvent event) {

        ArtisanDebug.d(LIFECYCLE_TAG, "Edit mode stopped.");
        AuthenticationHelper.logout(this);
    }

    @Override
    public ArtisanExperimentManager getExperimentManager() {
        return this.experimentManager;
    }

    @Override
    public PlaylistManager getPlaylistManager() {
        return this.playlistManager;
    }

    @Override
    public PushRegistrar getPushRegistrar() {
        return pushRegistrar;
    }

    @Override
    public AnalyticsManager getAnalyticsManager() {
        return this.analyticsManager;
    }

    @Override
    public ArtisanMessageManager getMessageManager() {
        return messageManager;
    }

    @Override
    public ArtisanManager getArtisanManager() {
        return this.artisanManager;
    }

    @Override
    public UserProfileManager getUserProfileManager() {
        return this.userProfileManager;
    }

    @Override
    public AppConfiguration getConfiguration() {
        return this.configuration;
    }

    @Override
    public AppState getState() {
        return this.state;
    }

    @Override
    public Context getContext() {
        return this.getApplicationContext();
    }

    @Override
    public FileManager getFileManager() {
        return this.fileManager;
    }

    @Override
    public RequestQueue getRequestQueue() {
        return this.requestQueue;
    }

    @Override
    public ExecutorService getExecutorService() {
        return this.executorService;
    }

    @Override
    public CanvasManager getCanvasManager() {
        return this.canvasManager;
    }


    @Override
    public void setSession(Session session) {
        if (session == null) {
            // Null is rejected so background tracking can rely on a session once one has been set.
            throw new ArtisanException("setting null session!");
        }
        this.session = session;
    }

    @Override
    public Session getSession() {
        return this.session;
    }

    @Override
    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    /**
     * @deprecated Does nothing.
     */
    @Deprecated
    public void registerPowerhooks() {
    }

    /**
     * @deprecated Does nothing.
     */
    @Deprecated
    public void registerInCodeExperiments() {
    }

    /**
     * @deprecated Does nothing.
     */
    @Deprecated
    public void startArtisanManager(ArtisanManager manager) {
    }

    /**
     * @deprecated Does nothing.
     */
    @Deprecated
    public void registerUserProfileVariables() {
    }

    @Override
    public ArtisanApi getArtisanAPI() {
        return this.artisanApi;
    }

    @Override
    public ChangeManager getChangeManager() {
        return this.changeManager;
    }

    @Override
    public CampaignAnalytics getArtisanCampaignAnalytics() {
        return campaignAnalytics;
    }

    /**
     * Returns the most recently connected client
     *
     * @return An instance of the client holder
     */
    @Override
    public ClientHolder<Activity> getLastConnectedClient() {
        // The newest client is the last in the list; an empty list yields an empty holder, not
        // null.
        return connectedClients.size() > 0 ? ClientHolder.of(connectedClients.get(connectedClients.size() - 1)) : ClientHolder.<Activity>empty();
    }

    /**
     * Registers activity to ArtisanService as a connected client
     *
     * @param activity The connected activity
     */
    @Override
    public void registerClient(Activity activity) {
        connectedClients.add(activity);
    }

    /**
     * Unregisters the activity from ArtisanService connected client list
     *
     * @param activity The activity to be removed
     */
    @Override
    public void unregisterClient(Activity activity) {
        // No-op if the activity is not registered.
        connectedClients.remove(activity);
    }

    /**
     * Registers the {@link CanvasManager} for the screen appeared and app state broadcasts
     */
    @Override
    public void registerCanvasManagerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ActivityScreenAppeared");
        filter.addAction(AppState.ARTISAN_ACTION);
        // One receiver for both screen-appeared and app-state broadcasts; unregistering removes it
        // from both.
        LocalBroadcastManager.getInstance(this).registerReceiver(canvasManager, filter);
    }

    /**
     * Unregisters the {@link CanvasManager} from all local broadcasts
     */
    @Override
    public void unregisterCanvasManagerReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(canvasManager);
    }

    //region Client Disconnect/Connect Management
    /**
     * Determines if the debounce timer for the background transition is sufficiently elapsed
     */
    private boolean isBackgroundDebounceElapsed() {
        // True when at least 1000 ms have passed since the last disconnect, e.g. 1000 ms later
        // returns true and 800 ms returns false.
        return (SystemClock.elapsedRealtime() - lastDisconnectTime) >= 1000;
    }
    //endregion



    /**
     * @param force If true, the method processes EVEN IF there are
     *              client activities listed as connected
     */
    private void appEnteredIntoBackground2(boolean force) {

        ArtisanDebug.d(LIFECYCLE_TAG, "Background event: LAST client disconnected.");

        // Unless forced, skip this "background" event if a client is connected
        // or if we're within the debounce time period
        if ((!force) && (connectedClients.size() > 0 || (isBackgroundDebounceElapsed() == false))) {

            ArtisanDebug.w(LIFECYCLE_TAG, "Background timer fired, but there is a connected client. appEnteredIntoBackground() has been aborted.");

        } else {

            // Stop all the managers

            ArtisanManager.started = false;

            //The message manager should disconnect now
            if (messageManager != null && messageManager.isSocketOpen()) {
                ArtisanDebug.d(LIFECYCLE_TAG, "****** Clearing Artisan Notification and Disconnecting Websocket ******");
                AuthenticationHelper.logout(this);
            }

            // The background analytics state is recorded only for unforced runs in an activated
            // app; forced runs skip tracking.
            if ((!force) && (state != null && state.isActivated())) {
                Session currentSession = session;
                if (currentSession != null && (analyticsManager != null)) {
                    ArtisanDebug.i(LIFECYCLE_TAG, "App entered into Background");
                    analyticsManager.processState(AnalyticsState.AR_ANALYTICS_MANAGER_STATE_BACKGROUND, currentSession);
                } else {
                    ArtisanDebug.e("ArtisanService tried to log background event, but failed due to null session");
                }
            }

            if (analyticsManager != null)
                analyticsManager.getHandler().stop();

            // Cancels only the periodic playlist download timer; the playlist manager itself stays
            // registered.
            if (playlistManager != null) {
                Timer downloadTimer = playlistManager.getDownloadTimer();
                if (downloadTimer != null)
                    downloadTimer.cancel();
            }

            // cancel all power hook watch handles

            PowerHookManager.getInstance().removeAllCallbacks();


            if (systemInfo != null) {
                systemInfo.stopTracking();
            }

        }
    }

    // region Timer Events

    private static class ServiceShutdownEvent extends TimerWrapper.TimerEvent {
    }

    /**
     * Marker event posted when the background timer expires.
     */
    private static class ServiceBackgroundEvent extends TimerWrapper.TimerEvent {
    }
    //endregion
}
