/*
 * Hosts an allow-listed H5 page in a DWebView and exposes native features to it through
 * NativeBridge, registered under the "CompositionEye" namespace. Bridge methods parse and
 * size-check their arguments on the calling thread, then move work to the main thread through
 * postToMain or to the single IO thread through runOrDefer, and answer through replyWith or the
 * handler directly. Native code talks back by calling named H5 handlers on the WebView. A photo
 * picker session, guarded by a lock on pickerSession, lets only one selection per session id start
 * and only one result complete it. The destroyed flag stops all further posting once teardown
 * begins.
 */
package com.renvizo.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.AppInstallUtils;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ImageUtils;
import com.renvizo.common.utils.LogUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.PickerRegistry;

import io.reactivex.disposables.CompositeDisposable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

import com.renvizo.common.utils.AppContextHolder;
import router.RouterFacade;
import analytics.Analytics;
import config.AgreementLinks;
import runnables.PlanScrollRunnable;
import tasks.PickCallback;
import tasks.TimeoutRunnable;
import tasks.ShareTask;

/**
 * Reachable through the router at this path; initView reads the "web_url" and "key_from" extras
 * from the launching intent.
 */
@Route(path = "/main/compositionEyeH5WebView")
public class CompositionEyeH5WebViewActivity extends BaseFullActivity {

    private static final String TAG = "CompositionEyeH5";
    /**
     * Limit, in characters of the serialized params, for bridge calls that carry plain JSON; calls
     * carrying image data use the larger limit below.
     */
    private static final int MAX_JSON_BRIDGE_PAYLOAD_CHARS = 64 * 1024;
    private static final int MAX_IMAGE_BRIDGE_PAYLOAD_CHARS = 24 * 1024 * 1024;
    /**
     * Delay, in milliseconds, before a session-scoped runnable is posted to run for a picker
     * selection that has started.
     */
    private static final int PICKER_START_ACK_TIMEOUT_MS = 8000;

    /**
     * All posts go through this main-looper handler, so onDestroy can drop every pending one with
     * a single removeCallbacksAndMessages call.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One background thread, so work queued by runOrDefer runs strictly one task at a time in
     * submission order; it is shut down in onDestroy.
     */
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final CompositionEyePickerSession pickerSession;

    public DWebView webView;
    public View errorView;
    public String url;
    public String source = "import_entry";
    /**
     * Volatile because bridge methods read it off the main thread; once true, postToMain drops
     * tasks and runOrDefer takes the rejection path.
     */
    public volatile boolean destroyed;
    public long startTime;
    /**
     * Set while an H5 back-handler call is in flight, so further back presses are ignored until it
     * is cleared.
     */
    public boolean backHandling;
    /**
     * Set by onPageLoadFailed; while set, back presses finish the activity without asking the
     * page.
     */
    public boolean pageLoadFailed;

    /**
     * Key of this activity's entry in the shared picker registry; zero means no binding, and
     * clearPickerBinding removes nothing unless it is positive.
     */
    public long pickerKey;
    public PickerListener pickerListener;
    /**
     * H5 handler waiting for the picker result; completePickerSession takes and clears it, so it
     * is completed at most once.
     */
    public CompletionHandler<JSONObject> pickerCallback;
    /**
     * Set by startPickerSelection; onDestroy runs it once and clears it.
     */
    public Runnable dismissPicker;
    /**
     * Stashed before a storage permission request and consumed once in onRequestPermissionsResult,
     * whatever the outcome.
     */
    public JSONObject pendingPermissionParams;
    public CompletionHandler<JSONObject> pendingPermissionCallback;

    public final ActivityResultLauncher<Intent> pickerLauncher;

    /**
     * The session starts IDLE with no id. The launcher is registered here, during construction,
     * because AndroidX only allows registerForActivityResult before the activity reaches STARTED.
     */
    public CompositionEyeH5WebViewActivity() {
        CompositionEyePickerSession session = new CompositionEyePickerSession();
        session.state = CompositionEyePickerSession.State.IDLE;
        pickerSession = session;
        pickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new PickerResultCallback(this)
        );
    }

    /**
     * Methods here may run off the main thread, which is why each one only parses its input and
     * then hands UI or WebView work to postToMain.
     */
    public final class NativeBridge {
        @JavascriptInterface
        public void h5ToNative_getUserInfo(Object args, CompletionHandler<JSONObject> handler) {
            CompositionEyeH5WebViewActivity activity = CompositionEyeH5WebViewActivity.this;
            JSONObject params = parseParams(activity, args, MAX_JSON_BRIDGE_PAYLOAD_CHARS);
            // Missing or invalid params fall back to an empty scene rather than rejecting the
            // call.
            String scene = params == null ? "" : params.optString("scene");
            activity.postToMain(new BridgeQueryRunnable(activity, scene, handler, 0));
        }

        @JavascriptInterface
        public void h5ToNative_pickAndUpload(Object args, CompletionHandler<JSONObject> handler) {
            // Args are ignored; only the handler is passed on.
            postToMain(new MainThreadRunnable(CompositionEyeH5WebViewActivity.this, handler, 0));
        }

        @JavascriptInterface
        public void h5ToNative_saveImage(Object args, CompletionHandler<JSONObject> handler) {
            // Image-carrying calls use the larger payload limit; params that fail parsing get a
            // "bad_params" reply, and nothing else is queued.
            JSONObject params = parseParams(CompositionEyeH5WebViewActivity.this, args, MAX_IMAGE_BRIDGE_PAYLOAD_CHARS);
            if (params == null) {
                replyWith(handler, failResult("bad_params"));
                return;
            }
            postToMain(new androidx.camera.core.CompositionEyeRunnable(CompositionEyeH5WebViewActivity.this, 14, params, handler));
        }

        @JavascriptInterface
        public void h5ToNative_shareImage(Object args, CompletionHandler<JSONObject> handler) {
            CompositionEyeH5WebViewActivity activity = CompositionEyeH5WebViewActivity.this;
            JSONObject params = parseParams(activity, args, MAX_IMAGE_BRIDGE_PAYLOAD_CHARS);
            if (params == null) {
                replyWith(handler, shareResult("bad_params", false));
                return;
            }
            // Aliases collapse to three canonical channels after lower-casing with Locale.US,
            // which keeps the mapping stable under locales such as Turkish. For example
            // "WX_Timeline" becomes "wx_timeline" and then "moments". Any unlisted value stays
            // lower-cased and is rejected below.
            String requestedChannel = params.optString("channel");
            String channel;
            if (TextUtils.isEmpty(requestedChannel)) {
                channel = "";
            } else {
                channel = requestedChannel.toLowerCase(Locale.US);
                if ("wechat".equals(channel) || "weixin".equals(channel) || "wx".equals(channel)
                        || "wechat_friend".equals(channel) || "friend".equals(channel)) {
                    channel = "wechat";
                } else if ("moments".equals(channel) || "timeline".equals(channel)
                        || "wechat_moments".equals(channel) || "wx_timeline".equals(channel)) {
                    channel = "moments";
                } else if ("xhs".equals(channel) || "redbook".equals(channel)
                        || "xiaohongshu".equals(channel)) {
                    channel = "xhs";
                }
            }
            String imageData = params.optString("image_data");
            // The first non-empty value among title, share_title and the app's string resource
            // wins, with the resource as the last fallback.
            String[] titles = {
                    params.optString("title"),
                    params.optString("share_title"),
                    getString(R.string.main_composition_eye_share_title)
            };
            String shareTitle = "";
            for (String title : titles) {
                if (!TextUtils.isEmpty(title)) {
                    shareTitle = title;
                    break;
                }
            }
            // Several field names are accepted for the body text; if all are empty, the chosen
            // title doubles as the text.
            String[] texts = {
                    params.optString("text"),
                    params.optString("content"),
                    params.optString("description"),
                    params.optString("caption"),
                    params.optString("share_text"),
                    shareTitle
            };
            String shareText = "";
            for (String text : texts) {
                if (!TextUtils.isEmpty(text)) {
                    shareText = text;
                    break;
                }
            }

            // Every rejection both answers the pending handler and pushes the same status to the
            // page through nativeToH5_onShareResult.
            if (!"wechat".equals(channel) && !"moments".equals(channel)
                    && !"xhs".equals(channel)) {
                replyWith(handler, shareResult("unsupported_channel", false));
                notifyShareResult(channel, "unsupported_channel", null, false);
                return;
            }

            // The "wechat" and "moments" channels both need the same installed app.
            if (("wechat".equals(channel) || "moments".equals(channel))
                    && !isAppInstalled("wechat")) {
                replyWith(handler, shareResult("not_installed", false));
                notifyShareResult(channel, "not_installed", null, false);
                return;
            }

            if ("xhs".equals(channel) && !isAppInstalled("xhs")) {
                replyWith(handler, shareResult("not_installed", false));
                notifyShareResult(channel, "not_installed", null, false);
                return;
            }

            // Sharing runs on the IO thread; if the activity is destroyed or the executor refuses
            // the task, the second runnable is posted instead.
            runOrDefer(
                    new ShareTask(activity, imageData, channel, shareTitle, shareText, handler, 1),
                    new RejectedTaskRunnable(activity, handler, 0)
            );
        }

        @JavascriptInterface
        public void h5ToNative_sendEvent(Object args, CompletionHandler<JSONObject> handler) {
            CompositionEyeH5WebViewActivity activity = CompositionEyeH5WebViewActivity.this;
            // Ends up true only when the event name is on the allow list; unparseable params and
            // unknown names reply success=false.
            boolean accepted = true;
            JSONObject params = parseParams(activity, args, MAX_JSON_BRIDGE_PAYLOAD_CHARS);
            if (params != null) {
                String eventName = params.optString("eventName");
                JSONObject payload = params.optJSONObject("payload");
                if (eventName != null) {
                    switch (eventName) {
                        case "composition_eye_share_page_show":
                        case "composition_eye_result_image_show":
                        case "composition_eye_save_success":
                        case "composition_eye_quality_check":
                        case "composition_eye_analysis_step_show":
                        case "composition_eye_cancel":
                        case "composition_eye_photo_select":
                        case "composition_eye_feedback":
                        case "composition_eye_share_channel_click":
                        case "composition_eye_result_show":
                        case "composition_eye_intro_show":
                        case "composition_eye_error":
                        case "composition_eye_save_click":
                        case "composition_eye_analysis_start":
                        case "composition_eye_upload_click":
                        case "composition_eye_share_click": {
                            // Forward at most 32 payload entries with simple keys and bounded simple values
                            HashMap<String, Object> extra = new HashMap<>();
                            if (payload != null) {
                                Iterator<String> keys = payload.keys();
                                // Labelled so the character check below can jump to the next key
                                // from inside its own loop. The size test counts accepted entries,
                                // so rejected keys do not use up the 32 slots.
                                nextKey:
                                while (keys.hasNext() && extra.size() < 32) {
                                    String key = keys.next();
                                    Object value = payload.opt(key);
                                    // Keys must be 1 to 64 characters of ASCII letters, digits or
                                    // underscore; "step_1" passes while "step-1" is skipped.
                                    if (key == null || key.isEmpty() || key.length() > 64) {
                                        continue;
                                    }
                                    for (int index = 0; index < key.length(); index++) {
                                        char ch = key.charAt(index);
                                        if ((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z')
                                                && (ch < '0' || ch > '9') && ch != '_') {
                                            continue nextKey;
                                        }
                                    }
                                    // Strings longer than 1024 characters are dropped, not cut;
                                    // nested objects, arrays and nulls are never forwarded.
                                    if (value instanceof String && ((String) value).length() > 1024) {
                                        continue;
                                    }
                                    if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                                        extra.put(key, value);
                                    }
                                }
                            }
                            Analytics.track(eventName, extra);
                            break;
                        }
                        default:
                            LogUtils.warn(TAG, "Rejected unowned H5 analytics event", null);
                            accepted = false;
                            break;
                    }
                } else {
                    LogUtils.warn(TAG, "Rejected unowned H5 analytics event", null);
                    accepted = false;
                }
            } else {
                accepted = false;
            }
            // The handler is completed here on the calling thread, not through replyWith.
            try {
                handler.complete(successResult(activity, accepted));
            } catch (JSONException e) {
                com.google.android.gms.internal.mlkit_vision_segmentation_bundled.InsetsAndLogHelpers.completeEmpty(handler);
            }
        }

        @JavascriptInterface
        public void h5ToNative_backHandle(Object args, CompletionHandler<JSONObject> handler) {
            CompositionEyeH5WebViewActivity activity = CompositionEyeH5WebViewActivity.this;
            // The page gets its acknowledgement before the back action is queued to the main
            // thread.
            if (handler != null) {
                try {
                    handler.complete(successResult(activity, true));
                } catch (JSONException e) {
                    com.google.android.gms.internal.mlkit_vision_segmentation_bundled.InsetsAndLogHelpers.completeEmpty(handler);
                }
            }
            activity.postToMain(new BridgeRunnable(activity, 0));
        }

        @JavascriptInterface
        public void h5ToNative_isAppInstalled(Object args, CompletionHandler<JSONObject> handler) {
            CompositionEyeH5WebViewActivity activity = CompositionEyeH5WebViewActivity.this;
            JSONObject params = parseParams(activity, args, MAX_JSON_BRIDGE_PAYLOAD_CHARS);
            String app = params == null ? "" : params.optString("app");
            // Same query runnable as getUserInfo, told apart by the last argument.
            activity.postToMain(new BridgeQueryRunnable(activity, app, handler, 1));
        }

        @JavascriptInterface
        public void h5ToNative_isLoginHandle(Object args, CompletionHandler<JSONObject> handler) {
            postToMain(new BridgeCallbackRunnable(CompositionEyeH5WebViewActivity.this, handler, 0));
        }

        @JavascriptInterface
        public void h5ToNative_openXhsPost(Object args, CompletionHandler<JSONObject> handler) {
            postToMain(new BridgeCallbackRunnable(CompositionEyeH5WebViewActivity.this, handler, 1));
        }

        @JavascriptInterface
        public void h5ToNative_setBackHidden(Object args, CompletionHandler<JSONObject> handler) {
            postToMain(new BridgeCallbackRunnable(CompositionEyeH5WebViewActivity.this, handler, 2));
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.main_activity_composition_eye_h5;
    }

    @Override
    public final void initView() {
        // The requested URL is kept only if the shared policy accepts it against the configured
        // page URL; otherwise a default URL with fixed activity, material and source parameters is
        // built.
        url = getIntent().getStringExtra("web_url");
        String sourceFromInfo = getIntent().getStringExtra("key_from");
        if (!TextUtils.isEmpty(sourceFromInfo)) {
            source = sourceFromInfo;
        }
        if (!CompositionEyeBridgePolicy.isAllowedUrl(AgreementLinks.compositionEyeUrl, url)) {
            url = Uri.parse(AgreementLinks.compositionEyeUrl).buildUpon()
                    .appendQueryParameter("activity_id", "act_composition_eye_2026")
                    .appendQueryParameter("material_id", "mat_intro_v1")
                    .appendQueryParameter("source", TextUtils.isEmpty(source) ? "import_entry" : source)
                    .build().toString();
        }

        webView = findViewById(R.id.webview);
        errorView = findViewById(R.id.main_composition_eye_load_error);
        // The retry and back-to-home buttons on the error layer share one listener class, told
        // apart by the index argument.
        findViewById(R.id.main_composition_eye_retry).setOnClickListener(new ErrorViewClickListener(this, 0));
        findViewById(R.id.main_composition_eye_error_back).setOnClickListener(new ActivityClickListener(this, 2));
        findViewById(R.id.main_composition_eye_error_back_to_kapi).setOnClickListener(new ErrorViewClickListener(this, 1));

        webView.setBackgroundColor(Color.TRANSPARENT);

        // JavaScript and DOM storage are on for the page, while file and content URLs, universal
        // file access, third-party cookies and mixed content are all refused.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Text zoom is pinned at 100 percent and zooming is disabled, so the system font scale
        // does not reflow the page layout.
        settings.setTextZoom(100);
        settings.setSupportZoom(false);
        settings.setSupportMultipleWindows(false);
        settings.setBuiltInZoomControls(false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // onDestroy removes this object by the same namespace name.
        webView.addJavascriptObject(new NativeBridge(), "CompositionEye");

        // Long presses on the page are consumed, so WebView's default long-press handling does not
        // run.
        webView.setOnLongClickListener(new ConsumingLongClickListener(0));
        webView.setWebViewClient(new CompositionEyeWebViewClient(this));
        webView.loadUrl(url);
        // Start of the page session; onDestroy reports the time elapsed since this point.
        startTime = System.currentTimeMillis();
        // Log only scheme, host, port and path so query parameters stay out of the log
        String loggedUrl = "invalid";
        if (url != null) {
            try {
                URI uri = new URI(url).normalize();
                if (uri.getScheme() != null && uri.getHost() != null && uri.getPath() != null) {
                    loggedUrl = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), uri.getPath(), null, null)
                            .toASCIIString();
                }
            } catch (Exception ignored) {
            }
        }
        LogUtils.info(TAG, "load url = " + loggedUrl);
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initListener() {

    }

    @Override
    public final void onBackPressed() {
        // A failed page cannot answer the H5 back handler, so the activity closes directly.
        if (pageLoadFailed) {
            finish();
            return;
        }
        handleBackPress();
    }

    public final void handleBackPress() {
        if (webView == null) {
            finish();
            return;
        }
        if (backHandling) {
            return;
        }
        // The H5 reply acts only while backHandling is still set; if it has been cleared by the
        // time the reply arrives, the reply is ignored.
        backHandling = true;
        mainHandler.postDelayed(new BackPressRunnable(this, 0), 300);
        webView.callHandler("CompositionEye.nativeToH5_onBackPressed", new Object[0], new OnReturnValue<JSONObject>() {
            @Override
            public void onValue(JSONObject result) {
                if (backHandling) {
                    backHandling = false;
                    // The page keeps the press only by answering handled=true; a null reply or any
                    // other value finishes the activity.
                    if (result == null || !result.optBoolean("handled", false)) {
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 52737) {
            return;
        }
        // Both pending fields are read and cleared before branching, so a repeated result for the
        // same request code finds nothing to act on.
        JSONObject params = pendingPermissionParams;
        CompletionHandler<JSONObject> callback = pendingPermissionCallback;
        pendingPermissionParams = null;
        pendingPermissionCallback = null;
        // Only grantResults[0] decides; any further entries are ignored.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && params != null && callback != null) {
            String imageData = params.optString("image_data");
            // The default name applies only when the filename field is absent.
            String filename = params.optString("filename", "composition_eye_result.jpg");
            runOrDefer(
                    new PlanScrollRunnable(4, this, imageData, filename, callback),
                    new RejectedTaskRunnable(this, callback, 1)
            );
            return;
        }
        // On denial the page still gets a reply, with error_code -1 and fail_reason
        // "save_permission", before the dialog is shown.
        if (callback != null) {
            replyWith(callback, errorResult("save_permission"));
        }
        showFilePermissionDenyDialog();
    }

    @Override
    public final void finish() {
        // When this is the last activity in its task, the preview route is opened first so
        // finishing does not leave the task empty.
        if (isTaskRoot()) {
            RouterFacade.getInstance().build("/preview/Preview").navigation(this);
        }
        super.finish();
    }

    @Override
    public final void onDestroy() {
        // Set first, so bridge calls arriving during teardown stop posting to the main thread or
        // queuing IO work.
        destroyed = true;
        // Read and cleared before running, so it runs at most once; any exception is logged and
        // teardown continues.
        Runnable dismiss = dismissPicker;
        if (dismiss != null) {
            dismissPicker = null;
            try {
                dismiss.run();
            } catch (Throwable e) {
                LogUtils.warn(TAG, "Unable to dismiss picker after H5 acknowledgement", null);
            }
        }
        // Interrupts the running IO task and discards queued ones; their rejection runnables are
        // not run by this call.
        ioExecutor.shutdownNow();
        disposables.clear();
        clearPickerBinding();
        pickerCallback = null;
        pendingPermissionParams = null;
        pendingPermissionCallback = null;
        // Drops every pending post, including picker timers and queued bridge replies, so none of
        // them run after teardown.
        mainHandler.removeCallbacksAndMessages(null);
        if (errorView != null) {
            errorView.animate().cancel();
            errorView = null;
        }
        if (webView != null) {
            // The bridge object is removed and the client detached before destroy, so no page
            // callback reaches this activity afterwards.
            webView.removeJavascriptObject("CompositionEye");
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        HashMap<String, Object> extras = new HashMap<>();
        long duration = System.currentTimeMillis() - startTime;
        extras.put("duration", duration);
        // Rounds to the nearest second: 1499 ms gives "1s" and 1500 ms gives "2s".
        extras.put("durationStr", (duration + 500) / 1000 + "s");
        Analytics.track("h5_activity_h5_page_duration", extras);
        super.onDestroy();
    }

    /**
     * Each call produces a fresh traceidstr UUID; the token and login flag are read from
     * TokenRequest at call time.
     */
    public static JSONObject buildDeviceInfo() throws JSONException {
        JSONObject userInfo = new JSONObject();
        userInfo.put("token", TokenRequest.getToken());
        userInfo.put("deviceId", Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        userInfo.put("platform", "1");
        userInfo.put("appVersion", AppUtils.getVersionName());
        userInfo.put("country", LogUtils.getCountry());
        userInfo.put("traceidstr", String.valueOf(UUID.randomUUID()));
        userInfo.put("isLoggedIn", TokenRequest.isLoggedIn());
        return userInfo;
    }

    public static boolean startPickerSelection(
            CompositionEyeH5WebViewActivity host,
            long sessionId,
            Photo photo,
            boolean original,
            Runnable confirmedDismissal
    ) {
        // The check and the move to PREPARING happen under one lock, so of two concurrent
        // selections for the same session only the first proceeds and the second returns false.
        synchronized (host.pickerSession) {
            if (host.pickerSession.state != CompositionEyePickerSession.State.PICKER_OPEN
                    || host.pickerSession.sessionId != sessionId) {
                CompositionEyePickerSession.State state = host.pickerSession.state;
                LogUtils.warn(TAG, "Ignore repeated picker selection, session=" + sessionId + ", state=" + state, null);
                return false;
            }
            host.pickerSession.state = CompositionEyePickerSession.State.PREPARING;
        }
        LogUtils.info(TAG, "Picker selection started, session=" + sessionId);
        // Stored so onDestroy can still run the dismissal if the activity is torn down before the
        // session ends.
        host.dismissPicker = confirmedDismissal;
        // Carries the session id and fires after PICKER_START_ACK_TIMEOUT_MS unless onDestroy
        // removes it first.
        host.mainHandler.postDelayed(
                new PickerSessionRunnable(host, sessionId, 0),
                PICKER_START_ACK_TIMEOUT_MS
        );
        PickCallback pickCallback = new PickCallback(
                host,
                sessionId,
                photo,
                original
        );
        // Both flags are shared by the 300 ms fallback and the H5 acknowledgement callback, and
        // AtomicBoolean makes updates from either thread visible to the other.
        AtomicBoolean dispatched = new AtomicBoolean(false);
        AtomicBoolean acknowledged = new AtomicBoolean(false);
        TimeoutRunnable dispatchFallback = new TimeoutRunnable(
                host,
                dispatched,
                sessionId,
                acknowledged,
                pickCallback,
                2
        );
        // The H5 callback holds the fallback only weakly, so it does not keep the runnable alive
        // once the handler has run or dropped it.
        WeakReference<TimeoutRunnable> timeoutReference = new WeakReference<>(dispatchFallback);
        host.mainHandler.postDelayed(dispatchFallback, 300);
        // A failure to reach the page is only logged; the fallback posted above is still pending,
        // and the method still reports that selection started.
        if (host.webView != null) {
            try {
                host.webView.callHandler(
                        "CompositionEye.nativeToH5_onPickSelectionStarted",
                        new Object[0],
                        new PickStartedCallback(host, timeoutReference, acknowledged)
                );
            } catch (Throwable e) {
                LogUtils.warn(TAG, "Unable to notify H5 that picker selection started", null);
            }
        }
        return true;
    }

    /**
     * Returns true only for the first call that finds a non-IDLE session with a matching id; it
     * resets the session to IDLE with id 0, so later results, timeouts or cancels for that id
     * return false with no side effects.
     */
    public final boolean completePickerSession(String stage, JSONObject result, long sessionId) {
        synchronized (pickerSession) {
            if (pickerSession.state == CompositionEyePickerSession.State.IDLE
                    || pickerSession.sessionId != sessionId) {
                LogUtils.warn(TAG, "Ignore stale picker result, session=" + sessionId + ", stage=" + stage, null);
                return false;
            }
            pickerSession.state = CompositionEyePickerSession.State.IDLE;
            pickerSession.sessionId = 0L;
        }
        LogUtils.info(TAG, "Picker result, session=" + sessionId + ", stage=" + stage);
        // The callback is cleared before it is completed, so a throwing handler cannot be
        // completed twice.
        CompletionHandler<JSONObject> callback = pickerCallback;
        pickerCallback = null;
        clearPickerBinding();
        if (callback != null) {
            try {
                callback.complete(result);
            } catch (Throwable e) {
                LogUtils.warn(TAG, "Unable to complete picker bridge callback", null);
            }
        }
        // Besides answering the original pickAndUpload handler, the result is also pushed to the
        // page through nativeToH5_onPickResult.
        if (webView != null) {
            postToMain(new androidx.camera.core.CompositionEyeRunnable(this, 13, "nativeToH5_onPickResult", result));
        }
        return true;
    }

    public final void cancelPicker(int messageId, String reason, long sessionId) {
        JSONObject result = new JSONObject();
        try {
            result.put("cancelled", true);
            result.put("fail_reason", reason);
        } catch (JSONException ignored) {
        }
        // The toast appears only when this call actually closed the session, so a stale cancel
        // stays silent.
        if (completePickerSession(reason, result, sessionId)) {
            ToastUtils.showShortToast(getString(messageId));
        }
    }

    public final PickedImage preparePickedImage(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            throw new IOException("empty path");
        }
        if (!androidx.paging.AppHelpers.fileExists(path)) {
            throw new IOException("source not found");
        }
        // The first pass reads only dimensions; zero or negative sizes mean the file could not be
        // read as an image.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("invalid bounds");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Halve the sample size until the longest side is at most 2560 pixels
        int longestSide = Math.max(bounds.outWidth, bounds.outHeight);
        // For a 6000x4000 photo: 6000 exceeds 2560 at sample 1 and at 2 (3000), so the loop stops
        // at 4, decoding about 1500x1000.
        int sampleSize = 1;
        while (longestSide / sampleSize > 2560) {
            sampleSize *= 2;
        }
        options.inSampleSize = Math.max(1, sampleSize);
        // RGB_565 uses two bytes per pixel instead of four; the result is re-encoded as JPEG,
        // which has no alpha anyway.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            throw new IOException("decode failed");
        }
        // The bitmap is rotated by the orientation read from the file, so the pixel data written
        // below is already upright.
        int rotation = ImageUtils.readRotationDegree(path);
        Bitmap bitmap;
        if (rotation != 0) {
            bitmap = ImageUtils.rotate(decoded, rotation);
            if (bitmap == null) {
                if (!decoded.isRecycled()) {
                    decoded.recycle();
                }
                throw new IOException("rotate failed");
            }
            // The original is recycled only when rotate returned a new bitmap, since recycling the
            // same instance would destroy the result.
            if (bitmap != decoded && !decoded.isRecycled()) {
                decoded.recycle();
            }
        } else {
            bitmap = decoded;
        }
        // The temp file lives in the composition_eye cache dir and is deleted in the outer finally
        // whether encoding succeeds or fails; only the data URL survives.
        File file = File.createTempFile("pick_", ".jpg", getImageCacheDir());
        try {
            int width;
            int height;
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(file);
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output)) {
                    throw new IOException("compress failed");
                }
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            } finally {
                closeQuietly(output);
                // The bitmap is recycled once the JPEG is written or has failed, before the file
                // is read back, so the pixel buffer and the base64 string are not both held.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            // Uses the same 16 MiB bound as encodeImageToDataUrl, and also rejects an empty encode
            // before it is read back.
            if (file.length() <= 0 || file.length() > 16 * 1024 * 1024) {
                throw new IOException("encoded image too large");
            }
            String dataUrl = encodeImageToDataUrl(file);
            // The name combines the current time with the absolute path hash, so picks of the same
            // file at different times get different names.
            String imageName = "native_" + System.currentTimeMillis() + "_" + Math.abs(path.hashCode());
            return new PickedImage(file.length(), imageName, width, dataUrl, height);
        } finally {
            if (file.exists() && !file.delete()) {
                LogUtils.warn(TAG, "Unable to remove temporary picker image", null);
            }
        }
    }

    /**
     * Both rejection paths go through postToMain, which ignores tasks once destroyed is set.
     */
    public final void runOrDefer(Runnable task, @Nullable Runnable rejected) {
        if (destroyed) {
            postToMain(rejected);
            return;
        }
        try {
            ioExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            LogUtils.warn(TAG, "image task rejected", null);
            postToMain(rejected);
        }
    }

    /**
     * Tasks are wrapped in MainThreadRunnable together with this activity before posting; nothing
     * new is posted once destroyed is set.
     */
    public final void postToMain(Runnable task) {
        if (destroyed) {
            return;
        }
        mainHandler.post(new MainThreadRunnable(this, task, 1));
    }

    @Nullable
    public static JSONObject parseParams(CompositionEyeH5WebViewActivity host, Object args, int maxLength) {
        if (args instanceof JSONObject) {
            if (((JSONObject) args).toString().length() <= maxLength) {
                return (JSONObject) args;
            }
            LogUtils.warn(TAG, "Rejected oversized H5 params", null);
            return null;
        }
        if (!(args instanceof String) || ((String) args).isEmpty() || ((String) args).length() > maxLength) {
            return null;
        }
        try {
            return new JSONObject((String) args);
        } catch (JSONException e) {
            LogUtils.warn(TAG, "Rejected malformed stringified H5 params", null);
            return null;
        }
    }

    // Removes this activity's picker listener from the shared registry if it is still the registered one
    public final void clearPickerBinding() {
        long key = pickerKey;
        PickerListener listener = pickerListener;
        PickerRegistry registry = PickerRegistry.INSTANCE;
        // A zero key or missing listener means nothing was bound, but both fields are still reset
        // below.
        if (key > 0 && listener != null) {
            ConcurrentHashMap entries = registry.entries;
            PickerRegistry.Entry entry = (PickerRegistry.Entry) entries.get(key);
            if (entry != null && entry.listener == listener) {
                // The two-argument remove deletes only if the key still maps to this exact entry,
                // so a newer binding stored under the same key is left in place.
                entries.remove(key, entry);
            }
        }
        pickerKey = 0;
        pickerListener = null;
    }

    /**
     * A null handler is ignored; otherwise completion happens on the main thread and is silently
     * dropped after destroy.
     */
    public final void replyWith(CompletionHandler<JSONObject> handler, JSONObject result) {
        if (handler == null) {
            return;
        }
        postToMain(new CompletionRunnable(handler, result, 0));
    }

    /**
     * Creates the composition_eye folder under the app cache dir on first use; picked temp files
     * and saved images both go there.
     */
    public final File getImageCacheDir() throws IOException {
        File dir = new File(getCacheDir(), "composition_eye");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cache dir failed");
        }
        return dir;
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static String encodeImageToDataUrl(File image) throws IOException {
        if (image.length() <= 0 || image.length() > 16 * 1024 * 1024) {
            throw new IOException("image file too large");
        }
        // The buffer is pre-sized to the file length, which the check above keeps at or below 16
        // MiB, so the int cast cannot overflow.
        ByteArrayOutputStream output = new ByteArrayOutputStream((int) image.length());
        FileInputStream input = null;
        try {
            input = new FileInputStream(image);
            byte[] buffer = new byte[16 * 1024];
            for (int read; (read = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, read);
            }
            // The MIME type is always image/jpeg, matching the JPEG files that preparePickedImage
            // writes.
            return "data:image/jpeg;base64," + Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    /**
     * Writes a data URL's image into the cache dir and returns the file; any rejected input
     * surfaces as an IOException with a short reason.
     */
    public final File saveBase64Image(String imageData, String filename) throws IOException {
        String mimeType = CompositionEyeBridgePolicy.extractMimeType(imageData);
        // Takes the text after the first comma; a comma at index 0 or at the very end gives null.
        // For "data:image/png;base64,iVBO..." this yields "iVBO...".
        String base64 = imageData == null ? null : imageData.indexOf(',') > 0
                && imageData.indexOf(',') != imageData.length() - 1
                ? imageData.substring(imageData.indexOf(',') + 1) : null;
        if (mimeType == null || base64 == null) {
            throw new IOException("unsupported image source");
        }
        // The raw length is checked before the whitespace-skipping count, so an oversized string
        // is rejected without being scanned.
        if (base64.length() > 22369628) {
            throw new IOException("image payload too large");
        }
        // Counts only non-whitespace characters, since decoding with Base64.DEFAULT skips line
        // breaks and spaces.
        int base64Length = 0;
        for (int index = 0; index < base64.length(); index++) {
            if (!Character.isWhitespace(base64.charAt(index))) {
                base64Length++;
            }
        }
        if (base64Length > 22369628) {
            throw new IOException("image payload too large");
        }
        byte[] payload;
        try {
            payload = Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("invalid base64", e);
        }
        // The decoded payload must be non-empty and at most 16 MiB.
        if (payload.length <= 0 || payload.length > 16 * 1024 * 1024) {
            throw new IOException("invalid image payload");
        }
        // Accept only payloads whose leading bytes match the PNG or JPEG signature
        boolean validPayload;
        if ("image/png".equals(mimeType)) {
            validPayload = payload.length >= 8
                    && (payload[0] & 0xFF) == 0x89
                    && payload[1] == 'P'
                    && payload[2] == 'N'
                    && payload[3] == 'G'
                    && payload[4] == '\r'
                    && payload[5] == '\n'
                    && payload[6] == 0x1A
                    && payload[7] == '\n';
        } else {
            // Any type other than PNG ends here and fails unless it is exactly image/jpeg.
            validPayload = "image/jpeg".equals(mimeType)
                    && payload.length >= 3
                    && (payload[0] & 0xFF) == 0xFF
                    && (payload[1] & 0xFF) == 0xD8
                    && (payload[2] & 0xFF) == 0xFF;
        }
        if (!validPayload) {
            throw new IOException("invalid image payload");
        }
        // Characters outside letters, digits, dot, underscore and hyphen become "_", which also
        // removes path separators; a blank name falls back to a timestamped one.
        String name = filename == null || filename.trim().isEmpty()
                ? "composition_eye_" + System.currentTimeMillis()
                : filename.replaceAll("[^A-Za-z0-9._-]", "_");
        // The extension is then replaced to match the detected type: "my photo.PNG" carrying JPEG
        // data becomes "my_photo.jpg".
        name = name.replaceFirst("(?i)\\.(jpe?g|png)$", "");
        name += "image/png".equals(mimeType) ? ".png" : ".jpg";
        // An existing file with the same name is overwritten.
        File target = new File(getImageCacheDir(), name);
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(target);
            output.write(payload);
        } finally {
            closeQuietly(output);
        }
        return target;
    }

    /**
     * Only the listed names map to fixed package ids; any other value, including "moments",
     * reports false.
     */
    public final boolean isAppInstalled(String app) {
        if ("wechat".equals(app)) {
            return AppInstallUtils.isInstalled(this, "com.tencent.mm");
        }
        if ("xhs".equals(app) || "redbook".equals(app)) {
            return AppInstallUtils.isInstalled(this, "com.xingin.xhs");
        }
        return false;
    }

    /**
     * Builds the share status pushed to the page through nativeToH5_onShareResult; the error field
     * is added only when non-empty.
     */
    public final void notifyShareResult(String channel, String status, @Nullable String error, boolean success) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
            result.put("channel", channel);
            result.put("share_result", status);
            if (!TextUtils.isEmpty(error)) {
                result.put("error", error);
            }
        } catch (JSONException ignored) {
        }
        if (webView != null) {
            postToMain(new androidx.camera.core.CompositionEyeRunnable(this, 13, "nativeToH5_onShareResult", result));
        }
    }

    public static JSONObject successResult(CompositionEyeH5WebViewActivity host, boolean success) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("success", success);
        return result;
    }

    public static JSONObject failResult(String reason) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", false);
            result.put("fail_reason", reason);
        } catch (JSONException ignored) {
        }
        return result;
    }

    /**
     * Same shape as failResult plus error_code -1; the permission-denial reply uses it.
     */
    public static JSONObject errorResult(String reason) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", false);
            result.put("error_code", -1);
            result.put("fail_reason", reason);
        } catch (JSONException ignored) {
        }
        return result;
    }

    public static JSONObject shareResult(String status, boolean success) {
        JSONObject result = new JSONObject();
        try {
            result.put("success", success);
            result.put("share_result", status);
        } catch (JSONException ignored) {
        }
        return result;
    }

    /**
     * Returns false only for URLs the policy allows, leaving them to load in the WebView. Other
     * http and https URLs are handed to an external viewer, while any other scheme or a null URI
     * is swallowed; all of these return true.
     */
    public static boolean openExternalUrl(CompositionEyeH5WebViewActivity host, @Nullable Uri uri) {
        if (uri != null
                && CompositionEyeBridgePolicy.isAllowedUrl(AgreementLinks.compositionEyeUrl, uri.toString())) {
            return false;
        }
        if (uri == null || (!"https".equalsIgnoreCase(uri.getScheme())
                && !"http".equalsIgnoreCase(uri.getScheme()))) {
            return true;
        }
        try {
            host.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Throwable e) {
            LogUtils.warn(TAG, "Unable to open external page: " + uri.getHost(), null);
        }
        return true;
    }

    public static boolean handleDeepLink(CompositionEyeH5WebViewActivity host, @Nullable Uri uri) {
        if (uri == null || !"kapiaction".equals(uri.getScheme())
                || !"composition-eye".equals(uri.getHost())) {
            return false;
        }
        String targetSource = uri.getQueryParameter("source");
        if (TextUtils.isEmpty(targetSource)) {
            targetSource = "import_entry";
        }
        String activityId = uri.getQueryParameter("activity_id");
        String materialId = uri.getQueryParameter("material_id");
        String targetUrl = Uri.parse(AgreementLinks.compositionEyeUrl).buildUpon()
                .appendQueryParameter("activity_id",
                        TextUtils.isEmpty(activityId) ? "act_composition_eye_2026" : activityId)
                .appendQueryParameter("material_id",
                        TextUtils.isEmpty(materialId) ? "mat_intro_v1" : materialId)
                .appendQueryParameter("source", targetSource)
                .build()
                .toString();
        if (!TextUtils.isEmpty(targetUrl) && host.webView != null) {
            // source is updated only when the load actually happens.
            host.source = targetSource;
            host.webView.loadUrl(targetUrl);
        }
        return true;
    }

    public static void onPageLoadFailed(
            CompositionEyeH5WebViewActivity host,
            @Nullable WebView view,
            String reason
    ) {
        // Marked failed before any early return, so back presses bypass the page even when no
        // error view can be shown.
        host.pageLoadFailed = true;
        if (view != null) {
            view.stopLoading();
        }
        LogUtils.warn(TAG, "Page load failed: " + reason, null);
        if (host.errorView == null || host.destroyed) {
            return;
        }
        // Any running fade is cancelled and alpha reset, so repeated failures restart the 180 ms
        // fade-in from transparent.
        host.errorView.animate().cancel();
        host.errorView.setAlpha(0F);
        host.errorView.setVisibility(View.VISIBLE);
        host.errorView.bringToFront();
        host.errorView.animate().alpha(1F).setDuration(180).start();
    }

    /**
     * Result of preparePickedImage: the JPEG data URL, its pixel size, the encoded file's byte
     * length read before the temp file is deleted, and a generated name.
     */
    public static final class PickedImage {
        public final String imageName;
        public final int width;
        public final int height;
        public final long byteSize;
        public final String dataUrl;

        /**
         * Parameter order differs from field order: byteSize, imageName, width, dataUrl, height.
         */
        public PickedImage(long byteSize, String imageName, int width, String dataUrl, int height) {
            this.imageName = imageName;
            this.width = width;
            this.height = height;
            this.byteSize = byteSize;
            this.dataUrl = dataUrl;
        }
    }
}
