/*
 * Concrete main-fragment binding that finds its four views by id and keeps one dirty bit. The
 * public constructor has mapBindings fill a five-slot array, root in slot 0 and the ids from
 * sViewsWithIds in slots 1 to 4, and the private constructor casts those slots into the superclass
 * fields, clears the root tag, registers on the root and marks itself dirty. invalidateAll sets
 * the bit and requests a rebind, executeBindings clears it, and hasPendingBindings reports it.
 */
package com.sensetime.community.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.sensetime.community.R;
import com.sensetime.community.widget.DotView;

public class CommunityFragmentMainBindingImpl extends CommunityFragmentMainBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // view id -> index in the bindings array
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tab_layout, 1);
        sViewsWithIds.put(R.id.dot_view, 2);
        sViewsWithIds.put(R.id.iv_upload, 3);
        sViewsWithIds.put(R.id.vp_product, 4);
    }

    public CommunityFragmentMainBindingImpl(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private CommunityFragmentMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass order, not slot order: dotView reads slot 2, uploadImage
        // 3, tabLayout 1 and productViewPager 4.
        super(bindingComponent, root
            , (DotView) bindings[2]
            , (ImageView) bindings[3]
            , (TabLayout) bindings[1]
            , (ViewPager2) bindings[4]
            );
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // mDirtyFlags holds its all-ones initializer until here; invalidateAll sets it to 0x1L.
        invalidateAll();

    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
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
        // Accepts any id and value and reports them set, storing nothing.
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
            mDirtyFlags = 0L;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
