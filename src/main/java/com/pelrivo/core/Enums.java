/*
 * Defines a model's sex; bookmark rows store it as "male" or "female".
 */
package com.pelrivo.core;

public class Enums {
    public static enum Sex {
        MALE(0),FEMALE(1);

        Sex(int value) {}
    }
}
