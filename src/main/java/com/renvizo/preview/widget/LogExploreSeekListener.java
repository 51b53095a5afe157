/*
 * Writes user drags of the slider into the log parameters' exposure value, shows it to two
 * decimals, then calls the view's notifyParamChange; progress set from code changes nothing.
 */
package com.renvizo.preview.widget;

import android.widget.SeekBar;

/** Exposure slider: -1..1, 0 at the middle. */
public class LogExploreSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final AppleLogParamView view;

    public LogExploreSeekListener(AppleLogParamView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // Progress over 1000 is scaled to -1..1: 500 gives 0, and 250 gives -0.5.
        view.logParams.explore = progress / 1000f * 2f - 1f;
        view.valueExplore.setText(String.format("%.2f", view.logParams.explore));
        AppleLogParamView.notifyParamChange(view);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
