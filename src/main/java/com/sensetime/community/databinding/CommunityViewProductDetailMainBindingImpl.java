/*
 * Concrete binding for the product detail main layout, which binds no variables. The public
 * constructor has mapBindings collect the root and nine id'd views into a 10-slot array, and the
 * private constructor passes three of those slots to the superclass fields. It then tags the root
 * and requests a first rebind, which only clears mDirtyFlags under the object's lock.
 */
package com.sensetime.community.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.sensetime.community.R;

public class CommunityViewProductDetailMainBindingImpl extends CommunityViewProductDetailMainBinding  {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // The nine ids take slots 1 to 9, after the root at slot 0, for 10 slots in total.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.vp_content, 1);
        sViewsWithIds.put(R.id.dot_list, 2);
        sViewsWithIds.put(R.id.ll_filter_layout, 3);
        sViewsWithIds.put(R.id.iv_filter_icon, 4);
        sViewsWithIds.put(R.id.tv_filter_name, 5);
        sViewsWithIds.put(R.id.tv_product_name, 6);
        sViewsWithIds.put(R.id.tv_product_detail, 7);
        sViewsWithIds.put(R.id.activity_bar, 8);
        sViewsWithIds.put(R.id.tv_date, 9);
    }

    public CommunityViewProductDetailMainBindingImpl(Object bindingComponent, View root, ConstraintLayout rootLayout,
            TextView tvDate, ViewPager2 vpContent) {
        super(bindingComponent, root, rootLayout, tvDate, vpContent);
    }

    public CommunityViewProductDetailMainBindingImpl(@androidx.annotation.NonNull View root,
            @androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // 10 slots: the root plus the nine ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    /**
     * Each slot of bindings is the view whose id sViewsWithIds maps to that index; slot 0 is the
     * root view.
     */
    private CommunityViewProductDetailMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 (the root) becomes rootLayout, slot 9 (tv_date) becomes tvDate, and slot 1
        // (vp_content) becomes vpContent.
        this(bindingComponent, root
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.TextView) bindings[9]
                , (androidx.viewpager2.widget.ViewPager2) bindings[1]);
        ((View) bindings[0]).setTag(null);
        // Once the plain tag is cleared, the root is tagged with this binding so DataBindingUtil
        // can map the view back to it.
        setRootTag(root);
        // Runs after all fields and tags are set, so the first requested rebind sees a complete
        // binding.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 1 marks the binding dirty until executeBindings clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // True from invalidateAll until executeBindings resets the flag.
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reports success for any variableId while storing nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change ever requests a rebind.
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // Nothing is pushed to views; a rebind only clears the flag.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;
}
