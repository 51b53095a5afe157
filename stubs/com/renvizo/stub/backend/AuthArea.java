// Stands in for the app server's login and account endpoints (/login/*, /user, /user/unregister, /subscribe/wx/cancel, /social/user/*) and the carrier's one-click token.
package com.renvizo.stub.backend;

import com.google.gson.JsonObject;

import com.renvizo.stub.backend.BackendServer.Auth;
import com.renvizo.stub.backend.BackendState.Refresh;
import com.renvizo.stub.backend.BackendState.Session;
import com.renvizo.stub.backend.BackendState.SmsCode;
import com.renvizo.stub.backend.BackendState.User;

/**
 * Login: a code asked for with /login/code is the only one /login/phone accepts (once, until it
 * expires); /login/flash takes a one-click token the carrier stand-in issued. Each login issues
 * an access token (sent back in the Authentication header, "Bearer TOKEN") and a refresh token;
 * an expired access token gets HTTP 401 and /login/oauth/token trades the refresh token for new
 * ones.
 */
final class AuthArea {

    private AuthArea() {
    }

    static void register(BackendServer s) {
        s.route("*", "/login/code", Auth.NONE, AuthArea::requestCode);
        s.post("/login/phone", Auth.NONE, AuthArea::phoneLogin);
        s.post("/login/flash", Auth.NONE, AuthArea::flashLogin);
        s.post("/carrier/flash-token", Auth.NONE, AuthArea::carrierToken);
        s.post("/login/oauth/token", Auth.NONE, AuthArea::rotate);
        s.post("/login/refresh", Auth.NONE, AuthArea::refreshAccess);
        s.get("/user", Auth.USER, AuthArea::userInfo);
        s.get("/user/otheruser/{id}", Auth.OPTIONAL, AuthArea::otherUser);
        s.get("/social/user/verification/status", Auth.USER, c -> Reply.ok(new JsonObject()));
        s.post("/social/user/update", Auth.USER, AuthArea::update);
        s.post("/user/unregister", Auth.USER, AuthArea::unregister);
        s.post("/subscribe/wx/cancel", Auth.USER, AuthArea::cancelWxRenewal);
    }

    private static Reply requestCode(Call c) {
        BackendState st = c.state();
        SmsCode code = new SmsCode();
        code.phone = c.required("phone");
        // Four digits: the app's code boxes (VerificationCodeView) take exactly four.
        code.code = String.valueOf(st.digits(4));
        code.expiresAt = st.now() + c.data().rule("smsCodeTtlSeconds") * 1000L;
        st.smsCodes.put(phoneKey(c.param("countryCode", "86"), code.phone), code);
        st.sentCodes.add(code);
        System.out.println("[backend stand-in] SMS to " + code.phone + ": login code " + code.code);
        JsonObject data = new JsonObject();
        data.addProperty("expiresIn", c.data().rule("smsCodeTtlSeconds"));
        return Reply.ok(data);
    }

    private static Reply phoneLogin(Call c) {
        BackendState st = c.state();
        String phone = c.required("phone");
        String countryCode = c.param("countryCode", "86");
        String captcha = c.required("captcha");
        SmsCode issued = st.smsCodes.get(phoneKey(countryCode, phone));
        if (issued == null || issued.expiresAt <= st.now()) {
            return Reply.fail(40101, "CAPTCHA_EXPIRED", "验证码已失效，请重新获取");
        }
        if (!issued.code.equals(captcha)) {
            return Reply.fail(40102, "CAPTCHA_WRONG", "验证码错误");
        }
        st.smsCodes.remove(phoneKey(countryCode, phone));
        return login(st, c, phone, countryCode);
    }

    private static Reply flashLogin(Call c) {
        BackendState st = c.state();
        String token = c.required("flashToken");
        String phone = st.flashTokens.remove(token);
        if (phone == null) {
            return Reply.fail(40103, "FLASH_TOKEN_INVALID", "一键登录失败，请使用验证码登录");
        }
        return login(st, c, phone, c.param("countryCode", "86"));
    }

    /** The carrier side of one-click login: a token for the SIM's number (rules.json carrierPhone). */
    private static Reply carrierToken(Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("token", c.state().issueFlashToken(c.data().ruleText("carrierPhone")));
        return Reply.ok(data);
    }

    private static Reply rotate(Call c) {
        BackendState st = c.state();
        String old = c.param("oldRefreshToken", c.param("refreshToken"));
        Refresh r = old == null ? null : st.refreshTokens.get(old);
        if (r == null || r.expiresAt <= st.now()) {
            return Reply.error(401, 40104, "REFRESH_TOKEN_INVALID", "登录已失效，请重新登录");
        }
        st.refreshTokens.remove(old);
        Session s = issue(st, c.data(), r.userId, null);
        return Reply.ok(loginBean(s, false));
    }

    private static Reply refreshAccess(Call c) {
        BackendState st = c.state();
        String refresh = c.param("refreshToken", c.param("oldRefreshToken"));
        Refresh r = refresh == null ? null : st.refreshTokens.get(refresh);
        if (r == null || r.expiresAt <= st.now()) {
            return Reply.error(401, 40104, "REFRESH_TOKEN_INVALID", "登录已失效，请重新登录");
        }
        Session s = issue(st, c.data(), r.userId, refresh);
        return Reply.ok(loginBean(s, false));
    }

    private static Reply userInfo(Call c) {
        BackendState st = c.state();
        String target = c.param("targetUserID", "");
        User u = st.user(target.isEmpty() ? c.userId : target);
        if (u == null) {
            return Reply.fail(40400, "USER_NOT_FOUND", "user is null");
        }
        return Reply.ok(userJson(st, u, c.userId));
    }

    private static Reply otherUser(Call c) {
        BackendState st = c.state();
        User u = st.user(c.pathParam("id"));
        if (u == null) {
            return Reply.fail(40400, "USER_NOT_FOUND", "user is null");
        }
        return Reply.ok(userJson(st, u, c.userId));
    }

    /** Deletes the caller's account: the user, its sessions and refresh tokens. */
    private static Reply unregister(Call c) {
        BackendState st = c.state();
        String userId = c.userId;
        st.users.remove(userId);
        st.sessions.values().removeIf(x -> userId.equals(x.userId));
        st.refreshTokens.values().removeIf(x -> userId.equals(x.userId));
        return Reply.ok(new JsonObject());
    }

    /**
     * Ends the WeChat auto-renewal: a VIP keeps the time already paid (level stays) and loses the
     * renewal (subLevel 0); a user with no renewal gets a business error.
     */
    private static Reply cancelWxRenewal(Call c) {
        User u = c.state().user(c.userId);
        if (u == null || u.level != 1 || u.subLevel == 0) {
            return Reply.fail(40400, "NO_SUBSCRIPTION", "没有可取消的微信自动续费");
        }
        u.subLevel = 0;
        return Reply.ok(new JsonObject());
    }

    private static Reply update(Call c) {
        User u = c.state().user(c.userId);
        String nick = c.param("nickName");
        if (nick != null) {
            if (nick.trim().isEmpty()) {
                return Reply.fail(40000, "INVALID_ARGUMENT", "昵称不能为空");
            }
            u.nickName = nick.trim();
        }
        String avatar = c.param("avatarUrl");
        if (avatar != null && !avatar.isEmpty()) {
            u.avatarUrl = avatar;
        }
        String desc = c.param("desc", c.param("description"));
        if (desc != null) {
            u.description = desc;
        }
        return Reply.ok(new JsonObject());
    }

    // ---------------------------------------------------------------- shared with other areas

    /** The UserInfo bean as VIEWER sees user U. */
    static JsonObject userJson(BackendState st, User u, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("username", u.nickName);
        o.addProperty("nickName", u.nickName);
        o.addProperty("avatarUrl", u.avatarUrl);
        o.addProperty("brief", u.description);
        o.addProperty("description", u.description);
        o.addProperty("followingNum", CommunityArea.following(st, u.userId).size());
        o.addProperty("followerNum", CommunityArea.followers(st, u.userId).size());
        o.addProperty("followStatus", CommunityArea.followStatus(st, viewer, u.userId));
        o.addProperty("isFollow", viewer != null && st.follows.contains(viewer + "|" + u.userId));
        o.addProperty("isSelf", u.userId.equals(viewer));
        o.addProperty("likedCount", CommunityArea.likesReceived(st, u.userId));
        o.addProperty("likeNum", CommunityArea.likedWorks(st, u.userId).size());
        o.addProperty("level", u.level);
        o.addProperty("subLevel", u.subLevel);
        return o;
    }

    static User newUser(BackendState st, BackendData data, String phone, String countryCode) {
        User u = new User();
        u.userId = st.newId("u");
        u.phone = phone;
        u.countryCode = countryCode;
        u.nickName = "用户" + (phone.length() > 4 ? phone.substring(phone.length() - 4) : phone);
        u.avatarUrl = data.imageUrl("avatar-" + u.userId);
        u.createdAt = st.now();
        u.inviteCode = st.secret(3).toUpperCase();
        st.users.put(u.userId, u);
        return u;
    }

    private static Reply login(BackendState st, Call c, String phone, String countryCode) {
        User u = st.userByPhone(phone);
        boolean isNew = u == null;
        if (isNew) {
            u = newUser(st, c.data(), phone, countryCode);
        }
        return Reply.ok(loginBean(issue(st, c.data(), u.userId, null), isNew));
    }

    /** A new access token for USER; a new refresh token too unless KEEP_REFRESH is given. */
    private static Session issue(BackendState st, BackendData data, String userId, String keepRefresh) {
        Session s = new Session();
        s.userId = userId;
        s.accessToken = "at-" + st.secret(16);
        s.expiresAt = st.now() + data.rule("accessTokenTtlSeconds") * 1000L;
        if (keepRefresh != null) {
            s.refreshToken = keepRefresh;
        } else {
            s.refreshToken = "rt-" + st.secret(16);
            Refresh r = new Refresh();
            r.userId = userId;
            r.expiresAt = st.now() + data.rule("refreshTokenTtlSeconds") * 1000L;
            st.refreshTokens.put(s.refreshToken, r);
        }
        st.sessions.put(s.accessToken, s);
        return s;
    }

    private static JsonObject loginBean(Session s, boolean isNewUser) {
        JsonObject o = new JsonObject();
        o.addProperty("token", s.accessToken);
        o.addProperty("refreshToken", s.refreshToken);
        o.addProperty("isNewUser", isNewUser);
        o.addProperty("userId", s.userId);
        return o;
    }

    private static String phoneKey(String countryCode, String phone) {
        return countryCode + "|" + phone;
    }
}
