/*
 * Value kinds for analytics variables; the manager uses all four.
 */
package com.dorvilor.analytics;

public enum VariableType {
    STRING,
    DATETIME,
    FLOAT,
    GEOLOCATION
}
