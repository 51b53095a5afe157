/*
 * Tracks the download and apply state of one keyed theme item: progress, ratio, status code,
 * phase, filter name, and flags for border readiness and available updates. Callers set the public
 * fields directly and use setters for the private ones.
 */
package com.renvizo.preview.bean;

import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.event.SwitchThemeEvent;

import java.util.Map;

public class ThemeDownloadBean {

    public boolean mDismissAfterApply;
    public int mDownloadStatus;
    public int mRatio;
    public int mProgress;
    public int mBindAdapterType;
    public String mKey;
    private boolean mBorderReady;
    private boolean mHasUpdate;
    public BordBean mBordBean;
    private String mDownloadPhase;
    private String mFilterName;
    public SwitchThemeEvent mSwitchThemeEvent;
    public Map<String, BorderEntity> mRedDotMapForTypeList;

    /**
     * Key, progress and ratio are fixed here; status, phase and flags start at their Java defaults
     * (0, null, false).
     */
    public ThemeDownloadBean(String key, int progress, int ratio) {
        this.mKey = key;
        this.mProgress = progress;
        this.mRatio = ratio;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.mDownloadStatus = downloadStatus;
    }

    public void setHasUpdate(boolean hasUpdate) {
        mHasUpdate = hasUpdate;
    }

    public void setBorderReady(boolean borderReady) {
        mBorderReady = borderReady;
    }

    public String getDownloadPhase() {
        return mDownloadPhase;
    }

    public void setDownloadPhase(String downloadPhase) {
        mDownloadPhase = downloadPhase;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public void setFilterName(String filterName) {
        mFilterName = filterName;
    }

    public boolean isBorderReady() {
        return mBorderReady;
    }

    public boolean hasUpdate() {
        return mHasUpdate;
    }

    /**
     * True only when mBindAdapterType is 0, which is also its value if never assigned.
     */
    public boolean isFreeAdapter(){
        return mBindAdapterType == 0;
    }

    /**
     * Clears only the border-ready flag; mHasUpdate, phase, filter name and progress keep their
     * values.
     */
    public void resetExtraData() {
        mBorderReady = false;
    }
}
