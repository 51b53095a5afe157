/*
 * Connects the views of an inflated layout to the fields of CommunityFragmentMineBinding. The
 * public constructor has mapBindings walk the view tree into a 36-slot array, using sViewsWithIds
 * to put each listed id at its index and the root at slot 0. The private constructor casts those
 * slots to concrete widget types and hands them to the superclass. One dirty-flag field, guarded
 * by this object's lock, is set by invalidateAll, reported by hasPendingBindings and cleared by
 * executeBindings, which writes nothing to any view.
 */
package com.sensetime.community.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.sensetime.community.R;

public class CommunityFragmentMineBindingImpl extends CommunityFragmentMineBinding {

    /**
     * Maps each view id in the layout to a fixed slot in the bindings array. Index 0 is kept for
     * the root, so the 35 entries run from 1 to 35 and mapBindings is asked for 36 slots.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.srl_list, 1);
        sViewsWithIds.put(R.id.mh_drag_header, 2);
        sViewsWithIds.put(R.id.fmt_mine_cdl, 3);
        sViewsWithIds.put(R.id.fmt_mine_abl, 4);
        sViewsWithIds.put(R.id.toolbarLayout, 5);
        sViewsWithIds.put(R.id.cl_fmt_mine_container, 6);
        sViewsWithIds.put(R.id.fmt_mine_cover_layout, 7);
        sViewsWithIds.put(R.id.iv_fmt_mine_cover, 8);
        sViewsWithIds.put(R.id.tv_fmt_mine_name, 9);
        sViewsWithIds.put(R.id.ll_vip_layout, 10);
        sViewsWithIds.put(R.id.iv_vip_icon, 11);
        sViewsWithIds.put(R.id.tv_vip_hint, 12);
        sViewsWithIds.put(R.id.iv_vip_indicator, 13);
        sViewsWithIds.put(R.id.tv_description, 14);
        sViewsWithIds.put(R.id.tv_description_hint, 15);
        sViewsWithIds.put(R.id.iv_description, 16);
        sViewsWithIds.put(R.id.iv_fmt_mine_settings, 17);
        sViewsWithIds.put(R.id.tv_edit_userInfo, 18);
        sViewsWithIds.put(R.id.tv_follow_btn, 19);
        sViewsWithIds.put(R.id.tv_follow_num, 20);
        sViewsWithIds.put(R.id.tv_label_follow, 21);
        sViewsWithIds.put(R.id.tv_fans_num, 22);
        sViewsWithIds.put(R.id.tv_label_fans, 23);
        sViewsWithIds.put(R.id.tv_good_num, 24);
        sViewsWithIds.put(R.id.tv_label_good, 25);
        sViewsWithIds.put(R.id.content_layout, 26);
        sViewsWithIds.put(R.id.tab_layout, 27);
        sViewsWithIds.put(R.id.vp_content, 28);
        sViewsWithIds.put(R.id.iv_back, 29);
        sViewsWithIds.put(R.id.top_center_view, 30);
        sViewsWithIds.put(R.id.cover_top_layout, 31);
        sViewsWithIds.put(R.id.cover_top, 32);
        sViewsWithIds.put(R.id.tv_top_name, 33);
        sViewsWithIds.put(R.id.iv_more, 34);
        sViewsWithIds.put(R.id.progressView, 35);
    }

    /**
     * Starts from a root that is already inflated. mapBindings fills the slots by id: for example,
     * the view with id srl_list lands in slot 1 and later becomes the SmartRefreshLayout argument.
     * bindingComponent may be null.
     */
    public CommunityFragmentMineBindingImpl(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 36, null, sViewsWithIds));
    }
    /**
     * Casts each slot in the superclass's parameter order rather than slot order: slot 26 comes
     * first and slot 1 sixteenth. If a view in the layout is of another type, the cast fails here
     * with ClassCastException.
     */
    private CommunityFragmentMineBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.ImageView) bindings[32]
            , (com.sensetime.community.widget.FixedFlingAndDragAppBarLayout) bindings[4]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[3]
            , (com.sensetime.community.widget.RoundedTransparentView) bindings[7]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[34]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.LinearLayout) bindings[10]
            , (com.sensetime.community.widget.MaterialHeader) bindings[2]
            , (com.renvizo.common.widget.CommonLoadingView) bindings[35]
            , (com.scwang.smart.refresh.layout.SmartRefreshLayout) bindings[1]
            , (com.google.android.material.tabs.TabLayout) bindings[27]
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (com.renvizo.common.widget.UniformTextView) bindings[18]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[9]
            , (com.renvizo.common.widget.UniformTextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[12]
            , (androidx.viewpager2.widget.ViewPager2) bindings[28]
            );
        ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
        // Records this binding on the root view so that DataBindingUtil lookups on that view can
        // find it.
        setRootTag(root);
        // Marks the binding dirty and schedules the first pass, so hasPendingBindings is true
        // until executeBindings runs.
        invalidateAll();
    }

    /**
     * Replaces the flags with the single value 1 under the lock, then asks the base class to
     * schedule a rebind.
     */
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * The flag is read under the same lock its writers use, so the answer reflects the latest
     * invalidateAll or executeBindings.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts every variable id and value, stores neither and reports true; nothing in this class
     * reads a variable.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * No observable fields are tracked, so a field change never asks for a rebind.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only clears the dirty flags. No view is written, so a rebind leaves every view as it was
     * inflated.
     */
    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
