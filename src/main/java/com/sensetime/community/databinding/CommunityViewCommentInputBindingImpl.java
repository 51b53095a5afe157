/*
 * Concrete binding for the comment input layout, which binds no variables. The public constructor
 * maps the root and six id'd views into a 7-slot array, casts each slot to its field type for the
 * superclass, tags the root and requests a first rebind. Each rebind only clears mDirtyFlags. That
 * flag is touched inside synchronized(this) by invalidateAll, hasPendingBindings and
 * executeBindings.
 */
package com.sensetime.community.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensetime.community.R;

public class CommunityViewCommentInputBindingImpl extends CommunityViewCommentInputBinding  {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 belongs to the root, so the six ids fill slots 1 to 6, and mapBindings needs 7
        // slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider, 1);
        sViewsWithIds.put(R.id.editTextContainer, 2);
        sViewsWithIds.put(R.id.editText, 3);
        sViewsWithIds.put(R.id.maskView, 4);
        sViewsWithIds.put(R.id.textCount, 5);
        sViewsWithIds.put(R.id.btnSend, 6);
    }

    public CommunityViewCommentInputBindingImpl(Object bindingComponent, View root, TextView btnSend, View divider,
            EditText editText, CardView editTextContainer, View maskView, ConstraintLayout rootLayout,
            TextView textCount) {
        super(bindingComponent, root, btnSend, divider, editText, editTextContainer, maskView, rootLayout, textCount);
    }

    public CommunityViewCommentInputBindingImpl(@androidx.annotation.NonNull View root,
            @androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent) {
        // 7 is the total slot count: six id'd views plus the root at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    /**
     * Each slot of bindings is the view whose id sViewsWithIds maps to that index; slot 0 is the
     * root view.
     */
    private CommunityViewCommentInputBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root
                , (android.widget.TextView) bindings[6]
                , (android.view.View) bindings[1]
                , (android.widget.EditText) bindings[3]
                , (androidx.cardview.widget.CardView) bindings[2]
                , (android.view.View) bindings[4]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.TextView) bindings[5]);
        ((View) bindings[0]).setTag(null);
        // The root's plain tag is cleared just before this line; setRootTag then stores this
        // binding on the root for DataBindingUtil lookups.
        setRootTag(root);
        // Comes last so the requested rebind sees every field set and the root tagged.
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
            // Nonzero means invalidateAll has run since the last executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every variableId without storing the value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, so observed field changes never cause ViewDataBinding to request a rebind.
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // A rebind here updates no views; it only resets the flag so hasPendingBindings
            // reports false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags;
}
