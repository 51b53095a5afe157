package com.sensetime.oversea;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.android.billingclient.api.r_2;

import launch.LaunchState;
import util.PushActivityHelper;

public class PushActivity extends Activity {

    public PushActivity() {
        // Pointless Handler construction kept as is; it has no effect on the activity.
        new Handler();
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        LaunchState launchState = LaunchState.getInstance();
        // Launch type is set before super.onCreate so code run during creation sees a push launch.
        launchState.launchType = 2;

        super.onCreate(savedInstanceState);
        PushActivityHelper.onCreate(this);
        r_2.l("onCreate", "PushActivity");
    }
}
