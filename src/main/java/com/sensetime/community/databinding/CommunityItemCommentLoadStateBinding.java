/*
 * Abstract data binding for the comment load-state layout. It holds fixed references to the retry
 * button and retry text, the progress bar, the root ConstraintLayout and the end view. Static
 * factories either inflate that layout or attach to a view already inflated from it. Each inflate
 * and bind overload that lacks a component argument fetches DataBindingUtil's default component
 * and forwards to the overload that takes one.
 */
package com.sensetime.community.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import com.sensetime.community.R;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.sensetime.community.widget.FadeTextView;

public abstract class CommunityItemCommentLoadStateBinding extends ViewDataBinding {
  /**
   * Zero, matching the 0 local field count passed to the ViewDataBinding constructor, so no
   * observable fields are tracked for this layout.
   */
  public static final int LOCAL_FIELD_COUNT;

  static {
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

  /**
   * The subclass calls this with views it has already found in the inflated tree; each reference
   * is assigned once here and is final afterwards.
   */
  public CommunityItemCommentLoadStateBinding(Object _bindingComponent, View _root,
      FadeTextView btnRetry, TextView textRetry, ProgressBar loadingView,
      ConstraintLayout rootLayout, FadeTextView endView) {
    super(_bindingComponent, _root, 0);
    this.btnRetry = btnRetry;
    this.textRetry = textRetry;
    this.loadingView = loadingView;
    this.rootLayout = rootLayout;
    this.endView = endView;
  }

  @NonNull
  public static CommunityItemCommentLoadStateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityItemCommentLoadStateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the load-state layout into root, attaching it only when
    // attachToRoot is true, and returns the binding created for the new view.
    return ViewDataBinding.<CommunityItemCommentLoadStateBinding>inflateInternal(inflater, R.layout.community_item_comment_load_state, root, attachToRoot, component);
  }

  @NonNull
  public static CommunityItemCommentLoadStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityItemCommentLoadStateBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null parent and false, so the returned root has no parent and gets no layout params
    // from a container.
    return ViewDataBinding.<CommunityItemCommentLoadStateBinding>inflateInternal(inflater, R.layout.community_item_comment_load_state, null, false, component);
  }

  public static CommunityItemCommentLoadStateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static CommunityItemCommentLoadStateBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind resolves the binding for view against the load-state layout id; the cast
    // narrows that result to this type.
    return (CommunityItemCommentLoadStateBinding)bind(component, view, R.layout.community_item_comment_load_state);
  }
}
