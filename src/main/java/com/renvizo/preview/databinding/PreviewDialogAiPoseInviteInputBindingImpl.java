/*
 * Concrete binding for the invite input layout, with no variables or expressions to apply. A
 * single pendingFlags value records whether a rebind is due. invalidateAll sets it to 1 and asks
 * ViewDataBinding for a rebind, hasPendingBindings reports whether it is nonzero, and
 * executeBindings sets it back to 0. Every read and write of the flag locks on this instance.
 */
package com.renvizo.preview.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.renvizo.preview.R;
import com.renvizo.preview.dialog.input.AIPoseInviteInputView;

public class PreviewDialogAiPoseInviteInputBindingImpl extends PreviewDialogAiPoseInviteInputBinding  {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Static map from view ID to layout index: R.id.inviteInputView gets 1 and R.id.view_place
        // gets 2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.inviteInputView, 1);
        sViewsWithIds.put(R.id.view_place, 2);
    }

    /**
     * 1 means a rebind is pending and 0 means none; it is only touched inside synchronized(this).
     */
    public long pendingFlags;

    public PreviewDialogAiPoseInviteInputBindingImpl(@Nullable DataBindingComponent bindingComponent, View root, AIPoseInviteInputView inviteInputView, ConstraintLayout container, View viewPlace) {
        super(bindingComponent, root
            , inviteInputView, container, viewPlace);
    }

    /**
     * The form the mapper calls: the views come from the inflated tree, by id, with the root
     * (tagged "layout/..._0") at index 0.
     */
    public PreviewDialogAiPoseInviteInputBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private PreviewDialogAiPoseInviteInputBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (com.renvizo.preview.dialog.input.AIPoseInviteInputView) bindings[1], (androidx.constraintlayout.widget.ConstraintLayout) bindings[0], (View) bindings[2]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                pendingFlags = 1L;
        }
        // Called after the lock is released, so scheduling the rebind never holds this instance's
        // monitor.
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Example: after invalidateAll the flag is 1, so this returns true until
            // executeBindings resets it to 0.
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any variableId and value without storing either.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change is ever acted on.
        return false;
    }


    @Override
    public final void executeBindings() {
        synchronized(this) {
            // Only clears the flag; this class holds no expressions, so no view is updated.
            pendingFlags = 0;
        }
    }
}
