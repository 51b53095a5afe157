/*
 * Turns user drags of the brightness slider into the log parameters' brightness, shown to two
 * decimals, then calls the view's notifyParamChange; progress set from code changes nothing.
 */
package com.renvizo.preview.widget;

import android.widget.SeekBar;

/** Brightness slider: 0..1. */
public class LogTintSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final AppleLogParamView view;

    public LogTintSeekListener(AppleLogParamView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // Progress is divided by 1000: 750 gives 0.75, and the text shows 0.75.
        view.logParams.brightness = progress / 1000f;
        view.valueBv.setText(String.format("%.2f", view.logParams.brightness));
        AppleLogParamView.notifyParamChange(view);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
