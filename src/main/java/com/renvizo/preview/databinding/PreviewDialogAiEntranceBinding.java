/*
 * Implements ViewBinding through getRoot alone, with no view fields, constructor or bind method.
 */
package com.renvizo.preview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreviewDialogAiEntranceBinding implements ViewBinding{
    @Override
    public @NonNull View getRoot() {
        return null;
    }
}
