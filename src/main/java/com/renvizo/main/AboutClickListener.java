/*
 * Handles taps on the About page's rows, picked by the index given at construction. Index 0 closes
 * the About screen, index 1 opens WebViewActivity on the third-party SDK list page, and any other
 * index does nothing.
 */
package com.renvizo.main;

import android.content.Intent;
import android.view.View;

import com.renvizo.common.utils.ClickUtils;

import config.AgreementLinks;

/**
 * About page rows, picked by index: 0 back, 1 the list of third-party SDKs (a web page).
 */
public final class AboutClickListener implements View.OnClickListener {
    public final AboutActivity activity;
    public final int index;

    public AboutClickListener(AboutActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils judges too quick are dropped, so a double tap does not open two web
        // pages.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (index == 0) {
            activity.finish();
        } else if (index == 1) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("web_title", activity.getString(R.string.main_sdk_list));
            intent.putExtra("web_url", AgreementLinks.SDK_LIST_URL);
            activity.startActivity(intent);
        }
    }
}
