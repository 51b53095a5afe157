/*
 * Inflates the preview_frag_import_preview layout and keeps typed references to its FrameLayout
 * root and four children: a QDragRelativeLayout, a content FrameLayout, a LinearLayout and a
 * TextView. Both inflate overloads funnel into bind, which looks up each required child by ID and
 * builds the binding only when all four are found. The one-argument inflate passes a null parent
 * and no attachment, so the returned root is detached.
 */
package com.renvizo.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.renvizo.preview.R;
import com.renvizo.preview.widget.drag.QDragRelativeLayout;

public final class PreviewFragImportPreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final QDragRelativeLayout dragLayout;

  @NonNull
  public final FrameLayout layoutContent;

  @NonNull
  public final LinearLayout layoutSelect;

  @NonNull
  public final TextView tvSelect;

  private PreviewFragImportPreviewBinding(@NonNull FrameLayout rootView,
      @NonNull QDragRelativeLayout dragLayout,
      @NonNull FrameLayout layoutContent,
      @NonNull LinearLayout layoutSelect,
      @NonNull TextView tvSelect) {
    this.rootView = rootView;
    this.dragLayout = dragLayout;
    this.layoutContent = layoutContent;
    this.layoutSelect = layoutSelect;
    this.tvSelect = tvSelect;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewFragImportPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewFragImportPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and then added by hand when attachToParent is true,
    // so the parent only supplies layout parameters here; a true attachToParent with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.preview_frag_import_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewFragImportPreviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup sets id before searching, so on break id names the first child that was missing;
    // for example, if layoutSelect is absent, id holds R.id.layoutSelect and the message names
    // that view.
    missingId: {
      id = R.id.dragLayout;
      QDragRelativeLayout dragLayout = ViewBindings.findChildViewById(rootView, id);
      if (dragLayout == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      FrameLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layoutSelect;
      LinearLayout layoutSelect = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelect == null) {
        break missingId;
      }

      id = R.id.tvSelect;
      TextView tvSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvSelect == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new PreviewFragImportPreviewBinding((FrameLayout) rootView, dragLayout, layoutContent, layoutSelect, tvSelect);
    }
    // getResourceName turns the numeric id into its full resource name, so the
    // NullPointerException message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
