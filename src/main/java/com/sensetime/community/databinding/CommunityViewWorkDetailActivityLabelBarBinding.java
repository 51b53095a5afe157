/*
 * ViewBinding for the work detail activity label bar; it keeps no views, and getRoot returns null.
 */
package com.sensetime.community.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CommunityViewWorkDetailActivityLabelBarBinding implements ViewBinding {

  @Override
  @NonNull
  public View getRoot() {
    return null;
  }
}
