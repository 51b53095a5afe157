package com.sensetime.community.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.sensetime.community.ui.comment.CommentChildMoreView;

/**
 * Holder binding that wraps a single CommentChildMoreView, with no observable fields.
 */
public abstract class CommunityItemCommentChildMoreHolderBinding extends ViewDataBinding {
  public static final int LOCAL_FIELD_COUNT;

  @NonNull
  public final CommentChildMoreView childMoreView;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  public CommunityItemCommentChildMoreHolderBinding(Object _bindingComponent, View _root,
      CommentChildMoreView childMoreView) {
    // The 0 matches LOCAL_FIELD_COUNT.
    super(_bindingComponent, _root, 0);
    this.childMoreView = childMoreView;
  }
}
