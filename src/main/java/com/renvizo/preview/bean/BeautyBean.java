/*
 * Gson-mapped pair of an int key and a float value. copy returns a new instance holding the same
 * two values.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BeautyBean implements Serializable {

    @SerializedName("key")
    public int key;

    @SerializedName("value")
    public float value;

    public BeautyBean copy() {
        BeautyBean b = new BeautyBean();
        b.key = key;
        b.value = value;
        return b;
    }
}
