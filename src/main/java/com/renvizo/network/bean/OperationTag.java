/*
 * Collects app-wide operation settings returned by the server in one object: camera switches and
 * device key lists; tag, tab and popup lists; review and video flags; a splash screen; an overseas
 * banner; log-curve parameters; and the seasonal activity. Most fields match JSON keys by name,
 * and only allCamera2FilterControl is renamed, from "isAllCamera2FilterControl". Each list or
 * nested object is null when its key is absent, and each boolean is false, so readers need null
 * checks.
 */
package com.renvizo.network.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OperationTag implements Serializable {
    private List<CameraFuncConfig> cameraConfigList;
    //是否使用camera2打开指定机型
    private boolean camera2FilterControl;
    //camera2 指定机型的key值
    private List<String> camera2FilterKeys;
    /**
     * The Java field drops the "is" prefix, so the getter isAllCamera2FilterControl lines up with
     * the JSON key while the field name does not.
     */
    @SerializedName("isAllCamera2FilterControl")
    private boolean allCamera2FilterControl;
    //是否允许广角变焦
    private boolean wideTelescopicLensControl;
    private List<OperationTagBean> operationTagList;
    private boolean positiveReviewPop;
    private List<TabBean> tabList;
    private List<PopupConfigBean> popupConfigList;
    private boolean videoH265;
    private SplashScreen splashScreen;
    /**
     * A name-based Gson match uses this capitalized name, so the JSON key must be "IsNeedMore2G";
     * the accessors use isNeedMore2G and setNeedMore2G instead.
     */
    private boolean IsNeedMore2G;
    private OverseaBannerInfo overseaBannerInfo;
    /**
     * When the reply omits this object, the getter returns null rather than a KapiLogParam holding
     * its defaults. The defaults apply only when the object is present but some of its keys are
     * missing.
     */
    private KapiLogParam androidKapiLogParam;
    private NewYearActivityInfo appActivity;

    public KapiLogParam getAndroidKapiLogParam() {
        return androidKapiLogParam;
    }

    public NewYearActivityInfo getAppActivity() {
        return appActivity;
    }

    /**
     * Returns the list held by this object, so changes made through it show up in later calls.
     */
    public List<String> getCamera2FilterKeys() {
        return camera2FilterKeys;
    }

    public List<CameraFuncConfig> getCameraConfigList() {
        return cameraConfigList;
    }

    public List<OperationTagBean> getOperationTagList() {
        return operationTagList;
    }

    public OverseaBannerInfo getOverseaBannerInfo() {
        return overseaBannerInfo;
    }

    public List<PopupConfigBean> getPopupConfigList() {
        return popupConfigList;
    }

    public SplashScreen getSplashScreen() {
        return splashScreen;
    }

    public List<TabBean> getTabList() {
        return tabList;
    }

    /**
     * Reads the field mapped from "isAllCamera2FilterControl"; it is independent of
     * isCamera2FilterControl, and this class does not combine the two.
     */
    public boolean isAllCamera2FilterControl() {
        return allCamera2FilterControl;
    }

    public boolean isCamera2FilterControl() {
        return camera2FilterControl;
    }

    public boolean isNeedMore2G() {
        return IsNeedMore2G;
    }

    public boolean isPositiveReviewPop() {
        return positiveReviewPop;
    }

    public boolean isVideoH265() {
        return videoH265;
    }

    public boolean isWideTelescopicLensControl() {
        return wideTelescopicLensControl;
    }

    public void setAllCamera2FilterControl(boolean allCamera2FilterControl) {
        this.allCamera2FilterControl = allCamera2FilterControl;
    }

    public void setAndroidKapiLogParam(KapiLogParam androidKapiLogParam) {
        this.androidKapiLogParam = androidKapiLogParam;
    }

    public void setAppActivity(NewYearActivityInfo appActivity) {
        this.appActivity = appActivity;
    }

    public void setCamera2FilterControl(boolean camera2FilterControl) {
        this.camera2FilterControl = camera2FilterControl;
    }

    public void setCamera2FilterKeys(List<String> camera2FilterKeys) {
        this.camera2FilterKeys = camera2FilterKeys;
    }

    public void setCameraConfigList(List<CameraFuncConfig> cameraConfigList) {
        this.cameraConfigList = cameraConfigList;
    }

    public void setNeedMore2G(boolean needMore2G) {
        IsNeedMore2G = needMore2G;
    }

    public void setOperationTagList(List<OperationTagBean> operationTagList) {
        this.operationTagList = operationTagList;
    }

    public void setOverseaBannerInfo(OverseaBannerInfo overseaBannerInfo) {
        this.overseaBannerInfo = overseaBannerInfo;
    }

    public void setPopupConfigList(List<PopupConfigBean> popupConfigList) {
        this.popupConfigList = popupConfigList;
    }

    public void setPositiveReviewPop(boolean positiveReviewPop) {
        this.positiveReviewPop = positiveReviewPop;
    }

    public void setSplashScreen(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    public void setTabList(List<TabBean> tabList) {
        this.tabList = tabList;
    }

    public void setVideoH265(boolean videoH265) {
        this.videoH265 = videoH265;
    }

    public void setWideTelescopicLensControl(boolean wideTelescopicLensControl) {
        this.wideTelescopicLensControl = wideTelescopicLensControl;
    }
}
