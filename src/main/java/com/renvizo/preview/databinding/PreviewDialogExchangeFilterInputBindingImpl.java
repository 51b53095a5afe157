/*
 * Concrete binding for the exchange-filter input dialog layout. The public two-argument
 * constructor uses mapBindings and childIndexMap to gather the root and two id-tagged children
 * into a three-slot array. The private constructor then casts each slot into its field, tags the
 * root and marks the binding dirty. Because there are no variables or observed fields, a rebind
 * only resets dirtyFlags. hasPendingBindings reports true from construction until executeBindings
 * runs.
 */
package com.renvizo.preview.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renvizo.preview.R;
import com.renvizo.preview.dialog.input.ExchangeFilterInputView;

public class PreviewDialogExchangeFilterInputBindingImpl extends PreviewDialogExchangeFilterInputBinding {
    /**
     * Pending-work flag: invalidateAll sets it to 1 and executeBindings clears it to 0, with every
     * access synchronized on this.
     */
    public long dirtyFlags;
    @Nullable
    public static final SparseIntArray childIndexMap = new SparseIntArray();

    public PreviewDialogExchangeFilterInputBindingImpl (Object bindingComponent, View root,
            ExchangeFilterInputView inputView,
            ConstraintLayout container,
            View viewPlace) {
        super(bindingComponent, root, inputView, container, viewPlace);
    }

    /**
     * The form the mapper calls: the views come from the inflated tree, by id, with the root
     * (tagged "layout/..._0") at index 0.
     */
    public PreviewDialogExchangeFilterInputBindingImpl(@Nullable Object bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings((androidx.databinding.DataBindingComponent) bindingComponent, root, 3, null, childIndexMap));
    }

    private PreviewDialogExchangeFilterInputBindingImpl(Object bindingComponent, View root, Object[] bindings) {
        // Slot order follows childIndexMap, with 1 for commentInputView and 2 for view_place; slot
        // 0 is the root, so the container field is the root view itself.
        this(bindingComponent, root, (com.renvizo.preview.dialog.input.ExchangeFilterInputView) bindings[1], (androidx.constraintlayout.widget.ConstraintLayout) bindings[0], (View) bindings[2]);
        // Tags the root with this binding first; invalidateAll then sets the dirty flag and
        // schedules a rebind.
        setRootTag(root);
        invalidateAll();
    }

    static {
        childIndexMap.put(R.id.commentInputView, 1);
        childIndexMap.put(R.id.view_place, 2);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every variable id and stores nothing.
        return true;
    }
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are observed, so a field change never triggers a rebind.
        return false;
    }
}
