/*
 * Builds CommunityHeaderFilterDetailListBinding from an inflated root. mapBindings collects the
 * root and the views listed in sViewsWithIds into six slots, and the private constructor passes
 * four of them, cast, to the superclass. The dirty flag, guarded by the instance lock, is raised
 * by invalidateAll and dropped by executeBindings.
 */
package com.sensetime.community.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.sensetime.community.R;

public class CommunityHeaderFilterDetailListBindingImpl extends CommunityHeaderFilterDetailListBinding {

    /**
     * Five ids at slots 1 to 5, plus the root at 0, give the size 6 passed to mapBindings.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_icon_layout, 1);
        sViewsWithIds.put(R.id.iv_icon, 2);
        sViewsWithIds.put(R.id.tv_name, 3);
        sViewsWithIds.put(R.id.tv_people_use, 4);
        sViewsWithIds.put(R.id.tv_content, 5);
    }

    /**
     * bindingComponent may be null. The array is filled before the private constructor runs.
     */
    public CommunityHeaderFilterDetailListBindingImpl(@NonNull View root, @Nullable DataBindingComponent bindingComponent) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    /**
     * Slot 2 becomes ivIcon, and slots 5, 3 and 4 become tvContent, tvName and tvPeopleUse. The
     * root is cast to ConstraintLayout only to clear its tag.
     */
    private CommunityHeaderFilterDetailListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
        // Stores this binding on the root, then the next line schedules the first rebind.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the flag to exactly 1 under the lock, then requests a rebind.
     */
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Reads the flag under the lock so a change made on another thread is seen.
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
     * Returns true for any id; no value is kept.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Never requests a rebind, since nothing is observed.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Leaves all four views untouched; only the pending state is reset.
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
