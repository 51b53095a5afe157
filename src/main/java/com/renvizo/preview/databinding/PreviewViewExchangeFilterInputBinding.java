/*
 * Declares the abstract data binding for the exchange filter input layout, exposing its text view,
 * edit text and container as final fields. Instances come from the inflate overloads, which hand
 * the layout id to ViewDataBinding.inflateInternal; the concrete subclass fills the fields through
 * this constructor.
 */
package com.renvizo.preview.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.renvizo.common.widget.UniformTextView;

public abstract class PreviewViewExchangeFilterInputBinding extends ViewDataBinding {
  public static final int LOCAL_FIELD_COUNT = 0;

  @NonNull
  public final UniformTextView exchangeText;

  @NonNull
  public final EditText editText;

  @NonNull
  public final ConstraintLayout container;

  public PreviewViewExchangeFilterInputBinding(Object _bindingComponent, View _root,
      UniformTextView exchangeText, EditText editText, ConstraintLayout container) {
    // The third argument is the count of observed local fields, which matches LOCAL_FIELD_COUNT of
    // zero, so no observable fields are tracked.
    super(_bindingComponent, _root, 0);
    this.exchangeText = exchangeText;
    this.editText = editText;
    this.container = container;
  }

    @NonNull
    public static PreviewViewExchangeFilterInputBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component set by DataBindingUtil, so callers need not pass one.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PreviewViewExchangeFilterInputBinding inflate(@NonNull android.view.LayoutInflater inflater,
            @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot,
            @androidx.annotation.Nullable Object component) {
        // Inflates the layout and returns the binding built for it; when attachToRoot is true, the
        // view is added to root.
        return ViewDataBinding.<PreviewViewExchangeFilterInputBinding>inflateInternal(inflater, com.renvizo.preview.R.layout.preview_view_exchange_filter_input, root, attachToRoot, component);
    }
}
