/*
 * Holds capture details as strings for focal length, ISO and shutter, plus an optional path to the
 * captured image. The three detail getters turn null into an empty string so callers can show them
 * directly, while getCaptureImagePath may return null.
 */
package com.renvizo.preview.bean;

import androidx.annotation.Nullable;

/**
 * @Description: 相机拍摄信息
 */
public class CameraExifParams {

    private String focalLength;//焦距
    private String iso;
    private String shutter;//快门

    @Nullable
    private String captureImagePath;//图片路径

    public CameraExifParams() {

    }

    /**
     * Leaves captureImagePath null; it has to be set separately with setCaptureImagePath.
     */
    public CameraExifParams(String focalLength, String iso, String shutter) {
        this.focalLength = focalLength;
        this.iso = iso;
        this.shutter = shutter;
    }

    @Nullable
    public String getCaptureImagePath() {
        return captureImagePath;
    }

    public String getFocalLength() {
        return focalLength == null ? "" : focalLength;
    }

    public String getISO() {
        return iso == null ? "" : iso;
    }

    public String getShutter() {
        return shutter == null ? "" : shutter;
    }

    public void setCaptureImagePath(@Nullable String captureImagePath) {
        this.captureImagePath = captureImagePath;
    }

    public void setFocalLength(String focalLength) {
        this.focalLength = focalLength;
    }

    public void setISO(String ISO) {
        this.iso = ISO;
    }

    public void setShutter(String shutter) {
        this.shutter = shutter;
    }
}
