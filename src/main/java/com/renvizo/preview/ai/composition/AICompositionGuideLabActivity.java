/*
 * Activity that finishes itself in onCreate right after the base call, so it never shows any
 * content.
 */
package com.renvizo.preview.ai.composition;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

public final class AICompositionGuideLabActivity extends Activity {

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
