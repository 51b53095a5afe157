/*
 * Hosts the AI invite web page in a WebView and bridges it to native code. initView checks the
 * intent extras, draws edge to edge and locks down the WebView. It allows main-frame navigation
 * only to URLs InviteUrlValidator trusts, and exposes the "AIInviteAndroid" message bridge only to
 * the inviteUrl origin. Bridge messages go through handleBridgeMessage, and most of them first
 * pass AIInviteAvailability.check. sessionId and resetCount are generation counters: callbacks
 * capture them, and page starts, disabling, suspension and destruction advance them. Clipboard
 * invite tickets are either built on first focus (pendingTicket) or claimed from
 * InviteClipboardManager (claimedTicket), and finish, onDestroy and cancelPendingTicket release
 * them.
 */
package com.renvizo.main.aiinvite;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import focus.InitialFocusRunnable;
import interceptor.InterceptorRemovalPredicate;
import interceptor.PageTimeoutRunnable;
import listener.CloseClickListener;
import media.HeroMediaCallback;

import com.renvizo.base.activity.BaseActivity;
import com.renvizo.common.utils.LogUtils;
import com.renvizo.main.R;
import com.renvizo.network.TokenRequest;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class AIInviteActivity extends BaseActivity {
    /**
     * Delay in ms after a trusted page finishes loading before PageTimeoutRunnable runs with that
     * load's sessionId.
     */
    private static final long INITIALIZATION_TIMEOUT = 3500;
    /**
     * Interval in ms between context refreshes while the poll loop is alive.
     */
    private static final long POLL_INTERVAL = 10_000;

    public final AIInviteClient client = new AIInviteClient();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final InitialFocusRunnable availabilityTask =
            new InitialFocusRunnable(this, 18);
    /**
     * Refreshes the context and reposts itself every 10 s. The chain ends once the activity is
     * destroyed, the feature is disabled, or the activity is neither resumed nor holding a pending
     * poll.
     */
    public final Runnable pollRunnable = new Runnable() {
        @Override
        public final void run() {
            if (isDestroyed()) {
                return;
            }
            boolean hasActiveContext = resumed || hasPendingPoll;
            if (!AIInviteAvailability.enabled || !hasActiveContext) {
                return;
            }
            refreshContext();
            mainHandler.postDelayed(this, POLL_INTERVAL);
        }
    };
    /**
     * Weak keys, so the activities tracked by startIfResumed are not kept alive by this set.
     */
    public static final Set<Activity> resumedActivities =
            Collections.newSetFromMap(new WeakHashMap<>());

    public String campaign = "";
    public String code = "";
    public String entry = "settings";
    /**
     * Regenerated whenever account state, the invite URL or feature availability changes.
     */
    public String sessionToken = UUID.randomUUID().toString();
    public String inviteUrl;
    public boolean mockMode;
    public InviteSession session;
    public InviteClipboardManager.ClipboardTicket pendingTicket;
    public InviteClipboardManager.ClipboardTicket claimedTicket;
    public boolean clipboardChecked;
    /**
     * Starts at -1, so the first syncAccountState records the account of any other user id.
     */
    public long lastUserId = -1L;
    public boolean lastEligible;
    public boolean lastConsent;
    public TokenRequest.TokenSession lastRequest;
    public WebView webView;
    public TextView errorText;
    public View backButton;
    public View retryButton;
    public AlertDialog dialog;
    public boolean hasPendingPoll;
    public boolean pollActive;
    /**
     * Generation counter for the loaded page; callbacks compare their captured copy against it.
     */
    public long sessionId;
    public long resetCount;
    public boolean stopped;
    public boolean resumed;
    public boolean finishing;
    public long lastRetryTime;
    public boolean hasFreshContext;
    /**
     * Physical pixels; pushSafeArea divides them by devicePixelRatio before handing them to CSS.
     */
    public int safeTopPx;
    public int safeBottomPx;

    @Override
    public final void onPause() {
        resumed = false;
        // Removes everything posted to mainHandler, pollRunnable included. It is then posted once
        // more only if a poll is pending, and with resumed false it keeps going only while
        // hasPendingPoll holds.
        mainHandler.removeCallbacksAndMessages(null);
        if (hasPendingPoll && AIInviteAvailability.enabled) {
            mainHandler.post(pollRunnable);
        }
        if (webView != null) {
            pushVisibility(false);
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        // Registered on each resume; onDestroy removes it.
        AIInviteAvailability.deferredTasks.add(availabilityTask);
        if (webView != null) {
            syncAccountState();
            webView.onResume();
        }
        // Removing it before posting keeps a single pollRunnable chain even across repeated
        // resumes.
        mainHandler.removeCallbacks(pollRunnable);
        mainHandler.post(pollRunnable);
        refreshContext();
    }

    @Override
    public final void onDestroy() {
        // Releases the ticket here in case finish never ran, since finish is what normally
        // releases it.
        if (pendingTicket != null) {
            pendingTicket.release();
            pendingTicket = null;
        }
        cancelPendingTicket();
        // Advances the generation, so sessionId values captured by earlier callbacks no longer
        // equal it.
        sessionId++;
        client.httpClient.dispatcher().cancelAll();
        mainHandler.removeCallbacksAndMessages(null);
        AIInviteAvailability.deferredTasks.remove(availabilityTask);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Invalidates the invite session and releases only the claimed ticket; pendingTicket is left
     * to finish and onDestroy.
     */
    public final void cancelPendingTicket() {
        if (session != null) {
            session.invalidated = true;
        }
        if (claimedTicket != null) {
            claimedTicket.release();
        }
        claimedTicket = null;
    }

    @Override
    public final void finish() {
        // The finishing flag lets repeated finish calls (back, close message, failed checks) touch
        // the clipboard only once, while super.finish still runs every time.
        if (!finishing) {
            finishing = true;
            InviteClipboardManager.ClipboardTicket ticket = pendingTicket;
            InviteClipboardManager.INSTANCE.generation++;
            InviteClipboardManager.INSTANCE.invalidate();
            if (ticket != null) {
                // Clear the clipboard only if it still holds the confirmed invite
                if (InviteClipboardManager.computeSignature(this, ticket.link.source)
                        .equals(ticket.clipSignature) && ticket.isConfirmed()) {
                    ticket.clearClipboard();
                }
                ticket.release();
            }
            pendingTicket = null;
        }
        super.finish();
    }

    @Override
    public final void onBackPressed() {
        // While the page is visible, the page decides via window.aiInviteBack and
        // BackResultCallback gets the result. When the error view hides the WebView, back finishes
        // at once.
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            webView.evaluateJavascript(
                    "!!(window.aiInviteBack && window.aiInviteBack())",
                    new BackResultCallback(this));
        } else {
            finish();
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.main_activity_ai_invite;
    }

    @Override
    public final void initView() {
        // Each failed check finishes before any view is looked up, in this order: feature
        // disabled, mock mode, not configured, bad extras, missing views.
        mockMode = getIntent().getBooleanExtra("mock", false);
        inviteUrl = AIInviteEnvironment.getInviteUrl();
        if (!AIInviteEnvironment.isEnabled()) {
            finish();
            return;
        }
        if (mockMode) {
            AIInviteEnvironment.getInviteUrl();
            finish();
            return;
        }
        if (!AIInviteEnvironment.isConfigured()) {
            finish();
            return;
        }

        String incomingCampaign = getIntent().getStringExtra("campaign");
        campaign = incomingCampaign != null ? incomingCampaign : "";
        String incomingCode = getIntent().getStringExtra("code");
        code = incomingCode != null ? incomingCode : "";
        String incomingEntry = getIntent().getStringExtra("entry");
        entry = incomingEntry != null ? incomingEntry : "";
        // && binds tighter than ||, so each value is checked only when non-empty. A campaign must
        // be 1 to 64 letters, digits, '_' or '-', and a code 6 to 12 uppercase letters or digits.
        // For example "AB1234" passes while "ab1234" finishes the activity.
        if (!campaign.isEmpty() && !campaign.matches("[A-Za-z0-9_-]{1,64}")
                || !code.isEmpty() && !code.matches("[A-Z0-9]{6,12}")) {
            finish();
            return;
        }
        webView = findViewById(R.id.main_invite_web);
        errorText = findViewById(R.id.main_invite_error);
        backButton = findViewById(R.id.main_invite_back);
        retryButton = findViewById(R.id.main_invite_retry);
        if (webView == null || errorText == null
                || backButton == null || retryButton == null) {
            finish();
            return;
        }

        // Draws behind the system bars. The root's InviteWebListener receives the insets, and
        // requestApplyInsets asks for a first dispatch.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(getWindow(), webView);
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setStatusBarContrastEnforced(false);
            getWindow().setNavigationBarContrastEnforced(false);
        }
        View root = findViewById(R.id.main_invite_root);
        ViewCompat.setOnApplyWindowInsetsListener(root, new InviteWebListener(this));
        ViewCompat.requestApplyInsets(root);
        backButton.setOnClickListener(view -> finish());
        retryButton.setOnClickListener(
                new CloseClickListener(this, 3));
        webView.setBackgroundColor(Color.rgb(20, 20, 20));
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on for the page; file and content URLs, mixed content,
        // automatic window opening and third-party cookies are off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setMixedContentMode(
                WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(
                webView, false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading, so sub-frame navigations are
                // always blocked and main-frame ones load only when trusted.
                return !request.isForMainFrame() || !InviteUrlValidator.isTrusted(
                        request.getUrl().toString(), inviteUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Older overload, with no frame information, so only the trust check applies.
                return !InviteUrlValidator.isTrusted(url, inviteUrl);
            }

            @Override
            public void onPageStarted(
                    WebView view, String url, Bitmap favicon) {
                // Every navigation starts a new generation, cancels in-flight HTTP calls and
                // clears the poll flags before the URL is checked.
                sessionId++;
                hasFreshContext = false;
                backButton.setVisibility(View.VISIBLE);
                client.httpClient.dispatcher().cancelAll();
                pollActive = false;
                hasPendingPoll = false;
                if (!InviteUrlValidator.isTrusted(url, inviteUrl)) {
                    view.stopLoading();
                    showError(getString(R.string.main_invite_untrusted));
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Nothing is pushed to untrusted pages. The timeout runnable gets this load's
                // sessionId, so a later navigation makes its captured value stale.
                if (!InviteUrlValidator.isTrusted(url, inviteUrl)) {
                    return;
                }
                pushSafeArea();
                refreshContext();
                view.postDelayed(new PageTimeoutRunnable(AIInviteActivity.this, sessionId, 2),
                        INITIALIZATION_TIMEOUT);
            }

            @Override
            public void onReceivedHttpError(
                    WebView view, WebResourceRequest request,
                    WebResourceResponse errorResponse) {
                // Only main-frame failures swap the page for the error view; failed subresources
                // are ignored.
                if (request.isForMainFrame()) {
                    showError(getString(R.string.main_invite_http_error));
                }
            }

            @Override
            public void onReceivedError(
                    WebView view, WebResourceRequest request,
                    WebResourceError error) {
                if (request.isForMainFrame()) {
                    showError(getString(R.string.main_invite_load_error));
                }
            }
        });
        // Without WEB_MESSAGE_LISTENER there is no bridge, so retry is hidden and setup stops
        // before account sync, ticket claiming and the availability check.
        if (!WebViewFeature.isFeatureSupported(
                WebViewFeature.WEB_MESSAGE_LISTENER)) {
            showError(getString(R.string.main_invite_update_webview));
            retryButton.setVisibility(View.GONE);
            return;
        }
        // The allowed-origin rule is the page's origin (scheme://host[:port]); a rule with a path
        // is refused.
        android.net.Uri page = android.net.Uri.parse(inviteUrl);
        WebViewCompat.addWebMessageListener(
                webView,
                "AIInviteAndroid",
                Collections.singleton(page.getScheme() + "://" + page.getEncodedAuthority()),
                new InviteWebListener(this));
        // Runs before the ticket claim, so lastUserId is already filled in for the userId
        // comparison below.
        syncAccountState();

        String incomingClipboardTicket =
                getIntent().getStringExtra("clipboardTicket");
        claimedTicket = null;
        InviteClipboardManager.ClipboardTicket globalTicket =
                InviteClipboardManager.pendingTicket;
        // The global ticket is claimed only when its id matches the intent extra, and a missing
        // extra never matches. Nulling the global slot lets only one activity claim it.
        if (globalTicket != null
                && globalTicket.id.equals(incomingClipboardTicket)) {
            claimedTicket = globalTicket;
            InviteClipboardManager.pendingTicket = null;
        }
        if (claimedTicket != null) {
            // A claimed ticket is kept only in non-mock mode, for the "clipboard" entry, for the
            // same user and with the same code and campaign as the intent; otherwise it is
            // released at once.
            boolean trusted = !mockMode
                    && "clipboard".equals(entry)
                    && claimedTicket.userId == lastUserId
                    && claimedTicket.link.code.equals(code)
                    && claimedTicket.link.campaign.equals(campaign);
            if (trusted) {
                session = new InviteSession(
                        sessionToken, campaign, code);
            } else {
                claimedTicket.release();
                claimedTicket = null;
            }
        }

        long currentAvailabilityGeneration = sessionId;
        AIInviteAvailability.checkAvailability(
                new PageLoadCallback(this, currentAvailabilityGeneration, 0));
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initListener() {

    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on first focus; since Android 10, apps without input focus get no clipboard
        // data.
        if (hasFocus && !clipboardChecked) {
            clipboardChecked = true;
            InviteClipboardManager.ClipboardTicket ticket = null;
            try {
                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData data = clipboard == null ? null : clipboard.getPrimaryClip();
                String text = InviteClipboardManager.extractText(data);
                String url = AIInviteEnvironment.getInviteUrl();
                AIInviteEnvironment.getInviteUrl();
                InviteUrlValidator.InviteLink link =
                        InviteUrlValidator.parse(text, url, false);
                if (link != null) {
                    ticket = new InviteClipboardManager.ClipboardTicket(
                            this, link, data, TokenRequest.currentSession().userId);
                }
            } catch (RuntimeException ignored) {}
            pendingTicket = ticket;
        }
    }

    /**
     * "close" is answered even after stopping, and any other message is dropped unanswered once
     * stopped. Availability and context requests mark the context fresh. Every other type is
     * refused with FEATURE_DISABLED unless resumed, and otherwise carries the current sessionId
     * and resetCount into its callback.
     */
    public final void handleBridgeMessage(
            String type, JSONObject payload, ResponseCallback reply) {
        if ("AIInviteV1.close".equals(type)) {
            reply.accept(jsonOf("success", Boolean.TRUE));
            finish();
            return;
        }
        if (stopped) {
            return;
        }
        if ("AIInviteV1.getFeatureAvailability".equals(type)) {
            hasFreshContext = true;
            AIInviteAvailability.checkAvailability(
                    new FeatureAvailabilityCallback(this, type, payload, reply));
            return;
        }
        if ("AIInviteV1.getContext".equals(type)) {
            hasFreshContext = true;
            AIInviteAvailability.checkAvailability(new HeroMediaCallback(this, type, payload, reply));
            return;
        }
        long requestSession = sessionId;
        long requestGeneration = resetCount;
        if (!resumed) {
            reply.accept(buildFailure("FEATURE_DISABLED"));
            return;
        }
        AIInviteAvailability.checkAvailability(new BridgeRequestCallback(
                this, requestSession, reply, requestGeneration, type, payload));
    }

    public final void refreshContext() {
        long currentSession = sessionId;
        AIInviteAvailability.checkAvailability(
                new InterceptorRemovalPredicate(this, currentSession, 1));
    }

    /**
     * Converts the insets to CSS pixels. For example a safeTopPx of 96 at devicePixelRatio 3 sets
     * --invite-safe-top to 32px.
     */
    public final void pushSafeArea() {
        if (webView != null
                && InviteUrlValidator.isTrusted(webView.getUrl(), inviteUrl)) {
            webView.evaluateJavascript(
                    "(function(){var s=document.documentElement.style,"
                            + "d=window.devicePixelRatio||1;"
                            + "s.setProperty('--invite-safe-top',(" + safeTopPx
                            + "/d)+'px');"
                            + "s.setProperty('--invite-safe-bottom',(" + safeBottomPx
                            + "/d)+'px');})()",
                    null);
        }
    }

    /**
     * A changed invite URL invalidates the session and renews the token even in mock mode.
     * Otherwise the session is kept while user, eligibility and consent are unchanged and the last
     * request is missing, logged out or still valid. Any change renews the token, records the new
     * state and invalidates the session unless a poll is pending.
     */
    public final void syncAccountState() {
        if (!matchesCurrentInvite()) {
            if (session != null) {
                session.invalidated = true;
            }
            sessionToken = UUID.randomUUID().toString();
        }
        if (mockMode) {
            return;
        }
        TokenRequest.TokenSession tokenSession = TokenRequest.currentSession();
        boolean consent = LogUtils.hasConsent();
        boolean eligible = tokenSession.isLoggedIn()
                && TokenRequest.isEligible();
        // Unchanged account state keeps the current page session
        if (lastUserId == userIdOf(tokenSession.userId)
                && lastEligible == eligible
                && lastConsent == consent
                && (lastRequest == null || !lastRequest.isLoggedIn()
                || TokenRequest.isValid(lastRequest))) {
            return;
        }
        sessionToken = UUID.randomUUID().toString();
        lastUserId = userIdOf(tokenSession.userId);
        lastEligible = eligible;
        lastConsent = consent;
        lastRequest = tokenSession;
        if (session != null && !hasPendingPoll) {
            session.invalidated = true;
        }
    }

    public final boolean matchesCurrentInvite() {
        // True only for a non-mock activity whose inviteUrl still equals the environment's current
        // URL.
        if (inviteUrl != null && inviteUrl.equals(AIInviteEnvironment.getInviteUrl())) {
            if (!mockMode) {
                return true;
            }
            AIInviteEnvironment.getInviteUrl();
        }
        return false;
    }

    public final void showError(String message) {
        // With the feature off everywhere, it suspends instead of showing the error view.
        if (!AIInviteAvailability.enabled) {
            suspendForBackground();
            return;
        }
        backButton.setVisibility(View.VISIBLE);
        errorText.setText(
                AIInviteEnvironment.isEnabled()
                        ? message
                        : getString(R.string.main_invite_feature_disabled));
        errorText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    /**
     * Unlike suspendForBackground, it has no stopped guard. It also clears the code and campaign,
     * renews the token, tells the page it is unavailable and shows the disabled message.
     */
    public final void onFeatureDisabled() {
        if (!AIInviteAvailability.enabled) {
            suspendForBackground();
            return;
        }
        stopped = true;
        sessionId++;
        cancelPendingTicket();
        resetCount++;
        client.httpClient.dispatcher().cancelAll();
        pollActive = false;
        hasPendingPoll = false;
        hasFreshContext = true;
        code = "";
        campaign = "";
        sessionToken = UUID.randomUUID().toString();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (webView != null && errorText != null) {
            pushAvailability(false);
            pushVisibility(false);
            webView.stopLoading();
            showError(getString(R.string.main_invite_feature_disabled));
        }
    }

    /**
     * The boolean becomes a JS literal, and the call is skipped when the page defines no
     * aiInviteFeatureAvailability.
     */
    public final void pushAvailability(boolean enabled) {
        if (webView == null
                || !InviteUrlValidator.isTrusted(
                webView.getUrl(), inviteUrl)) {
            return;
        }
        webView.evaluateJavascript(
                "window.aiInviteFeatureAvailability && "
                        + "window.aiInviteFeatureAvailability(" + enabled + ");",
                null);
    }

    public final void pushVisibility(boolean visible) {
        if (webView != null && InviteUrlValidator.isTrusted(
                webView.getUrl(), inviteUrl)) {
            webView.evaluateJavascript(
                    "window.aiInviteVisibility && "
                            + "window.aiInviteVisibility(" + visible + ");",
                    null);
        }
    }

    public final void suspendForBackground() {
        // The stopped flag makes this idempotent; nothing in the class clears it again.
        if (stopped) {
            return;
        }
        stopped = true;
        sessionId++;
        resetCount++;
        cancelPendingTicket();
        client.httpClient.dispatcher().cancelAll();
        pollActive = false;
        hasPendingPoll = false;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (webView != null) {
            pushVisibility(false);
            webView.stopLoading();
        }
        LogUtils.info(
                "AIInviteActivity",
                "page suspended: background; resume will read current reward state");
    }

    /** The numeric user id of a session (0 when signed out or not a number). */
    public static long userIdOf(String userId) {
        try {
            return userId == null || userId.isEmpty() ? 0L : Long.parseLong(userId);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Produces {"success":false,"httpStatus":0,"body":{"success":false,"code":code}}.
     */
    public static JSONObject buildFailure(String code) {
        return jsonOf(
                "success", Boolean.FALSE,
                "httpStatus", 0,
                "body", jsonOf("success", Boolean.FALSE, "code", code));
    }

    /**
     * Reads key/value pairs. A trailing key without a value or a non-String key throws, the
     * exception is swallowed, and the pairs put so far are kept: jsonOf("a", 1, "b") gives
     * {"a":1}.
     */
    public static JSONObject jsonOf(Object... pairs) {
        JSONObject out = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                out.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (Exception ignored) {}
        return out;
    }

    // Starts the intent only once per resumed activity until it pauses or is destroyed.
    public static boolean startIfResumed(
            Activity activity, Intent intent, Runnable started) {
        if (!(activity instanceof LifecycleOwner)) {
            return false;
        }
        Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
        // Refuses a second launch while the activity is still in the set, and refuses any activity
        // that is not resumed.
        if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
                || !resumedActivities.add(activity)) {
            return false;
        }
        LifecycleEventObserver resumeObserver =
                new LifecycleEventObserver() {
                    @Override
                    public final void onStateChanged(
                            LifecycleOwner owner, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_PAUSE
                                || event == Lifecycle.Event.ON_DESTROY) {
                            resumedActivities.remove(activity);
                            lifecycle.removeObserver(this);
                        }
                    }
                };
        lifecycle.addObserver(resumeObserver);
        try {
            activity.startActivity(intent);
        } catch (RuntimeException ex) {
            resumedActivities.remove(activity);
            lifecycle.removeObserver(resumeObserver);
            return false;
        }
        started.run();
        return true;
    }

}
