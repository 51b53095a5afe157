package com.renvizo.network;

/**
 * Which server environment the app talks to, and its base URL.
 *
 * <p>The base URL is a setting: the JVM system property {@code app.api.baseUrl} (runs and tests
 * point it at the local backend stand-in); {@code app.api.baseUrl.<environment>} can give one
 * environment its own URL. The code names no host of its own, so with neither set the app talks
 * to the loopback address. {@link #needRefresh}/{@link #forceRefresh} make the factories build
 * their Retrofit again on the next use (after the environment changed).
 */
public final class NetworkConfig {
    public static final int ENV_OFFICIAL = 0;
    public static final int ENV_TEST = 1;
    /** The beta ("preview") environment, switched on through the bridge link. */
    public static final int ENV_BETA = -1;

    public static final String BASE_URL_PROPERTY = "app.api.baseUrl";
    private static final String LOOPBACK_URL = "http://127.0.0.1:8080/";

    public static volatile int environment = ENV_OFFICIAL;
    public static volatile boolean needRefresh;
    public static volatile boolean forceRefresh;

    private NetworkConfig() {
    }

    public static String environmentName(int env) {
        return env == ENV_BETA ? "beta" : env == ENV_TEST ? "test" : "official";
    }

    /** The base URL of the current environment, ending in "/". */
    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY + "." + environmentName(environment));
        if (url == null || url.isEmpty()) {
            url = System.getProperty(BASE_URL_PROPERTY);
        }
        if (url == null || url.isEmpty()) {
            url = LOOPBACK_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /** True once after the environment was switched; clears the flags. */
    public static synchronized boolean consumeRefresh() {
        boolean refresh = needRefresh || forceRefresh;
        needRefresh = false;
        forceRefresh = false;
        return refresh;
    }
}
