/*
 * Gson-mapped strings for each aspect ratio, read from keys written with a dash, such as 3-4,
 * unlike the 3x4 keys in BorderItem.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BorderData implements Serializable {
    @SerializedName("3-4")
    public String r3_4;

    @SerializedName("4-3")
    public String r4_3;

    @SerializedName("16-9")
    public String r16_9;

    @SerializedName("9-16")
    public String r9_16;

    @SerializedName("1-1")
    public String r1_1;
}
