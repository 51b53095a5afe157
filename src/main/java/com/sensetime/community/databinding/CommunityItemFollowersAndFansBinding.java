/*
 * ViewBinding for the followers-and-fans item; it holds no view references and getRoot returns
 * null.
 */
package com.sensetime.community.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CommunityItemFollowersAndFansBinding implements ViewBinding {

  @Override
  @NonNull
  public View getRoot() {
    return null;
  }
}
