/*
 * Logo entry with an icon and id from JSON. As a ResourceCatalog.Identifiable, its identity is the
 * id, so getIdentity and getId always return the same value.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import catalog.ResourceCatalog;

public class LogoBean implements Serializable , ResourceCatalog.Identifiable<String> {
  @SerializedName("icon")
  private String mIcon;
  @SerializedName("id")
  private String mId;

  @Override
  public String getIdentity() {
    return mId;
  }

  public String getIcon() {
    return mIcon;
  }

  public String getId() {
    return mId;
  }

  public void setIcon(String icon) {
    mIcon = icon;
  }

  public void setId(String id) {
    mId = id;
  }
}
