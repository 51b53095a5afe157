/*
 * Click handler that opens a new intro dialog in the sample fragment's child fragment manager on
 * each tap.
 */
package com.renvizo.preview.fragment;

import android.view.View;

import com.renvizo.preview.dialog.KapiLogIntroDialogFragment;

/** The sample card's LOG tag opens the LOG introduction. */
public final class KapiLogTagClickListener implements View.OnClickListener {
    public final FilterSampleFragment fragment;

    public KapiLogTagClickListener(FilterSampleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Using the child manager ties the dialog to the sample fragment rather than to the
        // activity.
        new KapiLogIntroDialogFragment().show(fragment.getChildFragmentManager(), "kapi_log_intro");
    }
}
