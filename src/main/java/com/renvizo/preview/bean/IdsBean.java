/*
 * Holds a resource's id, key and type id as read from JSON. copy builds a second instance with the
 * same three values, and toString prints them under the label IdBeans.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IdsBean implements Serializable {
  @SerializedName("id")
  private String mResId;
  @SerializedName("resKey")
  private String mResKey;

  @SerializedName("typeId")
  private String mTypeId;

  /**
   * The fields are immutable Strings, so sharing the references gives an independent copy: later
   * setter calls on either instance leave the other unchanged.
   */
  public IdsBean copy() {
    IdsBean out = new IdsBean();
    out.mResId = mResId;
    out.mResKey = mResKey;
    out.mTypeId = mTypeId;
    return out;
  }

  @Override
  public String toString() {
    return "IdBeans{" +
        "mResId='" + mResId + '\'' +
        ", mResKey='" + mResKey + '\'' +
        ", mTypeId='" + mTypeId + '\'' +
        '}';
  }

  public String getResId() {
    return mResId;
  }

  public String getResKey() {
    return mResKey;
  }

  public String getTypeId() {
    return mTypeId;
  }

  public void setResId(String resId) {
    mResId = resId;
  }

  public void setResKey(String resKey) {
    mResKey = resKey;
  }

  public void setTypeId(String typeId) {
    mTypeId = typeId;
  }
}
