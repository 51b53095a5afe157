/*
 * Gson-mapped border entry holding a type, one string per aspect ratio from keys like 3x4 and
 * 9x16, and a blend value. BaseBorderBean tests the ratio fields for null to decide which ratios
 * are supported.
 */
package com.renvizo.preview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BorderItem implements Serializable {

    @SerializedName("type")
    public String type;

    @SerializedName("3x4")
    public String r3_4;

    @SerializedName("4x3")
    public String r4_3;

    @SerializedName("16x9")
    public String r16_9;

    @SerializedName("9x16")
    public String r9_16;

    @SerializedName("1x1")
    public String r1_1;

    @SerializedName("blend")
    public String blendFs;
}
