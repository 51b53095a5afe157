// Stands in for the app server's reply envelope (the HttpResponse / BaseData / ApiResponse shape the app's beans read).
package com.renvizo.stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One HTTP reply: status, content type, body and extra headers. */
public final class Reply {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Thrown by a handler to answer with an error reply. */
    public static final class Failure extends RuntimeException {
        public final Reply reply;

        public Failure(Reply reply) {
            super(new String(reply.body, StandardCharsets.UTF_8));
            this.reply = reply;
        }
    }

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** Success envelope: HTTP 200, {code:200, success:true, codeName:"SUCCESS", message:"ok", data}. */
    public static Reply ok(Object data) {
        JsonObject o = envelope(200, true, "SUCCESS", "ok");
        o.add("data", toTree(data));
        return json(200, o);
    }

    /** Business error: HTTP 200 with {code, success:false, codeName, message, data:null}. */
    public static Reply fail(int code, String codeName, String message) {
        return error(200, code, codeName, message);
    }

    /** Error with its own HTTP status (401 for a missing or expired token, 404, ...). */
    public static Reply error(int httpStatus, int code, String codeName, String message) {
        JsonObject o = envelope(code, false, codeName, message);
        o.add("data", null);
        return json(httpStatus, o);
    }

    public static Failure failure(int code, String codeName, String message) {
        return new Failure(fail(code, codeName, message));
    }

    public static Failure unauthorized(String message) {
        return new Failure(error(401, 401, "UNAUTHORIZED", message));
    }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8",
                GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, body);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    static JsonElement toTree(Object data) {
        if (data instanceof JsonElement) {
            return (JsonElement) data;
        }
        return GSON.toJsonTree(data);
    }

    private static JsonObject envelope(int code, boolean success, String codeName, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("success", success);
        o.addProperty("codeName", codeName);
        o.addProperty("message", message);
        o.addProperty("timestamp", System.currentTimeMillis());
        return o;
    }
}
