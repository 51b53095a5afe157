/*
 * Binds the five child views of the preview_fragment_filter_sample layout, rooted in a
 * FrameLayout, to final fields. The inflate methods build the tree and pass it to bind, which
 * looks each id up in order, throws for the first one not found, and otherwise calls the private
 * constructor.
 */
package com.renvizo.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.renvizo.preview.R;

public final class PreviewFragmentFilterSampleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final FrameLayout layoutCapture;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView tvCapture;

  @NonNull
  public final TextView tvImport;

  /**
   * Reachable only through bind, so every argument has already passed a null check.
   */
  private PreviewFragmentFilterSampleBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivClose,
      @NonNull FrameLayout layoutCapture,
      @NonNull RecyclerView rv,
      @NonNull TextView tvCapture,
      @NonNull TextView tvImport) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.layoutCapture = layoutCapture;
    this.rv = rv;
    this.tvCapture = tvCapture;
    this.tvImport = tvImport;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewFragmentFilterSampleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewFragmentFilterSampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters; attaching is done by hand so the
    // returned view stays the layout root.
    View root = inflater.inflate(R.layout.preview_fragment_filter_sample, parent, false);
    // A true attachToParent needs a non-null parent, since addView is invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException for the first id absent under rootView, or ClassCastException if a
   * found view or the root has the wrong class.
   */
  @NonNull
  public static PreviewFragmentFilterSampleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // On a failed lookup, control leaves this block with id still set to the absent view's id.
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.layoutCapture;
      FrameLayout layoutCapture = ViewBindings.findChildViewById(rootView, id);
      if (layoutCapture == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.tvCapture;
      TextView tvCapture = ViewBindings.findChildViewById(rootView, id);
      if (tvCapture == null) {
        break missingId;
      }

      id = R.id.tvImport;
      TextView tvImport = ViewBindings.findChildViewById(rootView, id);
      if (tvImport == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the root must be a FrameLayout for the cast to
      // pass.
      return new PreviewFragmentFilterSampleBinding((FrameLayout) rootView, ivClose, layoutCapture, rv, tvCapture, tvImport);
    }
    // If ivClose is absent, no other id is tried and the message carries ivClose's
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
