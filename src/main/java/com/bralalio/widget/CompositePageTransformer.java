/*
 * Applies every transformer in the public list to each page in list order, so that several page
 * effects combine.
 */
package com.bralalio.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

/**
 * CompositePageTransformer for VP2
 *
 */
public final class CompositePageTransformer implements ViewPager2.PageTransformer {
    /**
     * transformers
     */
    public final ArrayList<ViewPager2.PageTransformer> transformers = new ArrayList<ViewPager2.PageTransformer>();

    @Override
    public final void transformPage(@NonNull View page, float position) {
        // A later transformer overrides any property an earlier one set on the page, and an empty
        // list leaves the page unchanged.
        for (ViewPager2.PageTransformer transformer : transformers) {
            transformer.transformPage(page, position);
        }
    }
}
