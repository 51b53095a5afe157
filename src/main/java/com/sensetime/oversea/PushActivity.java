/*
 * Activity that sets the shared launch restart state to 2 and then passes itself to
 * PushActivityHelper.
 */
package com.sensetime.oversea;

import logging.Logger;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;


import state.AppState;
import util.PushActivityHelper;

public class PushActivity extends Activity {

    public PushActivity() {
        new Handler();
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        AppState launchState = AppState.getInstance();
        // Set before super.onCreate and the helper call, so both already see the new restart
        // state.
        launchState.restartState = 2;

        super.onCreate(savedInstanceState);
        PushActivityHelper.onCreate(this);
        Logger.info("onCreate", "PushActivity");
    }
}
