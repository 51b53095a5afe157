/*
 * Holds a bound uniform id and its value as an integer scaled by NUM, with mask accessors that
 * convert to and from a float; Gson maps the bindUniform and uniformValue keys.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DBEffectParamBean implements Serializable {

    public static final int NUM = 1000;

    @SerializedName(value = "bindUniform")
    private int mBindUniform;

    @SerializedName(value = "uniformValue")
    private int mUniformValue;

    public DBEffectParamBean copy() {
        DBEffectParamBean bean = new DBEffectParamBean();
        bean.mBindUniform = mBindUniform;
        bean.mUniformValue = mUniformValue;
        return bean;
    }

    /**
     * Copies only the value and keeps this bean's own bind uniform, unlike copy, which duplicates
     * both fields.
     */
    public void copyParam(DBEffectParamBean paramBean) {
        setUniformValue(paramBean.getUniformValue());
    }

    @Override
    public String toString() {
        return "DBEffectParamBean{" +
                "mBindUniform=" + mBindUniform +
                ", mUniformValue=" + mUniformValue +
                '}';
    }

    public int getBindUniform() {
        return mBindUniform;
    }

    public int getUniformValue() {
        return mUniformValue;
    }

    public float getUniformValueMask() {
        // Divides by a literal equal to NUM; for example, 456 gives 0.456.
        return mUniformValue / 1000.0f;
    }

    public void setBindUniform(final int bindUniform) {
        mBindUniform = bindUniform;
    }

    public void setUniformValue(final int uniformValue) {
        mUniformValue = uniformValue;
    }

    public void setUniformValueMask(final float value) {
        // Truncates: 0.4567 becomes 456, so a round trip through the mask can lose up to just
        // under one step of 0.001.
        mUniformValue = (int) (value * NUM);
    }
}
