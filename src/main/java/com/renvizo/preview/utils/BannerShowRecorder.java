package com.renvizo.preview.utils;

import com.renvizo.common.utils.SpUtils;
import com.renvizo.network.bean.OverseaBannerInfo;

/** Counts how often each oversea banner has been shown, and when it was last shown. */
public final class BannerShowRecorder {
    private final SpUtils store = SpUtils.getInstance("oversea_banner_show");

    public void recordShown(OverseaBannerInfo banner) {
        String id = banner.getId();
        store.put("count_" + id, store.sharedPreferences.getInt("count_" + id, 0) + 1);
        store.put("last_" + id, System.currentTimeMillis());
    }
}
