/*
 * Describes one operation tag from the server, with its icon, label, status, type and a
 * show-strategy code, plus two fields the app sets locally to track display. isOnline and
 * isCommunityInputTag turn the status and type codes into booleans by comparing them against
 * private constants.
 */
package com.renvizo.network.bean;

import java.io.Serializable;

public class OperationTagBean implements Serializable {
    /**
     * Values the showStrategy field may hold; no method in this class compares against them, and a
     * strategy of 0, as from a missing key, matches none.
     */
    public static final int SHOW_STRATEGY_ONCE = 1;
    public static final int SHOW_STRATEGY_WEEK = 2;
    public static final int SHOW_STRATEGY_DAY = 3;
    public static final int SHOW_STRATEGY_LOOP = 4;//按照tag 轮播

    /**
     * Both constants equal 1 but test different fields, so an entry with resourceStatus 1 and
     * resourceType 2 is online but not a community input tag.
     */
    private final static int RESOURCE_STATUS_ONLINE = 1;
    private final static int RESOURCE_TYPE_COMMUNITY = 1;

    private String createTime;
    private String iconUrl;
    private int id;
    private String labelName;
    private int resourceStatus;
    private int resourceType;
    private int showStrategy;
    private String updateTime;
    private String userPackageIDs;
    /**
     * Neither field is transient, so showTime and isShowed are kept when the object goes through
     * Java serialization.
     */
    private long showTime;//本地控制此字段
    private boolean isShowed;//本地控制此字段

    /**
     * Goes through getResourceType, so overriding that getter in a subclass changes this result
     * too.
     */
    public boolean isCommunityInputTag() {
        return getResourceType() == RESOURCE_TYPE_COMMUNITY;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getLabelName() {
        return labelName;
    }

    public int getResourceStatus() {
        return resourceStatus;
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getShowStrategy() {
        return showStrategy;
    }

    public long getShowTime() {
        return showTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUserPackageIDs() {
        return userPackageIDs;
    }

    public boolean isOnline() {
        return resourceStatus == RESOURCE_STATUS_ONLINE;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setResourceStatus(int resourceStatus) {
        this.resourceStatus = resourceStatus;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setShowStrategy(int showStrategy) {
        this.showStrategy = showStrategy;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public void setShowed(boolean showed) {
        isShowed = showed;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserPackageIDs(String userPackageIDs) {
        this.userPackageIDs = userPackageIDs;
    }
}
