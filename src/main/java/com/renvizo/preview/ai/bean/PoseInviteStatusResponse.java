package com.renvizo.preview.ai.bean;

import androidx.annotation.Keep;

/**
 * The pose coach invite state: the caller's own invite code and whether pose coach is unlocked
 * for the caller (status "unlocked" or "locked").
 */
@Keep
public class PoseInviteStatusResponse {
    private String inviteCode;
    private boolean redeemed;
    private String status;

    public String getInviteCode() {
        return inviteCode;
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    public String getStatus() {
        return status;
    }
}
