package com.renvizo.preview.ai.composition;

/**
 * Time base of the overlay's animations: uptime less offsetMs, frozen at pausedAtMs while paused
 * (a paused clock also stops the frame loop).
 */
public final class AnimationClock {
    public boolean paused;
    public long pausedAtMs;
    public long offsetMs;

    /** Back to plain uptime, running. */
    public void reset() {
        paused = false;
        pausedAtMs = 0L;
        offsetMs = 0L;
    }
}
