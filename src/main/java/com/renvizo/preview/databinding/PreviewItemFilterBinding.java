/*
 * Binds the ten child views of the preview_item_filter layout, whose root is a ConstraintLayout,
 * to typed final fields. The inflate overloads create the tree and hand it to bind, which resolves
 * the ids in declaration order and returns a binding only when every one is found. Because all
 * lookups happen once in bind, callers read the fields directly afterwards and do no further view
 * searching.
 */
package com.renvizo.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.renvizo.common.widget.CircleProgressView;
import com.renvizo.preview.R;

public final class PreviewItemFilterBinding implements ViewBinding {
  /**
   * Held as ConstraintLayout to match the cast in bind, so getRoot needs no cast by callers.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgFilterArrow;

  @NonNull
  public final ImageView ivFilterPreview;

  @NonNull
  public final ImageView ivKapiLogLabel;

  @NonNull
  public final ImageView ivNewTagLabel;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final ImageView ivTagLabel;

  @NonNull
  public final ImageView ivVip;

  @NonNull
  public final CircleProgressView loadingView;

  @NonNull
  public final TextView tvFilterName;

  @NonNull
  public final View viewSampleClickArea;

  /**
   * Private and check-free; bind is its only caller and passes views it has already confirmed are
   * non-null.
   */
  private PreviewItemFilterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgFilterArrow,
      @NonNull ImageView ivFilterPreview,
      @NonNull ImageView ivKapiLogLabel,
      @NonNull ImageView ivNewTagLabel,
      @NonNull ImageView ivSelected,
      @NonNull ImageView ivTagLabel,
      @NonNull ImageView ivVip,
      @NonNull CircleProgressView loadingView,
      @NonNull TextView tvFilterName,
      @NonNull View viewSampleClickArea) {
    this.rootView = rootView;
    this.imgFilterArrow = imgFilterArrow;
    this.ivFilterPreview = ivFilterPreview;
    this.ivKapiLogLabel = ivKapiLogLabel;
    this.ivNewTagLabel = ivNewTagLabel;
    this.ivSelected = ivSelected;
    this.ivTagLabel = ivTagLabel;
    this.ivVip = ivVip;
    this.loadingView = loadingView;
    this.tvFilterName = tvFilterName;
    this.viewSampleClickArea = viewSampleClickArea;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root that bind received, cast to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static PreviewItemFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the tree with no parent, so the root gets no container layout parameters and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewItemFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never lets the inflater attach, so the layout root comes back rather than the parent, which
    // keeps bind searching the right tree.
    View root = inflater.inflate(R.layout.preview_item_filter, parent, false);
    // Needs a non-null parent whenever attachToParent is true, since addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first id not found, or ClassCastException when a found
   * view has the wrong class, for instance a view with the loadingView id that is not a
   * CircleProgressView.
   */
  @NonNull
  public static PreviewItemFilterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out here and skips the return, leaving id set to the id that could
    // not be resolved.
    missingId: {
      id = R.id.imgFilterArrow;
      ImageView imgFilterArrow = ViewBindings.findChildViewById(rootView, id);
      if (imgFilterArrow == null) {
        break missingId;
      }

      id = R.id.ivFilterPreview;
      ImageView ivFilterPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivFilterPreview == null) {
        break missingId;
      }

      id = R.id.ivKapiLogLabel;
      ImageView ivKapiLogLabel = ViewBindings.findChildViewById(rootView, id);
      if (ivKapiLogLabel == null) {
        break missingId;
      }

      id = R.id.ivNewTagLabel;
      ImageView ivNewTagLabel = ViewBindings.findChildViewById(rootView, id);
      if (ivNewTagLabel == null) {
        break missingId;
      }

      id = R.id.ivSelected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.ivTagLabel;
      ImageView ivTagLabel = ViewBindings.findChildViewById(rootView, id);
      if (ivTagLabel == null) {
        break missingId;
      }

      id = R.id.ivVip;
      ImageView ivVip = ViewBindings.findChildViewById(rootView, id);
      if (ivVip == null) {
        break missingId;
      }

      id = R.id.loadingView;
      // The generic result is cast to CircleProgressView on assignment, so the view with this id
      // must be that class or a subclass.
      CircleProgressView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.tvFilterName;
      TextView tvFilterName = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterName == null) {
        break missingId;
      }

      id = R.id.viewSampleClickArea;
      // Declared only as View, so any view class with this id satisfies the lookup.
      View viewSampleClickArea = ViewBindings.findChildViewById(rootView, id);
      if (viewSampleClickArea == null) {
        break missingId;
      }

      // Runs only after all ten lookups succeed; the root cast fails unless rootView is a
      // ConstraintLayout.
      return new PreviewItemFilterBinding((ConstraintLayout) rootView, imgFilterArrow, ivFilterPreview, ivKapiLogLabel, ivNewTagLabel, ivSelected, ivTagLabel, ivVip, loadingView, tvFilterName, viewSampleClickArea);
    }
    // If imgFilterArrow and ivFilterPreview are found but ivKapiLogLabel is not, id holds the
    // ivKapiLogLabel id and its package:type/entry name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
