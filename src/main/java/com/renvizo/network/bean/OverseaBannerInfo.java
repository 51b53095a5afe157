/*
 * Holds one overseas banner setting: its title, text and icon, the audience and display-frequency
 * codes, an effective time window, a jump target with its type, and two images for the
 * subscription page. The class only stores and returns these values; it interprets none of the int
 * codes and parses neither time string. The fields have no @SerializedName, so name-based Gson
 * matching requires identical JSON keys.
 */
package com.renvizo.network.bean;

import java.io.Serializable;

public class OverseaBannerInfo implements Serializable {
    private String id;
    private String bannerTitle;//banner 标题
    private String bannerText;//banner 文字
    private String bannerIcon;// banner 图片
    /**
     * An int code with no named values here, like bannerDisplayFrequency and jumpType; an absent
     * key leaves each at 0, which cannot be told apart from an explicit 0.
     */
    private int bannerAudience;//banner收信人
    private int bannerDisplayFrequency;//banner展示频次
    /**
     * Kept as raw strings, so a start later than the end is stored without complaint.
     */
    private String bannerEffectiveTimeStartTime;//banner生效时间-开始时间
    private String bannerEffectiveTimeEndTime;//banner生效时间-结束时间
    /**
     * Any string is accepted, including null when the key is missing, so check it before following
     * the link.
     */
    private String jumpSchema;//banner跳转链接
    private int jumpType; // 跳转类型
    private String paidPageHeaderImage;//订阅页banner
    private String buttonImage;//订阅页按钮

    public int getBannerAudience() {
        return bannerAudience;
    }

    public int getBannerDisplayFrequency() {
        return bannerDisplayFrequency;
    }

    public String getBannerEffectiveTimeEndTime() {
        return bannerEffectiveTimeEndTime;
    }

    public String getBannerEffectiveTimeStartTime() {
        return bannerEffectiveTimeStartTime;
    }

    public String getBannerIcon() {
        return bannerIcon;
    }

    public String getBannerText() {
        return bannerText;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public String getButtonImage() {
        return buttonImage;
    }

    public String getId() {
        return id;
    }

    public String getJumpSchema() {
        return jumpSchema;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getPaidPageHeaderImage() {
        return paidPageHeaderImage;
    }

    public void setBannerAudience(int bannerAudience) {
        this.bannerAudience = bannerAudience;
    }

    public void setBannerDisplayFrequency(int bannerDisplayFrequency) {
        this.bannerDisplayFrequency = bannerDisplayFrequency;
    }

    public void setBannerEffectiveTimeEndTime(String bannerEffectiveTimeEndTime) {
        this.bannerEffectiveTimeEndTime = bannerEffectiveTimeEndTime;
    }

    public void setBannerEffectiveTimeStartTime(String bannerEffectiveTimeStartTime) {
        this.bannerEffectiveTimeStartTime = bannerEffectiveTimeStartTime;
    }

    public void setBannerIcon(String bannerIcon) {
        this.bannerIcon = bannerIcon;
    }

    public void setBannerText(String bannerText) {
        this.bannerText = bannerText;
    }

    public void setBannerTitle(String bannerTitle) {
        this.bannerTitle = bannerTitle;
    }

    public void setButtonImage(String buttonImage) {
        this.buttonImage = buttonImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJumpSchema(String jumpSchema) {
        this.jumpSchema = jumpSchema;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public void setPaidPageHeaderImage(String paidPageHeaderImage) {
        this.paidPageHeaderImage = paidPageHeaderImage;
    }
}
