package com.sensetime.community.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Views for the expand, collapse and loading row under a comment's replies. rootLayout is passed
 * in rather than mapped.
 */
public abstract class CommunityItemCommentChildMoreBinding extends ViewDataBinding {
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

  public CommunityItemCommentChildMoreBinding(Object _bindingComponent, View _root,
      TextView btnExpand, TextView loadingView, TextView btnCollapse,
      ConstraintLayout rootLayout) {
    // The 0 matches LOCAL_FIELD_COUNT.
    super(_bindingComponent, _root, 0);
    this.btnExpand = btnExpand;
    this.loadingView = loadingView;
    this.btnCollapse = btnCollapse;
    this.rootLayout = rootLayout;
  }
}
