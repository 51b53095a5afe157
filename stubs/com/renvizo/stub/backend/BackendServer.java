// Stands in for the app's own HTTP API server (the base URL the Retrofit services and TokenManager call), with its OSS bucket and file downloads.
package com.renvizo.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A local server on 127.0.0.1 with a free port. Each area of the API registers its routes in
 * {@link #start()}; a new area is added the same way ({@code XArea.register(server)}).
 * Replies use the app's envelope {code, success, codeName, message, data}; code 200 is success.
 */
public final class BackendServer {

    /** One endpoint: answers a call, or throws {@link Reply.Failure} for an error reply. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** Which token a route asks for. */
    public enum Auth {
        /** No token needed; a token that is sent is still checked. */
        OPTIONAL,
        /** A valid user access token is needed. */
        USER,
        /** A user access token or a device token from /device/token. */
        USER_OR_DEVICE,
        /** Login endpoints: the Authentication header is not looked at. */
        NONE
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Auth auth;
        final Handler handler;

        Route(String method, String pattern, Auth auth, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private final String baseUrl;
    final BackendState state;
    final BackendData data;

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        data = new BackendData(baseUrl);
        state = new BackendState(data);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
    }

    /** Starts a new server with fresh state read from the data files. */
    public static BackendServer start() {
        try {
            BackendServer server = new BackendServer();
            ConfigArea.register(server);
            AuthArea.register(server);
            CommunityArea.register(server);
            OrderArea.register(server);
            PointsArea.register(server);
            AiTaskArea.register(server);
            UploadArea.register(server);
            ReportArea.register(server);
            ReferralArea.register(server);
            CopywritingArea.register(server);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    /** e.g. {@code http://127.0.0.1:PORT/} */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** What the server keeps, for tests to read and for the few settings only a test may flip. */
    public BackendState state() {
        return state;
    }

    public void get(String pattern, Auth auth, Handler handler) {
        route("GET", pattern, auth, handler);
    }

    public void post(String pattern, Auth auth, Handler handler) {
        route("POST", pattern, auth, handler);
    }

    /**
     * Adds a route. {@code {name}} matches one path segment, a last segment {@code **} matches the
     * rest of the path (both read with {@link Call#pathParam}). Method "*" matches any method.
     */
    public synchronized void route(String method, String pattern, Auth auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(exchange);
        } catch (Reply.Failure f) {
            reply = f.reply;
        } catch (Exception e) {
            reply = Reply.error(500, 500, "INTERNAL_ERROR", String.valueOf(e));
        }
        try {
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            if (reply.contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            }
            boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
            byte[] body = reply.body == null ? new byte[0] : reply.body;
            exchange.sendResponseHeaders(reply.status, head || body.length == 0 ? -1 : body.length);
            if (!head && body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Reply answer(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod().toUpperCase();
        String path = exchange.getRequestURI().getRawPath();
        String[] segments = split(path);
        Route found = null;
        Map<String, String> params = null;
        boolean pathKnown = false;
        int best = -1;
        synchronized (this) {
            for (Route r : routes) {
                Map<String, String> p = match(r.segments, segments);
                if (p == null) {
                    continue;
                }
                pathKnown = true;
                boolean methodOk = r.method.equals("*") || r.method.equals(method)
                        || (method.equals("HEAD") && r.method.equals("GET"));
                int score = literals(r.segments);
                if (methodOk && score > best) {
                    found = r;
                    params = p;
                    best = score;
                }
            }
        }
        if (found == null) {
            return pathKnown ? Reply.error(405, 405, "METHOD_NOT_ALLOWED", method + " " + path)
                    : Reply.error(404, 404, "NOT_FOUND", "no endpoint " + path);
        }
        Call call = new Call(this, exchange, method, path, params);
        synchronized (state) {
            if (found.auth != Auth.NONE) {
                call.authenticate(found.auth);
            }
            return found.handler.handle(call);
        }
    }

    /** The more literal segments a pattern has, the more specific it is. */
    private static int literals(String[] pattern) {
        int n = 0;
        for (String seg : pattern) {
            if (!seg.equals("**") && !seg.startsWith("{")) {
                n++;
            }
        }
        return n;
    }

    private static String[] split(String path) {
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    private static Map<String, String> match(String[] pattern, String[] path) {
        Map<String, String> params = new java.util.HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            String seg = pattern[i];
            if (seg.equals("**") && i == pattern.length - 1) {
                if (path.length <= i) {
                    return null;
                }
                params.put("**", String.join("/", java.util.Arrays.copyOfRange(path, i, path.length)));
                return params;
            }
            if (i >= path.length) {
                return null;
            }
            if (seg.startsWith("{") && seg.endsWith("}")) {
                params.put(seg.substring(1, seg.length() - 1), Call.decode(path[i]));
            } else if (!seg.equals(path[i])) {
                return null;
            }
        }
        return pattern.length == path.length ? params : null;
    }
}
