package com.dorvilor.events;

/** Stand-in for the vendored SDK's record of the current screen event. */
public class ArtisanEvent {
    private static final ArtisanEvent INSTANCE = new ArtisanEvent();
    private Object current;

    public static ArtisanEvent getInstance() {
        return INSTANCE;
    }

    public synchronized void setCurrent(Object current) {
        this.current = current;
    }

    public synchronized void createScreenAppeared(String screen) {
        this.current = screen;
    }
}
