/*
 * Implements ViewBinding but holds no views and offers no factory; getRoot simply returns null.
 */
package com.renvizo.preview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreviewFittingListLongBinding implements ViewBinding {
  @Override
  @NonNull
  public final View getRoot() {
    return null;
  }
}
