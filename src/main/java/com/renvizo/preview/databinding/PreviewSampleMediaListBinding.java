package com.renvizo.preview.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the three views of the sample media list; rootLayout doubles as the root view that getRoot
 * returns.
 */
public final class PreviewSampleMediaListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout listContainer;

  @NonNull
  public final TextView titleView;

  /**
   * All three views are stored as given, and nothing is looked up or checked here.
   */
  public PreviewSampleMediaListBinding(@NonNull LinearLayout rootLayout,
      @NonNull LinearLayout listContainer, @NonNull TextView titleView) {
    this.rootLayout = rootLayout;
    this.listContainer = listContainer;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootLayout;
  }
}
