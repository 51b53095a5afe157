// Stands in for the app server's community endpoints (CommunityService, CommentService): works, likes, follows, comments, publish, user pages.
package com.renvizo.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.renvizo.stub.backend.BackendServer.Auth;
import com.renvizo.stub.backend.BackendState.Comment;
import com.renvizo.stub.backend.BackendState.User;
import com.renvizo.stub.backend.BackendState.Work;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Works, likes, follows and comments kept in memory, seeded from community.json; lists page by
 * pageNo/pageSize (or after lastWorkID) and counts follow what was posted.
 */
final class CommunityArea {

    static final int FOLLOW_NO = 1;
    static final int FOLLOW_YES = 2;
    static final int FOLLOW_EACH_OTHER = 3;
    static final int FOLLOW_BACK = 4;

    private CommunityArea() {
    }

    static void register(BackendServer s) {
        seed(s.state, s.data);
        s.get("/social/recommend/list", Auth.OPTIONAL, CommunityArea::recommendList);
        s.get("/social/recommend/follow/list", Auth.USER, CommunityArea::followFeed);
        s.get("/social/recommend/man/list", Auth.OPTIONAL, CommunityArea::recommendUsers);
        s.get("/social/recommend/work/detail", Auth.OPTIONAL, CommunityArea::workDetail);
        s.get("/social/recommend/resource/list", Auth.OPTIONAL, CommunityArea::resourceWorks);
        s.post("/social/recommend/resource/uv/save", Auth.OPTIONAL, CommunityArea::uvSave);
        s.get("/social/person/work/list", Auth.OPTIONAL, CommunityArea::personWorks);
        s.get("/social/person/work/like/list", Auth.OPTIONAL, CommunityArea::personLikes);
        s.get("/social/person/follow/list", Auth.OPTIONAL, CommunityArea::personFollows);
        s.get("/social/person/fan/list", Auth.OPTIONAL, CommunityArea::personFans);
        s.post("/social/relation/receive", Auth.USER, CommunityArea::relation);
        s.post("/social/work/like/receive", Auth.USER, CommunityArea::likeWork);
        s.post("/social/work/del", Auth.USER, CommunityArea::deleteWork);
        s.post("/social/work/disinterest", Auth.USER, CommunityArea::disinterest);
        s.post("/social/work/feedback", Auth.OPTIONAL, CommunityArea::feedback);
        s.post("/social/work/publish", Auth.USER, CommunityArea::publish);
        s.get("/social/activity/info/list", Auth.OPTIONAL, CommunityArea::activities);
        s.get("/social/comment/list", Auth.OPTIONAL, CommunityArea::commentList);
        s.get("/social/comment/detail/list", Auth.OPTIONAL, CommunityArea::childComments);
        s.post("/social/comment/addreply", Auth.USER, CommunityArea::addComment);
        s.post("/social/comment/like/receive", Auth.USER, CommunityArea::likeComment);
        s.post("/social/comment/delreply", Auth.USER, CommunityArea::deleteComment);
    }

    // ---------------------------------------------------------------- lists

    private static Reply recommendList(Call c) {
        BackendState st = c.state();
        List<Work> list = new ArrayList<>();
        for (Work w : visibleWorks(st)) {
            if (c.userId == null || !st.disinterest.contains(c.userId + "|" + w.workID)) {
                list.add(w);
            }
        }
        return Reply.ok(page(c, list, w -> w.workID, w -> itemJson(st, w, c.userId)));
    }

    private static Reply followFeed(Call c) {
        BackendState st = c.state();
        Set<String> followed = following(st, c.userId);
        List<Work> list = new ArrayList<>();
        for (Work w : visibleWorks(st)) {
            if (followed.contains(w.authorID)) {
                list.add(w);
            }
        }
        JsonObject data = page(c, list, w -> w.workID, w -> itemJson(st, w, c.userId));
        data.add("attentionList", usersJson(st, followed, c.userId));
        return Reply.ok(data);
    }

    private static Reply recommendUsers(Call c) {
        BackendState st = c.state();
        List<User> list = new ArrayList<>();
        for (User u : st.users.values()) {
            if (!u.userId.equals(c.userId)
                    && (c.userId == null || !st.follows.contains(c.userId + "|" + u.userId))) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparingInt((User u) -> followers(st, u.userId).size()).reversed());
        return Reply.ok(page(c, list, u -> u.userId, u -> recommendUser(st, u, c.userId)));
    }

    private static Reply personWorks(Call c) {
        BackendState st = c.state();
        String target = target(c);
        List<Work> list = new ArrayList<>();
        for (Work w : visibleWorks(st)) {
            if (w.authorID.equals(target)) {
                list.add(w);
            }
        }
        return Reply.ok(page(c, list, w -> w.workID, w -> itemJson(st, w, c.userId)));
    }

    private static Reply personLikes(Call c) {
        BackendState st = c.state();
        Set<String> liked = likedWorks(st, target(c));
        List<Work> list = new ArrayList<>();
        for (Work w : visibleWorks(st)) {
            if (liked.contains(w.workID)) {
                list.add(w);
            }
        }
        return Reply.ok(page(c, list, w -> w.workID, w -> itemJson(st, w, c.userId)));
    }

    private static Reply personFollows(Call c) {
        BackendState st = c.state();
        List<User> list = users(st, following(st, target(c)));
        JsonObject data = page(c, list, u -> u.userId, u -> recommendUser(st, u, c.userId));
        data.add("attentionList", data.get("records").deepCopy());
        return Reply.ok(data);
    }

    private static Reply personFans(Call c) {
        BackendState st = c.state();
        List<User> list = users(st, followers(st, target(c)));
        return Reply.ok(page(c, list, u -> u.userId, u -> recommendUser(st, u, c.userId)));
    }

    private static Reply resourceWorks(Call c) {
        BackendState st = c.state();
        String resourceId = c.required("deviceResourceID");
        int workType = c.intParam("workType", 0);
        List<Work> list = new ArrayList<>();
        for (Work w : visibleWorks(st)) {
            if (resourceId.equals(w.deviceResourceID) && (workType <= 0 || w.workType == workType)) {
                list.add(w);
            }
        }
        JsonObject data = page(c, list, w -> w.workID, w -> itemJson(st, w, c.userId));
        JsonObject res = ConfigArea.findResource(c.data(), resourceId);
        JsonObject info = new JsonObject();
        info.addProperty("pageType", 0);
        info.addProperty("workType", workType);
        info.addProperty("xhalDeviceId", resourceId);
        info.addProperty("isNotAvailable", res == null);
        info.addProperty("resourceUseUserNum", st.resourceUsers.getOrDefault(resourceId, new LinkedHashSet<>()).size());
        info.addProperty("resourceContent", res == null ? "" : text(res, "filterHighlights"));
        info.addProperty("resourceKey", res == null ? "" : text(res, "key"));
        info.addProperty("resourceID", resourceId);
        info.addProperty("resourceName", res == null ? "" : text(res, "name"));
        info.addProperty("resourceIcon", res == null ? "" : text(res, "iconUrl"));
        data.add("deviceResourceInfo", info);
        return Reply.ok(data);
    }

    private static Reply uvSave(Call c) {
        String resourceId = c.required("deviceResourceID");
        String who = c.userId != null ? c.userId : "guest:" + c.param("deviceId", "anonymous");
        c.state().resourceUsers.computeIfAbsent(resourceId, k -> new LinkedHashSet<>()).add(who);
        return Reply.ok(new JsonObject());
    }

    private static Reply activities(Call c) {
        JsonObject data = new JsonObject();
        data.add("activityList", c.data().object("community.json").get("activities"));
        return Reply.ok(data);
    }

    // ---------------------------------------------------------------- works

    private static Reply workDetail(Call c) {
        BackendState st = c.state();
        Work w = work(st, c.required("workID"));
        User author = st.user(w.authorID);
        JsonObject o = new JsonObject();
        o.addProperty("workID", w.workID);
        o.addProperty("workType", w.workType);
        o.addProperty("title", w.title);
        o.addProperty("contentTxt", w.contentTxt);
        JsonArray imgs = new JsonArray();
        int i = 0;
        for (JsonObject img : w.imgList) {
            JsonObject item = new JsonObject();
            item.addProperty("thumbUrl", text(img, "imgUrl"));
            item.addProperty("imgUrl", text(img, "imgUrl"));
            item.addProperty("imgID", w.workID + "-" + (i++));
            item.add("imgInfo", img.has("imgInfo") ? img.get("imgInfo") : new JsonObject());
            item.add("deviceResourceInfo", resourceInfo(c.data(), text(img, "deviceResourceInfoID")));
            item.addProperty("workType", img.has("workType") ? img.get("workType").getAsInt() : w.workType);
            imgs.add(item);
        }
        o.add("imgList", imgs);
        o.addProperty("watermarkVideoUrl", (String) null);
        o.addProperty("publish", true);
        o.addProperty("authorID", w.authorID);
        o.addProperty("isAuthor", w.authorID.equals(c.userId));
        o.addProperty("authorName", author == null ? "" : author.nickName);
        o.addProperty("authorAvatar", author == null ? "" : author.avatarUrl);
        o.addProperty("publishTime", w.publishTime);
        o.addProperty("likeCount", likeCount(st, w.workID));
        o.addProperty("isLike", c.userId != null && st.workLikes.contains(c.userId + "|" + w.workID));
        o.addProperty("commentCount", commentCount(st, w.workID));
        o.addProperty("isTop", w.isTop);
        o.addProperty("shareCount", w.shareCount);
        o.addProperty("remakeCount", w.deviceResourceID == null ? 0
                : st.resourceUsers.getOrDefault(w.deviceResourceID, new LinkedHashSet<>()).size());
        o.add("activityDataInfo", activity(c.data(), w.activityID));
        o.add("deviceResourceInfo", resourceInfo(c.data(), w.deviceResourceID));
        o.addProperty("isPopularTag", false);
        o.addProperty("orderScore", String.valueOf(w.publishTime));
        o.addProperty("followStatus", followStatus(st, c.userId, w.authorID));
        o.addProperty("isFollow", c.userId != null && st.follows.contains(c.userId + "|" + w.authorID));
        return Reply.ok(o);
    }

    private static Reply publish(Call c) {
        BackendState st = c.state();
        JsonArray imgs = c.array("imgList");
        if (imgs.size() == 0) {
            return Reply.fail(40000, "INVALID_ARGUMENT", "imgList is required");
        }
        Work w = new Work();
        w.workID = st.newId("w");
        w.authorID = c.userId;
        w.title = c.param("title", "");
        w.contentTxt = c.param("contentTxt", "");
        w.activityID = c.param("activityID");
        w.publishTime = st.now();
        for (JsonElement e : imgs) {
            JsonObject img = e.getAsJsonObject().deepCopy();
            String url = text(img, "imgUrl");
            String resolved = UploadArea.resolveObjectUrl(c, url);
            if (resolved == null) {
                return Reply.fail(40401, "IMAGE_NOT_UPLOADED", "图片未上传: " + url);
            }
            img.addProperty("imgUrl", resolved);
            w.imgList.add(img);
        }
        JsonObject first = w.imgList.get(0);
        w.workType = first.has("workType") ? first.get("workType").getAsInt() : 1;
        String res = text(first, "deviceResourceInfoID");
        w.deviceResourceID = res.isEmpty() ? null : res;
        st.works.put(w.workID, w);
        return Reply.ok(itemJson(st, w, c.userId));
    }

    private static Reply likeWork(Call c) {
        BackendState st = c.state();
        Work w = work(st, c.required("workID"));
        String key = c.userId + "|" + w.workID;
        if (c.boolParam("enable")) {
            st.workLikes.add(key);
        } else {
            st.workLikes.remove(key);
        }
        return Reply.ok(String.valueOf(likeCount(st, w.workID)));
    }

    private static Reply deleteWork(Call c) {
        Work w = work(c.state(), c.required("workID"));
        if (!w.authorID.equals(c.userId)) {
            return Reply.fail(40300, "FORBIDDEN", "只能删除自己的作品");
        }
        w.deleted = true;
        return Reply.ok(new JsonObject());
    }

    private static Reply disinterest(Call c) {
        Work w = work(c.state(), c.required("workID"));
        c.state().disinterest.add(c.userId + "|" + w.workID);
        return Reply.ok(new JsonObject());
    }

    private static Reply feedback(Call c) {
        JsonObject o = c.jsonObject().deepCopy();
        if (!o.has("content") || text(o, "content").trim().isEmpty()) {
            return Reply.fail(40000, "INVALID_ARGUMENT", "content is required");
        }
        o.addProperty("reporterUserID", c.userId);
        o.addProperty("receivedAt", c.state().now());
        c.state().workFeedback.add(o);
        return Reply.ok(new JsonObject());
    }

    private static Reply relation(Call c) {
        BackendState st = c.state();
        String to = c.required("toUserID");
        if (st.user(to) == null) {
            return Reply.fail(40400, "USER_NOT_FOUND", "user is null");
        }
        if (to.equals(c.userId)) {
            return Reply.fail(40000, "INVALID_ARGUMENT", "不能关注自己");
        }
        if (c.boolParam("enable")) {
            st.follows.add(c.userId + "|" + to);
        } else {
            st.follows.remove(c.userId + "|" + to);
        }
        JsonObject o = new JsonObject();
        o.addProperty("followStatus", followStatus(st, c.userId, to));
        return Reply.ok(o);
    }

    // ---------------------------------------------------------------- comments

    private static Reply commentList(Call c) {
        BackendState st = c.state();
        Work w = work(st, c.required("workID"));
        List<Comment> roots = new ArrayList<>();
        for (Comment cm : st.comments.values()) {
            if (cm.workID.equals(w.workID) && cm.rootID == null) {
                roots.add(cm);
            }
        }
        roots.sort(Comparator.comparingLong((Comment cm) -> cm.replyTime).reversed());
        Comment anchor = st.comments.get(c.param("anchorPoinitCommentIndexID", ""));
        String anchorRoot = null;
        if (anchor != null && anchor.workID.equals(w.workID)) {
            anchorRoot = anchor.rootID == null ? anchor.replyID : anchor.rootID;
            Comment root = st.comments.get(anchorRoot);
            roots.remove(root);
            roots.add(0, root);
        }
        JsonObject data = page(c, roots, null, cm -> commentJson(st, cm, c.userId));
        data.add("commentInfo", commentInfo(w.workID, commentCount(st, w.workID), anchorRoot));
        return Reply.ok(data);
    }

    private static Reply childComments(Call c) {
        BackendState st = c.state();
        Comment root = st.comments.get(c.required("replyID"));
        if (root == null) {
            return Reply.fail(40400, "COMMENT_NOT_FOUND", "评论已删除");
        }
        List<Comment> children = children(st, root.replyID);
        JsonObject data = page(c, children, null, cm -> commentJson(st, cm, c.userId));
        data.add("commentInfo", commentInfo(root.workID, children.size(), root.replyID));
        return Reply.ok(data);
    }

    private static Reply addComment(Call c) {
        BackendState st = c.state();
        Work w = work(st, c.required("workID"));
        String content = c.required("content");
        Comment cm = new Comment();
        cm.replyID = st.newId("c");
        cm.workID = w.workID;
        cm.userID = c.userId;
        cm.content = content;
        cm.replyTime = st.now();
        String to = c.param("replyID");
        if (to != null && !to.isEmpty()) {
            Comment target = st.comments.get(to);
            if (target == null || !target.workID.equals(w.workID)) {
                return Reply.fail(40400, "COMMENT_NOT_FOUND", "评论已删除");
            }
            cm.rootID = target.rootID == null ? target.replyID : target.rootID;
            cm.toReplyID = target.replyID;
            cm.toUserID = target.userID;
        }
        st.comments.put(cm.replyID, cm);
        return Reply.ok(commentJson(st, cm, c.userId));
    }

    private static Reply likeComment(Call c) {
        BackendState st = c.state();
        Comment cm = st.comments.get(c.required("replyID"));
        if (cm == null) {
            return Reply.fail(40400, "COMMENT_NOT_FOUND", "评论已删除");
        }
        if (c.boolParam("enable")) {
            st.commentLikes.add(c.userId + "|" + cm.replyID);
        } else {
            st.commentLikes.remove(c.userId + "|" + cm.replyID);
        }
        return Reply.ok(String.valueOf(commentLikeCount(st, cm.replyID)));
    }

    private static Reply deleteComment(Call c) {
        BackendState st = c.state();
        Comment cm = st.comments.get(c.required("replyID"));
        if (cm == null) {
            return Reply.fail(40400, "COMMENT_NOT_FOUND", "评论已删除");
        }
        Work w = st.works.get(cm.workID);
        if (!cm.userID.equals(c.userId) && (w == null || !w.authorID.equals(c.userId))) {
            return Reply.fail(40300, "FORBIDDEN", "只能删除自己的评论");
        }
        if (cm.rootID == null) {
            for (Comment child : children(st, cm.replyID)) {
                st.comments.remove(child.replyID);
            }
        }
        st.comments.remove(cm.replyID);
        return Reply.ok(cm.replyID);
    }

    // ---------------------------------------------------------------- counts, shared with AuthArea

    static Set<String> following(BackendState st, String userId) {
        Set<String> out = new LinkedHashSet<>();
        for (String f : st.follows) {
            String[] p = f.split("\\|");
            if (p[0].equals(userId)) {
                out.add(p[1]);
            }
        }
        return out;
    }

    static Set<String> followers(BackendState st, String userId) {
        Set<String> out = new LinkedHashSet<>();
        for (String f : st.follows) {
            String[] p = f.split("\\|");
            if (p[1].equals(userId)) {
                out.add(p[0]);
            }
        }
        return out;
    }

    static Set<String> likedWorks(BackendState st, String userId) {
        Set<String> out = new LinkedHashSet<>();
        for (String l : st.workLikes) {
            String[] p = l.split("\\|");
            Work w = st.works.get(p[1]);
            if (p[0].equals(userId) && w != null && !w.deleted) {
                out.add(p[1]);
            }
        }
        return out;
    }

    static int likesReceived(BackendState st, String userId) {
        int n = 0;
        for (Work w : st.works.values()) {
            if (!w.deleted && w.authorID.equals(userId)) {
                n += likeCount(st, w.workID);
            }
        }
        return n;
    }

    static int followStatus(BackendState st, String viewer, String target) {
        if (viewer == null || viewer.equals(target)) {
            return FOLLOW_NO;
        }
        boolean mine = st.follows.contains(viewer + "|" + target);
        boolean theirs = st.follows.contains(target + "|" + viewer);
        return mine && theirs ? FOLLOW_EACH_OTHER : mine ? FOLLOW_YES : theirs ? FOLLOW_BACK : FOLLOW_NO;
    }

    // ---------------------------------------------------------------- helpers

    private static void seed(BackendState st, BackendData data) {
        JsonObject seed = data.object("community.json");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.userId = text(o, "userId");
            u.nickName = text(o, "nickName");
            u.avatarUrl = text(o, "avatarUrl");
            u.description = text(o, "description");
            u.createdAt = st.now();
            u.inviteCode = text(o, "inviteCode");
            st.users.put(u.userId, u);
        }
        for (JsonElement e : seed.getAsJsonArray("works")) {
            JsonObject o = e.getAsJsonObject();
            Work w = new Work();
            w.workID = text(o, "workID");
            w.authorID = text(o, "authorID");
            w.title = text(o, "title");
            w.contentTxt = text(o, "contentTxt");
            w.workType = o.get("workType").getAsInt();
            w.deviceResourceID = o.has("deviceResourceID") ? text(o, "deviceResourceID") : null;
            w.activityID = o.has("activityID") ? text(o, "activityID") : null;
            w.isTop = o.has("isTop") && o.get("isTop").getAsBoolean();
            w.publishTime = st.now() - o.get("minutesAgo").getAsLong() * 60_000L;
            for (JsonElement img : o.getAsJsonArray("imgList")) {
                w.imgList.add(img.getAsJsonObject());
            }
            st.works.put(w.workID, w);
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            st.follows.add(e.getAsJsonArray().get(0).getAsString() + "|" + e.getAsJsonArray().get(1).getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("likes")) {
            st.workLikes.add(e.getAsJsonArray().get(0).getAsString() + "|" + e.getAsJsonArray().get(1).getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment cm = new Comment();
            cm.replyID = text(o, "replyID");
            cm.workID = text(o, "workID");
            cm.userID = text(o, "userID");
            cm.content = text(o, "content");
            cm.replyTime = st.now() - o.get("minutesAgo").getAsLong() * 60_000L;
            st.comments.put(cm.replyID, cm);
        }
    }

    private static String target(Call c) {
        String t = c.param("targetUserID", "");
        return t.isEmpty() ? c.requireUser() : t;
    }

    private static List<Work> visibleWorks(BackendState st) {
        List<Work> list = new ArrayList<>();
        for (Work w : st.works.values()) {
            if (!w.deleted) {
                list.add(w);
            }
        }
        list.sort(Comparator.comparing((Work w) -> !w.isTop).thenComparing(
                Comparator.comparingLong((Work w) -> w.publishTime).reversed()));
        return list;
    }

    private static Work work(BackendState st, String workId) {
        Work w = st.works.get(workId);
        if (w == null || w.deleted) {
            throw Reply.failure(40400, "WORK_NOT_FOUND", "作品不存在或已删除");
        }
        return w;
    }

    private static List<User> users(BackendState st, Set<String> ids) {
        List<User> out = new ArrayList<>();
        for (String id : ids) {
            User u = st.user(id);
            if (u != null) {
                out.add(u);
            }
        }
        return out;
    }

    private static JsonArray usersJson(BackendState st, Set<String> ids, String viewer) {
        JsonArray a = new JsonArray();
        for (User u : users(st, ids)) {
            a.add(recommendUser(st, u, viewer));
        }
        return a;
    }

    /**
     * BaseListDataBean: {records, current, pages, totalRecord, hasMore}. With lastWorkID the page
     * starts after that item, else at (pageNo - 1) * pageSize.
     */
    private static <T> JsonObject page(Call c, List<T> all, Function<T, String> idOf, Function<T, JsonElement> toJson) {
        int size = Math.max(1, c.intParam("pageSize", 20));
        int pageNo = Math.max(1, c.intParam("pageNo", 1));
        int from = (pageNo - 1) * size;
        String after = c.param("lastWorkID", "");
        if (idOf != null && !after.isEmpty()) {
            for (int i = 0; i < all.size(); i++) {
                if (after.equals(idOf.apply(all.get(i)))) {
                    from = i + 1;
                    pageNo = from / size + 1;
                    break;
                }
            }
        }
        JsonArray records = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            records.add(toJson.apply(all.get(i)));
        }
        JsonObject o = new JsonObject();
        o.add("records", records);
        o.addProperty("current", pageNo);
        o.addProperty("pages", (all.size() + size - 1) / size);
        o.addProperty("totalRecord", all.size());
        o.addProperty("hasMore", from + size < all.size());
        return o;
    }

    private static JsonObject itemJson(BackendState st, Work w, String viewer) {
        User author = st.user(w.authorID);
        JsonObject first = w.imgList.isEmpty() ? new JsonObject() : w.imgList.get(0);
        JsonObject o = new JsonObject();
        o.addProperty("authorID", w.authorID);
        o.addProperty("authorName", author == null ? "" : author.nickName);
        o.addProperty("authorAvatar", author == null ? "" : author.avatarUrl);
        o.addProperty("workID", w.workID);
        o.addProperty("title", w.title);
        o.addProperty("workType", w.workType);
        o.add("imgInfo", first.has("imgInfo") ? first.get("imgInfo") : new JsonObject());
        o.addProperty("likeCount", likeCount(st, w.workID));
        o.addProperty("isTop", w.isTop);
        o.addProperty("orderScore", String.valueOf(w.publishTime));
        o.addProperty("isFollow", viewer != null && st.follows.contains(viewer + "|" + w.authorID));
        o.addProperty("isLike", viewer != null && st.workLikes.contains(viewer + "|" + w.workID));
        o.addProperty("isAuthor", w.authorID.equals(viewer));
        o.addProperty("isPopularTag", false);
        o.addProperty("coverPicUrl", text(first, "imgUrl"));
        o.addProperty("publish", true);
        o.add("deviceResourceInfo", resourceInfo(st.data, w.deviceResourceID));
        return o;
    }

    private static JsonObject recommendUser(BackendState st, User u, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("userID", u.userId);
        o.addProperty("userName", u.nickName);
        o.addProperty("userAvatar", u.avatarUrl);
        o.addProperty("fansNum", followers(st, u.userId).size());
        o.addProperty("followStatus", followStatus(st, viewer, u.userId));
        return o;
    }

    private static JsonElement resourceInfo(BackendData data, String resourceId) {
        if (resourceId == null || resourceId.isEmpty()) {
            return null;
        }
        JsonObject res = ConfigArea.findResource(data, resourceId);
        if (res == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("resourceKey", text(res, "key"));
        o.addProperty("resourceID", resourceId);
        o.addProperty("resourceName", text(res, "name"));
        o.addProperty("resourceIcon", text(res, "iconUrl"));
        return o;
    }

    private static JsonElement activity(BackendData data, String activityId) {
        if (activityId == null) {
            return null;
        }
        for (JsonElement e : data.object("community.json").getAsJsonArray("activities")) {
            if (activityId.equals(text(e.getAsJsonObject(), "activityID"))) {
                return e;
            }
        }
        return null;
    }

    private static JsonObject commentJson(BackendState st, Comment cm, String viewer) {
        User u = st.user(cm.userID);
        Work w = st.works.get(cm.workID);
        String workAuthor = w == null ? null : w.authorID;
        JsonObject o = new JsonObject();
        o.addProperty("workID", cm.workID);
        o.addProperty("replyID", cm.replyID);
        o.addProperty("userID", cm.userID);
        o.addProperty("userName", u == null ? "" : u.nickName);
        o.addProperty("userAvatar", u == null ? "" : u.avatarUrl);
        o.addProperty("area", (String) null);
        o.addProperty("userIP", (String) null);
        o.addProperty("likeCount", commentLikeCount(st, cm.replyID));
        o.addProperty("isLike", viewer != null && st.commentLikes.contains(viewer + "|" + cm.replyID));
        o.addProperty("replyContent", cm.content);
        o.addProperty("replyType", cm.rootID == null ? "1" : "2");
        o.addProperty("replyTime", cm.replyTime / 1000); // seconds: CommentAdapter formats replyTime * 1000
        o.addProperty("isAuthor", cm.userID.equals(workAuthor));
        o.addProperty("isWorkAuthor", viewer != null && viewer.equals(workAuthor));
        o.addProperty("isSelf", cm.userID.equals(viewer));
        o.addProperty("replyCount", cm.rootID == null ? children(st, cm.replyID).size() : 0);
        o.addProperty("rootID", cm.rootID);
        o.addProperty("toReplyID", cm.toReplyID);
        o.addProperty("toUserID", cm.toUserID);
        User to = cm.toUserID == null ? null : st.user(cm.toUserID);
        o.addProperty("toUserName", to == null ? null : to.nickName);
        o.addProperty("isToAuthor", cm.toUserID != null && cm.toUserID.equals(workAuthor));
        o.addProperty("isToSelf", cm.toUserID != null && cm.toUserID.equals(viewer));
        return o;
    }

    private static JsonObject commentInfo(String workId, int total, String rootId) {
        JsonObject o = new JsonObject();
        o.addProperty("workID", workId);
        o.addProperty("totalCommentCount", total);
        o.addProperty("rootID", rootId);
        return o;
    }

    private static List<Comment> children(BackendState st, String rootId) {
        List<Comment> out = new ArrayList<>();
        for (Comment cm : st.comments.values()) {
            if (rootId.equals(cm.rootID)) {
                out.add(cm);
            }
        }
        out.sort(Comparator.comparingLong(cm -> cm.replyTime));
        return out;
    }

    private static int likeCount(BackendState st, String workId) {
        int n = 0;
        for (String l : st.workLikes) {
            if (l.endsWith("|" + workId)) {
                n++;
            }
        }
        return n;
    }

    private static int commentLikeCount(BackendState st, String replyId) {
        int n = 0;
        for (String l : st.commentLikes) {
            if (l.endsWith("|" + replyId)) {
                n++;
            }
        }
        return n;
    }

    private static int commentCount(BackendState st, String workId) {
        int n = 0;
        for (Comment cm : st.comments.values()) {
            if (cm.workID.equals(workId)) {
                n++;
            }
        }
        return n;
    }

    static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
