/*
 * Holds an update-check response: app id, name, icon URL, upgrade notes, a version code and id,
 * the apkUrl value and an mType code. A nested Channel holds per-channel int switches and other
 * remote settings, such as a phone-number regex and a camera2 blacklist. Gson maps the
 * SerializedName fields from JSON, while mTargetPackageName, mTargetVersion and mChannel carry
 * Expose with both directions disabled.
 */
package com.renvizo.network.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UpdateBean implements Serializable {

    public static final int UPDATE_TYPE_NO = 0;//检查更新但无更新
    public static final int UPDATE_TYPE_YES = 1;//检测版本更新
    public static final int UPDATE_TYPE_FORCE = 2;//需要强制更新

    @SerializedName(value = "appId")
    private String mAppId;
    @SerializedName(value = "iconUrl")
    private String mIconUrl;
    @SerializedName(value = "name")
    private String mName;
    //0：检查更新但无更新，1：检测版本更新，2：需要强制更新
    @SerializedName(value = "type")
    public int mType;
    @SerializedName(value = "upgradePoint")
    private String mUpgradePoint;
    /**
     * Expose with serialize and deserialize both false excludes a field only when the Gson
     * instance is built with excludeFieldsWithoutExposeAnnotation. Under a default Gson, this
     * field and the other two like it are still read and written by their Java names.
     */
    @Expose(deserialize = false, serialize = false)
    public String mTargetPackageName;
    @Expose(deserialize = false, serialize = false)
    public int mTargetVersion;
    /**
     * mVersionCode is kept as a String, unlike the int mVersionId, and nothing here parses it.
     */
    @SerializedName(value = "versionCode")
    private String mVersionCode;
    @SerializedName(value = "versionId")
    private int mVersionId;
    /**
     * The JSON key apkUrl is stored in mVersionJson, so getVersionJson and setVersionJson read and
     * write the apkUrl value.
     */
    @SerializedName(value = "apkUrl")
    private String mVersionJson;
    @Expose(deserialize = false, serialize = false)
    public Channel mChannel;


    public String getAppId() {
        return mAppId;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public String getUpgradePoint() {
        return mUpgradePoint;
    }

    public String getVersionCode() {
        return mVersionCode;
    }

    public int getVersionId() {
        return mVersionId;
    }

    public String getVersionJson() {
        return mVersionJson;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setUpgradePoint(String mUpgradePoint) {
        this.mUpgradePoint = mUpgradePoint;
    }

    public void setVersionCode(String mVersionCode) {
        this.mVersionCode = mVersionCode;
    }

    public void setVersionId(int mVersionId) {
        this.mVersionId = mVersionId;
    }

    public void setVersionJson(String mVersionJson) {
        this.mVersionJson = mVersionJson;
    }

    public static class Channel implements Serializable {
        /**
         * Every Channel field is public and has no accessors. When Gson finds no matching key, int
         * switches stay 0, and the strings and the list stay null.
         */
        @SerializedName(value = "loadAdsTimeout3")
        public int loadAdsTimeout3;

        @SerializedName(value = "baidu")
        public int baidu;
        @SerializedName(value = "xiaomi")
        public int xiaomi;
        @SerializedName(value = "oppo")
        public int oppo;
        @SerializedName(value = "vivo")
        public int vivo;
        @SerializedName(value = "huawei")
        public int huawei;
        @SerializedName(value = "yingyongbao")
        public int yingyongbao;
        @SerializedName(value = "google")
        public int google;
        @SerializedName(value = "disableAI")
        public int mDisableAI;
        @SerializedName(value = "updateUrl")
        public String updateUrl;
        @SerializedName(value = "phoneNumRegex")
        public String phoneNumRegex;
        @SerializedName(value = "enableCameraX2")
        public int enableCameraX2; //1开启 ，0不开启
        @SerializedName(value = "frozenPreview")
        public int mFrozenPreview;
        @SerializedName(value = "camera2BlackList")
        public List<String> camera2BlackList;
        @SerializedName(value = "enableDecodeCsd")
        public int enableDecodeCsd;
    }
}
