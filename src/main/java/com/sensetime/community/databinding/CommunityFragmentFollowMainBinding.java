/*
 * Holds a typed reference to the ViewPager2 of community_fragment_follow_main and static factories
 * that inflate or bind that layout. Inflate overloads without a component use DataBindingUtil's
 * default component, and those without a parent inflate unattached, all ending in
 * ViewDataBinding.inflateInternal; bind casts the result of ViewDataBinding's bind on an existing
 * view. The constructor sets the single final field once from a view a subclass has located.
 */
package com.sensetime.community.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import com.sensetime.community.R;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

public abstract class CommunityFragmentFollowMainBinding extends ViewDataBinding {
  @NonNull
  public final ViewPager2 followViewPager;

  public CommunityFragmentFollowMainBinding(Object _bindingComponent, View _root,
      ViewPager2 followViewPager) {
    // 0 tells the base class there are no observable fields to watch.
    super(_bindingComponent, _root, 0);
    this.followViewPager = followViewPager;
  }

  @NonNull
  public static CommunityFragmentFollowMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityFragmentFollowMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CommunityFragmentFollowMainBinding>inflateInternal(inflater, R.layout.community_fragment_follow_main, root, attachToRoot, component);
  }

  @NonNull
  public static CommunityFragmentFollowMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityFragmentFollowMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent leaves the root's layout_ attributes unapplied until the caller adds the view
    // to a container.
    return ViewDataBinding.<CommunityFragmentFollowMainBinding>inflateInternal(inflater, R.layout.community_fragment_follow_main, null, false, component);
  }

  public static CommunityFragmentFollowMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static CommunityFragmentFollowMainBinding bind(@NonNull View view, @Nullable Object component) {
    return (CommunityFragmentFollowMainBinding)bind(component, view, R.layout.community_fragment_follow_main);
  }
}
