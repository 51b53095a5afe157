package com.renvizo.preview.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.renvizo.common.widget.UniformTextView;

/**
 * Data binding base for the filter exchange input view: it holds the text, edit field and
 * container, with no observable local fields.
 */
public abstract class PreviewViewExchangeFilterInputBinding extends ViewDataBinding {
  /**
   * Zero observable fields, matching the 0 that is passed to the superclass constructor.
   */
  public static final int LOCAL_FIELD_COUNT = 0;

  @NonNull
  public final UniformTextView exchangeText;

  @NonNull
  public final EditText inputField;

  @NonNull
  public final ConstraintLayout container;

  public PreviewViewExchangeFilterInputBinding(Object _bindingComponent, View _root,
      UniformTextView exchangeText, EditText inputField, ConstraintLayout container) {
    // The third argument is the local field count, kept equal to LOCAL_FIELD_COUNT.
    super(_bindingComponent, _root, 0);
    this.exchangeText = exchangeText;
    this.inputField = inputField;
    this.container = container;
  }
}
