package com.renvizo.preview.widget;

import android.view.View;

/** The button row of the colour temperature panel takes taps so they do not reach the preview. */
public class FuncClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
