/*
 * PushBean subtype that also reads an expectVersion string from the payload, exposed read-only
 * through getExpectVersion.
 */
package com.renvizo.push.bean;

import com.google.gson.annotations.SerializedName;

public class PushUpdateBean extends PushBean {
    @SerializedName("expectVersion")
    private String mExpectVersion;

    public final String getExpectVersion() {
        return mExpectVersion;
    }
}
