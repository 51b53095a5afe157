package com.sensetime.community.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

/**
 * View references for the recommended-user header, with no observable fields.
 */
public abstract class CommunityHeaderRecommendUserBinding extends ViewDataBinding {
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

  public CommunityHeaderRecommendUserBinding(Object _bindingComponent, View _root,
      ImageView ivLogo, TextView tvNoFollow, TextView tvRecommendTitle,
      ViewPager2 viewPager) {
    // The 0 matches LOCAL_FIELD_COUNT.
    super(_bindingComponent, _root, 0);
    this.ivLogo = ivLogo;
    this.tvNoFollow = tvNoFollow;
    this.tvRecommendTitle = tvRecommendTitle;
    this.viewPager = viewPager;
  }
}
