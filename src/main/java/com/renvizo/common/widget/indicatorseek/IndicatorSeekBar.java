/*
 * Wraps the platform seek bar behind its own listener. The constructor installs a platform
 * listener that snaps each progress change to the nearest tick and forwards only values already on
 * a tick. A change off a tick is replaced by a setProgress to the snapped value, and the nested
 * callback carries the user flag of the first change. twoWay is only stored here and triggers a
 * redraw.
 */
package com.renvizo.common.widget.indicatorseek;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A 0..100 seek bar that can snap to a number of ticks and can run two-way (from the middle).
 * Changes go to an {@link OnSeekChangeListener}.
 */
public class IndicatorSeekBar extends AppCompatSeekBar {

    public interface OnSeekChangeListener {
        void onSeeking(IndicatorSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(IndicatorSeekBar seekBar);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);
    }

    private int tickCount;
    private boolean twoWay;
    private OnSeekChangeListener listener;
    private boolean snappingFromUser;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example with 5 ticks (step 25): a drag to 37 snaps to 25. setProgress(25) calls
                // back here with 25, which is forwarded, and the change to 37 is never reported.
                int snapped = snap(progress);
                if (snapped != progress) {
                    // The nested callback reports fromUser as false, so this flag keeps the user
                    // origin while setProgress calls back.
                    snappingFromUser = fromUser;
                    setProgress(snapped);
                    snappingFromUser = false;
                    return;
                }
                if (listener != null) {
                    listener.onSeeking(IndicatorSeekBar.this, progress, fromUser || snappingFromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    /** With n ticks the bar stops only at n evenly spaced values from 0 to 100; below 2, anywhere. */
    public void setTickCount(int count) {
        // Re-snaps the current value at once; if it moves, the listener hears of it with fromUser
        // false.
        tickCount = count;
        setProgress(snap(getProgress()));
    }

    public int getTickCount() {
        return tickCount;
    }

    public void setTwoWay(boolean twoWay) {
        this.twoWay = twoWay;
        invalidate();
    }

    public boolean isTwoWay() {
        return twoWay;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    private int snap(int progress) {
        // Fewer than 2 ticks leaves every value free, including a count of 0 or a negative count.
        if (tickCount < 2) {
            return progress;
        }
        // step = 100 / (n - 1). With 3 ticks the step is 50, so 30 rounds to tick 1 and gives 50.
        // With 4 ticks the step is 33.33, so 40 gives round(33.33) = 33, and the last tick still
        // lands on 100.
        float step = 100f / (tickCount - 1);
        return Math.round(Math.round(progress / step) * step);
    }
}
