/*
 * Holds final references to the views of the community_fragment_mine layout, so code reaches each
 * view through a field instead of a lookup. An instance comes from an inflate overload, which
 * builds the layout from its resource id, or from bind on a hierarchy already inflated from that
 * layout. Every path passes a binding component, which is DataBindingUtil's default unless the
 * caller supplies one. No data variables are observed, so the binding holds no state beyond its
 * view fields.
 */
package com.sensetime.community.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import com.sensetime.community.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.common.widget.UniformTextView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensetime.community.widget.FixedFlingAndDragAppBarLayout;
import com.sensetime.community.widget.MaterialHeader;
import com.sensetime.community.widget.RoundedTransparentView;

/**
 * Views of the profile page: pull header, collapsing app bar with avatar, name, VIP row,
 * description and counts, the top bar with its title, and the works/likes tabs with their pager.
 */
public abstract class CommunityFragmentMineBinding extends ViewDataBinding {
  /**
   * Zero observable local fields, the same count the constructor passes to ViewDataBinding; no
   * change in a bound object triggers a rebind of these views.
   */
  public static final int LOCAL_FIELD_COUNT;
  @NonNull
  public final LinearLayout layoutTopBar;

  @NonNull
  public final ImageView ivTitleAvatar;

  @NonNull
  public final FixedFlingAndDragAppBarLayout appBarLayout;

  @NonNull
  public final CoordinatorLayout layoutHeader;

  @NonNull
  public final RoundedTransparentView ivSharedAvatar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivEditDescription;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final ImageView ivVipIcon;

  @NonNull
  public final ImageView ivVipArrow;

  @NonNull
  public final LinearLayout layoutVip;

  @NonNull
  public final MaterialHeader materialHeader;

  @NonNull
  public final CommonLoadingView loadingView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final LinearLayout layoutTitle;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvDescriptionHint;

  @NonNull
  public final UniformTextView tvEditProfile;

  @NonNull
  public final TextView tvFansCount;

  @NonNull
  public final TextView tvNickname;

  @NonNull
  public final UniformTextView btnFollow;

  @NonNull
  public final TextView tvFollowingCount;

  @NonNull
  public final TextView tvLikeCount;

  @NonNull
  public final TextView tvFansLabel;

  @NonNull
  public final TextView tvFollowingLabel;

  @NonNull
  public final TextView tvTitleNickname;

  @NonNull
  public final TextView tvVipHint;

  @NonNull
  public final ViewPager2 viewPager;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  public CommunityFragmentMineBinding(Object _bindingComponent, View _root,
      LinearLayout layoutTopBar,
      ImageView ivTitleAvatar,
      FixedFlingAndDragAppBarLayout appBarLayout,
      CoordinatorLayout layoutHeader,
      RoundedTransparentView ivSharedAvatar,
      ImageView ivBack,
      ImageView ivEditDescription,
      ImageView ivAvatar,
      ImageView ivSetting,
      ImageView ivMore,
      ImageView ivVipIcon,
      ImageView ivVipArrow,
      LinearLayout layoutVip,
      MaterialHeader materialHeader,
      CommonLoadingView loadingView,
      SmartRefreshLayout refreshLayout,
      TabLayout tabLayout,
      LinearLayout layoutTitle,
      TextView tvDescription,
      TextView tvDescriptionHint,
      UniformTextView tvEditProfile,
      TextView tvFansCount,
      TextView tvNickname,
      UniformTextView btnFollow,
      TextView tvFollowingCount,
      TextView tvLikeCount,
      TextView tvFansLabel,
      TextView tvFollowingLabel,
      TextView tvTitleNickname,
      TextView tvVipHint,
      ViewPager2 viewPager) {
    // The 0 matches LOCAL_FIELD_COUNT, so ViewDataBinding tracks no observable fields for this
    // binding.
    super(_bindingComponent, _root, 0);
    // Each field is final and set only here, so it refers to the same view for as long as the
    // binding exists.
    this.layoutTopBar = layoutTopBar;
    this.ivTitleAvatar = ivTitleAvatar;
    this.appBarLayout = appBarLayout;
    this.layoutHeader = layoutHeader;
    this.ivSharedAvatar = ivSharedAvatar;
    this.ivBack = ivBack;
    this.ivEditDescription = ivEditDescription;
    this.ivAvatar = ivAvatar;
    this.ivSetting = ivSetting;
    this.ivMore = ivMore;
    this.ivVipIcon = ivVipIcon;
    this.ivVipArrow = ivVipArrow;
    this.layoutVip = layoutVip;
    this.materialHeader = materialHeader;
    this.loadingView = loadingView;
    this.refreshLayout = refreshLayout;
    this.tabLayout = tabLayout;
    this.layoutTitle = layoutTitle;
    this.tvDescription = tvDescription;
    this.tvDescriptionHint = tvDescriptionHint;
    this.tvEditProfile = tvEditProfile;
    this.tvFansCount = tvFansCount;
    this.tvNickname = tvNickname;
    this.btnFollow = btnFollow;
    this.tvFollowingCount = tvFollowingCount;
    this.tvLikeCount = tvLikeCount;
    this.tvFansLabel = tvFansLabel;
    this.tvFollowingLabel = tvFollowingLabel;
    this.tvTitleNickname = tvTitleNickname;
    this.tvVipHint = tvVipHint;
    this.viewPager = viewPager;
  }

  /**
   * Uses DataBindingUtil's default component. With attachToRoot false, root only supplies layout
   * parameters, and the caller must add the returned root view itself, as inside a fragment's
   * onCreateView.
   */
  @NonNull
  public static CommunityFragmentMineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Every inflate overload ends in inflateInternal with R.layout.community_fragment_mine, so all
   * of them yield a binding for that one layout.
   */
  @NonNull
  public static CommunityFragmentMineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CommunityFragmentMineBinding>inflateInternal(inflater, R.layout.community_fragment_mine, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view has no parent layout parameters until it is added to
   * a container.
   */
  @NonNull
  public static CommunityFragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityFragmentMineBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CommunityFragmentMineBinding>inflateInternal(inflater, R.layout.community_fragment_mine, null, false, component);
  }

  /**
   * Wraps a hierarchy already inflated from community_fragment_mine, using the default component.
   */
  public static CommunityFragmentMineBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static CommunityFragmentMineBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the base bind is asked for this binding's own layout id.
    return (CommunityFragmentMineBinding)bind(component, view, R.layout.community_fragment_mine);
  }
}
