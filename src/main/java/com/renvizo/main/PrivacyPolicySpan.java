/*
 * Clickable text span that opens WebViewActivity on the privacy policy, passing its localized
 * title and URL as the "web_title" and "web_url" extras, and colors its text blue.
 */
package com.renvizo.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import config.AgreementLinks;

public final class PrivacyPolicySpan extends ClickableSpan {
    public final Context context;

    public PrivacyPolicySpan(Context cx) {
        context = cx;
    }

    @Override
    public void onClick(@NonNull View widget) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("web_title", context.getString(R.string.common_privacy_policy));
        intent.putExtra("web_url", AgreementLinks.PRIVACY_POLICY_URL);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Skipping the base class call leaves out its default link color and underline, so only
        // this color applies.
        ds.setColor(context.getResources().getColor(R.color.main_blue_text));
    }
}
