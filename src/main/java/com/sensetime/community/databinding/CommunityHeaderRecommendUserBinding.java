/*
 * Gives typed access to the logo image, two text views and the ViewPager2 of the
 * community_header_recommend_user layout. The static inflate overloads create the tree from that
 * layout, optionally inside a parent. The bind overloads attach to an existing root. Calls made
 * without a component use DataBindingUtil.getDefaultComponent().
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
import androidx.viewpager2.widget.ViewPager2;

public abstract class CommunityHeaderRecommendUserBinding extends ViewDataBinding {
  /**
   * No observable fields belong to this binding, matching the 0 passed to the base constructor.
   */
  public static final int LOCAL_FIELD_COUNT;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final TextView tvNoFollow;

  @NonNull
  public final TextView tvRecommendTitle;

  @NonNull
  public final ViewPager2 viewPager;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  /**
   * Parameters are in field order, and subclasses must pass the cast views in the same order.
   */
  public CommunityHeaderRecommendUserBinding(Object _bindingComponent, View _root,
      ImageView ivLogo, TextView tvNoFollow, TextView tvRecommendTitle,
      ViewPager2 viewPager) {
    // The 0 is the observable-field count, so the base class registers no listeners.
    super(_bindingComponent, _root, 0);
    this.ivLogo = ivLogo;
    this.tvNoFollow = tvNoFollow;
    this.tvRecommendTitle = tvRecommendTitle;
    this.viewPager = viewPager;
  }

  /**
   * Fills in the default component and forwards.
   */
  @NonNull
  public static CommunityHeaderRecommendUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true and a non-null root, the tree is added to root. Otherwise root, if
   * given, only supplies layout parameters.
   */
  @NonNull
  public static CommunityHeaderRecommendUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CommunityHeaderRecommendUserBinding>inflateInternal(inflater, R.layout.community_header_recommend_user, root, attachToRoot, component);
  }

  @NonNull
  public static CommunityHeaderRecommendUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Equivalent to passing a null parent and attachToRoot false.
   */
  @NonNull
  public static CommunityHeaderRecommendUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CommunityHeaderRecommendUserBinding>inflateInternal(inflater, R.layout.community_header_recommend_user, null, false, component);
  }

  /**
   * Uses the default component for a view that already exists.
   */
  public static CommunityHeaderRecommendUserBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Looks the binding up by this layout id and casts the result to this type.
   */
  public static CommunityHeaderRecommendUserBinding bind(@NonNull View view, @Nullable Object component) {
    return (CommunityHeaderRecommendUserBinding)bind(component, view, R.layout.community_header_recommend_user);
  }
}
