/*
 * Wraps the list of VipFilterBean entries stored under the JSON key default. SerializedName is
 * needed because default is a Java keyword and cannot be a field name.
 */
package com.renvizo.network.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VipFilterBeans implements Serializable {

    @SerializedName(value = "default")
    private List<VipFilterBean> mVipInfoBeanList;

    public List<VipFilterBean> getVipInfoBeanList() {
        return mVipInfoBeanList;
    }

    public void setVipInfoBeanList(List<VipFilterBean> vipInfoBeanList) {
        mVipInfoBeanList = vipInfoBeanList;
    }
}
