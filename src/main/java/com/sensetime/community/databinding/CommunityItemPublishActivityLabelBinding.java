/*
 * ViewBinding for the publish activity label item; it holds no views and getRoot returns null.
 */
package com.sensetime.community.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CommunityItemPublishActivityLabelBinding implements ViewBinding {

  @Override
  @NonNull
  public View getRoot() {
    return null;
  }
}
