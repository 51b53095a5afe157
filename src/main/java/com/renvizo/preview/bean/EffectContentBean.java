/*
 * Groups the parts of one effect description parsed from JSON. The effect, camera, effectConfig
 * and fitting entries use EffectContentItem, which adds preview, shooting and thumbnail values,
 * while effectParam and requirement use the plain SimpleEffectContentItem. A field whose key is
 * absent from the JSON stays null, so callers check each getter's result before use.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EffectContentBean implements Serializable {
    @SerializedName("effect")
    private EffectContentItem mEffect;
    /**
     * Typed as the base class, so only the base fields are read for this entry and the preview,
     * shooting and thumbnail keys are not kept.
     */
    @SerializedName("effectParam")
    private SimpleEffectContentItem mEffectParam;
    @SerializedName("requirement")
    private SimpleEffectContentItem mRequirement;
    @SerializedName("camera")
    private EffectContentItem mCameraConfig;
    @SerializedName("effectConfig")
    private EffectContentItem mEffectConfig;
    @SerializedName("fitting")
    private EffectContentItem mFitting;

    public EffectContentItem getCameraConfig() {
        return mCameraConfig;
    }

    public EffectContentItem getEffect() {
        return mEffect;
    }

    public EffectContentItem getEffectConfig() {
        return mEffectConfig;
    }

    public SimpleEffectContentItem getEffectParam() {
        return mEffectParam;
    }

    public EffectContentItem getFitting() {
        return mFitting;
    }

    public SimpleEffectContentItem getRequirement() {
        return mRequirement;
    }

    public void setCameraConfig(EffectContentItem cameraConfig) {
        mCameraConfig = cameraConfig;
    }

    public void setEffect(EffectContentItem effect) {
        mEffect = effect;
    }

    public void setEffectConfig(EffectContentItem effectConfig) {
        mEffectConfig = effectConfig;
    }

    public void setEffectParam(SimpleEffectContentItem effectParam) {
        mEffectParam = effectParam;
    }

    public void setFitting(EffectContentItem fitting) {
        mFitting = fitting;
    }

    public void setRequirement(SimpleEffectContentItem requirement) {
        mRequirement = requirement;
    }
}
