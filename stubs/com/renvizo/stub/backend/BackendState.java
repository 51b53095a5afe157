// Stands in for the app server's database: users, tokens, community, orders, points, tasks, uploads and events, kept in memory.
package com.renvizo.stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Everything the server keeps. Requests run one at a time under this object's lock; the readers
 * below take the same lock and return copies. The {@code test*} methods flip state that only a
 * test may set (they are called from src/test only).
 */
public final class BackendState {

    public static final class User {
        public String userId;
        public String phone;
        public String countryCode;
        public String nickName;
        public String avatarUrl;
        public String description = "";
        /** 1 is VIP; only a paid order (set by a test) raises it. */
        public int level = 0;
        public int subLevel = 0;
        public long createdAt;
        public String inviteCode;
    }

    public static final class SmsCode {
        public String phone;
        public String code;
        public long expiresAt;
    }

    public static final class Session {
        public String userId;
        public String accessToken;
        public String refreshToken;
        public long expiresAt;
    }

    public static final class Refresh {
        public String userId;
        public long expiresAt;
    }

    public static final class DeviceToken {
        public String token;
        public String userId;
        public long expiresAt;
    }

    public static final class Work {
        public String workID;
        public String authorID;
        public int workType = 1;
        public String title;
        public String contentTxt;
        public String activityID;
        public List<JsonObject> imgList = new ArrayList<>();
        public String deviceResourceID;
        public long publishTime;
        public boolean isTop;
        public boolean deleted;
        public int shareCount;
    }

    public static final class Comment {
        public String replyID;
        public String workID;
        public String userID;
        public String content;
        public String rootID;
        public String toReplyID;
        public String toUserID;
        public long replyTime;
    }

    public static final class Order {
        public String outTradeNo;
        public String userId;
        public long skuId;
        public String paymentChannel;
        /** "NOTPAY" until a test marks the order paid ("SUCCESS"). */
        public String orderPayStatus = "NOTPAY";
        public long createdAt;
    }

    public static final class PointsEntry {
        public String id;
        public String userId;
        public long delta;
        public long balanceAfter;
        public String reason;
        public long createdAt;
    }

    public static final class Task {
        public String taskID;
        public String userId;
        public String taskType;
        /** "v1" (/social/task) or "v2" (/social/v2/task). */
        public String version;
        public JsonElement inputData;
        public String status;
        public int progress;
        public long createdAt;
        public long updatedAt;
        public long completedAt;
        public int polls;
        public String idempotencyKey;
        public long points;
        public boolean refunded;
        public String gameplayID;
        /** v1: the URL of the result picture the task stored in the bucket. */
        public String resultUrl;
    }

    public static final class StsCredential {
        public String accessKeyId;
        public String accessKeySecret;
        public String securityToken;
        public String bucket;
        public String prefix;
        public String userId;
        public long expiresAt;
    }

    public static final class OssObject {
        public String bucket;
        public String key;
        public String contentType;
        public byte[] content;
        public String etag;
        public String url;
        public long storedAt;
    }

    public static final class Upload {
        public String id;
        public String userId;
        public String fieldName;
        public String fileName;
        public String contentType;
        public byte[] content;
        public String url;
    }

    private final SecureRandom random = new SecureRandom();
    private long clockOffset;
    private long sequence = 1000;
    final BackendData data;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, SmsCode> smsCodes = new HashMap<>();
    final List<SmsCode> sentCodes = new ArrayList<>();
    final Map<String, String> flashTokens = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Refresh> refreshTokens = new HashMap<>();
    final Map<String, DeviceToken> deviceTokens = new HashMap<>();

    final Map<String, Work> works = new LinkedHashMap<>();
    final Set<String> workLikes = new HashSet<>();
    final Set<String> disinterest = new HashSet<>();
    final Set<String> follows = new HashSet<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Set<String> commentLikes = new HashSet<>();
    final List<JsonObject> workFeedback = new ArrayList<>();
    final Map<String, Set<String>> resourceUsers = new HashMap<>();

    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Long> points = new HashMap<>();
    final List<PointsEntry> pointsHistory = new ArrayList<>();
    final Map<String, String> redeemedCodes = new HashMap<>();
    /** Referral bindings: invitee user id -> inviter user id (ReferralArea). */
    final Map<String, String> referrals = new LinkedHashMap<>();
    final Map<String, Set<String>> unlockedFilters = new HashMap<>();

    final Map<String, Task> tasks = new LinkedHashMap<>();
    final Map<String, Integer> dailyUse = new HashMap<>();
    final Set<String> revokedRecommendations = new HashSet<>();
    final Set<String> poseInviteRedeemed = new HashSet<>();
    final Map<String, Long> agentRevisions = new HashMap<>();
    final Map<String, String> agentLastResponse = new HashMap<>();

    final Map<String, StsCredential> stsCredentials = new HashMap<>();
    final Map<String, OssObject> ossObjects = new LinkedHashMap<>();
    final List<Upload> uploads = new ArrayList<>();
    final List<JsonObject> ideas = new ArrayList<>();
    /** Copywriting requests (colour-walk, film, translate), as posted, with their kind. */
    final List<JsonObject> copywritings = new ArrayList<>();
    final Map<Long, JsonObject> aiFeedback = new LinkedHashMap<>();
    final List<JsonObject> reportEvents = new ArrayList<>();
    final List<JsonObject> behaviorEvents = new ArrayList<>();

    BackendState(BackendData data) {
        this.data = data;
    }

    // ---------------------------------------------------------------- helpers for the areas

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    String newId(String prefix) {
        sequence++;
        return prefix + sequence;
    }

    String secret(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    int digits(int count) {
        int bound = (int) Math.pow(10, count);
        return random.nextInt(bound - bound / 10) + bound / 10;
    }

    String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    String day() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(now()));
    }

    /** Uses of a daily quota KIND by USER today. */
    int usedToday(String kind, String userId) {
        return dailyUse.getOrDefault(kind + "|" + userId + "|" + day(), 0);
    }

    void useToday(String kind, String userId, int delta) {
        String k = kind + "|" + userId + "|" + day();
        dailyUse.put(k, Math.max(0, dailyUse.getOrDefault(k, 0) + delta));
    }

    long balance(String userId) {
        return points.getOrDefault(userId, 0L);
    }

    void addPoints(String userId, long delta, String reason) {
        long after = balance(userId) + delta;
        points.put(userId, after);
        PointsEntry e = new PointsEntry();
        e.id = newId("p");
        e.userId = userId;
        e.delta = delta;
        e.balanceAfter = after;
        e.reason = reason;
        e.createdAt = now();
        pointsHistory.add(e);
    }

    User user(String userId) {
        return users.get(userId);
    }

    // ---------------------------------------------------------------- readers for tests

    public synchronized List<JsonObject> reportEvents() {
        return copy(reportEvents);
    }

    public synchronized List<JsonObject> behaviorEvents() {
        return copy(behaviorEvents);
    }

    public synchronized List<JsonObject> ideas() {
        return copy(ideas);
    }

    public synchronized List<JsonObject> copywritings() {
        return copy(copywritings);
    }

    public synchronized List<JsonObject> aiFeedback() {
        return copy(new ArrayList<>(aiFeedback.values()));
    }

    public synchronized List<JsonObject> workFeedback() {
        return copy(workFeedback);
    }

    public synchronized List<OssObject> ossObjects() {
        return new ArrayList<>(ossObjects.values());
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized List<Work> works() {
        return new ArrayList<>(works.values());
    }

    public synchronized List<Comment> comments() {
        return new ArrayList<>(comments.values());
    }

    public synchronized List<Task> tasks() {
        return new ArrayList<>(tasks.values());
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    public synchronized long pointsOf(String userId) {
        return balance(userId);
    }

    /** The last login code sent to PHONE (the stand-in for the SMS the user would read), or null. */
    /** Who invited USER_ID (the inviter's user id), or null. */
    public synchronized String referrerOf(String userId) {
        return referrals.get(userId);
    }

    public synchronized String lastSmsCode(String phone) {
        for (int i = sentCodes.size() - 1; i >= 0; i--) {
            if (sentCodes.get(i).phone.equals(phone)) {
                return sentCodes.get(i).code;
            }
        }
        return null;
    }

    /**
     * Stands in for the carrier's one-click login: a flash token for PHONE that /login/flash
     * accepts once.
     */
    public synchronized String issueFlashToken(String phone) {
        String token = "flash-" + secret(12);
        flashTokens.put(token, phone);
        return token;
    }

    // ---------------------------------------------------------------- test-only flips

    /** Moves the server's clock, e.g. past a token's expiry. */
    public synchronized void testAdvanceClock(long millis) {
        clockOffset += millis;
    }

    /** Makes every access token issued so far expired (refresh tokens stay valid). */
    public synchronized void testExpireAccessTokens() {
        for (Session s : sessions.values()) {
            s.expiresAt = now() - 1;
        }
    }

    /** Marks an order paid and makes its user a member for that plan. Only a test calls this. */
    public synchronized void testMarkOrderPaid(String outTradeNo) {
        Order o = orders.get(outTradeNo);
        if (o == null) {
            throw new IllegalArgumentException("no order " + outTradeNo);
        }
        o.orderPayStatus = "SUCCESS";
        User u = users.get(o.userId);
        u.level = 1;
        u.subLevel = OrderArea.subLevelOf(data, o.skuId);
    }

    /** Grants points to a user. Only a test calls this. */
    public synchronized void testGrantPoints(String userId, long amount) {
        addPoints(userId, amount, "test_grant");
    }

    private static List<JsonObject> copy(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(o.deepCopy());
        }
        return out;
    }
}
