package com.renvizo.preview.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dreamgyf.android.ui.widget.blur.BlurLayout;
import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.preview.widget.AllFiltersTabLayout;

/**
 * View binding for the all-filters screen: each field holds one view, assigned once in the
 * constructor and never reassigned.
 */
public final class PreviewActivityAllFiltersBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final BlurLayout blurLayout;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final ImageView firstImage;

    @NonNull
    public final ImageView secondImage;

    @NonNull
    public final ImageView thirdImage;

    @NonNull
    public final CommonLoadingView loadingView;

    @NonNull
    public final RecyclerView filterList;

    @NonNull
    public final AllFiltersTabLayout tabLayout;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    @NonNull
    public final TextView thirdText;

    /**
     * Takes every view up front, so all fields are set before any caller reads them.
     */
    public PreviewActivityAllFiltersBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull BlurLayout blurLayout, @NonNull ConstraintLayout contentLayout,
            @NonNull FrameLayout frameLayout, @NonNull ImageView firstImage,
            @NonNull ImageView secondImage, @NonNull ImageView thirdImage,
            @NonNull CommonLoadingView loadingView, @NonNull RecyclerView filterList,
            @NonNull AllFiltersTabLayout tabLayout, @NonNull TextView firstText,
            @NonNull TextView secondText, @NonNull TextView thirdText) {
        this.rootLayout = rootLayout;
        this.blurLayout = blurLayout;
        this.contentLayout = contentLayout;
        this.frameLayout = frameLayout;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.loadingView = loadingView;
        this.filterList = filterList;
        this.tabLayout = tabLayout;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    /**
     * The root is the same ConstraintLayout passed as rootLayout, not the nested contentLayout.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }
}
