/*
 * Implements ViewBinding with no views, constructor arguments or factory; its getRoot returns
 * null.
 */
package com.renvizo.preview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreviewFitTypeLayoutItemFilmBinding implements ViewBinding {
  @Override
  @NonNull
  public final View getRoot() {
    return null;
  }
}
