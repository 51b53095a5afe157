/*
 * Describes one fitting resource parsed from JSON: ids, name, icon, download url with md5, an
 * operations object, a gradation level and a "depends" string. As a ResourceCatalog.Identifiable
 * it reports its key as identity. getMaskKey derives a second key, putting the type id in front
 * when ThemeEntity.isNoFitKey accepts the key. mPosition has no JSON key and is set by callers.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvizo.base.basebean.Operation;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.io.Serializable;

import catalog.ResourceCatalog;

public class FitBean implements Serializable, ResourceCatalog.Identifiable<String> {
  @Expose(deserialize = false, serialize = false)
  private int mPosition;
  @SerializedName("h5Url")
  private String mH5Url;
  @SerializedName("icon")
  private String mIcon;
  @SerializedName("id")
  private String mId;
  @SerializedName("key")
  private String mKey;
  @SerializedName("md5")
  private String mMd5;
  @SerializedName("name")
  private String mName;
  @SerializedName("operations")
  private Operation mOperation;
  @SerializedName("gradation")
  private int mResLevel;
  @SerializedName("typeId")
  private String mTypeId;

  @SerializedName("url")
  private String mUrl;

  /**
   * The "depends" value is read as a plain string and returned as-is by getConfigJson.
   */
  @SerializedName("depends")
  private String mConfigJson;

  /**
   * When ThemeEntity.isNoFitKey(mKey) holds, the type id and an underscore go in front of the key,
   * so type "t1" with key "k" gives "t1_k". Otherwise the key is returned unchanged. The prefix
   * keeps equal keys under different types apart.
   */
  public String getMaskKey(){
    if (ThemeEntity.isNoFitKey(mKey)){
      return mTypeId + "_" + mKey;
    }
    return mKey;
  }

  /**
   * Returns mKey rather than mId, so two beans with equal keys report the same identity even when
   * their ids differ.
   */
  @Override
  public String getIdentity() {
    return mKey;
  }

  public String getConfigJson() {
    return mConfigJson;
  }

  public String getH5Url() {
    return mH5Url;
  }

  public String getIcon() {
    return mIcon;
  }

  public String getId() {
    return mId;
  }

  public String getKey() {
    return mKey;
  }

  public String getMd5() {
    return mMd5;
  }

  public String getName() {
    return mName;
  }

  public Operation getOperation() {
    return mOperation;
  }

  public int getPosition() {
    return mPosition;
  }

  public int getResLevel() {
    return mResLevel;
  }

  public String getTypeId() {
    return mTypeId;
  }

  public String getUrl() {
    return mUrl;
  }

  public void setConfigJson(String configJson) {
    mConfigJson = configJson;
  }

  public void setH5Url(String h5Url) {
    mH5Url = h5Url;
  }

  public void setIcon(String icon) {
    mIcon = icon;
  }

  public void setId(String id) {
    mId = id;
  }

  public void setKey(String key) {
    mKey = key;
  }

  public void setMd5(String md5) {
    mMd5 = md5;
  }

  public void setName(String name) {
    mName = name;
  }

  public void setOperation(Operation operation) {
    mOperation = operation;
  }

  public void setPosition(int position) {
    mPosition = position;
  }

  public void setResLevel(int resLevel) {
    mResLevel = resLevel;
  }

  public void setTypeId(String typeId) {
    mTypeId = typeId;
  }

  public void setUrl(String url) {
    mUrl = url;
  }
}
