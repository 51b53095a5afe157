/*
 * Holds a user's invite-code record for an activity: identifiers, the code itself, invite counts
 * and reward counts, each filled from the JSON key of the same name. The class only stores values;
 * it checks no limits and derives nothing, so any rule that relates the counts has to be applied
 * by the reader.
 */
package com.renvizo.network.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户邀请码信息
 */
public class InviteCodeInfoBean implements Serializable {
    //活动Id
    @SerializedName("activityId")
    private String activityId;
    //活动名称
    @SerializedName("activityName")
    private String activityName;

    //用户当前达成数
    @SerializedName("currentInvites")
    private int currentInvites;
    //邀请码
    @SerializedName("inviteCode")
    private String inviteCode;
    //用户Id
    @SerializedName("inviteUserId")
    private String inviteUserId;
    //被邀请者奖励次数
    @SerializedName("inviteeRewardChance")
    private int inviteeRewardChance;
    //最大邀请次数
    @SerializedName("maxInvites")
    private int maxInvites;
    //奖励次数
    @SerializedName("rewardChance")
    private int rewardChance;
    //状态
    @SerializedName("status")
    private int status;

    public String getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    /**
     * Returned raw: nothing bounds it by maxInvites, so a record with 6 current invites and a
     * maximum of 5 is kept exactly as received.
     */
    public int getCurrentInvites() {
        return currentInvites;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getInviteUserId() {
        return inviteUserId;
    }

    /**
     * Kept separate from rewardChance; a reply that carries only one of the two leaves the other
     * at 0, not a copy of it.
     */
    public int getInviteeRewardChance() {
        return inviteeRewardChance;
    }

    public int getMaxInvites() {
        return maxInvites;
    }

    public int getRewardChance() {
        return rewardChance;
    }

    /**
     * Status is a bare int with no named values in this class; an absent "status" key leaves it at
     * 0.
     */
    public int getStatus() {
        return status;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setCurrentInvites(int currentInvites) {
        this.currentInvites = currentInvites;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setInviteUserId(String inviteUserId) {
        this.inviteUserId = inviteUserId;
    }

    public void setInviteeRewardChance(int inviteeRewardChance) {
        this.inviteeRewardChance = inviteeRewardChance;
    }

    public void setMaxInvites(int maxInvites) {
        this.maxInvites = maxInvites;
    }

    public void setRewardChance(int rewardChance) {
        this.rewardChance = rewardChance;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
