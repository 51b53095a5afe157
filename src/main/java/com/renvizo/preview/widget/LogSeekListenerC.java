/*
 * Turns user drags of slider c into the log slope, shown to three decimals, then calls the view's
 * notifyParamChange; progress set from code changes nothing.
 */
package com.renvizo.preview.widget;

import android.widget.SeekBar;

/** Slider c: log slope 0..1. */
public class LogSeekListenerC implements SeekBar.OnSeekBarChangeListener {
    public final AppleLogParamView view;

    public LogSeekListenerC(AppleLogParamView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // Progress is divided by 1000: 375 gives 0.375.
        view.logParams.logSlope = progress / 1000f;
        view.valueC.setText(String.format("%.3f", view.logParams.logSlope));
        AppleLogParamView.notifyParamChange(view);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
