/*
 * Feature switch read by Gson, with a key, an int state and value, and an optional version window
 * given as dotted strings. isEnabled uses toIntVersion to turn the window ends into ints. It then
 * tests the app's version code, with its last two digits dropped, against them.
 */
package com.renvizo.network.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import logging.AppLogger;

import java.io.Serializable;

import com.renvizo.common.utils.AppUtils;

import util.AppVersion;

public class ConfigItem implements Serializable {

    private static final String TAG = "ConfigItem";

    @SerializedName("key")
    private String mKey;
    @SerializedName("state")
    private int mState;
    @SerializedName("value")
    private int mValue;
    @SerializedName("minVersion")
    private String mMinVersion;
    @SerializedName("maxVersion")
    private String mMaxVersion;

    /**
     * Each dot-separated segment gets two decimal digits, weighted by its place from the right:
     * "1.2.3" becomes 1*10000 + 2*100 + 3 = 10203. A null string yields 0, and a segment that
     * fails to parse is logged and adds nothing.
     */
    private int toIntVersion(String s) {
        if (s == null) {
            return 0;
        }
        int result = 0;
        String[] split = s.split("\\.");
        int len = split.length;
        for (int i = 0; i < len; i++) {
            try {
                int num = Integer.parseInt(split[i]);
                int diff = (len - 1 - i) * 2;
                for (int j = 0; j < diff; j++) {
                    num *= 10;
                }
                result += num;
            } catch (Throwable t) {
                AppLogger.error(TAG, "illgal num =" + split[i], null);
            }
        }
        return result;
    }

    public boolean isEnabled() {
        // 开关是否打开
        boolean status = mState == 0;
        // Only a state of exactly 0 counts as on; any other value disables the item before
        // versions are checked.
        if (!status) {
            return false;
        }
        // 判断版本
        int min = 0;
        if (!TextUtils.isEmpty(mMinVersion)) {
            min = toIntVersion(mMinVersion);
        }
        // Without a maxVersion there is no upper bound, just as a missing minVersion leaves the
        // lower bound at 0.
        int max = Integer.MAX_VALUE;
        if (!TextUtils.isEmpty(mMaxVersion)) {
            max = toIntVersion(mMaxVersion);
        }
        // 当前版本号去掉最后两位后参与比较
        int curVersion = AppVersion.getVersionCode(AppUtils.getContext());
        // A version code of 1020305 becomes 10203, the same scale toIntVersion gives "1.2.3".
        int cur = curVersion / 100;
        AppLogger.debug(TAG, "min = " + min + ", max = " + max, null);

        // The window is half-open: cur 10203 passes for a min of "1.2.3" but fails for a max of
        // "1.2.3".
        return cur >= min && cur < max;
    }

    public String getKey() {
        return mKey;
    }

    public int getState() {
        return mState;
    }

    public int getValue() {
        return mValue;
    }

    public String getMinVersion() {
        return mMinVersion;
    }

    public String getMaxVersion() {
        return mMaxVersion;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setState(int state) {
        mState = state;
    }

    public void setValue(int value) {
        mValue = value;
    }

    public void setMinVersion(String minVersion) {
        mMinVersion = minVersion;
    }

    public void setMaxVersion(String maxVersion) {
        mMaxVersion = maxVersion;
    }
}
