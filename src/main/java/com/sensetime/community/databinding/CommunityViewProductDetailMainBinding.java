/*
 * Abstract data binding for the product detail main view. It keeps final references to the root
 * ConstraintLayout, a date TextView and a ViewPager2 content pager. Static factories inflate that
 * layout or bind an existing view to it, filling in DataBindingUtil's default component when none
 * is given.
 */
package com.sensetime.community.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import com.sensetime.community.R;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

public abstract class CommunityViewProductDetailMainBinding extends ViewDataBinding {
  /**
   * Zero, matching the local field count passed to the ViewDataBinding constructor; no observable
   * fields are tracked.
   */
  public static final int LOCAL_FIELD_COUNT;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final ViewPager2 vpContent;

  /**
   * The subclass passes views already found in the tree; each is assigned once to a final field.
   */
  public CommunityViewProductDetailMainBinding(Object _bindingComponent, View _root,
      ConstraintLayout rootLayout, TextView tvDate, ViewPager2 vpContent) {
    super(_bindingComponent, _root, 0);
    this.rootLayout = rootLayout;
    this.tvDate = tvDate;
    this.vpContent = vpContent;
  }

  @NonNull
  public static CommunityViewProductDetailMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityViewProductDetailMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the product detail main layout into root, attaching only if
    // attachToRoot is true, and returns its binding.
    return ViewDataBinding.<CommunityViewProductDetailMainBinding>inflateInternal(inflater, R.layout.community_view_product_detail_main, root, attachToRoot, component);
  }

  @NonNull
  public static CommunityViewProductDetailMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommunityViewProductDetailMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent and false give a detached root without container layout params.
    return ViewDataBinding.<CommunityViewProductDetailMainBinding>inflateInternal(inflater, R.layout.community_view_product_detail_main, null, false, component);
  }

  public static CommunityViewProductDetailMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static CommunityViewProductDetailMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind resolves the binding for view against the product detail main layout id; the
    // cast narrows it to this type.
    return (CommunityViewProductDetailMainBinding)bind(component, view, R.layout.community_view_product_detail_main);
  }
}
