// Stands in for the app server's upload endpoints (/sts, /oss/upload, /idea, /social/ai_feedback/*) and for the Aliyun OSS bucket the served OSS SDK writes to.
package com.renvizo.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.renvizo.stub.backend.BackendServer.Auth;
import com.renvizo.stub.backend.BackendState.OssObject;
import com.renvizo.stub.backend.BackendState.StsCredential;
import com.renvizo.stub.backend.BackendState.Upload;

import java.nio.charset.StandardCharsets;

/**
 * /sts hands out temporary credentials whose endpoint is this server; the OSS SDK then PUTs (or
 * POSTs) objects to /BUCKET/KEY (path style, as it does for an IP endpoint), which are stored
 * and served back at the same URL. A PUT needs a security token /sts issued that has not
 * expired.
 */
final class UploadArea {

    private UploadArea() {
    }

    static void register(BackendServer s) {
        String bucket = s.data.ruleText("ossBucket");
        s.get("/sts", Auth.OPTIONAL, UploadArea::sts);
        s.route("PUT", "/" + bucket + "/**", Auth.NONE, UploadArea::putObject);
        s.route("POST", "/" + bucket, Auth.NONE, UploadArea::postObject);
        s.get("/" + bucket + "/**", Auth.NONE, UploadArea::getObject);
        s.post("/oss/upload", Auth.OPTIONAL, UploadArea::uploadFile);
        s.get("/files/{id}/**", Auth.NONE, UploadArea::getFile);
        s.post("/idea", Auth.OPTIONAL, UploadArea::idea);
        s.post("/social/ai_feedback/submit", Auth.USER, UploadArea::submitFeedback);
        s.post("/social/ai_feedback/revoke", Auth.USER, UploadArea::revokeFeedback);
        s.get("/social/ai_feedback/labels", Auth.OPTIONAL, UploadArea::feedbackLabels);
    }

    /** OssAuthInfo: credentials for the bucket on this server, keys under model/user/. */
    private static Reply sts(Call c) {
        BackendState st = c.state();
        StsCredential cred = new StsCredential();
        cred.accessKeyId = "STS." + st.secret(8);
        cred.accessKeySecret = st.secret(16);
        cred.securityToken = "sts-" + st.secret(16);
        cred.bucket = c.data().ruleText("ossBucket");
        cred.userId = c.userId;
        cred.prefix = c.param("model", "common") + "/" + (c.userId != null ? c.userId : "guest") + "/";
        cred.expiresAt = st.now() + c.data().rule("stsTtlSeconds") * 1000L;
        st.stsCredentials.put(cred.securityToken, cred);
        String base = c.baseUrl();
        JsonObject o = new JsonObject();
        o.addProperty("endpoint", base.substring(0, base.length() - 1));
        o.addProperty("bucket", cred.bucket);
        o.addProperty("accessKeyId", cred.accessKeyId);
        o.addProperty("accessKeySecret", cred.accessKeySecret);
        o.addProperty("stsToken", cred.securityToken);
        o.addProperty("applyPath", base + cred.bucket + "/");
        o.addProperty("code", c.param("model", ""));
        o.addProperty("expireUntil", st.iso(cred.expiresAt));
        o.addProperty("filePath", cred.prefix);
        return Reply.ok(o);
    }

    private static Reply putObject(Call c) {
        StsCredential cred = credential(c, c.header("x-oss-security-token"), c.header("Authorization"));
        if (cred == null) {
            return ossError(403, "InvalidAccessKeyId", "security token missing, unknown or expired");
        }
        String key = Call.decode(c.pathParam("**"));
        String type = c.header("Content-Type");
        return store(c, key, type, c.body());
    }

    /** PostObject: a multipart form with the key, the token fields and the file. */
    private static Reply postObject(Call c) {
        String key = null;
        String token = null;
        String accessKeyId = null;
        Call.Part file = null;
        for (Call.Part p : c.parts()) {
            if (p.fileName != null || "file".equals(p.name)) {
                file = p;
            } else if ("key".equals(p.name)) {
                key = new String(p.content, StandardCharsets.UTF_8);
            } else if ("x-oss-security-token".equalsIgnoreCase(p.name)) {
                token = new String(p.content, StandardCharsets.UTF_8);
            } else if ("OSSAccessKeyId".equalsIgnoreCase(p.name)) {
                accessKeyId = new String(p.content, StandardCharsets.UTF_8);
            }
        }
        // The policy and Signature form fields are never read here, so any form carrying a live
        // token and a matching OSSAccessKeyId is stored; Aliyun OSS requires both fields when
        // OSSAccessKeyId is sent and checks the signature against the policy.
        StsCredential cred = credential(c, token, accessKeyId == null ? null : "OSS " + accessKeyId + ":");
        if (cred == null) {
            return ossError(403, "InvalidAccessKeyId", "security token missing, unknown or expired");
        }
        if (key == null || file == null) {
            return ossError(400, "InvalidArgument", "key and file are required");
        }
        if (file.fileName != null) {
            key = key.replace("${filename}", file.fileName);
        }
        return store(c, key, file.contentType, file.content);
    }

    private static Reply getObject(Call c) {
        OssObject o = c.state().ossObjects.get(Call.decode(c.pathParam("**")));
        if (o == null) {
            return ossError(404, "NoSuchKey", "The specified key does not exist.");
        }
        // Range and conditional headers such as If-None-Match are ignored here and the whole
        // object always comes back with status 200, whereas Aliyun OSS honours them with 206 or
        // 304.
        return Reply.bytes(200, o.contentType == null ? "application/octet-stream" : o.contentType, o.content)
                .header("ETag", o.etag);
    }

    private static Reply uploadFile(Call c) {
        BackendState st = c.state();
        Upload u = new Upload();
        u.id = st.newId("f");
        u.userId = c.userId;
        if (c.contentType().startsWith("multipart/")) {
            for (Call.Part p : c.parts()) {
                if (p.fileName != null || u.content == null) {
                    u.fieldName = p.name;
                    u.fileName = p.fileName;
                    u.contentType = p.contentType;
                    u.content = p.content;
                }
            }
        } else {
            u.contentType = c.header("Content-Type");
            u.content = c.body();
        }
        if (u.content == null || u.content.length == 0) {
            return Reply.fail(40000, "INVALID_ARGUMENT", "file is empty");
        }
        if (u.fileName == null) {
            u.fileName = "upload.bin";
        }
        u.url = c.baseUrl() + "files/" + u.id + "/" + u.fileName;
        st.uploads.add(u);
        JsonObject o = new JsonObject();
        o.addProperty("url", u.url);
        return Reply.ok(o);
    }

    private static Reply getFile(Call c) {
        for (Upload u : c.state().uploads) {
            if (u.id.equals(c.pathParam("id"))) {
                return Reply.bytes(200, u.contentType == null ? "application/octet-stream" : u.contentType, u.content);
            }
        }
        return Reply.error(404, 404, "NOT_FOUND", "no file");
    }

    private static Reply idea(Call c) {
        JsonObject o = c.jsonObject().deepCopy();
        if (o.size() == 0) {
            return Reply.fail(40000, "INVALID_ARGUMENT", "feedback is empty");
        }
        String id = c.state().newId("i");
        o.addProperty("_id", id);
        o.addProperty("_userId", c.userId);
        c.state().ideas.add(o);
        return Reply.ok(id);
    }

    private static Reply submitFeedback(Call c) {
        BackendState st = c.state();
        JsonObject o = c.jsonObject().deepCopy();
        c.required("entranceId");
        long id = Long.parseLong(st.newId(""));
        o.addProperty("id", id);
        o.addProperty("_userId", c.userId);
        o.addProperty("_revoked", false);
        st.aiFeedback.put(id, o);
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        return Reply.ok(data);
    }

    private static Reply revokeFeedback(Call c) {
        long id = Long.parseLong(c.required("id"));
        JsonObject o = c.state().aiFeedback.get(id);
        if (o == null || !c.userId.equals(CommunityArea.text(o, "_userId"))) {
            return Reply.fail(40400, "FEEDBACK_NOT_FOUND", "feedback not found");
        }
        o.addProperty("_revoked", true);
        return Reply.ok(null);
    }

    private static Reply feedbackLabels(Call c) {
        JsonObject all = c.data().object("feedback-labels.json");
        JsonElement list = all.get(c.param("entranceId", ""));
        JsonObject o = new JsonObject();
        o.add("list", list != null ? list : all.has("default") ? all.get("default") : new JsonArray());
        return Reply.ok(o);
    }

    // ---------------------------------------------------------------- shared with other areas

    /**
     * URL is an object this server stores (or a key of one, or a URL elsewhere): its full URL;
     * null when it names an object of this server that is not there.
     */
    static String resolveObjectUrl(Call c, String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        BackendState st = c.state();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return objectPresent(st, url) ? url : null;
        }
        String bucket = c.data().ruleText("ossBucket");
        String key = url.startsWith("/") ? url.substring(1) : url;
        OssObject o = st.ossObjects.get(key.startsWith(bucket + "/") ? key.substring(bucket.length() + 1) : key);
        return o == null ? null : o.url;
    }

    /** False only for a URL of this server's bucket, or a bare object key, whose object is not stored. */
    static boolean objectPresent(BackendState st, String url) {
        String bucketUrl = st.data.baseUrl() + st.data.ruleText("ossBucket") + "/";
        if (url == null) {
            return false;
        }
        if (!url.startsWith(bucketUrl) && (url.startsWith("http://") || url.startsWith("https://"))) {
            return true;
        }
        return findObject(st, url) != null;
    }

    /** The stored object a URL of this server's bucket or an object key names; null when none. */
    static OssObject findObject(BackendState st, String url) {
        String bucket = st.data.ruleText("ossBucket");
        String bucketUrl = st.data.baseUrl() + bucket + "/";
        String key = url.startsWith(bucketUrl) ? Call.decode(url.substring(bucketUrl.length()))
                : url.startsWith("/") ? url.substring(1) : url;
        return st.ossObjects.get(key.startsWith(bucket + "/") ? key.substring(bucket.length() + 1) : key);
    }

    /** Stores a copy of SOURCE under KEY in the same bucket; the new object is returned. */
    static OssObject storeCopy(BackendState st, OssObject source, String key) {
        OssObject o = new OssObject();
        o.bucket = source.bucket;
        o.key = key;
        o.contentType = source.contentType;
        o.content = source.content.clone();
        o.etag = source.etag;
        o.url = st.data.baseUrl() + o.bucket + "/" + key;
        o.storedAt = st.now();
        st.ossObjects.put(key, o);
        return o;
    }

    private static Reply store(Call c, String key, String contentType, byte[] content) {
        BackendState st = c.state();
        OssObject o = new OssObject();
        o.bucket = c.data().ruleText("ossBucket");
        o.key = key;
        o.contentType = contentType;
        o.content = content;
        o.etag = "\"" + BackendData.md5(content).toUpperCase() + "\"";
        o.url = c.baseUrl() + o.bucket + "/" + key;
        o.storedAt = st.now();
        st.ossObjects.put(key, o);
        return Reply.bytes(200, null, new byte[0])
                .header("ETag", o.etag)
                .header("x-oss-request-id", st.secret(12));
    }

    private static StsCredential credential(Call c, String token, String authorization) {
        StsCredential cred = token == null ? null : c.state().stsCredentials.get(token);
        if (cred == null || cred.expiresAt <= c.state().now()) {
            return null;
        }
        // Only the "OSS <accessKeyId>:" prefix of the Authorization header is compared here and
        // the signature after the colon is never checked; Aliyun OSS verifies that signature and
        // answers SignatureDoesNotMatch when it differs.
        if (authorization != null && !authorization.startsWith("OSS " + cred.accessKeyId + ":")) {
            return null;
        }
        return cred;
    }

    private static Reply ossError(int status, String code, String message) {
        // RequestId and HostId are fixed text here, as is the x-oss-request-id header below;
        // Aliyun OSS gives each request its own id and reports its own host.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message + "</Message><RequestId>stub</RequestId><HostId>127.0.0.1</HostId></Error>";
        return Reply.bytes(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8))
                .header("x-oss-request-id", "stub");
    }
}
