/*
 * Turns user drags of slider a into the log parameters' linear scale, shows it to two decimals,
 * then calls the view's notifyParamChange; progress set from code changes nothing.
 */
package com.renvizo.preview.widget;

import android.widget.SeekBar;

/** Slider a: linear scale 0..20. */
public class LogSeekListenerA implements SeekBar.OnSeekBarChangeListener {
    public final AppleLogParamView view;

    public LogSeekListenerA(AppleLogParamView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // For example, progress 250 gives 250 / 1000 * 20 = 5.0.
        view.logParams.linearScale = progress / 1000f * 20f;
        view.valueA.setText(String.format("%.2f", view.logParams.linearScale));
        AppleLogParamView.notifyParamChange(view);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
