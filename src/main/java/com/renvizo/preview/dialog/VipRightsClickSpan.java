package com.renvizo.preview.dialog;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.renvizo.base.activity.BaseActivity;
import com.renvizo.preview.R;

/**
 * The highlighted words of a VIP right in the subscribe dialog: drawn in the theme colour, and a
 * tap opens the VIP page like the subscribe button.
 */
public final class VipRightsClickSpan extends ClickableSpan {
    public final SubscribeDialog dialog;

    public VipRightsClickSpan(SubscribeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(@NonNull View widget) {
        Context context = dialog.getContext();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).goBuyVip("filter_high");
            dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(dialog.getResources().getColor(R.color.common_theme_color));
        ds.setUnderlineText(false);
    }
}
