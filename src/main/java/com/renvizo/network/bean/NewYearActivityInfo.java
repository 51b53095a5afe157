/*
 * Describes one seasonal activity: its id, name, time window, rotation count, banner text and
 * logo, plus a filter pool split into hidden and regular string lists. The fields carry no
 * @SerializedName, so when Gson fills them, each JSON key must match the Java field name exactly.
 */
package com.renvizo.network.bean;

import java.io.Serializable;
import java.util.List;

//新年活动相关信息
public class NewYearActivityInfo implements Serializable {
    //活动ID
    private String activityId;
    //名称
    private String name;
    //开始时间
    private String startTime;
    //结束时间
    private String endTime;
    //轮播次数
    private int regularCount;
    private String bannerLogo;
    private String bannerText;
    /**
     * Null when the JSON has no filterPool object, in which case neither list can be reached.
     */
    private FilterPool filterPool;

    /**
     * Either list is null, not empty, when its key is missing from the JSON, so check for null
     * before iterating.
     */
    public static class FilterPool implements Serializable{
        private List<String> hidden;
        private List<String> regular;

        public List<String> getHidden() {
            return hidden;
        }

        public List<String> getRegular() {
            return regular;
        }

        public void setHidden(List<String> hidden) {
            this.hidden = hidden;
        }

        public void setRegular(List<String> regular) {
            this.regular = regular;
        }
    }

    public String getActivityId() {
        return activityId;
    }

    public String getBannerLogo() {
        return bannerLogo;
    }

    public String getBannerText() {
        return bannerText;
    }

    /**
     * Returned exactly as received; this class parses neither endTime nor startTime into a date.
     */
    public String getEndTime() {
        return endTime;
    }

    public FilterPool getFilterPool() {
        return filterPool;
    }

    public String getName() {
        return name;
    }

    public int getRegularCount() {
        return regularCount;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setBannerLogo(String bannerLogo) {
        this.bannerLogo = bannerLogo;
    }

    public void setBannerText(String bannerText) {
        this.bannerText = bannerText;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFilterPool(FilterPool filterPool) {
        this.filterPool = filterPool;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegularCount(int regularCount) {
        this.regularCount = regularCount;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
