// Stands in for the app server's cloud AI endpoints (/social/task/*, /social/v2/task/*, /social/filter/recommend*, /social/pose_invite/*, /camera-assistant/chat, /social/pixel-cake/generate).
package com.renvizo.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import com.renvizo.stub.backend.BackendServer.Auth;
import com.renvizo.stub.backend.BackendState.OssObject;
import com.renvizo.stub.backend.BackendState.Task;
import com.renvizo.stub.backend.BackendState.User;

import java.util.Locale;
import java.util.Map;

/**
 * A plain stand-in for the AI service: no model runs. A task is created, moves on one step per
 * status poll (pending, processing, success) and its result is the input image passed through: a
 * v1 task whose input is an object of the bucket (its URL or its key) gets the result as a copy
 * stored in the bucket under ai-result/TASKID/ and served at that object's URL.
 * Gameplay tasks use the daily free count; v2 tasks and pixel-cake charge points (HTTP 402 with
 * code 42203 when the balance is short) and refund them on cancel or compensate.
 */
final class AiTaskArea {

    static final int INSUFFICIENT_POINTS = 42203;

    private AiTaskArea() {
    }

    static void register(BackendServer s) {
        s.post("/social/task/create", Auth.USER, AiTaskArea::createV1);
        s.get("/social/task/status", Auth.USER, AiTaskArea::statusV1);
        s.get("/social/task/result", Auth.USER, AiTaskArea::resultV1);
        s.post("/social/task/report", Auth.USER, AiTaskArea::reportV1);
        s.post("/social/task/pose_coach/wireframe/retry", Auth.USER, AiTaskArea::wireframeRetry);
        s.get("/social/pose_invite/status", Auth.USER, AiTaskArea::poseInviteStatus);
        s.post("/social/pose_invite/redeem", Auth.USER, AiTaskArea::poseInviteRedeem);
        s.post("/social/pose_invite/reset", Auth.USER, AiTaskArea::poseInviteReset);
        s.post("/social/v2/task/create", Auth.USER, AiTaskArea::createV2);
        s.get("/social/v2/task/status", Auth.USER, c -> Reply.ok(v2Data(c, advance(c.state(), owned(c)))));
        s.get("/social/v2/task/result", Auth.USER, c -> Reply.ok(v2Data(c, owned(c))));
        s.post("/social/v2/task/cancel", Auth.USER, AiTaskArea::cancelV2);
        s.post("/social/v2/task/compensate", Auth.USER, AiTaskArea::compensateV2);
        s.post("/social/filter/recommend", Auth.USER, AiTaskArea::recommendFilter);
        s.get("/social/filter/recommend/count", Auth.USER, c -> Reply.ok(recommendCount(c)));
        s.post("/social/filter/recommend/revoke", Auth.USER, AiTaskArea::revokeRecommendation);
        s.post("/camera-assistant/chat", Auth.USER, AiTaskArea::assistantChat);
        s.post("/social/pixel-cake/generate", Auth.USER, AiTaskArea::pixelCake);
    }

    // ---------------------------------------------------------------- v1 tasks

    private static Reply createV1(Call c) {
        BackendState st = c.state();
        JsonObject input = c.jsonObject().getAsJsonObject("inputData");
        String url = input == null ? null : inputUrl(input);
        if (url == null) {
            return Reply.fail(40000, "INVALID_ARGUMENT", "inputData image is required");
        }
        Task t = newTask(st, c, "v1", c.required("taskType"), input);
        JsonElement gameplay = input.get("gameplayID");
        if (gameplay != null && gameplay.isJsonPrimitive() && gameplay.getAsLong() > 0) {
            if (gameplayRemaining(c) <= 0) {
                st.tasks.remove(t.taskID);
                return Reply.fail(42901, "DAILY_LIMIT", "今日次数已用完");
            }
            st.useToday("gameplay", c.userId, 1);
            t.gameplayID = gameplay.getAsString();
        }
        JsonObject o = new JsonObject();
        o.addProperty("taskID", t.taskID);
        o.addProperty("estimatedDuration", 3);
        return Reply.ok(o);
    }

    private static Reply statusV1(Call c) {
        BackendState st = c.state();
        Task t = advance(st, owned(c));
        JsonObject o = new JsonObject();
        o.addProperty("taskID", t.taskID);
        o.addProperty("taskStatus", t.status);
        o.addProperty("progress", t.progress);
        o.addProperty("message", t.status);
        o.addProperty("createdAt", st.iso(t.createdAt));
        o.addProperty("updatedAt", st.iso(t.updatedAt));
        o.addProperty("taskType", t.taskType);
        return Reply.ok(o);
    }

    private static Reply resultV1(Call c) {
        BackendState st = c.state();
        Task t = owned(c);
        JsonObject o = new JsonObject();
        o.add("inputData", t.inputData);
        o.addProperty("taskID", t.taskID);
        o.addProperty("taskType", t.taskType);
        o.addProperty("createdAt", st.iso(t.createdAt));
        o.addProperty("completedAt", t.completedAt == 0 ? null : st.iso(t.completedAt));
        o.addProperty("retryCount", 0);
        o.addProperty("errorMessage", "failed".equals(t.status) ? "input image not found" : null);
        o.addProperty("processTime", t.completedAt == 0 ? 0 : (int) (t.completedAt - t.createdAt));
        o.addProperty("taskStatus", t.status);
        if ("success".equals(t.status)) {
            JsonObject r = new JsonObject();
            r.addProperty("aiResponse", (String) null);
            r.addProperty("processedImage", t.resultUrl != null ? t.resultUrl : inputUrl(t.inputData));
            r.addProperty("gameplayID", t.gameplayID == null ? 0 : Integer.parseInt(t.gameplayID));
            r.addProperty("processStartTime", st.iso(t.createdAt));
            r.addProperty("processEndTime", st.iso(t.completedAt));
            o.add("resultData", r);
        } else {
            o.add("resultData", JsonNull.INSTANCE);
        }
        return Reply.ok(o);
    }

    private static Reply reportV1(Call c) {
        Task t = c.state().tasks.get(c.required("taskID"));
        if (t == null || !t.userId.equals(c.userId)) {
            return Reply.fail(40400, "TASK_NOT_FOUND", "task not found");
        }
        if (t.inputData.isJsonObject()) {
            t.inputData.getAsJsonObject().add("clientReport", c.jsonObject().deepCopy());
        }
        return Reply.ok(null);
    }

    private static Reply wireframeRetry(Call c) {
        Task old = c.state().tasks.get(c.required("taskID"));
        if (old == null || !old.userId.equals(c.userId)) {
            return Reply.fail(40400, "TASK_NOT_FOUND", "task not found");
        }
        Task t = newTask(c.state(), c, old.version, old.taskType, old.inputData.deepCopy());
        JsonObject o = new JsonObject();
        o.addProperty("taskID", t.taskID);
        o.addProperty("estimatedDuration", 3);
        return Reply.ok(o);
    }

    // ---------------------------------------------------------------- pose coach invite

    private static Reply poseInviteStatus(Call c) {
        return Reply.ok(poseInvite(c));
    }

    /** Unlocks pose coach with another user's invite code. */
    private static Reply poseInviteRedeem(Call c) {
        BackendState st = c.state();
        String code = c.param("inviteCode", c.param("code", "")).trim().toUpperCase(Locale.ROOT);
        User owner = null;
        for (User u : st.users.values()) {
            if (code.equals(u.inviteCode)) {
                owner = u;
            }
        }
        if (owner == null || owner.userId.equals(c.userId)) {
            return Reply.fail(40402, "INVITE_CODE_INVALID", "邀请码无效");
        }
        st.poseInviteRedeemed.add(c.userId);
        return Reply.ok(poseInvite(c));
    }

    private static Reply poseInviteReset(Call c) {
        c.state().poseInviteRedeemed.remove(c.userId);
        return Reply.ok(poseInvite(c));
    }

    private static JsonObject poseInvite(Call c) {
        User u = c.state().user(c.userId);
        boolean redeemed = c.state().poseInviteRedeemed.contains(c.userId);
        JsonObject o = new JsonObject();
        o.addProperty("inviteCode", u.inviteCode);
        o.addProperty("redeemed", redeemed);
        o.addProperty("status", redeemed ? "unlocked" : "locked");
        return o;
    }

    // ---------------------------------------------------------------- v2 tasks

    private static Reply createV2(Call c) {
        BackendState st = c.state();
        String key = c.param("idempotencyKey");
        if (key != null) {
            for (Task t : st.tasks.values()) {
                if (key.equals(t.idempotencyKey) && t.userId.equals(c.userId)) {
                    return Reply.ok(v2Data(c, t));
                }
            }
        }
        JsonObject input = c.jsonObject().getAsJsonObject("inputData");
        if (input == null || inputUrl(input) == null) {
            return Reply.fail(40000, "INVALID_ARGUMENT", "inputData.image_url is required");
        }
        long cost = c.data().rule("aiTaskPointsCost");
        if (st.balance(c.userId) < cost) {
            return insufficient();
        }
        Task t = newTask(st, c, "v2", c.param("taskType", "location_collage"), input);
        t.idempotencyKey = key;
        t.points = cost;
        st.addPoints(c.userId, -cost, "ai_task:" + t.taskID);
        return Reply.ok(v2Data(c, t));
    }

    private static Reply cancelV2(Call c) {
        BackendState st = c.state();
        Task t = owned(c);
        if (!terminal(t.status)) {
            t.status = "cancelled";
            t.updatedAt = st.now();
            refund(st, t);
        }
        return Reply.ok(v2Data(c, t));
    }

    /** Gives back the points of a task that did not succeed, once. */
    private static Reply compensateV2(Call c) {
        BackendState st = c.state();
        Task t = owned(c);
        long before = t.refunded ? 0 : t.points;
        boolean due = ("failed".equals(t.status) || "cancelled".equals(t.status));
        if (due) {
            refund(st, t);
        }
        JsonObject o = new JsonObject();
        o.addProperty("taskID", t.taskID);
        o.addProperty("state", due ? "compensated" : "not_needed");
        o.addProperty("taskStatus", t.status);
        o.addProperty("points", due ? before : 0);
        return Reply.ok(o);
    }

    private static JsonObject v2Data(Call c, Task t) {
        JsonObject o = new JsonObject();
        o.addProperty("taskID", t.taskID);
        o.addProperty("taskType", t.taskType);
        o.addProperty("taskStatus", t.status);
        o.addProperty("progress", t.progress);
        o.addProperty("cancelled", "cancelled".equals(t.status));
        o.addProperty("estimatedWaitMs", terminal(t.status) ? 0L : 1000L);
        o.addProperty("pollAfterMs", 500L);
        if ("success".equals(t.status)) {
            JsonObject in = t.inputData.getAsJsonObject();
            JsonObject r = new JsonObject();
            r.addProperty("image_url", inputUrl(in));
            JsonElement lat = in.get("latitude");
            JsonElement lon = in.get("longitude");
            boolean located = lat != null && lon != null && !lat.isJsonNull() && !lon.isJsonNull();
            r.addProperty("location", located ? String.format(Locale.US, "%.4f,%.4f", lat.getAsDouble(), lon.getAsDouble()) : "");
            r.addProperty("location_level", located ? "coordinate" : "none");
            r.addProperty("config_key", CommunityArea.text(in, "config_key"));
            r.addProperty("request_id", t.taskID);
            r.addProperty("operation_id", CommunityArea.text(in, "operation_id"));
            r.addProperty("client_asset_id", CommunityArea.text(in, "client_asset_id"));
            o.add("resultData", r);
        }
        if ("failed".equals(t.status)) {
            JsonObject e = new JsonObject();
            e.addProperty("code", 40401);
            e.addProperty("codeName", "INPUT_NOT_FOUND");
            e.addProperty("message", "input image not found");
            e.addProperty("retryable", false);
            o.add("error", e);
        }
        return o;
    }

    // ---------------------------------------------------------------- filter recommendation

    private static Reply recommendFilter(Call c) {
        BackendState st = c.state();
        JsonObject image = c.jsonObject().getAsJsonObject("image");
        String url = image == null ? null : inputUrl(image);
        if (url == null) {
            return Reply.fail(40000, "INVALID_ARGUMENT", "image is required");
        }
        if (st.usedToday("filter_recommend", c.userId) >= c.data().rule("filterRecommendDaily")) {
            return Reply.fail(42902, "DAILY_LIMIT", "今日推荐次数已用完");
        }
        String query = c.param("query", "");
        JsonArray candidates = new JsonArray();
        for (JsonElement e : ConfigArea.allResources(c.data())) {
            JsonObject r = e.getAsJsonObject();
            boolean container = r.has("container") && r.get("container").getAsBoolean();
            String id = CommunityArea.text(r, "id");
            if (!container && !st.revokedRecommendations.contains(c.userId + "|" + url + "|" + id)) {
                candidates.add(r);
            }
        }
        if (candidates.size() == 0) {
            return Reply.fail(40400, "NO_FILTER", "没有可推荐的滤镜");
        }
        JsonObject pick = candidates.get(Math.floorMod((url + "|" + query).hashCode(), candidates.size())).getAsJsonObject();
        st.useToday("filter_recommend", c.userId, 1);
        JsonObject o = new JsonObject();
        o.addProperty("filter_icon", CommunityArea.text(pick, "iconUrl"));
        o.addProperty("filter_id", CommunityArea.text(pick, "id"));
        o.addProperty("filter_key", CommunityArea.text(pick, "key"));
        o.addProperty("filter_name", CommunityArea.text(pick, "name"));
        o.addProperty("reason", query.isEmpty() ? "根据画面推荐" : "根据画面和“" + query + "”推荐");
        o.addProperty("recommend_type", query.isEmpty() ? "image" : "query");
        return Reply.ok(o);
    }

    private static JsonObject recommendCount(Call c) {
        long total = c.data().rule("filterRecommendDaily");
        int used = c.state().usedToday("filter_recommend", c.userId);
        JsonObject o = new JsonObject();
        o.addProperty("totalCount", total);
        o.addProperty("usedCount", used);
        o.addProperty("remainingCount", Math.max(0, total - used));
        return o;
    }

    /** Takes back a recommendation: that filter is not offered again for that image, and the use is returned. */
    private static Reply revokeRecommendation(Call c) {
        String url = c.required("image_url");
        String id = c.required("filter_id");
        c.state().revokedRecommendations.add(c.userId + "|" + url + "|" + id);
        c.state().useToday("filter_recommend", c.userId, -1);
        JsonObject o = recommendCount(c);
        o.addProperty("revoked", true);
        return Reply.ok(o);
    }

    // ---------------------------------------------------------------- assistant and pixel-cake

    /**
     * One turn of the camera assistant: the session's revision moves on and a new response id is
     * issued; a previous_response_id that is not the session's last one is STALE_STATE.
     */
    private static Reply assistantChat(Call c) {
        BackendState st = c.state();
        JsonObject body = c.jsonObject();
        String session = CommunityArea.text(body, "session_id");
        if (session.isEmpty()) {
            session = "s-" + st.secret(8);
        }
        JsonElement prev = body.get("previous_response_id");
        String previous = prev == null || prev.isJsonNull() ? null
                : prev.isJsonObject() ? CommunityArea.text(prev.getAsJsonObject(), "value") : prev.getAsString();
        String last = st.agentLastResponse.get(session);
        if (previous != null && !previous.isEmpty() && !previous.equals(last)) {
            return Reply.fail(40900, "STALE_STATE", "previous_response_id is not the latest response");
        }
        long revision = st.agentRevisions.getOrDefault(session, 0L) + 1;
        String responseId = "r-" + st.secret(8);
        st.agentRevisions.put(session, revision);
        st.agentLastResponse.put(session, responseId);
        JsonObject o = new JsonObject();
        o.addProperty("session_id", session);
        o.addProperty("request_id", CommunityArea.text(body, "request_id"));
        o.addProperty("response_id", responseId);
        o.addProperty("session_revision", revision);
        o.addProperty("status", "completed");
        o.addProperty("can_shutter", true);
        o.add("outputs", new JsonArray());
        o.add("tool_batch", JsonNull.INSTANCE);
        return Reply.ok(o);
    }

    private static Reply pixelCake(Call c) {
        BackendState st = c.state();
        String url = c.required("image_url");
        if (UploadArea.resolveObjectUrl(c, url) == null) {
            return Reply.fail(40401, "INPUT_NOT_FOUND", "input image not found");
        }
        long cost = c.data().rule("aiTaskPointsCost");
        if (st.balance(c.userId) < cost) {
            return insufficient();
        }
        String id = st.newId("pc");
        st.addPoints(c.userId, -cost, "pixel_cake:" + id);
        JsonObject o = new JsonObject();
        o.addProperty("image_url", url);
        o.addProperty("aspect_ratio", c.param("aspect_ratio"));
        o.addProperty("preset_code", c.param("preset_code"));
        o.addProperty("request_id", id);
        return Reply.ok(o);
    }

    // ---------------------------------------------------------------- helpers

    static int gameplayRemaining(Call c) {
        long free = c.data().rule("gameplayDailyFree");
        return (int) Math.max(0, free - (c.userId == null ? 0 : c.state().usedToday("gameplay", c.userId)));
    }

    private static Reply insufficient() {
        return Reply.error(402, INSUFFICIENT_POINTS, "INSUFFICIENT_POINTS", "积分不足");
    }

    private static Task newTask(BackendState st, Call c, String version, String type, JsonElement input) {
        Task t = new Task();
        t.taskID = st.newId("t");
        t.userId = c.userId;
        t.version = version;
        t.taskType = type;
        t.inputData = input.deepCopy();
        t.status = "pending";
        t.createdAt = st.now();
        t.updatedAt = t.createdAt;
        st.tasks.put(t.taskID, t);
        return t;
    }

    private static Task owned(Call c) {
        Task t = c.state().tasks.get(c.required("taskID"));
        if (t == null || !t.userId.equals(c.userId)) {
            throw Reply.failure(40400, "TASK_NOT_FOUND", "task not found");
        }
        return t;
    }

    /** One step on: pending, processing, then success (or failed when the input image is gone); v1 stores its result. */
    private static Task advance(BackendState st, Task t) {
        t.polls++;
        if ("pending".equals(t.status)) {
            t.status = "processing";
            t.progress = 50;
        } else if ("processing".equals(t.status)) {
            String input = inputUrl(t.inputData);
            boolean present = UploadArea.objectPresent(st, input);
            t.status = present ? "success" : "failed";
            OssObject stored = present && "v1".equals(t.version) ? UploadArea.findObject(st, input) : null;
            if (stored != null) {
                t.resultUrl = UploadArea.storeCopy(st, stored, "ai-result/" + t.taskID + "/"
                        + stored.key.substring(stored.key.lastIndexOf('/') + 1)).url;
            }
            t.progress = 100;
            t.completedAt = st.now();
            if (!present) {
                refund(st, t);
            }
        }
        t.updatedAt = st.now();
        return t;
    }

    private static void refund(BackendState st, Task t) {
        if (t.points > 0 && !t.refunded) {
            t.refunded = true;
            st.addPoints(t.userId, t.points, "refund:" + t.taskID);
        }
    }

    private static boolean terminal(String status) {
        return "success".equals(status) || "failed".equals(status) || "cancelled".equals(status);
    }

    /** The first URL in the input: a value under a key naming a url, or any http(s) string. */
    static String inputUrl(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && entry.getKey().toLowerCase(Locale.ROOT).contains("url")
                        && !v.getAsString().isEmpty()) {
                    return v.getAsString();
                }
            }
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                String found = inputUrl(entry.getValue());
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                String found = inputUrl(item);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        String s = e.getAsString();
        return s.startsWith("http://") || s.startsWith("https://") ? s : null;
    }
}
