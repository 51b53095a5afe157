package com.renvizo.testsupport;

import com.renvizo.stub.backend.BackendData;
import com.renvizo.stub.backend.BackendServer;
import com.renvizo.stub.backend.BackendState;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Runs the backend stand-in for a test class and points the app at it (system property
 * {@code app.api.baseUrl}). Either
 * <pre>
 *   {@literal @}ClassRule public static final Backend BACKEND = new Backend();
 * </pre>
 * or {@code backend = Backend.start()} in {@code @BeforeClass} and {@code backend.stop()} in
 * {@code @AfterClass}. {@link #state()} reads what the server stored (events, uploads, feedback,
 * orders, works ...) and holds the few flips only a test may make ({@code test*} methods:
 * mark an order paid, grant points, expire tokens, move the clock).
 */
public final class Backend extends ExternalResource {

    public static final String BASE_URL_PROPERTY = "app.api.baseUrl";

    private BackendServer server;
    private String previousBaseUrl;

    /** Starts a server with fresh state and sets the app's base URL to it. */
    public static Backend start() {
        Backend b = new Backend();
        b.before();
        return b;
    }

    /** The stand-in serving its own data files, with file NAME replaced by JSON. */
    public static Backend startWith(String name, String json) throws IOException {
        Path source = new File(System.getProperty("user.dir"), "stubs/backend-data").toPath();
        Path dataDir = Files.createTempDirectory("backend-data");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(source, "*.json")) {
            for (Path file : files) {
                Files.copy(file, dataDir.resolve(file.getFileName().toString()));
            }
        }
        Files.write(dataDir.resolve(name), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(BackendData.DIR_PROPERTY, dataDir.toString());
        try {
            return start();
        } finally {
            System.clearProperty(BackendData.DIR_PROPERTY);
        }
    }

    @Override
    protected void before() {
        server = BackendServer.start();
        previousBaseUrl = System.getProperty(BASE_URL_PROPERTY);
        System.setProperty(BASE_URL_PROPERTY, server.baseUrl());
    }

    @Override
    protected void after() {
        stop();
    }

    /** Stops the server and restores the base URL property as it was. */
    public void stop() {
        if (server == null) {
            return;
        }
        server.stop();
        server = null;
        if (previousBaseUrl == null) {
            System.clearProperty(BASE_URL_PROPERTY);
        } else {
            System.setProperty(BASE_URL_PROPERTY, previousBaseUrl);
        }
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    public BackendServer server() {
        return server;
    }

    /** What the server keeps: events, uploads, ideas, feedback, orders, works, tasks, codes sent. */
    public BackendState state() {
        return server.state();
    }

    /** The login code the server "sent" by SMS to PHONE (what the user would type). */
    public String smsCode(String phone) {
        return server.state().lastSmsCode(phone);
    }

    /** A one-click login token for PHONE, as the carrier SDK would hand it to the app. */
    public String flashToken(String phone) {
        return server.state().issueFlashToken(phone);
    }
}
