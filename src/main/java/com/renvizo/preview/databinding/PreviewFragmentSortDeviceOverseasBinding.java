package com.renvizo.preview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the overseas sort device fragment; getRoot only.
 */
public final class PreviewFragmentSortDeviceOverseasBinding implements ViewBinding {
  @Override
  @NonNull
  public final View getRoot() {
    return null;
  }
}
