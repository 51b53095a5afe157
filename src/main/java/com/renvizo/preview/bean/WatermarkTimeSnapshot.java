/*
 * Immutable pair of a time in milliseconds and an int mode.
 */
package com.renvizo.preview.bean;

public final class WatermarkTimeSnapshot {

    public final long timeMills;
    public final int mode;

    public WatermarkTimeSnapshot(long timeMills, int mode) {
        this.timeMills = timeMills;
        this.mode = mode;
    }
}
