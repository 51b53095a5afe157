/*
 * Operation settings for one item as deserialized by Gson: the red-point badge icon and its
 * display window, the activity tag style and its window, the VIP type and the trial status. Time
 * windows are kept as the raw strings from the JSON, and nothing here parses or compares them, so
 * callers decide their format. Show flags such as isShowRedPoint and isShowActive are ints taken
 * exactly as sent.
 */
package com.renvizo.base.basebean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Operation implements Serializable
{
    @SerializedName("redPointIcon")
    private String redPointIcon;
    @SerializedName("isShowRedPoint")
    private int    isShowRedPoint;
    @SerializedName("redPointShowStartTime")
    private String redPointShowStartTime;
    @SerializedName("redPointShowEndTime")
    private String redPointShowEndTime;

    @SerializedName("vipType")
    private int vipType;

    /**
     * activeType, handleMethod and vipTagStyle have no getter and are visible only through
     * toString.
     */
    @SerializedName("activeType")
    private String activeType;

    @SerializedName("handleMethod")
    private int handleMethod;

    @SerializedName("isShowActive")
    private int isShowActive;

    @SerializedName("activeTagStyle")
    private String activeTagStyle;

    @SerializedName("activeShowStartTime")
    private String activeShowStartTime;

    @SerializedName("activeShowEndTime")
    private String activeShowEndTime;

    @SerializedName("vipTagStyle")
    private String vipTagStyle;

    /**
     * The field name has an m prefix, but the JSON key is "tryStatus", and getTryStatus returns
     * the value unchanged.
     */
    @SerializedName("tryStatus")
    private int mTryStatus;

    /**
     * The explicit 0 matches the int default, so an absent key reads as 0 either way.
     */
    @SerializedName("isKapiLog")
    private int isKapiLog = 0;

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

    public final int getIsKapiLog()
    {
        return isKapiLog;
    }

    public final int getIsShowActive()
    {
        return isShowActive;
    }

    public final int getIsShowRedPoint()
    {
        return isShowRedPoint;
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

    public final int getTryStatus()
    {
        return mTryStatus;
    }

    public final int getVipType()
    {
        return vipType;
    }

    /**
     * Lists every field, including those without getters, with string values single-quoted. A null
     * string prints as 'null'.
     */
    @Override
    public final String toString()
    {
        return "Operation{" +
               "isShowRedPoint=" + isShowRedPoint +
               ", redPointIcon='" + redPointIcon + '\'' +
               ", redPointShowStartTime='" + redPointShowStartTime + '\'' +
               ", redPointShowEndTime='" + redPointShowEndTime + '\'' +
               ", vipType=" + vipType +
               ", activeType='" + activeType + '\'' +
               ", handleMethod=" + handleMethod +
               ", isShowActive=" + isShowActive +
               ", activeTagStyle='" + activeTagStyle + '\'' +
               ", activeShowStartTime='" + activeShowStartTime + '\'' +
               ", activeShowEndTime='" + activeShowEndTime + '\'' +
               ", vipTagStyle='" + vipTagStyle + '\'' +
               ", mTryStatus=" + mTryStatus +
               ", isKapiLog=" + isKapiLog +
               '}';
    }
}
