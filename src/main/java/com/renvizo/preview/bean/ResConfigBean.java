/*
 * Gson-mapped resource configuration. guide fills the dialog bean, closePanelTips the tip text
 * bean, shootTypeList the list of shoot types, and effectHasMixFrame a boolean. A missing
 * effectHasMixFrame leaves false, and missing objects or lists leave null, so callers must check
 * before use.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ResConfigBean implements Serializable {

    /**
     * The JSON key comes from the annotation, so a field can be renamed without touching the data,
     * while changing the annotation string changes what is read.
     */
    @SerializedName("guide")
    private ShowDialogBean mShowDialogBean;
    @SerializedName("closePanelTips")
    private TextBean mClosePanelTipBean;
    /**
     * 支持拍摄类型
     */
    @SerializedName("shootTypeList")
    private List<String> mShootList;

    /**
     * 效果的特效是否作用在了图的背景上
     */
    @SerializedName("effectHasMixFrame")
    private boolean          mEffectHasMixFrame;

    public ShowDialogBean getShowDialogBean() {
        return mShowDialogBean;
    }

    public TextBean getClosePanelTipBean() {
        return mClosePanelTipBean;
    }

    public boolean isEffectHasMixFrame() {
        return mEffectHasMixFrame;
    }

    public void setShowDialogBean(ShowDialogBean showDialogBean) {
        mShowDialogBean = showDialogBean;
    }

    public void setClosePanelTipBean(TextBean closePanelTipBean) {
        mClosePanelTipBean = closePanelTipBean;
    }

    public void setEffectHasMixFrame(boolean effectHasMixFrame) {
        mEffectHasMixFrame = effectHasMixFrame;
    }

    public List<String> getShootList() {
        return mShootList;
    }

    public void setShootList(List<String> shootList) {
        mShootList = shootList;
    }
}
