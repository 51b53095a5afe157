/*
 * Gson-mapped group of four camera settings, each a CameraItem read from the JSON keys
 * exposureCompensation, shutterSpeed, iso and balanceTemperature. A key missing from the JSON
 * leaves its field null, so callers must check getters for null.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Java serialization of this object succeeds only if every non-null CameraItem it holds is itself
 * Serializable.
 */
public class AndroidCameraSettingBean implements Serializable {
    @SerializedName(value = "exposureCompensation")
    private CameraItem mExposureCompensation;

    @SerializedName(value = "shutterSpeed")
    private CameraItem mShutterSpeed;

    @SerializedName(value = "iso")
    private CameraItem mIso;

    @SerializedName(value = "balanceTemperature")
    private CameraItem mBalanceTemperature;

    public CameraItem getBalanceTemperature() {
        return mBalanceTemperature;
    }

    public CameraItem getExposureCompensation() {
        return mExposureCompensation;
    }

    public CameraItem getIso() {
        return mIso;
    }

    public CameraItem getShutterSpeed() {
        return mShutterSpeed;
    }

    public void setBalanceTemperature(CameraItem temperatureItem) {
        mBalanceTemperature = temperatureItem;
    }

    public void setExposureCompensation(CameraItem exposureCompensation) {
        this.mExposureCompensation = exposureCompensation;
    }

    public void setIso(CameraItem iso) {
        this.mIso = iso;
    }

    public void setShutterSpeed(CameraItem shutterSpeed) {
        this.mShutterSpeed = shutterSpeed;
    }
}
