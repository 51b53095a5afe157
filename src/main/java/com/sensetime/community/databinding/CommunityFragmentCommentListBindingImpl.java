/*
 * Concrete comment-list binding that finds its container and list by id and keeps one dirty bit.
 * Its public View constructor has mapBindings fill a three-slot array, the root in slot 0 and the
 * ids from sViewsWithIds in slots 1 and 2; the private constructor casts those slots into the
 * superclass fields, clears the root tag, registers on the root and marks itself dirty.
 * invalidateAll and executeBindings set and clear the bit, which hasPendingBindings reports.
 */
package com.sensetime.community.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sensetime.community.R;

public class CommunityFragmentCommentListBindingImpl extends CommunityFragmentCommentListBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // view id -> index in the bindings array
        sViewsWithIds = new SparseIntArray();
        // Here container is a child with its own id, so it gets slot 1 rather than sharing slot 0
        // with the root.
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.recyclerView, 2);
    }

    public CommunityFragmentCommentListBindingImpl(Object bindingComponent, View root, RecyclerView recyclerView,
            ConstraintLayout container) {
        super(bindingComponent, root, recyclerView, container);
    }

    public CommunityFragmentCommentListBindingImpl(@androidx.annotation.NonNull View root,
            @androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    /**
     * Each slot of bindings is the view whose id sViewsWithIds maps to that index; slot 0 is the
     * root view.
     */
    private CommunityFragmentCommentListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // recyclerView is passed first and reads slot 2; container follows and reads slot 1.
        this(bindingComponent, root
                , (androidx.recyclerview.widget.RecyclerView) bindings[2]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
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
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        // Only clears the bit; no view is written.
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }
    // dirty flag
    public long mDirtyFlags;
}
