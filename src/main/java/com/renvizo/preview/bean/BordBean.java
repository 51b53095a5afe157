/*
 * Serializable bundle of border data for a device id. It holds the border entity list, fit-type
 * entities, a map from string keys to border lists, a theme and logo resource entities.
 */
package com.renvizo.preview.bean;

import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.db.entity.ResourceEntity;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BordBean implements Serializable {

    public String mDeviceId;
    public int isTypeNewVersion;
    public Map<String, List<BorderEntity>> mFitMap;
    public List<FitTypeEntity> mFitTypeEntityList;
    public List<BorderEntity> mResourceEntityList;
    public ThemeEntity mThemeEntity;
    public List<ResourceEntity> loggoEntityList;

    public BordBean(String deviceId, List<BorderEntity> list, int isTypeNewVersion) {
        mDeviceId = deviceId;
        mResourceEntityList = list;
        this.isTypeNewVersion = isTypeNewVersion;
    }

    /**
     * Shallow copy: the new object shares the same list, map and theme references. loggoEntityList
     * is not carried over, so it is null in the copy.
     */
    public BordBean copy() {
        BordBean b = new BordBean(mDeviceId, mResourceEntityList, isTypeNewVersion);
        b.mThemeEntity = mThemeEntity;
        b.mFitTypeEntityList = mFitTypeEntityList;
        b.mFitMap = mFitMap;
        return b;
    }
}
