/*
 * Decides whether the AI invite feature is available by sending one shared config request and
 * handing its outcome to every consumer queued while it runs. checkAvailability moves to the main
 * thread and captures an AccountSnapshot of token bundle, sign-in state and base URL. It then
 * enqueues a single GET whose callback posts the answer back through mainHandler. The request,
 * snapshot and consumer list are read and written on the main thread. disable and resetState
 * cancel the in-flight call and drain the consumers with DISABLED or CONTEXT_CHANGED.
 * setRefreshing tracks a 15-second refresh window and runs deferredTasks when that window starts
 * or ends.
 */
package com.renvizo.main.aiinvite;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.renvizo.common.utils.LogUtils;
import com.renvizo.network.ApiServiceFactory;
import com.renvizo.network.HeaderInterceptor;
import com.renvizo.network.TokenRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Tag;

import tasks.OnStartRunnable;
import tasks.PrepareLayersTask;

public final class AIInviteAvailability {
    /**
     * Every state change is routed through this main-looper handler, so the shared fields below
     * are only written on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runnables run by setRefreshing; the LinkedHashSet keeps insertion order and holds a given
     * Runnable only once, however often it is added.
     */
    public static final LinkedHashSet<Runnable> deferredTasks = new LinkedHashSet();
    public static final AIInviteAvailabilityCallbacks callbacks = new AIInviteAvailabilityCallbacks();
    /**
     * Read on every check; while false, checkAvailability always ends in disable() and never sends
     * a request.
     */
    public static volatile boolean enabled;
    /**
     * The single in-flight config call. Non-null means a check is already underway, and later
     * callers only join the consumer list.
     */
    public static Call<ResponseBody> request;
    /**
     * Account and environment captured when the current request was built. Once it stops being
     * valid, the request is treated as stale.
     */
    public static AccountSnapshot lastSnapshot;
    public static volatile AccountSnapshot pendingSnapshot;
    public static boolean pending;
    /**
     * elapsedRealtime deadline of the current refresh, or 0 when not refreshing. setRefreshing
     * reads zero versus non-zero as the previous refreshing state.
     */
    public static volatile long deadlineMillis;

    public static final OkHttpClient httpClient;

    public static final OnStartRunnable timeoutTask;

    static {
        OkHttpClient.Builder newBuilder =
                new OkHttpClient.Builder().callTimeout(4L, TimeUnit.SECONDS);
        TimeUnit timeUnit = TimeUnit.SECONDS;
        httpClient =
                newBuilder
                        .connectTimeout(4L, timeUnit)
                        .readTimeout(4L, timeUnit)
                        .retryOnConnectionFailure(false)
                        .followRedirects(false)
                        .followSslRedirects(false)
                        .addInterceptor(new RequestGuardInterceptor(0))
                        .addInterceptor(
                                new HeaderInterceptor(
                                        Collections.EMPTY_MAP))
                        .addNetworkInterceptor(
                                new ExpectedSessionInterceptor())
                        .build();
        // Posted by setRefreshing with a 15-second delay while a refresh is active, and removed
        // when refreshing ends.
        timeoutTask = new OnStartRunnable(4);
        // The feature runs while the app is in the foreground and its switch is on; going to the
        // background disables it, which suspends open invite pages.
        mainHandler.post(() -> ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner owner) {
                enabled = AIInviteEnvironment.isEnabled();
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                enabled = false;
                disable();
            }
        }));
    }

    /**
     * Adds the callback to the shared consumer list and either joins the running request, starts a
     * new one, or disables and answers everyone at once.
     */
    public static void checkAvailability(Consumer<AIInviteAvailabilityCallbacks.Result> callback) {
        // Off the main thread, the callback is posted to mainHandler inside a task and this call
        // returns at once, so no shared field is touched here.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new PrepareLayersTask(callback, 20));
            return;
        }
        // A running request is kept only while its snapshot still matches the current account and
        // base URL. Otherwise resetState cancels it and sends CONTEXT_CHANGED to the consumers
        // already waiting. That happens before this callback is added, so the new caller never
        // receives the stale result.
        if (request != null) {
            AccountSnapshot accountSnapshot = lastSnapshot;
            if (accountSnapshot == null || !accountSnapshot.isValid()) {
                resetState();
            }
        }
        // A null callback still starts or joins a check; it simply is not told the outcome.
        if (callback != null) {
            callbacks.consumers.add(callback);
        }
        // If any of the three gates fails, control falls to disable(), which answers every queued
        // consumer, this one included, with DISABLED.
        if (enabled && AIInviteEnvironment.getBaseUrl() != null && LogUtils.hasConsent()) {
            if (request != null) {
                // The callback is already queued, so it will receive the running request's result.
                return;
            }
            AccountSnapshot snapshot = new AccountSnapshot();
            // A fresh snapshot can still fail isValid, for example when the base URL or token
            // generation changes between the constructor's reads and the re-reads in isValid. The
            // check is then disabled instead of sending a request tied to mixed state.
            if (!snapshot.isValid()) {
                disable();
                return;
            }
            // Signed-in checks send the snapshot's token generation with scope "ai". Signed-out
            // checks send no generation value and scope "device". The snapshot is attached as a
            // request tag next to the cache and auth tags.
            Call<ResponseBody> activityGlobalConfig =
                    ApiServiceFactory
                            .newRetrofit(snapshot.environment, httpClient)
                            .create(Api.class)
                            .globalConfig(
                                    snapshot.signedIn
                                            ? String.valueOf(snapshot.bundle.generation)
                                            : null,
                                    snapshot.signedIn
                                            ? "ai"
                                            : "device",
                                    snapshot,
                                    HeaderInterceptor.CacheTag.INSTANCE,
                                    HeaderInterceptor.AuthTag.INSTANCE);
            // request and lastSnapshot are set before enqueue, so a checkAvailability call made
            // before the answer arrives joins this call instead of starting another.
            request = activityGlobalConfig;
            lastSnapshot = snapshot;
            activityGlobalConfig.enqueue(
                    new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable error) {
                            // A network failure posts the same kind of task as a response, with
                            // false as the value, so both paths finish on the main thread.
                            mainHandler.post(new androidx.camera.camera2.interop.AvailabilityResultRunnable(3, call, false));
                        }

                        @Override
                        public void onResponse(
                                Call<ResponseBody> call, Response<ResponseBody> response) {
                            // available stays false if reading or evaluating the body throws.
                            // Error bodies are also passed to isConfigAvailable together with
                            // their status code, so that method decides for non-2xx responses too.
                            boolean available = false;
                            try {
                                ResponseBody body;
                                if (response.isSuccessful()) {
                                    body = response.body();
                                } else {
                                    body = response.errorBody();
                                }
                                // On an exception the body is closed and any close error is added
                                // as suppressed. The exception is then rethrown to the outer
                                // catch, which swallows it and leaves available false.
                                try {
                                    available =
                                            AIInviteUtils.isConfigAvailable(
                                                    response.code(),
                                                    body == null ? "" : body.string());
                                } catch (Throwable error) {
                                    if (body != null) {
                                        try {
                                            body.close();
                                        } catch (Throwable closeError) {
                                            error.addSuppressed(closeError);
                                        }
                                    }
                                    throw error;
                                }
                                if (body != null) {
                                    body.close();
                                }
                            } catch (Exception ignored) {
                            }
                            mainHandler.post(new androidx.camera.camera2.interop.AvailabilityResultRunnable(3, call, available));
                        }
                    });
            return;
        }
        // Reached when the feature is turned off, the base URL is null, or the LogUtils.hasConsent() gate
        // fails.
        disable();
    }

    /**
     * Ends the current check with DISABLED. The consumers are copied before the list is cleared,
     * so a consumer that calls checkAvailability from inside accept starts a new round and is not
     * picked up by this loop.
     */
    public static void disable() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread, a task is posted to mainHandler and this call returns
            // immediately.
            mainHandler.post(new androidx.camera.core.processing.DisableInviteRunnable(4));
            return;
        }
        Call<ResponseBody> call = request;
        request = null;
        lastSnapshot = null;
        if (call != null) {
            call.cancel();
        }
        AIInviteAvailabilityCallbacks.Result result = AIInviteAvailabilityCallbacks.Result.DISABLED;
        ArrayList consumers = new ArrayList(callbacks.consumers);
        callbacks.consumers.clear();
        // The refreshing window is closed before any consumer is notified, so deferredTasks run
        // first whenever refreshing was active.
        setRefreshing(false);
        int size = consumers.size();
        for (int i = 0; i < size; i++) {
            ((Consumer) consumers.get(i)).accept(result);
        }
    }

    /**
     * Like disable, but it reports CONTEXT_CHANGED and leaves the refresh deadline alone. It drops
     * pendingSnapshot and sets pending, so the next setRefreshing(true) runs deferredTasks even if
     * a refresh is already active. It has no thread hop of its own; its shown caller is
     * checkAvailability after that method's main-thread check.
     */
    public static void resetState() {
        Call<ResponseBody> call = request;
        request = null;
        lastSnapshot = null;
        if (call != null) {
            call.cancel();
        }
        pendingSnapshot = null;
        pending = true;
        AIInviteAvailabilityCallbacks.Result result =
                AIInviteAvailabilityCallbacks.Result.CONTEXT_CHANGED;
        ArrayList consumers = new ArrayList(callbacks.consumers);
        callbacks.consumers.clear();
        int size = consumers.size();
        for (int i = 0; i < size; i++) {
            ((Consumer) consumers.get(i)).accept(result);
        }
    }

    /**
     * Starts or ends the 15-second refresh window and runs deferredTasks when the state flips.
     * Example: going from not refreshing (deadline 0) to true gives changed == true, so the tasks
     * run. Calling true again while the deadline is non-zero gives changed == false, so the tasks
     * run only if resetState set pending. Calling false while already 0 runs nothing. Each true
     * call moves the deadline forward and re-arms the timeout.
     */
    public static void setRefreshing(boolean refreshing) {
        boolean runTasks = true;
        boolean changed = (deadlineMillis != 0) != refreshing;
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so a
        // changed system time cannot shorten or extend the window.
        deadlineMillis = refreshing ? SystemClock.elapsedRealtime() + 15000 : 0L;
        if (!refreshing) {
            pendingSnapshot = null;
        }
        // The old timeout is always removed first, so at most one timeoutTask is queued.
        mainHandler.removeCallbacks(timeoutTask);
        if (refreshing) {
            mainHandler.postDelayed(timeoutTask, 15000L);
        }
        // Listeners run when the refreshing state flips, or on a refresh after a context change.
        if (!changed) {
            if (!refreshing || !pending) {
                runTasks = false;
            }
        }
        // pending is used up by any call, whether or not the tasks run.
        pending = false;
        if (runTasks) {
            // The set is copied so that a task can add or remove entries while the loop runs.
            ArrayList tasks = new ArrayList(deferredTasks);
            int size = tasks.size();
            for (int i = 0; i < size; i++) {
                ((Runnable) tasks.get(i)).run();
            }
        }
    }

    /**
     * Holds the token bundle, sign-in state and base URL as read at construction. bundle is
     * declared first because signedIn reads it during field initialization.
     */
    public static final class AccountSnapshot {
        public final TokenRequest.TokenBundle bundle = TokenRequest.snapshot();
        public final boolean signedIn =
                bundle.hasAccount() && TokenRequest.isLoggedIn();
        public final String environment = AIInviteEnvironment.getBaseUrl();

        /**
         * Returns true only while the base URL is unchanged and non-null, the token generation
         * matches, and the sign-in state is the same. A signed-in snapshot must also still be
         * current, with the same token string. A signed-out snapshot passes without any token
         * comparison.
         */
        public final boolean isValid() {
            TokenRequest.TokenBundle currentBundle = TokenRequest.snapshot();
            TokenRequest.TokenBundle snapshotBundle = this.bundle;
            long generation = snapshotBundle.generation;
            boolean currentlySignedIn =
                    currentBundle.hasAccount() && TokenRequest.isLoggedIn();
            String env = this.environment;
            if (env != null
                    && env.equals(AIInviteEnvironment.getBaseUrl())
                    && generation == currentBundle.generation) {
                boolean wasSignedIn = this.signedIn;
                if (wasSignedIn == currentlySignedIn) {
                    return !wasSignedIn
                            || TokenRequest.isCurrent(snapshotBundle)
                                    && snapshotBundle.token.equals(currentBundle.token);
                }
            }
            return false;
        }
    }

    public interface Api {
        @Headers("Cache-Control: no-store")
        @GET("/social/resource_space/list")
        Call<ResponseBody> globalConfig(
                @Header("X-Kapi-Expected-Account-Session-Generation") String sessionHeader,
                @Header("X-Kapi-Authentication-Scope") String scope,
                @Tag AccountSnapshot tag,
                @Tag HeaderInterceptor.CacheTag cacheTag,
                @Tag HeaderInterceptor.AuthTag authTag);
    }
}
