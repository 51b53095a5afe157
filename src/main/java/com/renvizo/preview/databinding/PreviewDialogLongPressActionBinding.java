/*
 * Gives typed references to the four child views of the preview_dialog_long_press_action layout
 * and its FrameLayout root. inflate inflates the layout detached, optionally attaches it, then
 * calls bind, which looks up each view by id and throws a NullPointerException naming the first
 * one missing.
 */
package com.renvizo.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.renvizo.preview.R;

public final class PreviewDialogLongPressActionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView layoutCancel;

  @NonNull
  public final TextView layoutDownload;

  /**
   * Typed as plain View, so any view class under id layoutLine passes bind, unlike the three
   * TextView fields.
   */
  @NonNull
  public final View layoutLine;

  @NonNull
  public final TextView layoutPublish;

  /**
   * Private, so instances come only from bind, after all four lookups have succeeded.
   */
  private PreviewDialogLongPressActionBinding(@NonNull FrameLayout rootView,
      @NonNull TextView layoutCancel,
      @NonNull TextView layoutDownload,
      @NonNull View layoutLine,
      @NonNull TextView layoutPublish) {
    this.rootView = rootView;
    this.layoutCancel = layoutCancel;
    this.layoutDownload = layoutDownload;
    this.layoutLine = layoutLine;
    this.layoutPublish = layoutPublish;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewDialogLongPressActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewDialogLongPressActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind gets the layout's own root; attaching is done separately below.
    View root = inflater.inflate(R.layout.preview_dialog_long_press_action, parent, false);
    // Needs a non-null parent when attachToParent is true, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewDialogLongPressActionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A missing view breaks out of this block with id still holding its id; the views after it are
    // not looked up.
    missingId: {
      id = R.id.layoutCancel;
      TextView layoutCancel = ViewBindings.findChildViewById(rootView, id);
      if (layoutCancel == null) {
        break missingId;
      }

      id = R.id.layoutDownload;
      TextView layoutDownload = ViewBindings.findChildViewById(rootView, id);
      if (layoutDownload == null) {
        break missingId;
      }

      id = R.id.layoutLine;
      View layoutLine = ViewBindings.findChildViewById(rootView, id);
      if (layoutLine == null) {
        break missingId;
      }

      id = R.id.layoutPublish;
      TextView layoutPublish = ViewBindings.findChildViewById(rootView, id);
      if (layoutPublish == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a FrameLayout, otherwise it throws
      // ClassCastException.
      return new PreviewDialogLongPressActionBinding((FrameLayout) rootView, layoutCancel, layoutDownload, layoutLine, layoutPublish);
    }
    // Turns the numeric id into its package:type/name form so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
