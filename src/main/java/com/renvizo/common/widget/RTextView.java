/*
 * Builds the button background as a state list of rounded shapes made from the colour fields:
 * disabled first, then pressed, then the default, because a StateListDrawable uses the first state
 * that matches. Each setter stores colours and rebuilds the whole background. A colour of 0 means
 * unset, so fully transparent black can't be chosen as a colour here.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text button with a rounded background: a primary colour (and an optional secondary colour
 * for a left-to-right gradient), dimmer colours while pressed, and its own colour when disabled.
 */
public class RTextView extends AppCompatTextView {
    public int primaryColor;
    public int primaryDimColor;
    public int secondaryColor;
    public int secondaryDimColor;
    public int disabledColor;
    public float cornerRadius;

    public RTextView(Context context) {
        this(context, null);
    }

    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GradientDrawable caps the radius at half the shorter side, so 100dp gives fully round
        // ends on any button up to 200dp tall.
        cornerRadius = 100f * context.getResources().getDisplayMetrics().density;
    }

    /** Fills the pressed colours left unset; subclasses choose how they are derived. */
    public void fillDimColors() {
        // Without a pressed colour, the pressed state looks the same as the normal one.
        if (primaryDimColor == 0) {
            primaryDimColor = primaryColor;
        }
        if (secondaryDimColor == 0) {
            secondaryDimColor = secondaryColor;
        }
    }

    public void setButtonBackgroundColor(int normal, int pressed, int disabled) {
        primaryColor = normal;
        primaryDimColor = pressed;
        // Clearing the secondary colours makes every state a flat colour rather than a gradient.
        secondaryColor = 0;
        secondaryDimColor = 0;
        disabledColor = disabled;
        applyBackground();
    }

    public void setGradientColors(int primary, int secondary) {
        primaryColor = primary;
        secondaryColor = secondary;
        // Resetting the dim colours lets fillDimColors derive them again from the new pair; the
        // disabled colour is kept.
        primaryDimColor = 0;
        secondaryDimColor = 0;
        applyBackground();
    }

    private GradientDrawable shape(int start, int end) {
        // A non-zero end gives a left-to-right gradient from start to end; an end of 0 gives a
        // flat start colour.
        GradientDrawable d = end != 0
                ? new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{start, end})
                : new GradientDrawable();
        if (end == 0) {
            d.setColor(start);
        }
        d.setCornerRadius(cornerRadius);
        return d;
    }

    /** Rounds the corners of the current background: a plain colour keeps its colour. */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        // A plain ColorDrawable, e.g. from an XML background, becomes a rounded flat shape of its
        // colour without touching the colour fields. Any other background is rebuilt from those
        // fields.
        if (getBackground() instanceof ColorDrawable) {
            setBackground(shape(((ColorDrawable) getBackground()).getColor(), 0));
        } else {
            applyBackground();
        }
    }

    public void applyBackground() {
        fillDimColors();
        StateListDrawable states = new StateListDrawable();
        // The disabled state uses disabledColor, or the pressed colour when disabledColor is 0,
        // and is always flat.
        states.addState(new int[]{-android.R.attr.state_enabled}, shape(disabledColor != 0 ? disabledColor : primaryDimColor, 0));
        states.addState(new int[]{android.R.attr.state_pressed}, shape(primaryDimColor, secondaryDimColor));
        states.addState(new int[]{}, shape(primaryColor, secondaryColor));
        setBackground(states);
    }

    public void setTextColors(int normal, int disabled) {
        // The same first-match order applies: the disabled text colour first, then normal for all
        // other states.
        setTextColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}}, new int[]{disabled, normal}));
    }
}
