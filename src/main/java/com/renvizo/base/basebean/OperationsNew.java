/*
 * Newer operation settings read by Gson. Next to the standard activity tag style and red-point
 * icon, it adds separate low-end-device variants of each. Each variant arrives under its own key,
 * so a response may fill one and leave the other null; choosing between them is left to the
 * caller. Start and end times stay as raw strings, and the show flags and activity type have no
 * getters here.
 */
package com.renvizo.base.basebean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OperationsNew implements Serializable
{

    /**
     * 活动类型
     */
    @SerializedName("activeType")
    private String activeType;

    /**
     * 是否显示活动
     */
    @SerializedName("isShowActive")
    private int    isShowActive;
    /**
     * 活动角标样式
     */
    @SerializedName("activeTagStyle")
    private String activeTagStyle;

    /**
     * 低端机-活动角标样式
     */
    @SerializedName("activeLowTagStyle")
    private String activeLowTagStyle;

    /**
     * 活动角标展示开始时间
     */
    @SerializedName("activeShowStartTime")
    private String activeShowStartTime;
    /**
     * 活动角标展示结束时间
     */
    @SerializedName("activeShowEndTime")
    private String activeShowEndTime;

    /**
     * 是否显示红点
     */
    @SerializedName("isShowRedPoint")
    private int    isShowRedPoint;
    /**
     * 红点图标地址
     */
    @SerializedName("redPointIcon")
    private String redPointIcon;

    /**
     * 低端机-红点图标地址
     */
    @SerializedName("redLowPointIcon")
    private String redLowPointIcon;
    /**
     * 红点图标展示开始时间
     */
    @SerializedName("redPointShowStartTime")
    private String redPointShowStartTime;
    /**
     * 红点图标展示结束时间
     */
    @SerializedName("redPointShowEndTime")
    private String redPointShowEndTime;

    /**
     * Low-end tag style from "activeLowTagStyle"; it is null when the response omits it,
     * independent of getActiveTagStyle.
     */
    public final String getActiveLowTagStyle()
    {
        return activeLowTagStyle;
    }

    public final String getActiveShowEndTime()
    {
        return activeShowEndTime;
    }

    public final String getActiveShowStartTime()
    {
        return activeShowStartTime;
    }

    public final String getActiveTagStyle()
    {
        return activeTagStyle;
    }

    /**
     * Read from the key "redLowPointIcon", which is ordered differently from the "redPoint..."
     * keys of the other red-point fields.
     */
    public final String getRedLowPointIcon()
    {
        return redLowPointIcon;
    }

    public final String getRedPointIcon()
    {
        return redPointIcon;
    }

    public final String getRedPointShowEndTime()
    {
        return redPointShowEndTime;
    }

    public final String getRedPointShowStartTime()
    {
        return redPointShowStartTime;
    }
}
