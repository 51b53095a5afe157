package com.renvizo.preview.utils.border;

import android.view.ViewGroup;

import com.renvizo.preview.bean.BaseBorderBean;
import com.renvizo.preview.bean.BorderItem;

/**
 * A border laid out from a layout file of its fitting into a container view: the view and its
 * width (sizes in the layout files are fractions of it), the fitting with its install path and
 * border description, the take mode and the time watermark mode it shows.
 */
public abstract class BaseLayoutBorder {
    public ViewGroup mView;
    public ViewGroup mItemContainer;
    public int mViewWidth;
    public BaseBorderBean mContentBean;
    public String mFittingInstallPath;
    public int mTakeMode;
    private FittingConfig mFittingConfig;
    private int mTimeMode;
    private long mCustomMills = -1L;

    public FittingConfig getFittingConfig() {
        return mFittingConfig;
    }

    public void setFittingConfig(FittingConfig config) {
        mFittingConfig = config;
        mContentBean = config == null ? null : config.getFittingBean();
        mFittingInstallPath = config == null ? null : config.getInstallPath();
    }

    /** The time watermark mode (2: the custom time given in millis). */
    public void setTimeMark(int mode, long mills) {
        mTimeMode = mode;
        mCustomMills = mills;
    }

    public int getCurrTimeMode() {
        return mTimeMode;
    }

    public long getCustomMills() {
        return mCustomMills;
    }

    public void setView(ViewGroup view) {
        mView = view;
        mItemContainer = view;
        if (view != null && view.getWidth() > 0) {
            mViewWidth = view.getWidth();
        }
    }

    public void clearLayout() {
        if (mItemContainer != null) {
            mItemContainer.removeAllViews();
        }
    }

    /** Lays out the border file at path (relative to the install path) turned by rotate degrees. */
    public abstract void bindView(String path, int rotate);

    public abstract BorderItem obtainBorderData();

    public void updateFilterIconDisplay() {
    }

    public void setRecording(boolean isRecording) {
    }

    /** Returns whether the border shows something that depends on the take mode. */
    public boolean setTakeMode(int type) {
        mTakeMode = type;
        return false;
    }
}
