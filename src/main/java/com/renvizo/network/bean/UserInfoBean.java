/*
 * Gson-mapped user profile with an id, nickname, avatar URL, an expiry timestamp and two level
 * codes that isVip and isForeverVip test.
 */
package com.renvizo.network.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
    @SerializedName(value = "level")
    public int mLevel;
    @SerializedName(value = "subLevel")
    public int mSubLevel;
    @SerializedName(value = "expireTimestamp")
    public long mExpireTimestamp;
    @SerializedName(value = "userId")
    public String mUserId;
    @SerializedName(value = "nickName")
    public String mNickName;
    @SerializedName(value = "avatarUrl")
    public String mAvatarUrl;

    public boolean isVip() {
        return mLevel == 1;
    }

    public boolean isForeverVip() {
        // isVip must hold first: level 1 with subLevel 4 gives true, but level 2 with subLevel 4
        // gives false.
        return isVip() && mSubLevel == 4;
    }
}
