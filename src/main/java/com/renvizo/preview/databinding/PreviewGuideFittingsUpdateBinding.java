/*
 * Implements ViewBinding but keeps no views and has no inflate or bind; getRoot returns null.
 */
package com.renvizo.preview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreviewGuideFittingsUpdateBinding implements ViewBinding {
  @Override
  @NonNull
  public final View getRoot() {
    return null;
  }
}
