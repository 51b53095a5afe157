/*
 * Resolves three text views and the root of an item layout into
 * CommunityItemCommentChildMoreBinding. The (root, component) constructor has mapBindings fill
 * four slots using sViewsWithIds, and the private constructor casts them. The view-taking
 * constructor then forwards them to the superclass. A dirty flag, set by invalidateAll and cleared
 * by executeBindings, is the only state.
 */
package com.sensetime.community.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensetime.community.R;

public class CommunityItemCommentChildMoreBindingImpl extends CommunityItemCommentChildMoreBinding {

    /**
     * btnExpand, loadingView and btnCollapse take slots 1, 2 and 3 in that order, which is also
     * the constructor argument order.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btnExpand, 1);
        sViewsWithIds.put(R.id.loadingView, 2);
        sViewsWithIds.put(R.id.btnCollapse, 3);
    }

    /**
     * Only stores the views; the private constructor adds the tag clearing and the first
     * invalidateAll.
     */
    public CommunityItemCommentChildMoreBindingImpl(Object bindingComponent, View root, TextView btnExpand,
            TextView loadingView, TextView btnCollapse, ConstraintLayout rootLayout) {
        super(bindingComponent, root, btnExpand, loadingView, btnCollapse, rootLayout);
    }

    public CommunityItemCommentChildMoreBindingImpl(@androidx.annotation.NonNull View root,
            @androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // Four slots: the root and three mapped text views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    /**
     * Each slot of bindings is the view whose id sViewsWithIds maps to that index; slot 0 is the
     * root view.
     */
    private CommunityItemCommentChildMoreBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0, the root, is cast to ConstraintLayout and becomes rootLayout, so the root of the
        // layout must be that type.
        this(bindingComponent, root
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]);
        ((View) bindings[0]).setTag(null);
        // Records this binding on the root view.
        setRootTag(root);
        // Needed because mDirtyFlags starts at 0. Without this call, hasPendingBindings would
        // report false from the start.
        invalidateAll();
    }

    /**
     * Sets the flag to 1 under the lock and requests a rebind.
     */
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Locks on this to read the flag consistently with its writers.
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
     * Accepts anything and keeps nothing.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Returns false for every field change.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * No view is updated; only the pending flag is reset.
     */
    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;
}
