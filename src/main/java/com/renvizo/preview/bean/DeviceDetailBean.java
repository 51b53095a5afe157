/*
 * Gson-mapped device detail response holding four lists: logos, parts read from partsList as
 * FitBean, default selections as IdsBean, and part types read from partsTypes straight into
 * FitTypeEntity. A key missing from the JSON leaves its list null, and the setters keep the
 * caller's list reference.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;
import com.renvizo.preview.db.entity.FitTypeEntity;

import java.io.Serializable;
import java.util.List;

public class DeviceDetailBean implements Serializable {

    @SerializedName("logoList")
    private List<LogoBean> mLogoList;

    @SerializedName("partsList")
    private List<FitBean> mFitBeanList;

    @SerializedName("defaultSelect")
    private List<IdsBean> mDefaultSelectList;

    @SerializedName("partsTypes")
    private List<FitTypeEntity> mFitTypeList;

    public List<IdsBean> getDefaultSelectList() {
        return mDefaultSelectList;
    }

    public List<FitBean> getFitBeanList() {
        return mFitBeanList;
    }

    public List<FitTypeEntity> getFitTypeList() {
        return mFitTypeList;
    }

    public List<LogoBean> getLogoList() {
        return mLogoList;
    }

    public void setDefaultSelectList(final List<IdsBean> defaultSelectList) {
        mDefaultSelectList = defaultSelectList;
    }

    public void setFitBeanList(final List<FitBean> fitBeanList) {
        mFitBeanList = fitBeanList;
    }

    public void setFitTypeList(final List<FitTypeEntity> fitTypeList) {
        mFitTypeList = fitTypeList;
    }

    public void setLogoList(final List<LogoBean> logoList) {
        mLogoList = logoList;
    }
}
