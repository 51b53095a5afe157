/*
 * Concrete home-layout binding that finds its eight views by id and tracks pending work with one
 * dirty bit. The public View constructor has mapBindings walk the root into a nine-slot array
 * guided by sViewsWithIds, and the private constructor casts each slot into the matching
 * superclass field, clears the root's tag, registers itself on the root and marks itself dirty.
 * invalidateAll sets the bit and requests a rebind; executeBindings only clears it, writing to no
 * view, and hasPendingBindings reports whether it is set.
 */
package com.sensetime.community.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.renvizo.common.widget.CommonLoadingView;
import com.sensetime.community.R;
import com.sensetime.community.widget.PublishActionBar;

public class CommunityActivityHomeBindingImpl extends CommunityActivityHomeBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // view id -> index in the bindings array
        sViewsWithIds = new SparseIntArray();
        // Slot numbers must match the casts in the private constructor; for example vp_home fills
        // slot 1, which becomes homeViewPager.
        sViewsWithIds.put(R.id.vp_home, 1);
        sViewsWithIds.put(R.id.ll_bottom_layout, 2);
        sViewsWithIds.put(R.id.iv_go_home, 3);
        sViewsWithIds.put(R.id.iv_go_mine, 4);
        sViewsWithIds.put(R.id.iv_go_camara, 5);
        sViewsWithIds.put(R.id.iv_mask, 6);
        sViewsWithIds.put(R.id.publish_bar, 7);
        sViewsWithIds.put(R.id.loading_view, 8);
    }

    public CommunityActivityHomeBindingImpl(Object bindingComponent, View root, ImageView goCamera, ImageView goHome,
            ImageView goMine, View maskView, CommonLoadingView loadingView, PublishActionBar publishBar,
            ConstraintLayout bottomLayout, ViewPager2 homeViewPager) {
        super(bindingComponent, root, goCamera, goHome, goMine, maskView, loadingView, publishBar, bottomLayout,
                homeViewPager);
    }

    public CommunityActivityHomeBindingImpl(@androidx.annotation.NonNull View root,
            @androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // Nine slots are slot 0 for the root plus the eight ids above, so the highest index, 8 for
        // loading_view, still fits.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    /**
     * Each slot of bindings is the view whose id sViewsWithIds maps to that index; slot 0 is the
     * root view.
     */
    private CommunityActivityHomeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass constructor, not slot order: goCamera reads slot 5
        // (iv_go_camara) and homeViewPager reads slot 1.
        this(bindingComponent, root
                , (android.widget.ImageView) bindings[5]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.ImageView) bindings[4]
                , (android.view.View) bindings[6]
                , (com.renvizo.common.widget.CommonLoadingView) bindings[8]
                , (com.sensetime.community.widget.PublishActionBar) bindings[7]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
                , (androidx.viewpager2.widget.ViewPager2) bindings[1]);
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root view so a later bind or DataBindingUtil.getBinding on
        // that view finds this instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x1L is the only bit used; any nonzero value means a rebind is pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any id and value without storing them.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // Clearing under the lock makes hasPendingBindings report false until the next
            // invalidateAll.
            mDirtyFlags = 0L;
        }
    }
    // dirty flag
    public long mDirtyFlags;
}
