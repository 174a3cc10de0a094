package com.dorvilor.services;

import android.app.Activity;

import com.dorvilor.otto.EventBus;
import com.dorvilor.otto.event.ArtisanClientConnectionEvent;
import com.dorvilor.otto.event.ArtisanClientDisconnectionEvent;
import com.dorvilor.otto.event.ArtisanServiceDestroyedEvent;
import com.dorvilor.otto.event.ArtisanServiceInitializedEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendored SDK's link between client activities and ArtisanService (which
 * binds no IBinder): it hands the service out, and tells it of its clients, only once the service
 * has announced itself with ArtisanServiceInitializedEvent.
 */
public class ArtisanServiceConnector {

    public static class Holder {
        public static final ArtisanServiceConnector INSTANCE = new ArtisanServiceConnector();
    }

    private final List<Activity> clients = new ArrayList<Activity>();
    private ArtisanService service;

    private ArtisanServiceConnector() {
        EventBus.register(this);
    }

    public static ArtisanServiceConnector getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized ArtisanService getService() {
        return service;
    }

    public void bind(Activity activity) {
        synchronized (this) {
            clients.add(activity);
            if (service == null) return;
        }
        EventBus.post(new ArtisanClientConnectionEvent(activity));
    }

    public void unbind(Activity activity) {
        synchronized (this) {
            if (!clients.remove(activity) || service == null) return;
        }
        EventBus.post(new ArtisanClientDisconnectionEvent(activity));
    }

    @Subscribe
    public void serviceInitialized(ArtisanServiceInitializedEvent event) {
        List<Activity> waiting;
        synchronized (this) {
            service = event.service;
            waiting = new ArrayList<Activity>(clients);
        }
        for (Activity activity : waiting) {
            EventBus.post(new ArtisanClientConnectionEvent(activity));
        }
    }

    @Subscribe
    public synchronized void serviceDestroyed(ArtisanServiceDestroyedEvent event) {
        service = null;
    }
}
