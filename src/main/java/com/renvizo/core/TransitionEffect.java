package com.renvizo.core;

/**
 * The transition into the next clip: its resource and how long it lasts (microseconds).
 */
public class TransitionEffect extends Effect {
    public String resPath;
    public long durationUs = 500000L;

    @Override
    public void copyTo(Effect target) {
        super.copyTo(target);
        if (target instanceof TransitionEffect) {
            ((TransitionEffect) target).resPath = resPath;
            ((TransitionEffect) target).durationUs = durationUs;
        }
    }
}
