/*
 * Holds a camera's manual capture settings: colour mode with temperature and tone, exposure, ISO
 * mode and value, and shutter speed, each paired with a changed flag. ISO and shutter values are
 * also kept as fractions of the current CameraInfo's range. setCameraInfo must be called before
 * setISOValue or setShutterSpeedValue for those fractions to be filled. onCameraChanged then turns
 * the stored ISO fraction back into an absolute value for whichever CameraInfo is set. The reset
 * methods nest: resetAll clears colour and calls resetExcludeSewen, which clears exposure and
 * calls resetISO.
 */
package com.renvizo.preview.bean;

import math.Fraction;
import camerainfo.CameraInfo;

public class CameraConfig {

    private static final String TAG = "CameraConfig";
    boolean mColorChanged;
    int mColorMode;
    /**
     * -1 marks an unset value; isColorDefault, isColorTempDefault and isToneDefault test for it
     * exactly with Float.compare, and resetColorValue restores it for both temperature and tone.
     */
    float mColorTemperatureValue = -1;
    int mExposureValue;
    boolean mExpChanged;
    boolean mISOChanged;
    int mISOMode;
    boolean mShutterSpChanged;
    float mToneValue = -1;
    /**
     * These fields have package access, so code in this package can assign them without the
     * setters, bypassing the fraction updates in setISOValue and setShutterSpeedValue.
     */
    CameraInfo mCameraInfo;
    long mISOValue;
    long mShutterSpeedValue;

    /**
     * Created once and only mutated in place, so a caller holding a returned reference sees later
     * updates.
     */
    private Fraction mISOFractionValue = new Fraction();
    private Fraction mShutterSpeedFractionValue = new Fraction();

    public CameraInfo getCameraInfo() {
        return mCameraInfo;
    }

    public Fraction getISOFractionValue() {
        return mISOFractionValue;
    }

    public Fraction getShutterSpeedFractionValue() {
        return mShutterSpeedFractionValue;
    }

    public boolean isColorDefault() {
        return Float.compare(mColorTemperatureValue, -1f) == 0 && Float.compare(mToneValue, -1f) == 0;
    }

    public boolean isColorTempDefault() {
        return Float.compare(mColorTemperatureValue, -1f) == 0;
    }

    public boolean isToneDefault() {
        return Float.compare(mToneValue, -1f) == 0;
    }

    public void onCameraChanged() {
        final CameraInfo info = mCameraInfo;
        if (info == null) {
            return;
        }
        // Example: a fraction of 300/1000 with a new span of 1601 gives 1601*300/1000 = 480, then
        // (480+1)/2*2 = 480; a raw result of 481 becomes 482, so odd values round up to the next
        // even one. The fraction itself is left unchanged.
        final Fraction fraction = mISOFractionValue;
        // Rescale the stored ISO fraction to the new camera's range, rounded to an even value
        mISOValue = ((info.maxIso - info.minIso) * fraction.numerator / fraction.denominator + 1L) / 2L * 2L;
    }

    public void resetAll() {
        resetColorValue();
        mColorChanged = false;
        resetExcludeSewen();
    }

    public void resetExcludeSewen() {
        mExposureValue = 0;
        mExpChanged = false;
        mISOChanged = false;
        mShutterSpChanged = false;
        // Zeroing through resetISO goes through the setters, so with camera info present both
        // fractions also become 0 over the current span.
        resetISO();
    }

    public void resetISO() {
        mISOMode = 0;
        // Using the setter keeps mISOFractionValue in step; a later onCameraChanged then yields
        // (0+1)/2*2 = 0.
        setISOValue(0);
        setShutterSpeedValue(0);
        mShutterSpChanged = false;
        mISOChanged = false;
    }


    public void setCameraInfo(CameraInfo cameraInfo) {
        this.mCameraInfo = cameraInfo;
    }

    public void setISOValue(long ISOValue) {
        mISOValue = ISOValue;
        final CameraInfo info = mCameraInfo;
        // Without camera info only the absolute value is stored, and the previous fraction stays.
        if (info == null) {
            return;
        }
        final int denominator = info.maxIso - info.minIso;
        // Equal min and max ISO give no span, so the fraction is left untouched rather than given
        // a zero denominator.
        if (denominator == 0) {
            return;
        }
        mISOFractionValue.numerator = ISOValue;
        mISOFractionValue.denominator = denominator;
    }

    public void setShutterSpeedValue(long shutterSpeedValue) {
        mShutterSpeedValue = shutterSpeedValue;
        final CameraInfo info = mCameraInfo;
        if (info == null) {
            return;
        }
        mShutterSpeedFractionValue.numerator = shutterSpeedValue;
        mShutterSpeedFractionValue.denominator = info.maxShutter - info.minShutter;
    }


    public int getColorMode() {
        return mColorMode;
    }

    public float getColorTemperatureValue() {
        return mColorTemperatureValue;
    }

    public int getExposureValue() {
        return mExposureValue;
    }

    public int getISOMode() {
        return mISOMode;
    }

    public long getISOValue() {
        return mISOValue;
    }

    public long getShutterSpeedValue() {
        return mShutterSpeedValue;
    }

    public float getToneValue() {
        return mToneValue;
    }

    public boolean isColorChanged() {
        return mColorChanged;
    }

    public boolean isColorCustomMode() {
        // Mode 3 counts as custom and mode 0 as automatic; any other mode is neither.
        return mColorMode == 3;
    }

    public boolean isColorModeAuto() {
        return mColorMode == 0;
    }

    public boolean isExpChanged() {
        return mExpChanged;
    }

    public boolean isExposureDefault() {
        if (mExposureValue == 0) {
            return true;
        }
        return false;
    }

    public boolean isISOAuto() {
        return mISOMode == 0;
    }

    public boolean isISOChanged() {
        return mISOChanged;
    }

    public boolean isISODefault() {
        return mISOMode == 0;
    }

    /**
     * True when any of the exposure, colour, shutter or ISO flags is set; the reset methods clear
     * these flags.
     */
    public boolean isParamChanged() {
        return mExpChanged || mColorChanged || mShutterSpChanged || mISOChanged;
    }

    public boolean isShutterSpChanged() {
        return mShutterSpChanged;
    }

    public void resetColorValue() {
        mColorTemperatureValue = -1;
        mToneValue = -1;
        mColorMode = 0;
        mColorChanged = false;
    }

    public void resetExposureValue() {
        mExposureValue = 0;
        mExpChanged = false;
    }


    public void setColorChanged(boolean mColorChanged) {
        this.mColorChanged = mColorChanged;
    }

    public void setColorMode(int mColorMode) {
        this.mColorMode = mColorMode;
    }

    public void setColorTemperatureValue(float mColorTemperatureValue) {
        this.mColorTemperatureValue = mColorTemperatureValue;
    }

    public void setExpChanged(boolean mExpChanged) {
        this.mExpChanged = mExpChanged;
    }

    public void setExposureValue(int mExposureValue) {
        this.mExposureValue = mExposureValue;
    }

    public void setISOChanged(boolean mISOChanged) {
        this.mISOChanged = mISOChanged;
    }

    public void setISOMode(int mISOMode) {
        this.mISOMode = mISOMode;
    }

    public void setShutterSpChanged(boolean mShutterSpChanged) {
        this.mShutterSpChanged = mShutterSpChanged;
    }

    public void setToneValue(float mToneValue) {
        this.mToneValue = mToneValue;
    }
}
