package com.sensetime.community.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.sensetime.community.widget.FadeTextView;

/**
 * Binding for the comment-list load-state row. It holds the retry, loading and end views as final
 * fields, and there are no observable local fields.
 */
public abstract class CommunityItemCommentLoadStateBinding extends ViewDataBinding {
  public static final int LOCAL_FIELD_COUNT;

  static {
    // Zero local fields means the superclass never registers a property listener for this layout.
    LOCAL_FIELD_COUNT = 0;
  }

  @NonNull
  public final FadeTextView btnRetry;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView textRetry;

  @NonNull
  public final FadeTextView endView;

  public CommunityItemCommentLoadStateBinding(Object _bindingComponent, View _root,
      FadeTextView btnRetry, TextView textRetry, ProgressBar loadingView,
      ConstraintLayout rootLayout, FadeTextView endView) {
    // The last argument is the local field count and must stay equal to LOCAL_FIELD_COUNT.
    super(_bindingComponent, _root, 0);
    this.btnRetry = btnRetry;
    this.textRetry = textRetry;
    this.loadingView = loadingView;
    this.rootLayout = rootLayout;
    this.endView = endView;
  }
}
