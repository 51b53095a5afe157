/*
 * Gson-mapped camera configuration: each field takes the JSON key named in its SerializedName, and
 * every entry except "android" is a CameraItem holding a supported list and a default index. The
 * getters and setters only store and return references, and a key missing from the JSON leaves its
 * field null.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CameraConfigBean implements Serializable {

    /**
     * Gson matches on the annotation, not the field name, so renaming a field is harmless, but
     * editing a key string breaks parsing of existing data.
     */
    @SerializedName("aspect")
    private CameraItem mAspectRatio;

    @SerializedName("android")
    private AndroidCameraSettingBean mAndroidCameraSettingBean;

    @SerializedName("camera")
    private CameraItem mCamera;

    @SerializedName("cameraSettings")
    private CameraItem mCameraSettings;

    /**
     * The JSON key expectPictureSize fills mPictureSize; aspect and ratio are separate keys that
     * fill separate items.
     */
    @SerializedName("expectPictureSize")
    private CameraItem mPictureSize;

    @SerializedName("ratio")
    private CameraItem mRatio;

    @SerializedName("shooting")
    private CameraItem mShooting;

    @SerializedName("smallWindow")
    private CameraItem mSmallWindow;

    public AndroidCameraSettingBean getAndroidCameraSettingBean() {
        return mAndroidCameraSettingBean;
    }

    public CameraItem getAspectRatio() {
        return mAspectRatio;
    }

    public CameraItem getCamera() {
        return mCamera;
    }

    public CameraItem getCameraSettings() {
        return mCameraSettings;
    }

    public CameraItem getPictureSize() {
        return mPictureSize;
    }

    public CameraItem getRatio() {
        return mRatio;
    }

    public CameraItem getShooting() {
        return mShooting;
    }

    public CameraItem getSmallWindow() {
        return mSmallWindow;
    }

    public void setAndroidCameraSettingBean(AndroidCameraSettingBean androidCameraSettingBean) {
        mAndroidCameraSettingBean = androidCameraSettingBean;
    }

    public void setAspectRatio(CameraItem aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    public void setCamera(CameraItem camera) {
        mCamera = camera;
    }

    public void setCameraSettings(CameraItem cameraSettings) {
        mCameraSettings = cameraSettings;
    }

    public void setPictureSize(CameraItem pictureSize) {
        mPictureSize = pictureSize;
    }

    /**
     * Takes a single CameraItem despite the parameter name.
     */
    public void setRatio(CameraItem ratioList) {
        mRatio = ratioList;
    }

    public void setShooting(CameraItem shooting) {
        mShooting = shooting;
    }

    public void setSmallWindow(CameraItem smallWindow) {
        mSmallWindow = smallWindow;
    }



}
