/*
 * Holds typed references to a media preview screen's views: a ConstraintLayout root, mute and play
 * icons, a time-bar row containing an ExoPlayer DefaultTimeBar with progress and duration texts,
 * and a ViewPager2. There is no inflate or bind; the public constructor is the only way to build
 * it, and it stores each given view as passed.
 */
package com.renvizo.preview.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

public final class PreviewFragMediaPreviewBinding implements ViewBinding {
  /**
   * Unlike other bindings, rootView is public, so callers can read it directly as well as through
   * getRoot.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivMute;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final ConstraintLayout layoutTimeBar;

  @NonNull
  public final DefaultTimeBar timeBar;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final ViewPager2 viewPager;

  public PreviewFragMediaPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivMute, @NonNull ImageView ivPlay,
      @NonNull ConstraintLayout layoutTimeBar, @NonNull DefaultTimeBar timeBar,
      @NonNull TextView tvDuration, @NonNull TextView tvProgress, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.ivMute = ivMute;
    this.ivPlay = ivPlay;
    this.layoutTimeBar = layoutTimeBar;
    this.timeBar = timeBar;
    this.tvDuration = tvDuration;
    this.tvProgress = tvProgress;
    this.viewPager = viewPager;
  }

  /**
   * Returns the root ConstraintLayout, which is a different object from layoutTimeBar.
   */
  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
