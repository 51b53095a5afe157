/*
 * Exposes the LinearLayout of the community_item_comment_header_load_state layout as
 * loadStateLayout. It also supplies static inflate and bind helpers keyed on that layout id.
 * Overloads that take no component delegate using DataBindingUtil.getDefaultComponent().
 */
package com.sensetime.community.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import com.sensetime.community.R;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class CommunityItemCommentHeaderLoadStateBinding extends ViewDataBinding {
  /**
   * No observable fields; the base constructor receives the same 0.
   */
  public static final int LOCAL_FIELD_COUNT;

  @NonNull
  public final LinearLayout loadStateLayout;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  /**
   * Stores the view handed in by the subclass, which is the layout root.
   */
  public CommunityItemCommentHeaderLoadStateBinding(Object _bindingComponent, View _root,
      LinearLayout loadStateLayout) {
    super(_bindingComponent, _root, 0);
    this.loadStateLayout = loadStateLayout;
  }

  /**
   * Fills in the default component and forwards.
   */
  @NonNull
  public static CommunityItemCommentHeaderLoadStateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Both parent-aware overloads end here. With attachToRoot true and a non-null root, the tree is
   * added to root.
   */
  @NonNull
  public static CommunityItemCommentHeaderLoadStateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CommunityItemCommentHeaderLoadStateBinding>inflateInternal(inflater, R.layout.community_item_comment_header_load_state, root, attachToRoot, component);
  }

  /**
   * Default-component form of the parentless inflate.
   */
  @NonNull
  public static CommunityItemCommentHeaderLoadStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes a null parent and false, so the tree is returned unattached.
   */
  @NonNull
  public static CommunityItemCommentHeaderLoadStateBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CommunityItemCommentHeaderLoadStateBinding>inflateInternal(inflater, R.layout.community_item_comment_header_load_state, null, false, component);
  }

  /**
   * Uses the default component for an existing root.
   */
  public static CommunityItemCommentHeaderLoadStateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps an existing root; the result is cast to this type.
   */
  public static CommunityItemCommentHeaderLoadStateBinding bind(@NonNull View view, @Nullable Object component) {
    return (CommunityItemCommentHeaderLoadStateBinding)bind(component, view, R.layout.community_item_comment_header_load_state);
  }
}
