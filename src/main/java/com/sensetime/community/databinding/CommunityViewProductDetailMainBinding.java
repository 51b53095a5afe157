package com.sensetime.community.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Binding for the main product detail view. Only the root layout, the date text and the content
 * pager are held as fields.
 */
public abstract class CommunityViewProductDetailMainBinding extends ViewDataBinding {
  public static final int LOCAL_FIELD_COUNT;

  static {
    // Zero local fields means the superclass never registers a property listener for this layout.
    LOCAL_FIELD_COUNT = 0;
  }

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final ViewPager2 vpContent;

  public CommunityViewProductDetailMainBinding(Object _bindingComponent, View _root,
      ConstraintLayout rootLayout, TextView tvDate, ViewPager2 vpContent) {
    // The last argument is the local field count and must stay equal to LOCAL_FIELD_COUNT.
    super(_bindingComponent, _root, 0);
    this.rootLayout = rootLayout;
    this.tvDate = tvDate;
    this.vpContent = vpContent;
  }
}
