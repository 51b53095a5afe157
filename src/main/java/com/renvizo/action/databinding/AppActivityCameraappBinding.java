/*
 * ViewBinding implementation whose getRoot returns null, so it supplies no root view to callers.
 */
package com.renvizo.action.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class AppActivityCameraappBinding implements ViewBinding {

  @NonNull
  @Override
  public View getRoot() {
    return null;
  }
}
