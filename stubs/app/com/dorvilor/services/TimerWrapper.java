package com.dorvilor.services;

import com.dorvilor.otto.EventBus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/** Stand-in for the vendored SDK's restartable one-shot timer: posts its event on the bus when it expires. */
public class TimerWrapper<E extends TimerWrapper.TimerEvent> {

    public static class TimerEvent {
        public long duration;
        public TimeUnit unit;
    }

    private final E event;
    private Timer timer;
    private boolean fired;

    public TimerWrapper(long duration, TimeUnit unit, E event) {
        this.event = event;
        event.duration = duration;
        event.unit = unit;
    }

    public synchronized void start() {
        cancel();
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (TimerWrapper.this) {
                    fired = true;
                }
                EventBus.post(event);
            }
        }, event.unit.toMillis(event.duration));
    }

    /** Stops the timer; true when it had already fired since it was last started. */
    public synchronized boolean cancel() {
        if (timer != null) timer.cancel();
        timer = null;
        boolean hadFired = fired;
        fired = false;
        return hadFired;
    }
}
