/*
 * Holds typed references to the DotView, upload ImageView, TabLayout and ViewPager2 of
 * community_fragment_main, with static factories that inflate or bind that layout. Inflate
 * overloads fill in the default component from DataBindingUtil or a null, unattached parent and
 * then call ViewDataBinding.inflateInternal; bind casts ViewDataBinding's bind result for an
 * existing view. The constructor sets the four final fields once from views a subclass has
 * located, in the order dotView, uploadImage, tabLayout, productViewPager.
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
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.sensetime.community.widget.DotView;

public abstract class CommunityFragmentMainBinding extends ViewDataBinding {
  @NonNull
  public final DotView dotView;

  @NonNull
  public final ImageView uploadImage;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 productViewPager;

  public CommunityFragmentMainBinding(Object _bindingComponent, View _root,
      DotView dotView, ImageView uploadImage, TabLayout tabLayout,
      ViewPager2 productViewPager) {
    // 0 tells the base class there are no observable fields to watch.
    super(_bindingComponent, _root, 0);
    this.dotView = dotView;
    this.uploadImage = uploadImage;
    this.tabLayout = tabLayout;
    this.productViewPager = productViewPager;
  }

  @NonNull
  public static CommunityFragmentMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the component stored through DataBindingUtil.setDefaultComponent to the four-argument
    // overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityFragmentMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CommunityFragmentMainBinding>inflateInternal(inflater, R.layout.community_fragment_main, root, attachToRoot, component);
  }

  @NonNull
  public static CommunityFragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityFragmentMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent the view comes back unattached and without its root layout_ attributes
    // applied.
    return ViewDataBinding.<CommunityFragmentMainBinding>inflateInternal(inflater, R.layout.community_fragment_main, null, false, component);
  }

  public static CommunityFragmentMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static CommunityFragmentMainBinding bind(@NonNull View view, @Nullable Object component) {
    return (CommunityFragmentMainBinding)bind(component, view, R.layout.community_fragment_main);
  }
}
