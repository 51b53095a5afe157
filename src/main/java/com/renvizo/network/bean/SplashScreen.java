/*
 * Holds a splash-screen setting: an image address, a jump schema, a splashType code (see the
 * SPLASH_TYPE constants), an interval in days and a display duration in seconds. The OrDefault
 * getters replace stored values that are zero or negative with fallbacks, while the plain getters
 * return exactly what was set.
 */
package com.renvizo.network.bean;

import java.io.Serializable;

public class SplashScreen implements Serializable {

    public static final int SPLASH_TYPE_ONCE = 1;//一次性开屏
    public static final int SPLASH_TYPE_EVERY_OPEN = 2;//每次打开都开屏
    public static final int SPLASH_TYPE_INTERVAL = 3;//间隔开屏

    private int autoCloseDuration;//开屏图片应该显示的时长，单位：秒
    private String imageUrl;//开屏页图片地址
    private int intervalDays;//间隔天数
    private String schema;//跳转类型
    private int splashType;//开屏的类型，一次性，间隔天数之类

    public int getAutoCloseDuration() {
        return autoCloseDuration;
    }

    public int getAutoCloseDurationOrDefault() {
        // Zero or negative values fall back to 3 seconds: 0 or -2 yields 3, while 5 yields 5.
        return autoCloseDuration <= 0 ? 3 : autoCloseDuration;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIntervalDays() {
        return intervalDays;
    }

    public int getIntervalDaysOrDefault() {
        // Non-positive intervals become 1 day, so an unset 0 still gives a usable interval: 0
        // yields 1, while 7 yields 7.
        return intervalDays <= 0 ? 1 : intervalDays;
    }

    public String getSchema() {
        return schema;
    }

    public int getSplashType() {
        return splashType;
    }

    public void setAutoCloseDuration(int autoCloseDuration) {
        this.autoCloseDuration = autoCloseDuration;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIntervalDays(int intervalDays) {
        this.intervalDays = intervalDays;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setSplashType(int splashType) {
        this.splashType = splashType;
    }
}
