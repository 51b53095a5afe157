/*
 * Holds capture and effect settings read from JSON through Gson's @SerializedName keys, exposed by
 * plain getters and setters. Two boolean helpers read integer flags and are true only for the
 * value 1. The ratio arrives as a string, mPreviewRatioStr, while mPreviewRatioList holds a list
 * of integers that nothing here fills from that string; callers fill it through
 * setPreviewRatioList. The @Expose flags on that list take effect only when Gson is built to
 * honour @Expose.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EffectConfigBean implements Serializable {

    @SerializedName("previewOrientation")
    private int mPreviewOrientation;
    @SerializedName("previewRatio")
    private String mPreviewRatioStr;
    @Expose(deserialize = false, serialize = false)
    public List<Integer> mPreviewRatioList = new ArrayList<>();
    @SerializedName("outputRatio")
    private String mOutputRatio;
    @SerializedName("captureType")
    private int mShowType = 0;
    @SerializedName("video_frame_count")
    private int mVideoFrameCount;
    @SerializedName("closePanelTips")
    private String mSwitcherTips;
    @SerializedName("frame_state")
    private int mDefaultBorder;
    @SerializedName("minSize")
    private int mMinSize;
    @SerializedName("pictureSaveType")
    private int mPictureSaveType;//1:png
    @SerializedName("thumbnailRatio")
    private String mThumbnailRatio;
    @SerializedName("thumbnailScaleType")
    private int mThumbnailScaleType;

    /**
     * Copies the elements into the owned list. The identity check must come first: if a caller
     * passes back the list from getPreviewRatioList, clear would empty the source before addAll
     * reads it. A null argument passes the check, so the list is cleared and addAll then throws
     * NullPointerException.
     */
    public void setPreviewRatioList(List<Integer> previewRatioList) {
        if (mPreviewRatioList == previewRatioList) {
            return;
        }
        mPreviewRatioList.clear();
        mPreviewRatioList.addAll(previewRatioList);
    }

    public int getMinSize() {
        return mMinSize;
    }

    public String getOutputRatio() {
        return mOutputRatio;
    }

    public int getPictureSaveType() {
        return mPictureSaveType;
    }

    public int getPreviewOrientation() {
        return mPreviewOrientation;
    }

    public List<Integer> getPreviewRatioList() {
        return mPreviewRatioList;
    }

    public String getPreviewRatioStr() {
        return mPreviewRatioStr;
    }

    public int getShowType() {
        return mShowType;
    }

    public String getSwitcherTips() {
        return mSwitcherTips;
    }

    public String getThumbnailRatio() {
        return mThumbnailRatio;
    }

    public int getThumbnailScaleType() {
        return mThumbnailScaleType;
    }

    public int getVideoFrameCount() {
        return mVideoFrameCount;
    }

    /**
     * Only a "frame_state" of exactly 1 counts as open; 0, 2 or any other value reads as closed.
     */
    public boolean isDefaultBorderOpen() {
        return mDefaultBorder == 1;
    }

    /**
     * Same exact test on pictureSaveType: 1 gives true, and 0 or 2 give false.
     */
    public boolean isSavePng() {
        return mPictureSaveType == 1;
    }

    public void setDefaultBorder(int defaultBorder) {
        mDefaultBorder = defaultBorder;
    }

    public void setMinSize(int minSize) {
        mMinSize = minSize;
    }

    public void setOutputRatio(String outputRatio) {
        mOutputRatio = outputRatio;
    }

    public void setPictureSaveType(int pictureSaveType) {
        mPictureSaveType = pictureSaveType;
    }

    public void setPreviewOrientation(int previewOrientation) {
        mPreviewOrientation = previewOrientation;
    }

    public void setPreviewRatioStr(String previewRatioStr) {
        mPreviewRatioStr = previewRatioStr;
    }

    public void setShowType(int showType) {
        mShowType = showType;
    }

    public void setSwitcherTips(String switcherTips) {
        mSwitcherTips = switcherTips;
    }

    public void setThumbnailRatio(String thumbnailRatio) {
        mThumbnailRatio = thumbnailRatio;
    }

    public void setThumbnailScaleType(int thumbnailScaleType) {
        mThumbnailScaleType = thumbnailScaleType;
    }

    public void setVideoFrameCount(int videoFrameCount) {
        mVideoFrameCount = videoFrameCount;
    }
}
