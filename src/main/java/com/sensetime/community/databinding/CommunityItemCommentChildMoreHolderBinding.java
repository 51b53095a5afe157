/*
 * Wraps the community_item_comment_child_more_holder layout, whose only exposed view is a
 * CommentChildMoreView held in childMoreView. The static inflate overloads create the layout, and
 * the bind overloads attach to an existing root. The default DataBindingUtil component is used
 * whenever none is given.
 */
package com.sensetime.community.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import com.sensetime.community.R;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.sensetime.community.ui.comment.CommentChildMoreView;

public abstract class CommunityItemCommentChildMoreHolderBinding extends ViewDataBinding {
  /**
   * Zero observable fields, matching the 0 passed to the base constructor.
   */
  public static final int LOCAL_FIELD_COUNT;

  @NonNull
  public final CommentChildMoreView childMoreView;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  /**
   * Keeps the view as given; the subclass passes the layout root here.
   */
  public CommunityItemCommentChildMoreHolderBinding(Object _bindingComponent, View _root,
      CommentChildMoreView childMoreView) {
    // The 0 means the base class registers no field listeners.
    super(_bindingComponent, _root, 0);
    this.childMoreView = childMoreView;
  }

  /**
   * Fills in the default component and forwards.
   */
  @NonNull
  public static CommunityItemCommentChildMoreHolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the layout and, when attachToRoot is true and root is non-null, adds the tree to
   * root.
   */
  @NonNull
  public static CommunityItemCommentChildMoreHolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CommunityItemCommentChildMoreHolderBinding>inflateInternal(inflater, R.layout.community_item_comment_child_more_holder, root, attachToRoot, component);
  }

  /**
   * Default-component form of the parentless inflate.
   */
  @NonNull
  public static CommunityItemCommentChildMoreHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates without a parent and without attaching.
   */
  @NonNull
  public static CommunityItemCommentChildMoreHolderBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CommunityItemCommentChildMoreHolderBinding>inflateInternal(inflater, R.layout.community_item_comment_child_more_holder, null, false, component);
  }

  /**
   * Uses the default component for an existing root.
   */
  public static CommunityItemCommentChildMoreHolderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the binding found for this layout id to this type.
   */
  public static CommunityItemCommentChildMoreHolderBinding bind(@NonNull View view, @Nullable Object component) {
    return (CommunityItemCommentChildMoreHolderBinding)bind(component, view, R.layout.community_item_comment_child_more_holder);
  }
}
