/*
 * Binds the six-cell AI pose invite code input layout as a data binding with no variables. A dirty
 * flag set by invalidateAll and cleared by executeBindings is its only state. hasPendingBindings
 * is therefore true exactly between those two calls, and executing the bindings leaves every view
 * untouched.
 */
package com.renvizo.preview.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.renvizo.preview.R;

public class PreviewViewAiPoseInviteInputV2BindingImpl extends PreviewViewAiPoseInviteInputV2Binding  {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers follow layout order. codeRow is 1, then each code cell and its cursor
        // alternate, with tvCodeN at 2N and vCursorN at 2N+1. So tvCode4 is 8 and vCursor4 is 9,
        // and editText closes the table at 14.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.codeRow, 1);
        sViewsWithIds.put(R.id.tvCode1, 2);
        sViewsWithIds.put(R.id.vCursor1, 3);
        sViewsWithIds.put(R.id.tvCode2, 4);
        sViewsWithIds.put(R.id.vCursor2, 5);
        sViewsWithIds.put(R.id.tvCode3, 6);
        sViewsWithIds.put(R.id.vCursor3, 7);
        sViewsWithIds.put(R.id.tvCode4, 8);
        sViewsWithIds.put(R.id.vCursor4, 9);
        sViewsWithIds.put(R.id.tvCode5, 10);
        sViewsWithIds.put(R.id.vCursor5, 11);
        sViewsWithIds.put(R.id.tvCode6, 12);
        sViewsWithIds.put(R.id.vCursor6, 13);
        sViewsWithIds.put(R.id.editText, 14);
    }
    /**
     * Guarded by this object's monitor; a nonzero value means a rebind is pending.
     */
    public long mDirtyFlags;
    public PreviewViewAiPoseInviteInputV2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, @Nullable EditText editText, @Nullable FrameLayout codeRow, @Nullable TextView tvCode1, @Nullable TextView tvCode2, @Nullable TextView tvCode3, @Nullable TextView tvCode4, @Nullable TextView tvCode5, @Nullable TextView tvCode6, @Nullable View vCursor1, @Nullable View vCursor2, @Nullable View vCursor3, @Nullable View vCursor4, @Nullable View vCursor5, @Nullable View vCursor6) {
        super(bindingComponent, root, editText, codeRow, tvCode1, tvCode2, tvCode3, tvCode4, tvCode5, tvCode6,
                vCursor1, vCursor2, vCursor3, vCursor4, vCursor5, vCursor6);
    }

    /**
     * The form the mapper calls: the views come from the inflated tree, by id, with the root
     * (tagged "layout/..._0") at index 0.
     */
    public PreviewViewAiPoseInviteInputV2BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
    }

    private PreviewViewAiPoseInviteInputV2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (android.widget.EditText) bindings[14], (android.widget.FrameLayout) bindings[1], (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[4], (android.widget.TextView) bindings[6], (android.widget.TextView) bindings[8], (android.widget.TextView) bindings[10], (android.widget.TextView) bindings[12], (View) bindings[3], (View) bindings[5], (View) bindings[7], (View) bindings[9], (View) bindings[11], (View) bindings[13]);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No variable exists, so every id is accepted, nothing is stored and true is returned.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables and resources changes.
        return true;
    }

    /**
     * Returning false means no observed field change ever triggers a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
