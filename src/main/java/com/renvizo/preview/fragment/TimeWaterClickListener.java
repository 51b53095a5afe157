package com.renvizo.preview.fragment;

import android.view.View;

/** The time-watermark entry opens the fitting page of the selected theme. */
public final class TimeWaterClickListener implements View.OnClickListener {
    public final ThemesResourceFragment fragment;

    public TimeWaterClickListener(ThemesResourceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showFitting();
    }
}
