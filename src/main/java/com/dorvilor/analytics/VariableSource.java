/*
 * Origin of an analytics variable; every variable the manager builds is ARTISAN.
 */
package com.dorvilor.analytics;

public enum VariableSource {
    ARTISAN,
    CUSTOM
}
