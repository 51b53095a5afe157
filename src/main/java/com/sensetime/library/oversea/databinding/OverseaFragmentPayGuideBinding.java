/*
 * Gives typed access to the pager, indicator and continue views of the pay guide layout. inflate
 * inflates the layout and adds the root to the parent when asked, the private constructor looks
 * the three views up by id once into final fields, and getRoot returns that root.
 */
package com.sensetime.library.oversea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.sensetime.library.oversea.R;
import com.zhpan.indicator.IndicatorView;

/**
 * View binding for oversea_fragment_pay_guide: the filter pager, its indicator and the continue
 * button.
 */
public final class OverseaFragmentPayGuideBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final ViewPager2 viewPage2;
    @NonNull
    public final IndicatorView indicatorView;
    @NonNull
    public final View layoutContinue;

    private OverseaFragmentPayGuideBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.viewPage2 = rootView.findViewById(R.id.viewPage2);
        this.indicatorView = rootView.findViewById(R.id.indicatorView);
        this.layoutContinue = rootView.findViewById(R.id.layoutContinue);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static OverseaFragmentPayGuideBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverseaFragmentPayGuideBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the parent only supplies layout params; with attachToParent true
        // the parent must not be null, as the root is then added with addView.
        View root = inflater.inflate(R.layout.oversea_fragment_pay_guide, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new OverseaFragmentPayGuideBinding(root);
    }
}
