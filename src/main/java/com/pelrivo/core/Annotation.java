/*
 * Holds a titled note with two optional three-number arrays, a pin vector and a pin position, each
 * replaced by a fresh {x, y, z} array when set.
 */
package com.pelrivo.core;

public class Annotation {
    public String title;
    public String description;
    public double[] pinVec;
    public double[] pinPos;

    public Annotation(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public void setPinvec(double x, double y, double z) {
        pinVec = new double[]{x,y,z};
    }

    public void setPinpos(double x, double y, double z) {
        pinPos = new double[]{x,y,z};
    }
}
