package com.renvizo.preview.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

/**
 * Holds the views of the media preview fragment, including an ExoPlayer time bar and a ViewPager2.
 */
public final class PreviewFragMediaPreviewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final ConstraintLayout controlLayout;

  @NonNull
  public final DefaultTimeBar timeBar;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  @NonNull
  public final ViewPager2 pager;

  /**
   * Stores each already inflated view unchanged; argument order must match the field order callers
   * expect.
   */
  public PreviewFragMediaPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView firstImage, @NonNull ImageView secondImage,
      @NonNull ConstraintLayout controlLayout, @NonNull DefaultTimeBar timeBar,
      @NonNull TextView primaryText, @NonNull TextView secondaryText, @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.controlLayout = controlLayout;
    this.timeBar = timeBar;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.pager = pager;
  }

  /**
   * Returns the root ConstraintLayout, which is a different object from controlLayout.
   */
  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
