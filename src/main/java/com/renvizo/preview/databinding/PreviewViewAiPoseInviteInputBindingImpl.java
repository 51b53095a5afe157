/*
 * Binds the AI pose invite input layout as a data binding with no variables. Its only live state
 * is a dirty flag, set on invalidation and cleared when the bindings execute, so a rebind never
 * changes the views.
 */
package com.renvizo.preview.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.renvizo.common.widget.UniformTextView;
import com.renvizo.preview.R;

public class PreviewViewAiPoseInviteInputBindingImpl extends PreviewViewAiPoseInviteInputBinding  {

    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Pairs the editTextContainer, editText and btnExchange ids with slots 1 to 3, once, when
        // the class loads.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.editTextContainer, 1);
        sViewsWithIds.put(R.id.editText, 2);
        sViewsWithIds.put(R.id.btnExchange, 3);
    }
    /**
     * Holds 1 after invalidateAll and 0 after executeBindings. It is read and written only under
     * this object's monitor.
     */
    public long mDirtyFlags;
    public PreviewViewAiPoseInviteInputBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, @Nullable UniformTextView viewAiPoseInviteTitle, @Nullable EditText editText, @Nullable ConstraintLayout rootView) {
        super(bindingComponent, root, viewAiPoseInviteTitle, editText, rootView);
    }

    /**
     * The form the mapper calls: the views come from the inflated tree, by id, with the root
     * (tagged "layout/..._0") at index 0.
     */
    public PreviewViewAiPoseInviteInputBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private PreviewViewAiPoseInviteInputBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (com.renvizo.common.widget.UniformTextView) bindings[3], (android.widget.EditText) bindings[2], (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        // Called outside the lock, so scheduling the rebind never holds the monitor.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables and resources changes.
        return true;
    }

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
