package com.renvizo.preview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreviewItemMemberFilterBannerBinding  implements ViewBinding{
    @Override
    public @NonNull View getRoot() {
        return null;
    }
}
