/*
 * Abstract data binding for the comment input layout. It holds fixed references to the send
 * button, divider, edit text and its CardView container, a mask view, the root ConstraintLayout
 * and a count text. Static inflate and bind factories tie instances to that layout. Overloads
 * without a component argument fetch DataBindingUtil's default component and forward to the
 * overload that takes one.
 */
package com.sensetime.community.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import com.sensetime.community.R;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class CommunityViewCommentInputBinding extends ViewDataBinding {
  /**
   * Zero, the same local field count passed to the ViewDataBinding constructor, so no observable
   * fields are watched.
   */
  public static final int LOCAL_FIELD_COUNT;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  @NonNull
  public final TextView btnSend;

  @NonNull
  public final View divider;

  @NonNull
  public final EditText editText;

  @NonNull
  public final CardView editTextContainer;

  @NonNull
  public final View maskView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView textCount;

  /**
   * Receives views the subclass has already located; each is stored in a final field, so the
   * references cannot be swapped later.
   */
  public CommunityViewCommentInputBinding(Object _bindingComponent, View _root,
      TextView btnSend, View divider, EditText editText,
      CardView editTextContainer, View maskView, ConstraintLayout rootLayout, TextView textCount) {
    super(_bindingComponent, _root, 0);
    this.btnSend = btnSend;
    this.divider = divider;
    this.editText = editText;
    this.editTextContainer = editTextContainer;
    this.maskView = maskView;
    this.rootLayout = rootLayout;
    this.textCount = textCount;
  }

  @NonNull
  public static CommunityViewCommentInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityViewCommentInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the comment input layout into root, attaching only when
    // attachToRoot is true, and returns its binding.
    return ViewDataBinding.<CommunityViewCommentInputBinding>inflateInternal(inflater, R.layout.community_view_comment_input, root, attachToRoot, component);
  }

  @NonNull
  public static CommunityViewCommentInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityViewCommentInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null parent and attachToRoot false, the returned root is detached and has no
    // container layout params.
    return ViewDataBinding.<CommunityViewCommentInputBinding>inflateInternal(inflater, R.layout.community_view_comment_input, null, false, component);
  }

  public static CommunityViewCommentInputBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static CommunityViewCommentInputBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind looks up the binding for view against the comment input layout id; the cast
    // narrows it to this type.
    return (CommunityViewCommentInputBinding)bind(component, view, R.layout.community_view_comment_input);
  }
}
