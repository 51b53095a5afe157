package com.renvizo.preview.fragment;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** A highlighted part of an onboarding tip; tapping it closes the tip. */
public final class FragmentClickableSpan extends ClickableSpan {
    public final BaseFreshFragment fragment;

    public FragmentClickableSpan(BaseFreshFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        fragment.dismissSelf();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(0xFFFFC53D);
        ds.setUnderlineText(false);
    }
}
