/*
 * Creates CommunityItemCommentHeaderLoadStateBinding from a layout whose root is the LinearLayout
 * held in loadStateLayout. With no id table, mapBindings gathers only the root into one slot.
 * After the cast, the root's tag is cleared, the binding is recorded on the root, and
 * invalidateAll queues a rebind that only resets the dirty flag.
 */
package com.sensetime.community.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class CommunityItemCommentHeaderLoadStateBindingImpl extends CommunityItemCommentHeaderLoadStateBinding {

    /**
     * Only forwards the view; the private constructor does the remaining setup.
     */
    public CommunityItemCommentHeaderLoadStateBindingImpl(Object bindingComponent, View root,
            LinearLayout loadStateLayout) {
        super(bindingComponent, root, loadStateLayout);
    }

    public CommunityItemCommentHeaderLoadStateBindingImpl(@androidx.annotation.NonNull View root,
            @androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // Size 1 and a null table: only the root is collected.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    /**
     * Each slot of bindings is the view whose id sViewsWithIds maps to that index; slot 0 is the
     * root view.
     */
    private CommunityItemCommentHeaderLoadStateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Throws ClassCastException if the root is not a LinearLayout.
        this(bindingComponent, root
                , (android.widget.LinearLayout) bindings[0]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Makes a rebind pending, since mDirtyFlags is 0 before this call.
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
     * Reports whether invalidateAll has run since the last executeBindings.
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
     * Returns true for any id without storing the value.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Nothing is observed; always false.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * The only effect is resetting the flag.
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
