/*
 * Binds the sample media list layout, whose root is a LinearLayout holding a LinearLayout and a
 * TextView. The inflate overloads funnel into bind, which looks up each child by id and builds the
 * binding only when both are present. A missing child stops construction with an exception that
 * names the missing resource.
 */
package com.renvizo.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.renvizo.preview.R;

/**
 * Holds the views of the sample media list; the root LinearLayout is what getRoot returns.
 */
public final class PreviewSampleMediaListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout mediaLayout;

  @NonNull
  public final TextView tvDesc;

  private PreviewSampleMediaListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mediaLayout,
      @NonNull TextView tvDesc) {
    this.rootView = rootView;
    this.mediaLayout = mediaLayout;
    this.tvDesc = tvDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewSampleMediaListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewSampleMediaListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view by hand afterwards, so the returned root
    // is always the inflated layout and not the parent. When attachToParent is true, parent must
    // be non-null.
    View root = inflater.inflate(R.layout.preview_sample_media_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewSampleMediaListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block lets either failed lookup jump straight to the error path, and id still
    // holds whichever id was missing. The lookups run in order, so if both children are missing,
    // the reported id is mediaLayout.
    missingId: {
      id = R.id.mediaLayout;
      LinearLayout mediaLayout = ViewBindings.findChildViewById(rootView, id);
      if (mediaLayout == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      // The cast assumes the root of the layout is a LinearLayout; a root of any other type throws
      // ClassCastException here.
      return new PreviewSampleMediaListBinding((LinearLayout) rootView, mediaLayout, tvDesc);
    }
    // Turns the numeric id into its resource name so the exception message shows a readable id
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
