/*
 * Binds the preview_activity_all_filters layout to typed references for its twelve id-tagged views
 * plus the ConstraintLayout root. Callers either inflate the layout through one of the two inflate
 * overloads, which both end in bind, or call bind directly on a view tree they already hold. bind
 * looks up each required id in a fixed order and throws a NullPointerException naming the first id
 * it cannot find. A binding object therefore only comes into being once all of its fields have
 * been found.
 */
package com.renvizo.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dreamgyf.android.ui.widget.blur.BlurLayout;
import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.preview.R;
import com.renvizo.preview.widget.AllFiltersTabLayout;

public final class PreviewActivityAllFiltersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BlurLayout blurVipBanner;

  @NonNull
  public final ConstraintLayout constVipBanner;

  @NonNull
  public final FrameLayout flExchangeFilter;

  @NonNull
  public final ImageView imgBannerTop;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivExchangeFilterAbout;

  @NonNull
  public final CommonLoadingView loadingView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AllFiltersTabLayout tabBar;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvUnlockDesc;

  @NonNull
  public final TextView tvUnlockProMode;

  /**
   * Private, so instances come only from bind, after every view lookup has succeeded; it only
   * stores the references.
   */
  private PreviewActivityAllFiltersBinding(@NonNull ConstraintLayout rootView,
      @NonNull BlurLayout blurVipBanner,
      @NonNull ConstraintLayout constVipBanner,
      @NonNull FrameLayout flExchangeFilter,
      @NonNull ImageView imgBannerTop,
      @NonNull ImageView ivBack,
      @NonNull ImageView ivExchangeFilterAbout,
      @NonNull CommonLoadingView loadingView,
      @NonNull RecyclerView recyclerView,
      @NonNull AllFiltersTabLayout tabBar,
      @NonNull TextView tvSubtitle,
      @NonNull TextView tvUnlockDesc,
      @NonNull TextView tvUnlockProMode) {
    this.rootView = rootView;
    this.blurVipBanner = blurVipBanner;
    this.constVipBanner = constVipBanner;
    this.flExchangeFilter = flExchangeFilter;
    this.imgBannerTop = imgBannerTop;
    this.ivBack = ivBack;
    this.ivExchangeFilterAbout = ivExchangeFilterAbout;
    this.loadingView = loadingView;
    this.recyclerView = recyclerView;
    this.tabBar = tabBar;
    this.tvSubtitle = tvSubtitle;
    this.tvUnlockDesc = tvUnlockDesc;
    this.tvUnlockProMode = tvUnlockProMode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewActivityAllFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build the root's layout params against,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewActivityAllFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so inflate returns the layout's own root rather than the
    // parent; attaching is done by hand below so bind still receives that root.
    View root = inflater.inflate(R.layout.preview_activity_all_filters, parent, false);
    // A non-null parent is required when attachToParent is true; with a null parent the addView
    // call throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewActivityAllFiltersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching, so breaking out of this block leaves id holding
    // the first view that was not found; later ids are never checked.
    missingId: {
      id = R.id.blurVipBanner;
      // findChildViewById searches the children of rootView and their descendants, so a view may
      // sit at any depth below the root.
      BlurLayout blurVipBanner = ViewBindings.findChildViewById(rootView, id);
      if (blurVipBanner == null) {
        break missingId;
      }

      id = R.id.constVipBanner;
      ConstraintLayout constVipBanner = ViewBindings.findChildViewById(rootView, id);
      if (constVipBanner == null) {
        break missingId;
      }

      id = R.id.flExchangeFilter;
      FrameLayout flExchangeFilter = ViewBindings.findChildViewById(rootView, id);
      if (flExchangeFilter == null) {
        break missingId;
      }

      id = R.id.imgBannerTop;
      ImageView imgBannerTop = ViewBindings.findChildViewById(rootView, id);
      if (imgBannerTop == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivExchangeFilterAbout;
      ImageView ivExchangeFilterAbout = ViewBindings.findChildViewById(rootView, id);
      if (ivExchangeFilterAbout == null) {
        break missingId;
      }

      id = R.id.loadingView;
      CommonLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tabBar;
      AllFiltersTabLayout tabBar = ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvUnlockDesc;
      TextView tvUnlockDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvUnlockDesc == null) {
        break missingId;
      }

      id = R.id.tvUnlockProMode;
      TextView tvUnlockProMode = ViewBindings.findChildViewById(rootView, id);
      if (tvUnlockProMode == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned views; the cast throws ClassCastException if
      // the given root is not a ConstraintLayout.
      return new PreviewActivityAllFiltersBinding((ConstraintLayout) rootView, blurVipBanner, constVipBanner, flExchangeFilter, imgBannerTop, ivBack, ivExchangeFilterAbout, loadingView, recyclerView, tabBar, tvSubtitle, tvUnlockDesc, tvUnlockProMode);
    }
    // For example, if ivBack is absent, id still holds R.id.ivBack and the exception message ends
    // with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
