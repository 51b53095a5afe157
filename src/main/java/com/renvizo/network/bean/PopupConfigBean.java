/*
 * Holds one popup configuration: display text, a button label, a jump schema, a media resource
 * described by the nested PushItem, a start and end time, a type code, a frequency value and a
 * shown flag. isInData compares the start and end times with the current clock in seconds to
 * decide whether the popup is inside its active window. isFullScreen, isNotification and
 * isFeatureUpdate classify the popup by popupType. PushItem is Serializable as well, because Java
 * serialization of this bean also writes resourceInfo and would fail on a non-serializable nested
 * object.
 */
package com.renvizo.network.bean;

import java.io.Serializable;

public class PopupConfigBean implements Serializable {

    /**
     * The type codes are private, so callers test the type only through isFullScreen,
     * isNotification and isFeatureUpdate. A popupType outside 0 to 3 makes all three return false.
     */
    private static final int TYPE_FULL_SCREEN = 1;
    private static final int TYPE_NOTIFICATION = 2;
    private static final int TYPE_FEATURE_UPDATE = 3;

    public static final int SHOW_STRATEGY_ONCE = 1;
    public static final int SHOW_STRATEGY_DAY = 2;
    public static final int SHOW_STRATEGY_LOOP = 3;

    private String buttonText;
    private long createTime;
    private long endTime;
    private String id;
    private String popupText;
    private int popupType;
    /**
     * Nested media description that stays null until set; no method in this class dereferences it.
     */
    private PushItem resourceInfo;
    private String resourceUrlType;
    private String schema;
    private long startTime;
    private long showTime;
    private String taskId;
    private String taskName;
    private int taskStatus;
    private long updateTime;
    private int showFreq;
    private boolean isShowed;

    public boolean isInData() {
        // The current time is divided by 1000 to get seconds, so startTime and endTime must hold
        // seconds, and both bounds are strict. Example: start 100 and end 200 give true at 150 but
        // false at exactly 100 or 200, and an endTime left at 0 makes every later clock reading
        // false.
        long currentTime = System.currentTimeMillis() / 1000;
        return startTime < currentTime && endTime > currentTime;
    }

    public String getButtonText() {
        return buttonText;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getPopupText() {
        return popupText;
    }

    public int getPopupType() {
        return popupType;
    }

    public PushItem getResourceInfo() {
        return resourceInfo;
    }

    public String getResourceUrlType() {
        return resourceUrlType;
    }

    public String getSchema() {
        return schema;
    }

    public int getShowFreq() {
        return showFreq;
    }

    public long getShowTime() {
        return showTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isFullScreen() {
        // popupType 0 also counts as full screen, and 0 is the int default when the type was never
        // set, so a bean with no type behaves like TYPE_FULL_SCREEN.
        return popupType == 0 || popupType == TYPE_FULL_SCREEN;
    }

    public boolean isNotification() {
        return popupType == TYPE_NOTIFICATION;
    }

    /** The new-feature popup, shown on a later start than the full-screen and notification ones. */
    public boolean isFeatureUpdate() {
        return popupType == TYPE_FEATURE_UPDATE;
    }

    public boolean isShowed() {
        // The flag starts false and changes only through setShowed; nothing in this class resets
        // it when the time window or type changes.
        return isShowed;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPopupText(String popupText) {
        this.popupText = popupText;
    }

    public void setPopupType(int popupType) {
        this.popupType = popupType;
    }

    public void setResourceInfo(PushItem resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    public void setResourceUrlType(String resourceUrlType) {
        this.resourceUrlType = resourceUrlType;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setShowFreq(int showFreq) {
        this.showFreq = showFreq;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public void setShowed(boolean showed) {
        isShowed = showed;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Media description holding a url, a format, a width and height, a duration and a loopPlayback
     * int; these are plain values that nothing here validates or relates to each other.
     */
    public static class PushItem implements Serializable {
        private long duration;
        private String format;
        private int height;
        private int loopPlayback;
        private String url;
        private int width;

        public long getDuration() {
            return duration;
        }

        public String getFormat() {
            return format;
        }

        public int getHeight() {
            return height;
        }

        public int getLoopPlayback() {
            return loopPlayback;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setLoopPlayback(int loopPlayback) {
            this.loopPlayback = loopPlayback;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}
