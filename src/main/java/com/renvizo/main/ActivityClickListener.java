package com.renvizo.main;

import android.app.Activity;
import android.view.View;

/** A button that closes its screen (2: "back" on the composition-eye error view). */
public final class ActivityClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int index;

    public ActivityClickListener(Activity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
