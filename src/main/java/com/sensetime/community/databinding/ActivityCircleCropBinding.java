/*
 * Implements ViewBinding without view fields, and getRoot returns null, so it supplies no root
 * view.
 */
package com.sensetime.community.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityCircleCropBinding implements ViewBinding {

  @Override
  public final @NonNull View getRoot() {
    return null;
  }
}
