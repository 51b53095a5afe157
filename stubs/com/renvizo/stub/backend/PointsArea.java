// Stands in for the app server's points, device-token and redeem-code endpoints (/points/*, /device/token, /social/redemption/redeem, /social/blind_box/redeem/batch).
package com.renvizo.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.renvizo.stub.backend.BackendServer.Auth;
import com.renvizo.stub.backend.BackendState.DeviceToken;
import com.renvizo.stub.backend.BackendState.PointsEntry;
import com.renvizo.stub.backend.BackendState.User;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Points balances start at 0 and move only by what the server records (AI task charges and
 * refunds, or a test's grant). Redeem codes come from redeem-codes.json and each works once.
 */
final class PointsArea {

    private PointsArea() {
    }

    static void register(BackendServer s) {
        s.post("/device/token", Auth.USER, PointsArea::deviceToken);
        s.get("/points/balance", Auth.USER_OR_DEVICE, PointsArea::balance);
        s.get("/points/history", Auth.USER_OR_DEVICE, PointsArea::history);
        s.post("/points/ai/user-eligibility", Auth.USER_OR_DEVICE, PointsArea::eligibility);
        s.post("/social/redemption/redeem", Auth.USER, PointsArea::redeem);
        s.post("/social/blind_box/redeem/batch", Auth.USER, PointsArea::redeemBatch);
    }

    /** A device-scope token for the caller's account, for the X-Kapi-Authentication-Scope: device calls. */
    private static Reply deviceToken(Call c) {
        BackendState st = c.state();
        DeviceToken d = new DeviceToken();
        d.token = "dt-" + st.secret(16);
        d.userId = c.userId;
        long ttl = c.data().rule("deviceTokenTtlSeconds");
        d.expiresAt = st.now() + ttl * 1000L;
        st.deviceTokens.put(d.token, d);
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", d.token);
        o.addProperty("tokenType", "Bearer");
        o.addProperty("tokenName", "Authentication");
        o.addProperty("expiresIn", ttl);
        return Reply.ok(o);
    }

    private static Reply balance(Call c) {
        JsonObject o = new JsonObject();
        o.addProperty("availablePoints", c.state().balance(account(c)));
        return Reply.ok(o);
    }

    /** Newest first; cursor is the id of the last entry already shown. */
    private static Reply history(Call c) {
        BackendState st = c.state();
        String user = account(c);
        int limit = Math.max(1, c.intParam("limit", 20));
        String cursor = c.param("cursor", "");
        List<PointsEntry> mine = new ArrayList<>();
        for (int i = st.pointsHistory.size() - 1; i >= 0; i--) {
            if (st.pointsHistory.get(i).userId.equals(user)) {
                mine.add(st.pointsHistory.get(i));
            }
        }
        int from = 0;
        for (int i = 0; !cursor.isEmpty() && i < mine.size(); i++) {
            if (mine.get(i).id.equals(cursor)) {
                from = i + 1;
            }
        }
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(mine.size(), from + limit); i++) {
            PointsEntry e = mine.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", e.id);
            o.addProperty("points", e.delta);
            o.addProperty("balanceAfter", e.balanceAfter);
            o.addProperty("reason", e.reason);
            o.addProperty("createdAt", st.iso(e.createdAt));
            items.add(o);
        }
        boolean more = from + limit < mine.size();
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.addProperty("nextCursor", more ? mine.get(from + limit - 1).id : null);
        data.addProperty("hasMore", more);
        return Reply.ok(data);
    }

    /** Whether the caller's balance covers one AI task, with the tier its membership gives. */
    private static Reply eligibility(Call c) {
        BackendState st = c.state();
        String user = account(c);
        long cost = c.data().rule("aiTaskPointsCost");
        long balance = st.balance(user);
        User u = st.user(user);
        JsonObject o = new JsonObject();
        o.addProperty("eligible", balance >= cost);
        o.addProperty("availablePoints", balance);
        o.addProperty("requiredPoints", cost);
        o.addProperty("scene", c.param("scene"));
        o.addProperty("tier", u != null && u.level == 1 ? "AI" : "FREE");
        if (balance < cost) {
            o.addProperty("reasonCode", 42203);
        }
        return Reply.ok(o);
    }

    private static Reply redeem(Call c) {
        JsonObject result = use(c, c.required("code"));
        if (!result.get("success").getAsBoolean()) {
            return Reply.fail(result.get("code").getAsInt(), "REDEEM_FAILED", result.get("errorMsg").getAsString());
        }
        JsonObject data = new JsonObject();
        data.add("filterIds", result.get("filterIds"));
        data.add("filterNameList", result.get("filterNames"));
        data.addProperty("popupText", "已解锁：" + String.join("、", names(result.getAsJsonArray("filterNames"))));
        data.add("isSelf", result.get("isSelf"));
        data.add("senderUserId", result.get("senderUserId"));
        return Reply.ok(data);
    }

    private static Reply redeemBatch(Call c) {
        JsonArray codes = c.array("redeemCodes");
        if (codes.size() == 0) {
            return Reply.fail(40000, "INVALID_ARGUMENT", "redeemCodes is required");
        }
        JsonArray results = new JsonArray();
        int ok = 0;
        for (JsonElement e : codes) {
            JsonObject r = use(c, e.getAsString());
            boolean success = r.get("success").getAsBoolean();
            ok += success ? 1 : 0;
            JsonArray ids = r.getAsJsonArray("filterIds");
            JsonArray filterNames = r.getAsJsonArray("filterNames");
            int n = Math.max(1, ids.size());
            for (int i = 0; i < n; i++) {
                JsonObject item = new JsonObject();
                JsonObject res = i < ids.size() ? ConfigArea.findResource(c.data(), ids.get(i).getAsString()) : null;
                item.addProperty("filterId", i < ids.size() ? ids.get(i).getAsString() : null);
                item.addProperty("filterName", i < filterNames.size() ? filterNames.get(i).getAsString() : null);
                item.addProperty("filterIcon", res == null ? null : CommunityArea.text(res, "iconUrl"));
                item.addProperty("filterType", res == null || !res.has("resourceType") ? 0 : res.get("resourceType").getAsInt());
                item.addProperty("success", success);
                item.add("errorMsg", r.get("errorMsg"));
                item.addProperty("redeemCode", e.getAsString());
                item.add("isSelf", r.get("isSelf"));
                item.add("senderUserId", r.get("senderUserId"));
                item.add("senderNickname", r.get("senderNickname"));
                results.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("successCount", ok);
        data.addProperty("failCount", codes.size() - ok);
        data.addProperty("totalCount", codes.size());
        data.add("results", results);
        return Reply.ok(data);
    }

    /** Spends one code for the caller: {success, code, errorMsg, filterIds, filterNames, isSelf, sender...}. */
    private static JsonObject use(Call c, String rawCode) {
        BackendState st = c.state();
        String code = rawCode.trim().toUpperCase(Locale.ROOT);
        JsonObject r = new JsonObject();
        r.add("filterIds", new JsonArray());
        r.add("filterNames", new JsonArray());
        r.addProperty("isSelf", false);
        r.add("senderUserId", null);
        r.add("senderNickname", null);
        JsonObject entry = null;
        for (JsonElement e : c.data().array("redeem-codes.json")) {
            if (code.equals(CommunityArea.text(e.getAsJsonObject(), "code").toUpperCase(Locale.ROOT))) {
                entry = e.getAsJsonObject();
            }
        }
        if (entry == null) {
            return failed(r, 40402, "兑换码无效");
        }
        if (st.redeemedCodes.containsKey(code)) {
            return failed(r, 40901, "兑换码已被使用");
        }
        String sender = entry.has("senderUserId") ? CommunityArea.text(entry, "senderUserId") : null;
        st.redeemedCodes.put(code, c.userId);
        JsonArray ids = entry.getAsJsonArray("filterIds");
        for (JsonElement id : ids) {
            JsonObject res = ConfigArea.findResource(c.data(), id.getAsString());
            r.getAsJsonArray("filterNames").add(res == null ? id.getAsString() : CommunityArea.text(res, "name"));
            st.unlockedFilters.computeIfAbsent(c.userId, k -> new LinkedHashSet<>()).add(id.getAsString());
        }
        r.add("filterIds", ids);
        r.addProperty("isSelf", c.userId.equals(sender));
        r.addProperty("senderUserId", sender);
        User su = sender == null ? null : st.user(sender);
        r.addProperty("senderNickname", su == null ? null : su.nickName);
        r.addProperty("success", true);
        r.addProperty("code", 200);
        r.add("errorMsg", null);
        return r;
    }

    private static JsonObject failed(JsonObject r, int code, String message) {
        r.addProperty("success", false);
        r.addProperty("code", code);
        r.addProperty("errorMsg", message);
        return r;
    }

    private static List<String> names(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsString());
        }
        return out;
    }

    private static String account(Call c) {
        if (c.userId == null) {
            throw Reply.unauthorized("login required");
        }
        return c.userId;
    }
}
