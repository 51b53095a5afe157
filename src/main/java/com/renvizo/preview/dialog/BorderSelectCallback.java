package com.renvizo.preview.dialog;

import android.text.TextUtils;
import android.view.View;

import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;

/**
 * Handed with a collage border click to the panel's listener, which runs it to go on with the
 * selection once it agrees: nothing happens when the panel's view is no longer the one clicked;
 * the pager goes back to the tab of the click if it moved, then the border is selected.
 */
public final class BorderSelectCallback implements Runnable {
    public final ImportEditEffectBottomFragment fragment;
    public final View snapshotView;
    public final int previousPosition;
    public final String previousTabKey;
    public final BorderEntity entity;
    public final int position;
    public final FitTypeEntity type;
    public final boolean dashPlaySpecial;

    public BorderSelectCallback(ImportEditEffectBottomFragment fragment, View snapshotView, int previousPosition,
                                String previousTabKey, BorderEntity entity, int position, FitTypeEntity type,
                                boolean dashPlaySpecial) {
        this.fragment = fragment;
        this.snapshotView = snapshotView;
        this.previousPosition = previousPosition;
        this.previousTabKey = previousTabKey;
        this.entity = entity;
        this.position = position;
        this.type = type;
        this.dashPlaySpecial = dashPlaySpecial;
    }

    @Override
    public void run() {
        if (!fragment.isAdded() || fragment.getView() == null || fragment.getView() != snapshotView) {
            return;
        }
        int tabIndex = TextUtils.isEmpty(previousTabKey) ? previousPosition : fragment.findTypeIndex(previousTabKey);
        if (fragment.viewPager != null && tabIndex >= 0 && fragment.viewPager.getCurrentItem() != tabIndex) {
            fragment.viewPager.setCurrentItem(tabIndex, false);
        }
        fragment.resetState();
        fragment.selectBorderItem(entity, position, type, dashPlaySpecial);
    }
}
