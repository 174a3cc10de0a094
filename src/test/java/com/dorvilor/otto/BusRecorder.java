package com.dorvilor.otto;

import com.dorvilor.analytics.AnalyticsEvent;
import com.dorvilor.analytics.AnalyticsVariable;
import com.dorvilor.otto.event.ArtisanEventOccured;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Test helper: records what is posted on the SDK's bus while it is registered. */
public class BusRecorder {
    private final List<Object> posted = new ArrayList<Object>();

    /**
     * Registers at once; posts made before start are never seen, and the recorder keeps receiving
     * until stop is called.
     */
    public static BusRecorder start() {
        BusRecorder recorder = new BusRecorder();
        EventBus.register(recorder);
        return recorder;
    }

    public void stop() {
        EventBus.unregister(this);
    }

    /**
     * Subscribing to Object receives every posted type; synchronized because posts may arrive from
     * other threads.
     */
    @Subscribe
    public synchronized void record(Object event) {
        posted.add(event);
    }

    public synchronized <T> List<T> posted(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Object event : posted) if (type.isInstance(event)) result.add(type.cast(event));
        return result;
    }

    /**
     * Keeps only ArtisanEventOccured posts, in posting order.
     */
    public List<AnalyticsEvent> analyticsEvents() {
        List<AnalyticsEvent> result = new ArrayList<AnalyticsEvent>();
        for (ArtisanEventOccured occured : posted(ArtisanEventOccured.class)) result.add(occured.getEvent());
        return result;
    }

    /**
     * When two variables share a name, the later one's value wins.
     */
    public static Map<String, String> variables(AnalyticsEvent event) {
        Map<String, String> result = new HashMap<String, String>();
        for (AnalyticsVariable variable : event.getVariables()) result.put(variable.getName(), variable.getValue());
        return result;
    }
}
