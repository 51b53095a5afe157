/*
 * Turns user drags of slider d into the encoding offset, shown to three decimals, then calls the
 * view's notifyParamChange; progress set from code changes nothing.
 */
package com.renvizo.preview.widget;

import android.widget.SeekBar;

/** Slider d: encoding offset 0..1. */
public class LogSeekListenerD implements SeekBar.OnSeekBarChangeListener {
    public final AppleLogParamView view;

    public LogSeekListenerD(AppleLogParamView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // Progress is divided by 1000: 92 gives 0.092.
        view.logParams.encodingOffset = progress / 1000f;
        view.valueD.setText(String.format("%.3f", view.logParams.encodingOffset));
        AppleLogParamView.notifyParamChange(view);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
