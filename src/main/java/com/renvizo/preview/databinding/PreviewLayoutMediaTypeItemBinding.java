/*
 * Implements ViewBinding with no view fields, and its getRoot returns null instead of an inflated
 * view.
 */
package com.renvizo.preview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreviewLayoutMediaTypeItemBinding implements ViewBinding {
  @NonNull
  @Override
  public View getRoot() {
    return null;
  }
}
