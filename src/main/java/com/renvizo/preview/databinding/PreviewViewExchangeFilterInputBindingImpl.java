/*
 * Supplies the concrete binding for the exchange filter input layout. The public two-argument
 * constructor maps the inflated tree into a four-slot array through viewIdMap, then passes the
 * slots to the superclass fields, tags the root and marks everything dirty. The layout binds no
 * variables, so the dirty flag is only set by invalidateAll and cleared by executeBindings, and
 * hasPendingBindings reads it under the same lock.
 */
package com.renvizo.preview.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renvizo.common.widget.UniformTextView;
import com.renvizo.preview.R;

public class PreviewViewExchangeFilterInputBindingImpl extends PreviewViewExchangeFilterInputBinding {

    /**
     * Maps each view id to its slot in the bindings array filled by mapBindings; slot 0 is left
     * for the root.
     */
    @Nullable
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    // dirty flag
    public long mDirtyFlags;

    static {
        viewIdMap.put(R.id.editTextContainer, 1);
        viewIdMap.put(R.id.editText, 2);
        viewIdMap.put(R.id.btnExchange, 3);
    }

    public PreviewViewExchangeFilterInputBindingImpl(Object _bindingComponent, View _root,
            UniformTextView exchangeText, EditText inputField, ConstraintLayout _container) {
        super(_bindingComponent, _root, exchangeText, inputField, _container);
    }

    /**
     * The form the mapper calls: the views come from the inflated tree, by id, with the root
     * (tagged "layout/..._0") at index 0.
     */
    public PreviewViewExchangeFilterInputBindingImpl(@Nullable Object bindingComponent, @NonNull View root) {
        // The array has four slots: the root plus the three ids registered in viewIdMap.
        this(bindingComponent, root, mapBindings((androidx.databinding.DataBindingComponent) bindingComponent, root, 4, null, viewIdMap));
    }

    private PreviewViewExchangeFilterInputBindingImpl(Object bindingComponent, View root, Object[] bindings) {
        // Slot 3 (btnExchange) becomes exchangeText, slot 2 becomes editText and slot 1
        // (editTextContainer) becomes container.
        this(bindingComponent, root, (com.renvizo.common.widget.UniformTextView) bindings[3], (android.widget.EditText) bindings[2], (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]);
        // Tags the root so this binding can later be found from the view.
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so the first frame sees one
        // executeBindings pass.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // The layout has no expressions to evaluate, so executing a binding only clears the
            // dirty flag.
            mDirtyFlags = 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Bit 0 is the only flag used; invalidateAll sets it and executeBindings clears
                // it.
                mDirtyFlags = 1L;
        }
        // Called outside the lock so that scheduling the rebind does not hold this monitor.
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True only between invalidateAll and the next executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Stores nothing; every call returns true, whatever variableId is.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a change is never reported as needing a rebind.
        return false;
    }
}
