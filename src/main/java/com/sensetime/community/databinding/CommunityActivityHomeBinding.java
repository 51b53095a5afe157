/*
 * Holds typed references to the eight views of the community_activity_home layout and offers
 * static factories that inflate or bind that layout. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.community_activity_home; the shorter overloads
 * only add the default component or a null, unattached parent. Both bind overloads hand an
 * existing view to ViewDataBinding's bind and cast the result. The final fields are set once, by
 * the constructor that CommunityActivityHomeBindingImpl calls with views it has already located.
 */
package com.sensetime.community.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import com.sensetime.community.R;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.renvizo.common.widget.CommonLoadingView;
import com.sensetime.community.widget.PublishActionBar;

public abstract class CommunityActivityHomeBinding extends ViewDataBinding {
  /**
   * Assigned in the static block rather than inline, so it is not a compile-time constant and
   * readers in other classes fetch it at run time.
   */
  public static final int DEFAULT_VALUE;

  @NonNull
  public final ImageView goCamera;

  @NonNull
  public final ImageView goHome;

  @NonNull
  public final ImageView goMine;

  @NonNull
  public final View maskView;

  @NonNull
  public final CommonLoadingView loadingView;

  @NonNull
  public final PublishActionBar publishBar;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final ViewPager2 homeViewPager;

  static {
    DEFAULT_VALUE = 0;
  }

  public CommunityActivityHomeBinding(Object _bindingComponent, View _root,
      ImageView goCamera, ImageView goHome, ImageView goMine, View maskView,
      CommonLoadingView loadingView, PublishActionBar publishBar, ConstraintLayout bottomLayout,
      ViewPager2 homeViewPager) {
    // The third argument is the count of observable fields the base class tracks; 0 means none,
    // which is why the subclass's onFieldChange has nothing to handle.
    super(_bindingComponent, _root, 0);
    this.goCamera = goCamera;
    this.goHome = goHome;
    this.goMine = goMine;
    this.maskView = maskView;
    this.loadingView = loadingView;
    this.publishBar = publishBar;
    this.bottomLayout = bottomLayout;
    this.homeViewPager = homeViewPager;
  }

  @NonNull
  public static CommunityActivityHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityActivityHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CommunityActivityHomeBinding>inflateInternal(inflater, R.layout.community_activity_home, root, attachToRoot, component);
  }

  @NonNull
  public static CommunityActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityActivityHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with attachToRoot false returns the view unattached, without its root layout_
    // attributes resolved against a container.
    return ViewDataBinding.<CommunityActivityHomeBinding>inflateInternal(inflater, R.layout.community_activity_home, null, false, component);
  }

  public static CommunityActivityHomeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static CommunityActivityHomeBinding bind(@NonNull View view, @Nullable Object component) {
    return (CommunityActivityHomeBinding)bind(component, view, R.layout.community_activity_home);
  }
}
