/*
 * ViewBinding for the activity label bar view; it stores no views and getRoot returns null.
 */
package com.sensetime.community.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CommunityViewActivityLabelBarBinding implements ViewBinding {

  @Override
  @NonNull
  public View getRoot() {
    return null;
  }
}
