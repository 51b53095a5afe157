/*
 * Holds typed references to the container ConstraintLayout and the RecyclerView of
 * community_fragment_comment_list, plus static factories that inflate or bind that layout. Shorter
 * inflate overloads add the default component or a null, unattached parent and then reach
 * ViewDataBinding.inflateInternal; bind casts ViewDataBinding's bind result for an existing view.
 * The constructor sets the two final fields once from views a subclass has already found.
 */
package com.sensetime.community.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import com.sensetime.community.R;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CommunityFragmentCommentListBinding extends ViewDataBinding {
  /**
   * Assigned 0 in the static block rather than inline, so it is not a compile-time constant.
   */
  public static final int DEFAULT_VALUE;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RecyclerView recyclerView;

  static {
    DEFAULT_VALUE = 0;
  }

  /**
   * Parameter order is recyclerView then container, the reverse of the field order, so callers
   * must pass them in this order.
   */
  public CommunityFragmentCommentListBinding(Object _bindingComponent, View _root,
      RecyclerView recyclerView, ConstraintLayout container) {
    // 0 means the base class tracks no observable fields.
    super(_bindingComponent, _root, 0);
    this.container = container;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static CommunityFragmentCommentListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityFragmentCommentListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CommunityFragmentCommentListBinding>inflateInternal(inflater, R.layout.community_fragment_comment_list, root, attachToRoot, component);
  }

  @NonNull
  public static CommunityFragmentCommentListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityFragmentCommentListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CommunityFragmentCommentListBinding>inflateInternal(inflater, R.layout.community_fragment_comment_list, null, false, component);
  }

  public static CommunityFragmentCommentListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static CommunityFragmentCommentListBinding bind(@NonNull View view, @Nullable Object component) {
    return (CommunityFragmentCommentListBinding)bind(component, view, R.layout.community_fragment_comment_list);
  }
}
