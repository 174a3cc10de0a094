/*
 * Carries the Session of an app foreground transition as an event payload, read through
 * getSession.
 */
package com.dorvilor.otto.event;

import com.dorvilor.trackevent.Session;

public class ArtisanAppForegroundEvent {

    private Session session;

    public ArtisanAppForegroundEvent(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

}
