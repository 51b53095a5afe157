package com.sensetime.community.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the container and list of the comment list fragment.
 */
public abstract class CommunityFragmentCommentListBinding extends ViewDataBinding {
  public static final int DEFAULT_VALUE;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RecyclerView recyclerView;

  static {
    DEFAULT_VALUE = 0;
  }

  public CommunityFragmentCommentListBinding(Object _bindingComponent, View _root,
      RecyclerView recyclerView, ConstraintLayout container) {
    // The constructor takes recyclerView before container; callers must keep that order.
    super(_bindingComponent, _root, 0);
    this.container = container;
    this.recyclerView = recyclerView;
  }
}
