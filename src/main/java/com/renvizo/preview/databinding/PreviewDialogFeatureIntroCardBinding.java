package com.renvizo.preview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreviewDialogFeatureIntroCardBinding implements ViewBinding{
    @Override
    public @NonNull View getRoot() {
        // Same shape as the other minimal bindings: no state, only the interface method.
        return null;
    }
}
