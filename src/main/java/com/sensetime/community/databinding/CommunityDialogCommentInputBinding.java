/*
 * Holds typed references to the comment input view, the root ConstraintLayout and a placeholder
 * view of community_dialog_comment_input, with static factories to inflate or bind that layout.
 * The inflate overloads with fewer arguments fill in the default component, a null parent or
 * attachToRoot false before reaching ViewDataBinding.inflateInternal; the bind overloads cast the
 * result of ViewDataBinding's bind on an existing view. Subclasses pass the located views to the
 * constructor, which sets the final fields once.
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

import com.sensetime.community.ui.comment.CommentInputView;

public abstract class CommunityDialogCommentInputBinding extends ViewDataBinding {
  /**
   * Assigned 0 in the static block rather than inline, so it is not a compile-time constant.
   */
  public static final int DEFAULT_VALUE;

  @NonNull
  public final CommentInputView commentInputView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final View placeView;

  static {
    DEFAULT_VALUE = 0;
  }

  public CommunityDialogCommentInputBinding(Object _bindingComponent, View _root,
      CommentInputView commentInputView, ConstraintLayout rootLayout,
      View placeView) {
    // 0 tells the base class there are no observable fields to watch.
    super(_bindingComponent, _root, 0);
    this.commentInputView = commentInputView;
    this.rootLayout = rootLayout;
    this.placeView = placeView;
  }

  @NonNull
  public static CommunityDialogCommentInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityDialogCommentInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CommunityDialogCommentInputBinding>inflateInternal(inflater, R.layout.community_dialog_comment_input, root, attachToRoot, component);
  }

  @NonNull
  public static CommunityDialogCommentInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityDialogCommentInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the root's layout_ attributes are not applied against a container and the
    // view is returned unattached.
    return ViewDataBinding.<CommunityDialogCommentInputBinding>inflateInternal(inflater, R.layout.community_dialog_comment_input, null, false, component);
  }

  public static CommunityDialogCommentInputBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static CommunityDialogCommentInputBinding bind(@NonNull View view, @Nullable Object component) {
    return (CommunityDialogCommentInputBinding)bind(component, view, R.layout.community_dialog_comment_input);
  }
}
