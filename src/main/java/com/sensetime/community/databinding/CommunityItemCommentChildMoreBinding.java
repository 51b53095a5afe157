/*
 * Holds the expand, loading, collapse and root views of the community_item_comment_child_more
 * layout as final fields. Static inflate overloads create that layout, and bind overloads wrap a
 * root that already exists. Overloads without a component use DataBindingUtil's default. The
 * subclass fills rootLayout with the same view that serves as the binding root.
 */
package com.sensetime.community.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import com.sensetime.community.R;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class CommunityItemCommentChildMoreBinding extends ViewDataBinding {
  /**
   * Zero observable fields, the same 0 given to the base constructor.
   */
  public static final int LOCAL_FIELD_COUNT;

  @NonNull
  public final TextView btnExpand;

  @NonNull
  public final TextView loadingView;

  @NonNull
  public final TextView btnCollapse;

  @NonNull
  public final ConstraintLayout rootLayout;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  /**
   * Stores the four views unchanged. Callers pass them already cast and in this order.
   */
  public CommunityItemCommentChildMoreBinding(Object _bindingComponent, View _root,
      TextView btnExpand, TextView loadingView, TextView btnCollapse,
      ConstraintLayout rootLayout) {
    // The 0 is the observable-field count for the base class.
    super(_bindingComponent, _root, 0);
    this.btnExpand = btnExpand;
    this.loadingView = loadingView;
    this.btnCollapse = btnCollapse;
    this.rootLayout = rootLayout;
  }

  /**
   * Fills in the default component and forwards.
   */
  @NonNull
  public static CommunityItemCommentChildMoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * inflateInternal builds the tree from community_item_comment_child_more and returns the binding
   * created for it. With attachToRoot true and a non-null root, the tree is added to root.
   */
  @NonNull
  public static CommunityItemCommentChildMoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CommunityItemCommentChildMoreBinding>inflateInternal(inflater, R.layout.community_item_comment_child_more, root, attachToRoot, component);
  }

  /**
   * Default-component form of the parentless inflate.
   */
  @NonNull
  public static CommunityItemCommentChildMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * No parent is used, so the tree is returned unattached.
   */
  @NonNull
  public static CommunityItemCommentChildMoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CommunityItemCommentChildMoreBinding>inflateInternal(inflater, R.layout.community_item_comment_child_more, null, false, component);
  }

  /**
   * Uses the default component for an existing root.
   */
  public static CommunityItemCommentChildMoreBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * view should be the root of this layout, because the result is cast to this type.
   */
  public static CommunityItemCommentChildMoreBinding bind(@NonNull View view, @Nullable Object component) {
    return (CommunityItemCommentChildMoreBinding)bind(component, view, R.layout.community_item_comment_child_more);
  }
}
