// Stands in for the app server's request handling: one incoming call (query, form, JSON or multipart body, token).
package com.renvizo.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One request as the handlers see it. */
public final class Call {

    /** One part of a multipart body. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] content;

        Part(String name, String fileName, String contentType, byte[] content) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.content = content;
        }
    }

    public final BackendServer server;
    public final String method;
    public final String path;
    private final HttpExchange exchange;
    private final Map<String, String> pathParams;
    private final Map<String, String> query;
    private final byte[] body;
    private JsonElement json;
    private Map<String, String> form;
    private List<Part> parts;
    /** The user this call is made for, or null when it carries no user token. */
    public String userId;
    /** The device token's subject when the call carries a device token. */
    public BackendState.DeviceToken deviceToken;

    Call(BackendServer server, HttpExchange exchange, String method, String path,
         Map<String, String> pathParams) throws IOException {
        this.server = server;
        this.exchange = exchange;
        this.method = method;
        this.path = path;
        this.pathParams = pathParams;
        this.query = parseForm(exchange.getRequestURI().getRawQuery());
        this.body = readAll(exchange.getRequestBody());
    }

    public BackendState state() {
        return server.state;
    }

    public BackendData data() {
        return server.data;
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String pathParam(String name) {
        return pathParams.get(name);
    }

    public byte[] body() {
        return body;
    }

    public String contentType() {
        String ct = header("Content-Type");
        return ct == null ? "" : ct.toLowerCase();
    }

    /** The body as JSON (JsonNull when empty or not JSON). */
    public JsonElement json() {
        if (json == null) {
            json = JsonNull.INSTANCE;
            if (body.length > 0 && !contentType().startsWith("multipart/")
                    && !contentType().startsWith("application/x-www-form-urlencoded")) {
                try {
                    json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException ignored) {
                    json = JsonNull.INSTANCE;
                }
            }
        }
        return json;
    }

    /** The body as a JSON object (empty when it is not one). */
    public JsonObject jsonObject() {
        JsonElement e = json();
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /**
     * A named value from the path, the query, a form body or a JSON object body, in that order;
     * null when absent. JSON numbers and booleans come back as their text.
     */
    public String param(String name) {
        if (pathParams.containsKey(name)) {
            return pathParams.get(name);
        }
        if (query.containsKey(name)) {
            return query.get(name);
        }
        if (contentType().startsWith("application/x-www-form-urlencoded")) {
            if (form == null) {
                form = parseForm(new String(body, StandardCharsets.UTF_8));
            }
            if (form.containsKey(name)) {
                return form.get(name);
            }
        }
        if (contentType().startsWith("multipart/")) {
            for (Part p : parts()) {
                if (p.fileName == null && name.equals(p.name)) {
                    return new String(p.content, StandardCharsets.UTF_8);
                }
            }
        }
        JsonElement v = jsonObject().get(name);
        if (v == null || v.isJsonNull()) {
            return null;
        }
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    public String param(String name, String fallback) {
        String v = param(name);
        return v == null ? fallback : v;
    }

    public int intParam(String name, int fallback) {
        String v = param(name);
        try {
            return v == null || v.isEmpty() ? fallback : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public boolean boolParam(String name) {
        String v = param(name);
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    /** A required value; its absence is a 40000 business error. */
    public String required(String name) {
        String v = param(name);
        if (v == null || v.trim().isEmpty()) {
            throw Reply.failure(40000, "INVALID_ARGUMENT", name + " is required");
        }
        return v.trim();
    }

    /** The JSON array body, or the named array in a JSON object body. */
    public JsonArray array(String name) {
        JsonElement e = name == null ? json() : jsonObject().get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public List<Part> parts() {
        if (parts == null) {
            parts = parseMultipart(contentType(), body);
        }
        return parts;
    }

    /** The bearer token in the Authentication header (the header the app's interceptors set), or null. */
    public String bearer() {
        String h = header("Authentication");
        if (h == null || h.trim().isEmpty()) {
            return null;
        }
        h = h.trim();
        return h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : h;
    }

    /** The user of this call; answers 401 when the call carries no valid user token. */
    public String requireUser() {
        if (userId == null) {
            throw Reply.unauthorized("login required");
        }
        return userId;
    }

    void authenticate(BackendServer.Auth auth) {
        String token = bearer();
        if (token != null) {
            BackendState.Session s = state().sessions.get(token);
            if (s != null) {
                if (s.expiresAt <= state().now()) {
                    throw Reply.unauthorized("token expired");
                }
                userId = s.userId;
            } else {
                BackendState.DeviceToken d = state().deviceTokens.get(token);
                if (d == null || d.expiresAt <= state().now()) {
                    throw Reply.unauthorized(d == null ? "invalid token" : "token expired");
                }
                if (auth != BackendServer.Auth.USER_OR_DEVICE) {
                    throw Reply.unauthorized("device token not accepted here");
                }
                deviceToken = d;
                userId = d.userId;
            }
        }
        if (auth == BackendServer.Auth.USER && userId == null) {
            throw Reply.unauthorized("login required");
        }
        if (auth == BackendServer.Auth.USER_OR_DEVICE && userId == null && deviceToken == null) {
            throw Reply.unauthorized("login required");
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            out.putIfAbsent(k, v);
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static List<Part> parseMultipart(String contentType, byte[] body) {
        List<Part> out = new ArrayList<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return out;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // CRLF before the next boundary
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, contentEnd));
            String name = null;
            String fileName = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            out.add(new Part(name, fileName, type, content));
            pos = next;
        }
        return out;
    }

    private static String attribute(String header, String attr) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(attr + "=")) {
                return p.substring(attr.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
