/*
 * Builds CommunityItemCommentChildMoreHolderBinding around a layout whose root is the
 * CommentChildMoreView itself. mapBindings is given no id table and a single slot, so it collects
 * only the root, which is then cast into childMoreView. The dirty flag is set by invalidateAll and
 * cleared by executeBindings, and nothing else is bound.
 */
package com.sensetime.community.databinding;

import android.view.View;

import androidx.annotation.Nullable;

import com.sensetime.community.ui.comment.CommentChildMoreView;

public class CommunityItemCommentChildMoreHolderBindingImpl extends CommunityItemCommentChildMoreHolderBinding {

    /**
     * Only forwards the view. Tag clearing and the first invalidateAll happen in the private
     * constructor.
     */
    public CommunityItemCommentChildMoreHolderBindingImpl(Object bindingComponent, View root,
            CommentChildMoreView childMoreView) {
        super(bindingComponent, root, childMoreView);
    }

    public CommunityItemCommentChildMoreHolderBindingImpl(@androidx.annotation.NonNull View root,
            @androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // A null id table and size 1 mean slot 0, for the root, is the only entry.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    /**
     * Each slot of bindings is the view whose id sViewsWithIds maps to that index; slot 0 is the
     * root view.
     */
    private CommunityItemCommentChildMoreHolderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root must be a CommentChildMoreView, or this cast throws ClassCastException.
        this(bindingComponent, root
                , (com.sensetime.community.ui.comment.CommentChildMoreView) bindings[0]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // mDirtyFlags has no initializer, so this call is what marks the first rebind as pending.
        invalidateAll();
    }

    /**
     * Sets the flag to 1 under the lock, then requests a rebind.
     */
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True until the next executeBindings clears the flag.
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
     * True for any input; nothing is stored.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Returns false for every change, since nothing is observed.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Clears the flag; the root view is not touched.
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
