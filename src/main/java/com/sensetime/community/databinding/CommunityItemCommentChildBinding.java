/*
 * Holds final references to the views of the community_item_comment_child layout, set once by the
 * constructor, so a reply row can be filled without view lookups. An instance comes from an
 * inflate overload, which builds the layout from its resource id, or from bind on a row already
 * inflated from that layout. Both paths pass a binding component, which is the default one unless
 * the caller supplies another.
 */
package com.sensetime.community.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import com.sensetime.community.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Views of a child reply row: avatar, author and replied-to names with their tags, message, time,
 * reply button and like views.
 */
public abstract class CommunityItemCommentChildBinding extends ViewDataBinding {
  /**
   * Zero: the binding observes no data variables, so no change in a bound object rebinds the row.
   */
  public static final int LOCAL_FIELD_COUNT;

  @NonNull
  public final TextView btnReply;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView likeIcon;

  @NonNull
  public final ImageView iconOtherTitle;

  @NonNull
  public final LinearLayout likeLayout;

  @NonNull
  public final TextView msgView;

  @NonNull
  public final TextView otherTitleView;

  @NonNull
  public final TextView otherTitleViewTag;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView titleViewTag;

  @NonNull
  public final TextView timeView;

  @NonNull
  public final TextView likeCountView;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  public CommunityItemCommentChildBinding(Object _bindingComponent, View _root,
      TextView btnReply, ImageView icon, ImageView likeIcon, ImageView iconOtherTitle,
      LinearLayout likeLayout, TextView msgView, TextView otherTitleView,
      TextView otherTitleViewTag, ConstraintLayout contentLayout, TextView titleView,
      TextView titleViewTag, TextView timeView, TextView likeCountView) {
    // The 0 is the same count of observed fields as LOCAL_FIELD_COUNT.
    super(_bindingComponent, _root, 0);
    this.btnReply = btnReply;
    this.icon = icon;
    this.likeIcon = likeIcon;
    this.iconOtherTitle = iconOtherTitle;
    this.likeLayout = likeLayout;
    this.msgView = msgView;
    this.otherTitleView = otherTitleView;
    this.otherTitleViewTag = otherTitleViewTag;
    this.contentLayout = contentLayout;
    this.titleView = titleView;
    this.titleViewTag = titleViewTag;
    this.timeView = timeView;
    this.likeCountView = likeCountView;
  }

  /**
   * With attachToRoot false, root only lends layout parameters to the row, and the caller adds the
   * row itself.
   */
  @NonNull
  public static CommunityItemCommentChildBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityItemCommentChildBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CommunityItemCommentChildBinding>inflateInternal(inflater, R.layout.community_item_comment_child, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the row has no parent layout parameters until something adds it.
   */
  @NonNull
  public static CommunityItemCommentChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityItemCommentChildBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CommunityItemCommentChildBinding>inflateInternal(inflater, R.layout.community_item_comment_child, null, false, component);
  }

  /**
   * Wraps a row already inflated from community_item_comment_child, using the default component.
   */
  public static CommunityItemCommentChildBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static CommunityItemCommentChildBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the lookup uses this binding's own layout id.
    return (CommunityItemCommentChildBinding)bind(component, view, R.layout.community_item_comment_child);
  }
}
