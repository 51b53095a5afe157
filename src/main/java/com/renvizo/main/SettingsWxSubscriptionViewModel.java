/*
 * Holds the state of the WeChat subscription settings screen and runs its cancel flow. The state
 * lives in one mutable object that is changed in place and re-sent through LiveData by
 * publishSState after each change. startCancel sends a cancel request with a 5-second timeout and
 * hands the result to consumer objects, along with the session and attempt number captured at the
 * start. Three SerialDisposable slots keep at most one cancel request, one refresh and one poll
 * timer alive at a time. reset, startCancel and onCleared bump mAttempt, so those captured attempt
 * numbers stop matching.
 */
package com.renvizo.main;

import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.UserInfoBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.SerialDisposable;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import listener.CancelErrorConsumer;
import retrofit2.HttpException;
import analytics.Analytics;

public class SettingsWxSubscriptionViewModel extends ViewModel {

    /**
     * Changed in place and never replaced, so every LiveData emission carries this same instance.
     */
    public final SettingsWxSubscriptionState mState = new SettingsWxSubscriptionState();
    public final MutableLiveData<SettingsWxSubscriptionState> mStateLive = new MutableLiveData<>();
    /**
     * Calling set() on a SerialDisposable disposes the subscription it held, and set(null) just
     * cancels it.
     */
    public final SerialDisposable mRequestDisposable = new SerialDisposable();
    public final SerialDisposable mRefreshDisposable = new SerialDisposable();
    public final SerialDisposable mPollDisposable = new SerialDisposable();

    public TokenRequest.TokenSession mSession;
    /**
     * Raised by startCancel, reset and onCleared, and given to the result consumers as the attempt
     * they belong to.
     */
    public int mAttempt;
    public int mRetriesLeft;
    public boolean mActive;
    public boolean mPending;
    public long mLastRefreshTime;

    public final void startCancel() {
        // reset runs first: with an invalid session it clears everything, and the guard below then
        // only republishes the cleared state.
        reset();
        if (!mActive || mState.loading || !TokenRequest.isValid(mSession)) {
            publishState();
            return;
        }
        // Drops any pending poll tick so that it cannot fire while the cancel request is in
        // flight.
        mPollDisposable.set(null);
        TokenRequest.TokenSession start = mSession;
        int attempt = ++mAttempt;
        mState.cancelling = true;
        mState.cancelSucceeded = false;
        publishState();
        // Falls back to an empty token when no session was captured.
        String token = start != null ? start.token : "";
        mRequestDisposable.set(TokenRequest.cancelWxSubscription(token, start, true)
                .timeout(5L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CancelSuccessConsumer(this, start, attempt),
                        new CancelErrorConsumer(this, start, attempt)));
    }

    public final void publishState() {
        mStateLive.setValue(mState);
    }

    /**
     * Maps a failure to a short label for reporting, for example an HTTP 404 becomes "http_404"
     * and a plain IOException becomes "network".
     */
    public static String classifyError(Throwable e) {
        if (e instanceof TimeoutException) {
            return "timeout";
        }
        if (e instanceof HttpException) {
            return "http_" + ((HttpException) e).code();
        }
        if (e instanceof IOException) {
            return "network";
        }
        return "unknown";
    }

    public final void reportCancel(String stage, String result) {
        HashMap<String, String> properties = new HashMap<>();
        UserInfoBean info = mState.userInfo;
        String type = "unknown";
        if (info != null) {
            // A mSubLevel of 1 gives "monthly", 3 gives "yearly" and any other value gives
            // "other"; with no user info the type stays "unknown".
            type = info.mSubLevel == 1 ? "monthly" : info.mSubLevel == 3 ? "yearly" : "other";
        }
        properties.put("subscription_type", type);
        properties.put("channel", "unknown");
        properties.put("stage", stage);
        properties.put("result", result);
        Analytics.onEvent("settings_wx_subscription_cancel", properties);
    }

    /**
     * Schedules one poll tick on the main thread. While waiting for sync it ticks every 2 s,
     * capped at the time left (3500 ms left gives 2000, 1500 left gives 1500). Otherwise it spends
     * a retry and ticks after 800 ms. Each such tick spends one retry, so mRetriesLeft = 3 yields
     * three ticks.
     */
    public final void scheduleRetry() {
        // This is the time left until syncDeadline, despite its name; a deadline of 0 makes it
        // negative, so the sync branch is skipped.
        long elapsed = mState.syncDeadline - SystemClock.elapsedRealtime();
        if (!mActive) {
            return;
        }
        long delay;
        if (mState.waitingForSync && elapsed > 0) {
            delay = Math.min(2000L, elapsed);
        } else {
            if (mRetriesLeft <= 0) {
                return;
            }
            mRetriesLeft--;
            delay = 800L;
        }
        mPollDisposable.set(Observable.timer(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PollTickConsumer(this)));
    }

    // Clears all state once the account session is no longer valid.
    public final boolean reset() {
        // Returns false while the session is valid, which lets startCancel go ahead.
        if (TokenRequest.isValid(mSession)) {
            return false;
        }
        // Bumping the attempt makes the numbers held by any outstanding consumers stale.
        mAttempt++;
        mRequestDisposable.set(null);
        mRefreshDisposable.set(null);
        mPollDisposable.set(null);
        mState.userInfo = null;
        mState.waitingForSync = false;
        mState.loading = false;
        mState.cancelling = false;
        mState.cancelSucceeded = false;
        mState.syncDeadline = 0L;
        mState.notice = SettingsWxSubscriptionState.Notice.NONE;
        mRetriesLeft = 0;
        mPending = false;
        // The fresh session is read last, after every request slot has been cleared.
        mSession = TokenRequest.currentSession();
        return true;
    }

    @Override
    public final void onCleared() {
        // dispose() rather than set(null): a disposed SerialDisposable also disposes anything set
        // on it later.
        mAttempt++;
        mRequestDisposable.dispose();
        mRefreshDisposable.dispose();
        mPollDisposable.dispose();
    }
}
