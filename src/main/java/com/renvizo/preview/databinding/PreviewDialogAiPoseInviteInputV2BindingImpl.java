/*
 * Concrete binding for the V2 invite input layout. A pendingFlags value is set to 1 by
 * invalidateAll, which then requests a rebind. hasPendingBindings reports whether the flag is
 * nonzero, and executeBindings resets it to 0. No variables, observable fields or expressions are
 * applied, so the flag is the only state that changes, and it is always accessed under
 * synchronized(this).
 */
package com.renvizo.preview.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.renvizo.preview.R;
import com.renvizo.preview.dialog.input.AIPoseInviteInputViewV2;

public class PreviewDialogAiPoseInviteInputV2BindingImpl extends PreviewDialogAiPoseInviteInputV2Binding  {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Six IDs get indices 1 through 6 in insertion order, from R.id.dialogCard through
        // R.id.view_place; R.id.tvTitle is at 2 although no field exposes it.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dialogCard, 1);
        sViewsWithIds.put(R.id.tvTitle, 2);
        sViewsWithIds.put(R.id.inviteInputView, 3);
        sViewsWithIds.put(R.id.btnUnlock, 4);
        sViewsWithIds.put(R.id.cardKeyboardGap, 5);
        sViewsWithIds.put(R.id.view_place, 6);
    }

    /**
     * 1 when a rebind is pending, 0 otherwise; guarded by this instance's monitor.
     */
    public long pendingFlags;

    public PreviewDialogAiPoseInviteInputV2BindingImpl(@Nullable DataBindingComponent bindingComponent, View root, TextView btnUnlock, View cardKeyboardGap, AIPoseInviteInputViewV2 inviteInputView, LinearLayout dialogCard, View viewPlace) {
        super(bindingComponent, root
            , btnUnlock, cardKeyboardGap, inviteInputView, dialogCard, viewPlace);
    }

    /**
     * The form the mapper calls: the views come from the inflated tree, by id, with the root
     * (tagged "layout/..._0") at index 0.
     */
    public PreviewDialogAiPoseInviteInputV2BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private PreviewDialogAiPoseInviteInputV2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (android.widget.TextView) bindings[4], (View) bindings[5], (com.renvizo.preview.dialog.input.AIPoseInviteInputViewV2) bindings[3], (android.widget.LinearLayout) bindings[1], (View) bindings[6]);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                pendingFlags = 1L;
        }
        // Runs outside the synchronized block, so the lock is held only for the flag write.
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Example: invalidateAll leaves 1 here, so this returns true; after executeBindings
            // the flag is 0 and it returns false.
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts every variableId and value, storing nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are zero local fields, so there is nothing to react to.
        return false;
    }


    @Override
    public final void executeBindings() {
        synchronized(this) {
            // Resetting the flag is the whole binding pass, because this class has no expressions.
            pendingFlags = 0;
        }
    }
}
