/*
 * A clickable span that opens the app's system details page and draws its link text in the app's
 * blue.
 */
package com.renvizo.main;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * The link in the "no storage permission" tips: opens the app's system settings.
 */
public final class SaveTipsClickableSpan extends ClickableSpan {
    public final SettingActivity activity;

    public SaveTipsClickableSpan(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View widget) {
        SettingActionListener.openAppSettings(activity);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Only the color is set; super is not called, so the base class's default link underline
        // is not applied.
        ds.setColor(activity.getResources().getColor(R.color.main_blue_text));
    }
}
