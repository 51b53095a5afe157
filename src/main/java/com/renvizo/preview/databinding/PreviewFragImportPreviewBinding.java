package com.renvizo.preview.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.renvizo.preview.widget.drag.QDragRelativeLayout;

/**
 * Holds the views of the import preview fragment layout, with a FrameLayout as root.
 */
public final class PreviewFragImportPreviewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final QDragRelativeLayout dragLayout;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final LinearLayout linearContainer;

  @NonNull
  public final TextView titleText;

  /**
   * Every view is passed in already inflated and stored as is; the binding never looks views up
   * itself.
   */
  public PreviewFragImportPreviewBinding(@NonNull FrameLayout rootView,
      @NonNull QDragRelativeLayout dragLayout, @NonNull FrameLayout frameContainer,
      @NonNull LinearLayout linearContainer, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.dragLayout = dragLayout;
    this.frameContainer = frameContainer;
    this.linearContainer = linearContainer;
    this.titleText = titleText;
  }

  /**
   * Returns the same FrameLayout passed to the constructor, so callers attach this to the host.
   */
  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
