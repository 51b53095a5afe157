/*
 * Carries one "modified" flag from JSON. The no-argument setModified sets it to 1, and isModified
 * is true only for exactly 1.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FitTypeInfo implements Serializable {
  @SerializedName("modified")
  private int mModified;
  public void setModified() {
    mModified = 1;
  }

  public void setModified(int modified){
    mModified = modified;
  }

  public int getModified(){
    return mModified;
  }

  public boolean isModified(){
    return mModified == 1;
  }


}
