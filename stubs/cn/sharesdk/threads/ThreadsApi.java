// Stand-in for the ShareSDK Threads plugin's API client (cn.sharesdk.threads.ThreadsApi, not served
// here). It keeps the configuration and token the platform gives it but signs nobody in and calls
// no server: authorization reports an error, and the Graph API calls return no response, which
// Threads reports as a failed share. Sharing with BypassApproval (an intent to the Threads app)
// does not use it.
package cn.sharesdk.threads;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ThreadsApi {
    private static final Map<Platform, ThreadsApi> APIS = new WeakHashMap<>();

    private String clientId;
    private String clientSecret;
    private String redirectUri;
    private String accessToken;
    private String[] permissions;

    private ThreadsApi() {
    }

    public static synchronized ThreadsApi of(Platform platform) {
        ThreadsApi api = APIS.get(platform);
        if (api == null) {
            api = new ThreadsApi();
            APIS.put(platform, api);
        }
        return api;
    }

    public void setConfig(String clientId, String clientSecret, String redirectUri) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    /** Starts the sign-in, which is not available here: the listener hears an error. */
    public void setListener(AuthorizeListener listener) {
        if (listener != null) {
            listener.onError(new Throwable("Threads sign-in is not available"));
        }
    }

    public HashMap<String, Object> fetchUserInfo(String userId) {
        return null;
    }

    @SuppressWarnings("rawtypes")
    public HashMap<String, Object> createMediaContainer(ArrayList params, String userId) {
        return null;
    }

    @SuppressWarnings("rawtypes")
    public HashMap<String, Object> publishContainer(ArrayList params, String userId) {
        return null;
    }
}
