/*
 * Handles one slider of the EDR/re-exposure panel, picked by key, and reacts only to user drags.
 * Each move sets the matching field of the view's parameter object, writes the formatted value to
 * the label and hands the listener params.copy().
 */
package com.renvizo.preview.widget;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * One slider of the EDR/re-exposure panel: the 0..1000 position maps linearly onto min..max of
 * its parameter, which is stored, shown with the given format and passed to the panel's
 * listener.
 */
public class AnimationListener implements SeekBar.OnSeekBarChangeListener {
    public final EdrReexpParamView view;
    public final float min;
    public final float max;
    public final String key;
    public final TextView label;
    public final String format;

    public AnimationListener(EdrReexpParamView view, float min, float max, String key, TextView label, String format) {
        this.view = view;
        this.min = min;
        this.max = max;
        this.key = key;
        this.label = label;
        this.format = format;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Position changes made by code are ignored, so setting the slider programmatically
        // neither writes parameters nor notifies anyone.
        if (!fromUser) {
            return;
        }
        // Example: min 0, max 2 and progress 250 give 0 + 0.25 * 2 = 0.5; progress 0 gives min and
        // progress 1000 gives max.
        float value = min + progress / 1000f * (max - min);
        edr.EdrReexpParams params = view.edrParams;
        switch (key) {
            case "black":
                params.black = value;
                break;
            case "white":
                params.white = value;
                break;
            case "gain":
                params.gain = value;
                break;
            case "pivot":
                params.pivot = value;
                break;
            case "edrStrength":
                params.edrStrength = value;
                break;
            case "edrMax":
                params.edrMax = value;
                break;
            case "reexpGain":
                params.reexpGain = value;
                break;
            case "reexpRolloff":
                params.reexpRolloff = value;
                break;
            default:
                // An unknown key returns before the label and listener, so nothing is shown or
                // sent.
                return;
        }
        // Locale.ENGLISH keeps a dot as the decimal sign whatever the device language is.
        label.setText(String.format(Locale.ENGLISH, format, value));
        if (view.paramChangeListener != null) {
            view.paramChangeListener.onParamChanged(params.copy());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
