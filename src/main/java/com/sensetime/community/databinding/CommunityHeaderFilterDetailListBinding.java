/*
 * Exposes four views of the community_header_filter_detail_list layout as final fields: an icon
 * and three text views. It also provides static inflate and bind helpers tied to that layout id.
 * Inflate builds a new view tree, while bind wraps one that already exists. Each overload that
 * lacks a component falls back to DataBindingUtil's default.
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
import androidx.databinding.ViewDataBinding;

public abstract class CommunityHeaderFilterDetailListBinding extends ViewDataBinding {
  /**
   * Zero, the same count the constructor passes up: no observable field is watched.
   */
  public static final int LOCAL_FIELD_COUNT;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPeopleUse;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  /**
   * Views arrive already cast by the subclass; this constructor only stores them in parameter
   * order.
   */
  public CommunityHeaderFilterDetailListBinding(Object _bindingComponent, View _root,
      ImageView ivIcon, TextView tvContent, TextView tvName, TextView tvPeopleUse) {
    // The 0 tells the base class there are no observable fields to register listeners for.
    super(_bindingComponent, _root, 0);
    this.ivIcon = ivIcon;
    this.tvContent = tvContent;
    this.tvName = tvName;
    this.tvPeopleUse = tvPeopleUse;
  }

  /**
   * Delegates to the four-argument form with the default component, so both paths reach
   * inflateInternal with the same layout id.
   */
  @NonNull
  public static CommunityHeaderFilterDetailListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true and a non-null root, the tree is added to root. Otherwise root only
   * supplies layout parameters.
   */
  @NonNull
  public static CommunityHeaderFilterDetailListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CommunityHeaderFilterDetailListBinding>inflateInternal(inflater, R.layout.community_header_filter_detail_list, root, attachToRoot, component);
  }

  /**
   * Same as inflating with a null parent and no attach.
   */
  @NonNull
  public static CommunityHeaderFilterDetailListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityHeaderFilterDetailListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CommunityHeaderFilterDetailListBinding>inflateInternal(inflater, R.layout.community_header_filter_detail_list, null, false, component);
  }

  /**
   * Uses the default component for a root that already exists.
   */
  public static CommunityHeaderFilterDetailListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The returned object is cast to this type, so view should be the root of this layout.
   */
  public static CommunityHeaderFilterDetailListBinding bind(@NonNull View view, @Nullable Object component) {
    return (CommunityHeaderFilterDetailListBinding)bind(component, view, R.layout.community_header_filter_detail_list);
  }
}
