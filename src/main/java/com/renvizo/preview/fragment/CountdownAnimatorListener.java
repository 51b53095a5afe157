/*
 * Runs one step of the shutter countdown as a listener on an animator. Start shows count on
 * countdownView and optionally beeps. End either starts the next step with count - 1 through
 * startCountdownAnimation, forming a chain, or, at count 1, hides the view, clears mIsCountingDown
 * and runs the callback.
 */
package com.renvizo.preview.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.View;

/**
 * One second of the shutter countdown: shows the number (with a tick when sounds are on), then
 * counts on, or at 1 hides the number and runs the capture.
 */
public final class CountdownAnimatorListener extends AnimatorListenerAdapter {
    public final BaseSkinFragment fragment;
    public final int count;
    public final boolean withSound;
    public final long startTime;
    public final Runnable callback;
    /**
     * Set by onAnimationCancel. Animator still calls onAnimationEnd after a cancel, and this flag
     * is what stops the chain there.
     */
    private boolean cancelled;
    private ToneGenerator toneGenerator;

    public CountdownAnimatorListener(BaseSkinFragment fragment, int count, boolean withSound, long startTime, Runnable callback) {
        this.fragment = fragment;
        this.count = count;
        this.withSound = withSound;
        this.startTime = startTime;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        fragment.countdownView.setText(String.valueOf(count));
        fragment.countdownView.setVisibility(View.VISIBLE);
        if (withSound) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 60);
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The tone generator is released before the cancel and detach check, so a stopped
        // countdown still frees it.
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        if (cancelled || !fragment.isAdded()) {
            return;
        }
        // With count 3 this starts steps 2 and then 1. The capture runs only at the end of the
        // step whose count is 1 or lower.
        if (count > 1) {
            fragment.startCountdownAnimation(count - 1, callback, withSound);
            return;
        }
        fragment.countdownView.setVisibility(View.GONE);
        fragment.previewActivity.mIsCountingDown = false;
        if (callback != null) {
            callback.run();
        }
    }
}
