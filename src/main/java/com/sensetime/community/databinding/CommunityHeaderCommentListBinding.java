/*
 * Holds typed references to seven views of the community_header_comment_list layout and offers
 * static ways to obtain them. The inflate overloads build a new view tree from that layout id,
 * with or without a parent. The bind overloads wrap a view that already exists. Overloads that
 * take no component pass DataBindingUtil's default one. A subclass supplies the views through the
 * constructor, and the fields are final, so they do not change afterwards.
 */
package com.sensetime.community.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import com.sensetime.community.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;

public abstract class CommunityHeaderCommentListBinding extends ViewDataBinding {
  /**
   * Set to 0 in the static block, matching the 0 passed to the base constructor: this binding
   * observes no fields.
   */
  public static final int LOCAL_FIELD_COUNT;

  @NonNull
  public final ConstraintLayout emptyLayout;

  @NonNull
  public final ShapeableImageView ivAvatar;

  @NonNull
  public final ImageView ivEmptyIcon;

  @NonNull
  public final View topLine;

  @NonNull
  public final TextView tvCommentCount;

  @NonNull
  public final TextView tvEmptyText;

  @NonNull
  public final TextView tvSaySomething;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  /**
   * Stores the views exactly as the subclass passes them, already cast and in this parameter
   * order.
   */
  public CommunityHeaderCommentListBinding(Object _bindingComponent, View _root,
      ConstraintLayout emptyLayout, ShapeableImageView ivAvatar, ImageView ivEmptyIcon, View topLine,
      TextView tvCommentCount, TextView tvEmptyText, TextView tvSaySomething) {
    // The 0 is the number of observable fields the base class keeps listeners for.
    super(_bindingComponent, _root, 0);
    this.emptyLayout = emptyLayout;
    this.ivAvatar = ivAvatar;
    this.ivEmptyIcon = ivEmptyIcon;
    this.topLine = topLine;
    this.tvCommentCount = tvCommentCount;
    this.tvEmptyText = tvEmptyText;
    this.tvSaySomething = tvSaySomething;
  }

  /**
   * Delegates with the default component. Both parent-aware overloads therefore end in
   * inflateInternal with the same layout id.
   */
  @NonNull
  public static CommunityHeaderCommentListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true and a non-null root, the new tree is added to root. Otherwise root, if
   * given, only supplies layout parameters.
   */
  @NonNull
  public static CommunityHeaderCommentListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CommunityHeaderCommentListBinding>inflateInternal(inflater, R.layout.community_header_comment_list, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the result is unattached and gets no parent layout parameters.
   */
  @NonNull
  public static CommunityHeaderCommentListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityHeaderCommentListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CommunityHeaderCommentListBinding>inflateInternal(inflater, R.layout.community_header_comment_list, null, false, component);
  }

  /**
   * Uses the default component for a root that already exists.
   */
  public static CommunityHeaderCommentListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * view should be the root of this layout. The binding found for the layout id is cast to this
   * type.
   */
  public static CommunityHeaderCommentListBinding bind(@NonNull View view, @Nullable Object component) {
    return (CommunityHeaderCommentListBinding)bind(component, view, R.layout.community_header_comment_list);
  }
}
