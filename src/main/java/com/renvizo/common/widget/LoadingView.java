/*
 * FrameLayout that inflates a loading layout into itself and keeps references to its loading view,
 * error view and error-text view. An optional errorTextColor attribute overrides the error text
 * colour. Once inflation from XML has finished, the child tagged "content" is stored as
 * contentView. setText changes the error message.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.common.R;

public class LoadingView extends FrameLayout {

    public final View loadingView;
    public final View errorView;
    public final TextView errorTextView;
    public View contentView;

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attaching the layout to this view lets the findViewById calls below find its children.
        LayoutInflater.from(context).inflate(R.layout.common_loading_layout, this, true);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,R.styleable.LoadingView);
        // Without the attribute the error text keeps the colour defined in the layout.
        boolean hasTextColor = typedArray.hasValue(R.styleable.LoadingView_errorTextColor);
        // The fallback value only applies when the attribute is absent, and in that case textColor
        // is not used below.
        int textColor = typedArray.getColor(R.styleable.LoadingView_errorTextColor, 0x00FFFFFF);
        typedArray.recycle();

        loadingView = findViewById(R.id.loadingview_loading);
        errorView = findViewById(R.id.loadingview_error);
        errorTextView = findViewById(R.id.tv_loading_error_tip);
        if (hasTextColor) {
            errorTextView.setTextColor(textColor);
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children declared in XML have been added, so a child tagged "content" can
        // be found; contentView is null when no child carries that tag.
        contentView = findViewWithTag("content");
    }

    public void setText(String tip){
        errorTextView.setText(tip);
    }
}
