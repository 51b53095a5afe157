package com.sensetime.community.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding that holds just the load-state container of the comment header.
 */
public abstract class CommunityItemCommentHeaderLoadStateBinding extends ViewDataBinding {
  public static final int LOCAL_FIELD_COUNT;

  @NonNull
  public final LinearLayout loadStateLayout;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  public CommunityItemCommentHeaderLoadStateBinding(Object _bindingComponent, View _root,
      LinearLayout loadStateLayout) {
    // The 0 matches LOCAL_FIELD_COUNT.
    super(_bindingComponent, _root, 0);
    this.loadStateLayout = loadStateLayout;
  }
}
