package com.dorvilor.viewmanagement;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.dorvilor.messages.OutboundMessageManager;
import com.dorvilor.otto.EventBus;
import com.dorvilor.otto.event.ArtisanChangesApplied;
import com.dorvilor.otto.event.ArtisanChangesUnwound;
import com.dorvilor.state.AppState;
import com.dorvilor.holder.ClientHolder;
import com.dorvilor.reverseengineering.models.ReverseEngineeredView;
import com.dorvilor.reverseengineering.models.ViewMetaData;
import com.dorvilor.json.JsonSerializer;
import com.dorvilor.services.IArtisanService;
import com.dorvilor.utils.ArtisanDebug;
import com.squareup.otto.Subscribe;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;

/**
 * Both a BroadcastReceiver, driven by intents, and the screen capture manager. Its mutable fields
 * are read and written from executor threads and the timer thread without locks; the two view
 * fields are volatile, and the refresh task keeps the view it serialized in a local.
 */
public class ArtisanCanvasManager extends BroadcastReceiver implements CanvasManager {
    private IArtisanService service = null;
    private long lastViewHash = 0;
    private volatile String serializedView = null;
    private volatile ReverseEngineeredView currentView = null;
    /**
     * Timer.cancel makes a timer unusable, so every place that cancels it immediately builds a
     * fresh one.
     */
    private Timer timer = new Timer();
    private Map<String,ViewMetaData> viewMetaData;
    private long lastCaptureTime;
    private String pendingScreen;

    public ArtisanCanvasManager(IArtisanService service) {
        this.service = service;
    }

    /**
     * Captures a screenshot and does one-time screen definition reverse engineering and broadcast.
     */
    @Override
    public final void captureScreenWhenReady() {
        service.getExecutorService().submit(new Runnable() {
            @Override
            public final void run() {
                // wait briefly for the state to be populated
                for(int i=0; i<5; i++) {
                    if(service.getState().getCurrentScreen()!=null) break;
                    try {
                        Thread.sleep(250);
                    } catch(InterruptedException ie) {
                        // cancelled: keep the interrupt and give up the capture
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                ClientHolder<Activity> clientHolder = service.getLastConnectedClient();
                boolean hasClient = clientHolder.isPresent();
                try {
                    if(hasClient) {
                        // The view is cached in currentView, so the buildView call for the screen
                        // definition below returns this same object unless the refresh task has
                        // cleared it meanwhile.
                        currentView = buildView(clientHolder.get());

                        // the screen name is the activity's class name
                        String screen = clientHolder.get().getClass().getCanonicalName();

                        // blast a screen change out
                        String screenChanged = OutboundMessageManager.buildScreenChangedMessage(screen, service.getState().getMessageContext());
                        service.getMessageManager().sendMessage(screenChanged);

                        // serializedView may be a stale value or null here, because only the
                        // refresh task assigns it.
                        ScreenshotUploader uploader = new ScreenshotUploader(service, clientHolder.get(), serializedView, "screenshot.jpeg", getScreenshotTarget());
                        uploader.upload();

                        if(service.getState().isScreenDefinitionRequested() || service.getState().isReflectorActive()) {
                            try {
                                ClientHolder<Activity> activityClientHolder = service.getLastConnectedClient();
                                if(activityClientHolder.isPresent()) {
                                    //send back screen definition
                                    String screenDefinition=OutboundMessageManager.buildScreenDefinitionUpdateMessage(activityClientHolder.get().getClass().getCanonicalName(), service.getState().getMessageContext(), buildView(activityClientHolder.get()));
                                    service.getMessageManager().sendMessage(screenDefinition);
                                }
                            } catch(IOException ioe) {
                                // Logged here so the task goes on to clear currentView and
                                // serializedView below.
                                ArtisanDebug.e("problem sending screen update", ioe);
                            }
                        }

                        // clear out pointer to view being serialized
                        currentView = null;
                        serializedView = null;
                    }
                } catch(IOException ioe) {
                    ArtisanDebug.e("Exception when reverse-engineering screen for screenshot upload", ioe);
                }
            }
        });

    }

    /**
     * Captures a screenshot immediately.
     */
    @Override
    public final void captureScreen() {
            // Same flow as captureScreenWhenReady without the wait. An outer catch also logs any
            // runtime exception at debug level.
            service.getExecutorService().submit(new Runnable() {
                @Override
                public final void run() {
                    try {
                        ClientHolder<Activity> clientHolder = service.getLastConnectedClient();
                        boolean hasClient = clientHolder.isPresent();
                        try {
                            if(hasClient) {
                                currentView = buildView(clientHolder.get());

                                // the screen name is the activity's class name
                                String screen = clientHolder.get().getClass().getCanonicalName();

                                // blast a screen change out
                                String screenChanged = OutboundMessageManager.buildScreenChangedMessage(screen, service.getState().getMessageContext());
                                service.getMessageManager().sendMessage(screenChanged);

                                ScreenshotUploader uploader = new ScreenshotUploader(service, clientHolder.get(), serializedView, "screenshot.jpeg", getScreenshotTarget());
                                uploader.upload();

                                if(service.getState().isScreenDefinitionRequested() || service.getState().isReflectorActive()) {
                                    try {
                                        ClientHolder<Activity> activityClientHolder = service.getLastConnectedClient();
                                        if(activityClientHolder.isPresent()) {
                                            //send back screen definition
                                            String screenDefinition=OutboundMessageManager.buildScreenDefinitionUpdateMessage(activityClientHolder.get().getClass().getCanonicalName(), service.getState().getMessageContext(), buildView(activityClientHolder.get()));
                                            service.getMessageManager().sendMessage(screenDefinition);
                                        }
                                    } catch(IOException ioe) {
                                        ArtisanDebug.e("problem sending screen update", ioe);
                                    }
                                }

                                // clear out pointer to view being serialized
                                currentView = null;
                                serializedView = null;
                            }
                        } catch(IOException ioe) {
                            ArtisanDebug.e("Exception when reverse-engineering screen for screenshot upload", ioe);
                        }
                    } catch(Exception e) {
                        // log and swallow any problem getting or sending the screenshot
                        ArtisanDebug.d("problem getting screenshot:"+e.getMessage(), e);
                    }
                }
            });
    }

    /**
     * Capture and upload a screenshot to S3
     */
    private void captureScreenshot(String screen) {
        ClientHolder<Activity> clientHolder = service.getLastConnectedClient();
        if(clientHolder.isPresent()) {
            // A null screen falls back to "control", giving the file name
            // "screenshot_control.jpeg".
            if(screen==null) screen="control";
            ScreenshotUploader uploader = new ScreenshotUploader(service, clientHolder.get(), serializedView, "screenshot_"+screen+".jpeg", ScreenshotUploader.ScreenshotTarget.S3);
            uploader.upload();
        }
    }

    private ScreenshotUploader.ScreenshotTarget getScreenshotTarget() {
        return service.getState().isReflectorActive() ? ScreenshotUploader.ScreenshotTarget.REFLECTOR : ScreenshotUploader.ScreenshotTarget.S3;
    }

    /**
     * Manufacture ReverseEngineeredView
     *
     * @return ReverseEngineeredView representing the screen
     * @throws IOException
     */
    public final ReverseEngineeredView buildView(Activity activity) throws IOException {
        // Returns the cached view while currentView is set. Callers must clear it to pick up
        // layout changes.
        if(currentView==null) {
            // viewProperties.json is read from assets only once and kept for the life of this
            // object.
            if(viewMetaData==null) {
                InputStream is = new BufferedInputStream(activity.getAssets().open("viewProperties.json"));
                viewMetaData = JsonSerializer.readViewMetaData(is);
                // Not reached if readViewMetaData throws, so the stream would then stay open.
                is.close();
            }

            currentView = new ReverseEngineeredView(activity.findViewById(android.R.id.content), viewMetaData);
        }
        return currentView;
    }


    /**
     * Upload screenshot to Artisan Tools
     */
    @Override
    public final void uploadToArtisanTools() {
        ScreenshotUploader uploader = new ScreenshotUploader(service, ScreenshotUploader.ScreenshotTarget.ARTISANTOOLS);
        uploader.uploadCurrent();
    }

    /**
     * Intent-driven way of getting screenshot recurring task started/stopped.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Reacts to a screen appearing only while screen updates are requested.
        if("ActivityScreenAppeared".equals(intent.getAction()) &&  service.getState().isScreenUpdateRequested()) {
            captureScreen();

        } else if(AppState.ACTION_CANVAS_REFRESH.equals(intent.getAction()) && service.getState().isReflectorActive()) {
            // Registers on each refresh intent, and only the refresh task unregisters.
            EventBus.register(this);

            if(timer!=null) { // make sure any pending task is cancelled.
                timer.cancel();
                timer = new Timer();
            }
            // start the canvas refresh task
            CanvasRefreshTask task = new CanvasRefreshTask();
            // Starts after 1 ms and runs every 100 ms. Fixed-rate scheduling tries to catch up
            // after delays.
            timer.scheduleAtFixedRate(task, 1, 100);

            // capture an initial screenshot
            captureScreenshot("control");
        }
    }

    /**
     * Set keep-screen-on flag
     */
    @Override public final void keepScreenOn() {
        final ClientHolder<Activity> clientHolder = service.getLastConnectedClient();
        if(clientHolder.isPresent()) {
            final Activity activity = clientHolder.get();
            activity.runOnUiThread(new Runnable() {
                @Override public final void run() {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    /**
     * Clear keep-screen-on flag
     */
    @Override public final void allowScreenOff() {
        final ClientHolder<Activity> clientHolder = service.getLastConnectedClient();
        if(clientHolder.isPresent()) {
            final Activity activity = clientHolder.get();
            activity.runOnUiThread(new Runnable() {
                @Override public final void run() {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    /**
     * Task that refreshes the canvas
     */
    public final class CanvasRefreshTask extends TimerTask {
        @Override
        public final void run() {
            if (!service.getState().isReflectorActive()) {
                // Stop the canvas refresh.
                EventBus.unregister(ArtisanCanvasManager.this);
                // timer is not null at this point, so the cancel always runs. It runs on the
                // timer's own thread, so this task stops after the current run.
                if(timer!=null) {
                    timer.cancel();
                }
                timer = new Timer();
            } else {
                // if there is no activity on the screen, there is nothing to refresh.
                ClientHolder<Activity> clientHolder = service.getLastConnectedClient();
                if (clientHolder.isPresent()) {
                    try {
                        // drop the cached view so the current layout is rebuilt
                        currentView = null;
                        String serialized = JsonSerializer.getInstance().serialize(buildView(clientHolder.get()));
                        serializedView = serialized;

                        // has the view changed?
                        boolean changed = false;
                        CRC32 crc32 = new CRC32();
                        crc32.update(serialized.getBytes());
                        long checksum = crc32.getValue();
                        // A CRC32 mismatch means the serialized layout changed. The first run
                        // always differs unless the checksum happens to be 0.
                        if(lastViewHash!=checksum) {
                            lastViewHash = checksum;
                            changed = true;
                        }

                        // or have we not sent a screenshot in the last 3 seconds?
                        long now = new Date().getTime();
                        long elapsed = now - lastCaptureTime;
                        // Uploads when the layout changed or more than 3000 ms have passed.
                        // lastCaptureTime starts at 0, so the first run always uploads.
                        if(changed || elapsed>3000) {
                            ScreenshotUploader screenshotUploader = new ScreenshotUploader(service, clientHolder.get(), serialized,"screenshot.jpeg", getScreenshotTarget());
                            screenshotUploader.upload();
                            lastCaptureTime = new Date().getTime();
                        }
                    } catch(IOException ioe) {
                        ArtisanDebug.e("problem sending screenshot");
                    }
                }
            }
        }
    }

    @Subscribe
    public void notifyChangesApplied(ArtisanChangesApplied changesApplied) {
        // pendingScreen is never assigned in this class, so it stays null and the file is named
        // for "control".
        captureScreenshot(pendingScreen);
    }

    @Subscribe
    public void notifyChangesUnwound(ArtisanChangesUnwound changesUnwound) {
        captureScreenshot("control");
    }
}
