/*
 * Satisfies the ViewBinding contract for the media processing mask view and keeps no view
 * references or state.
 */
package com.renvizo.preview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreviewViewMediaProcessingMaskBinding implements ViewBinding{

    @Override
    @NonNull
    public View getRoot() {
        return null;
    }

}
