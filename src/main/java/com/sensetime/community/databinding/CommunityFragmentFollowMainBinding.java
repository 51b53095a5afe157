package com.sensetime.community.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Holds the single pager of the follow fragment.
 */
public abstract class CommunityFragmentFollowMainBinding extends ViewDataBinding {
  @NonNull
  public final ViewPager2 followViewPager;

  public CommunityFragmentFollowMainBinding(Object _bindingComponent, View _root,
      ViewPager2 followViewPager) {
    // 0 observable fields: this layout has nothing to watch.
    super(_bindingComponent, _root, 0);
    this.followViewPager = followViewPager;
  }
}
