/*
 * One resource-slot entry as read by Gson: image, copywriting text, filter icon, display frequency
 * and A/B test id. The JSON keys come from the annotations, so the m-prefixed field names can
 * change without affecting parsing.
 */
package com.renvizo.base.basebean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResourceSlotBean implements Serializable
{

    @SerializedName("resourceImage")
    private String mResourceImage;
    @SerializedName("copywriting")
    private String mCopywriting;
    @SerializedName("filterIcon")
    private String mFilterIcon;
    @SerializedName("displayFrequency")
    private int    mDisplayFrequency;
    @SerializedName("abTestId")
    private String mAbTestId;
}
