/*
 * Scopes for analytics variables; the manager uses INSTALL, SESSION and EVENT.
 */
package com.dorvilor.analytics;

public enum VariableScope {
    INSTALL,
    SESSION,
    FLOW,
    PAGE,
    EVENT
}
