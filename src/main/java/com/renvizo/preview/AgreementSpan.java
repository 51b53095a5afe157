package com.renvizo.preview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renvizo.common.utils.ClickUtils;

import config.AgreementLinks;

/**
 * The "pay agreement" words on the VIP purchase page: a tap opens the pay agreement in the web
 * page, like the privacy and user agreement links below it.
 */
public final class AgreementSpan extends ClickableSpan {
    private final BuyVipActivity activity;

    public AgreementSpan(BuyVipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        ARouter.getInstance().build("/main/webView")
                .withString("web_title", activity.getString(R.string.preview_pay_agreement2))
                .withString("web_url", AgreementLinks.payAgreementUrl)
                .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in, com.renvizo.base.R.anim.kapi_slide_left_out)
                .navigation(activity);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(activity.getResources().getColor(R.color.common_white));
        ds.setUnderlineText(false);
    }
}
