/*
 * Serializable holder of a preprocess string, an effect content bean and a camera config entity,
 * set and read through plain accessors. It has no Gson annotations, so Gson would use the field
 * names themselves as keys.
 */
package com.renvizo.preview.bean;

import com.renvizo.preview.db.entity.CameraConfigEntity;

import java.io.Serializable;

public class ResourceContentDbBean implements Serializable {
    private String               mPreProcess;

    private EffectContentBean    mEffectContentBean;

    private CameraConfigEntity   mCameraConfigEntity;

    public String getPreProcess() {
        return mPreProcess;
    }

    public EffectContentBean getEffectContentBean() {
        return mEffectContentBean;
    }

    public CameraConfigEntity getCameraConfigEntity() {
        return mCameraConfigEntity;
    }

    public void setPreProcess(String preProcess) {
        mPreProcess = preProcess;
    }

    public void setEffectContentBean(EffectContentBean contentBean) {
        mEffectContentBean = contentBean;
    }

    public void setCameraConfigEntity(CameraConfigEntity configEntity) {
        mCameraConfigEntity = configEntity;
    }
}
