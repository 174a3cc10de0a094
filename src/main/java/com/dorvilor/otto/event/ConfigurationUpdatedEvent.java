/*
 * Marker event without fields; posting it signals an updated configuration.
 */
package com.dorvilor.otto.event;

public class ConfigurationUpdatedEvent {

    public ConfigurationUpdatedEvent() {
    }

}
