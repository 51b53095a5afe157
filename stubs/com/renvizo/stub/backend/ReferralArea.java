// Stands in for the app server's referral (AI invite) endpoints (/referral/*).
package com.renvizo.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.renvizo.stub.backend.BackendServer.Auth;
import com.renvizo.stub.backend.BackendState.User;

import java.util.Map;

/**
 * One campaign ("ai_invite"): every user has an invite code; a user may bind one other user's code
 * once, which gives the inviter and the invitee points (recorded in the points history).
 */
final class ReferralArea {
    static final String CAMPAIGN = "ai_invite";
    static final long INVITER_REWARD = 100;
    static final long INVITEE_REWARD = 50;

    private ReferralArea() {
    }

    static void register(BackendServer s) {
        s.get("/referral/campaign", Auth.OPTIONAL, ReferralArea::campaign);
        s.post("/referral/code", Auth.USER, ReferralArea::code);
        s.post("/referral/bind", Auth.USER, ReferralArea::bind);
        s.get("/referral/records", Auth.USER, ReferralArea::records);
        s.get("/referral/me", Auth.USER, ReferralArea::me);
    }

    private static Reply campaign(Call c) {
        String id = c.param("campaignId", CAMPAIGN);
        if (!id.isEmpty() && !CAMPAIGN.equals(id)) {
            return Reply.fail(40402, "CAMPAIGN_NOT_FOUND", "活动不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("campaignId", CAMPAIGN);
        o.addProperty("active", true);
        o.addProperty("inviterPointsPerSuccess", INVITER_REWARD);
        o.addProperty("inviteeReward", INVITEE_REWARD);
        return Reply.ok(o);
    }

    private static Reply code(Call c) {
        User u = c.state().user(c.userId);
        JsonObject o = new JsonObject();
        o.addProperty("campaignId", CAMPAIGN);
        o.addProperty("inviteCode", u.inviteCode);
        return Reply.ok(o);
    }

    private static Reply bind(Call c) {
        BackendState st = c.state();
        if (!CAMPAIGN.equals(c.required("campaignId"))) {
            return Reply.fail(40402, "CAMPAIGN_NOT_FOUND", "活动不存在");
        }
        String code = c.required("inviteCode");
        c.required("requestId");
        User inviter = null;
        for (User u : st.users.values()) {
            if (code.equalsIgnoreCase(u.inviteCode)) {
                inviter = u;
            }
        }
        if (inviter == null) {
            return Reply.fail(40403, "INVITE_CODE_INVALID", "邀请码无效");
        }
        if (inviter.userId.equals(c.userId)) {
            return Reply.fail(40001, "SELF_INVITE", "不能使用自己的邀请码");
        }
        if (st.referrals.containsKey(c.userId)) {
            return Reply.fail(40901, "ALREADY_BOUND", "已经绑定过邀请码");
        }
        st.referrals.put(c.userId, inviter.userId);
        st.addPoints(inviter.userId, INVITER_REWARD, "referral_inviter");
        st.addPoints(c.userId, INVITEE_REWARD, "referral_invitee");
        JsonObject o = new JsonObject();
        o.addProperty("bound", true);
        o.addProperty("rewardPoints", INVITEE_REWARD);
        return Reply.ok(o);
    }

    private static Reply records(Call c) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : c.state().referrals.entrySet()) {
            if (e.getValue().equals(c.userId)) {
                User invitee = c.state().user(e.getKey());
                JsonObject o = new JsonObject();
                o.addProperty("userId", e.getKey());
                o.addProperty("nickName", invitee == null ? "" : invitee.nickName);
                o.addProperty("rewardPoints", INVITER_REWARD);
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("records", list);
        o.addProperty("hasMore", false);
        return Reply.ok(o);
    }

    private static Reply me(Call c) {
        BackendState st = c.state();
        int invited = 0;
        for (String inviter : st.referrals.values()) {
            if (inviter.equals(c.userId)) {
                invited++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("campaignId", CAMPAIGN);
        o.addProperty("inviteCode", st.user(c.userId).inviteCode);
        o.addProperty("invitedCount", invited);
        o.addProperty("bound", st.referrals.containsKey(c.userId));
        o.addProperty("availablePoints", st.balance(c.userId));
        return Reply.ok(o);
    }
}
