/*
 * Gives typed, non-null references to the nine child views of the
 * preview_activity_add_preview_fragment layout and its FrameLayout root. Callers either use
 * inflate, which inflates the layout and passes the new root to bind, or call bind on a view
 * already inflated from that layout. bind looks up each view by id in a fixed order and throws on
 * the first one it cannot find, so a built instance never holds a null view.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.renvizo.preview.R;
import com.renvizo.preview.widget.drag.QDragRelativeLayout;

public final class PreviewActivityAddPreviewFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout bottomView;

  @NonNull
  public final QDragRelativeLayout contentLayout;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final FrameLayout layoutSelect;

  @NonNull
  public final TextView tvNext;

  @NonNull
  public final TextView tvSelect;

  @NonNull
  public final TextView tvSelectNumBottom;

  @NonNull
  public final FrameLayout videoContainer;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private, so bind is the only way to get an instance and every field has passed its lookup.
   */
  private PreviewActivityAddPreviewFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout bottomView,
      @NonNull QDragRelativeLayout contentLayout,
      @NonNull ImageView ivBack,
      @NonNull FrameLayout layoutSelect,
      @NonNull TextView tvNext,
      @NonNull TextView tvSelect,
      @NonNull TextView tvSelectNumBottom,
      @NonNull FrameLayout videoContainer,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.bottomView = bottomView;
    this.contentLayout = contentLayout;
    this.ivBack = ivBack;
    this.layoutSelect = layoutSelect;
    this.tvNext = tvNext;
    this.tvSelect = tvSelect;
    this.tvSelectNumBottom = tvSelectNumBottom;
    this.videoContainer = videoContainer;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewActivityAddPreviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from one and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewActivityAddPreviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching, so root is the layout's own root rather than the
    // parent that an attached inflate returns, and bind runs on the right view.
    View root = inflater.inflate(R.layout.preview_activity_add_preview_fragment, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewActivityAddPreviewFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this block with id still set to the id it searched, which
    // the code after the block reports.
    missingId: {
      id = R.id.bottomView;
      // findChildViewById searches below rootView, not rootView itself, and the result is cast to
      // the local's type, so a view of another class throws ClassCastException.
      ConstraintLayout bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      QDragRelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.layoutSelect;
      FrameLayout layoutSelect = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelect == null) {
        break missingId;
      }

      id = R.id.tvNext;
      TextView tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tvSelect;
      TextView tvSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvSelect == null) {
        break missingId;
      }

      id = R.id.tvSelectNumBottom;
      TextView tvSelectNumBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectNumBottom == null) {
        break missingId;
      }

      id = R.id.videoContainer;
      FrameLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all nine views were found; the cast needs the layout's root to be a
      // FrameLayout.
      return new PreviewActivityAddPreviewFragmentBinding((FrameLayout) rootView, bottomView, contentLayout, ivBack, layoutSelect, tvNext, tvSelect, tvSelectNumBottom, videoContainer, viewPager);
    }
    // Turns the numeric id back into its package:type/name form, so the exception names the view,
    // such as the one under tvNext.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
