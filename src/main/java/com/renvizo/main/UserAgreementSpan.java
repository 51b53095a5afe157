/*
 * Clickable text span for the user agreement: a tap logs the event, then opens WebViewActivity
 * with the agreement's localized title and URL under the "web_title" and "web_url" extras, and its
 * text is drawn in the app's blue.
 */
package com.renvizo.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import config.AgreementLinks;

public final class UserAgreementSpan extends ClickableSpan {
    public final Context context;

    public UserAgreementSpan(Context cx) {
        context = cx;
    }

    @Override
    public void onClick(@NonNull View widget) {
        Log.i("LogUtils", "WelcomDialog 用户协议");
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("web_title", context.getString(R.string.common_user_agreement));
        intent.putExtra("web_url", AgreementLinks.USER_AGREEMENT_URL);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // As in the privacy span, the base drawing is not called, so no underline is added.
        ds.setColor(context.getResources().getColor(R.color.main_blue_text));
    }
}
