/*
 * Declares the data-binding type for the preview_dialog_exchange_filter_input layout, holding its
 * input view, its container and a placeholder view. Both inflate overloads delegate to
 * ViewDataBinding.inflateInternal, which inflates the layout and returns its binding. The
 * three-argument form fills in the default binding component from DataBindingUtil.
 */
package com.renvizo.preview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.renvizo.preview.dialog.input.ExchangeFilterInputView;

public abstract class PreviewDialogExchangeFilterInputBinding extends ViewDataBinding {

    /**
     * Passed to ViewDataBinding as the local field count, so this binding tracks no observable
     * fields.
     */
    public static final int DEFAULT_FLAGS = 0;

    @NonNull
    public final ExchangeFilterInputView inputView;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final View viewPlace;

    public PreviewDialogExchangeFilterInputBinding(
            Object bindingComponent,
            View rootView,
            ExchangeFilterInputView inputView,
            ConstraintLayout container,
            View viewPlace
    ) {
        super(bindingComponent, rootView, DEFAULT_FLAGS);
        this.inputView = inputView;
        this.container = container;
        this.viewPlace = viewPlace;
    }

    @NonNull
    public static PreviewDialogExchangeFilterInputBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Supplies DataBindingUtil's default component, which stays null unless the app has set
        // one.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PreviewDialogExchangeFilterInputBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot,
            @androidx.annotation.Nullable Object component) {
        // inflateInternal inflates this layout into root, attaching it only when attachToRoot is
        // true, and returns the binding cast to this type.
        return ViewDataBinding.<PreviewDialogExchangeFilterInputBinding>inflateInternal(inflater, com.renvizo.preview.R.layout.preview_dialog_exchange_filter_input, root, attachToRoot, component);
    }
}
