/*
 * Activity that closes itself right after creation without showing any content.
 */
package com.renvizo.action;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class CrashTestActivity extends Activity {

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.finish();
    }
}
