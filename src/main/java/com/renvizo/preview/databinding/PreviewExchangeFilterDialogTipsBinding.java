/*
 * Implements ViewBinding with no fields and no inflate or bind method; getRoot returns null.
 */
package com.renvizo.preview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreviewExchangeFilterDialogTipsBinding implements ViewBinding {
  @Override
  @NonNull
  public final View getRoot() {
    return null;
  }
}
