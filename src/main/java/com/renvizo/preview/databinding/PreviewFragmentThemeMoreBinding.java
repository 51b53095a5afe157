/*
 * Holds the views of a panel rooted in a MoreCustomConstraintLayout: two icon-and-text pairs, with
 * the second pair also reachable through its own nested MoreCustomConstraintLayout. It has no
 * inflate or bind, so it is built only through its public constructor, and getRoot returns the
 * stored root.
 */
package com.renvizo.preview.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.renvizo.preview.widget.MoreCustomConstraintLayout;

public final class PreviewFragmentThemeMoreBinding implements ViewBinding {
  @NonNull
  public final MoreCustomConstraintLayout rootView;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final MoreCustomConstraintLayout secondLayout;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  /** Dims the panel while the sort list is being edited. */
  public View editMask;

  /**
   * The constructor does not take or set editMask, so that field stays null until a caller assigns
   * it.
   */
  public PreviewFragmentThemeMoreBinding(@NonNull MoreCustomConstraintLayout rootView,
      @NonNull ImageView firstIcon, @NonNull ImageView secondIcon,
      @NonNull MoreCustomConstraintLayout secondLayout, @NonNull TextView firstText,
      @NonNull TextView secondText) {
    this.rootView = rootView;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.secondLayout = secondLayout;
    this.firstText = firstText;
    this.secondText = secondText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
