package com.renvizo.camera.gesture;

/**
 * Gestures the camera view recognizes on its preview.
 */
public enum Gesture {
    /** No gesture recognized yet. */
    NONE,
    /** Two-finger pinch, drives zoom. */
    PINCH,
    /** Single tap, drives focus and metering. */
    TAP,
    /** Long press, locks focus and exposure. */
    LONG_TAP,
    /** Vertical one-finger drag, drives exposure compensation. */
    SCROLL_VERTICAL,
    /** Horizontal one-finger drag. */
    SCROLL_HORIZONTAL
}
