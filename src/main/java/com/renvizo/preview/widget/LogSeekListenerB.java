/*
 * Turns user drags of slider b into the shadow base, shown to four decimals, then calls the view's
 * notifyParamChange; progress set from code changes nothing.
 */
package com.renvizo.preview.widget;

import android.widget.SeekBar;

/** Slider b: shadow base 0..1. */
public class LogSeekListenerB implements SeekBar.OnSeekBarChangeListener {
    public final AppleLogParamView view;

    public LogSeekListenerB(AppleLogParamView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // Progress is divided by 1000: 125 gives 0.125, shown as 0.1250.
        view.logParams.shadowBase = progress / 1000f;
        view.valueB.setText(String.format("%.4f", view.logParams.shadowBase));
        AppleLogParamView.notifyParamChange(view);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
