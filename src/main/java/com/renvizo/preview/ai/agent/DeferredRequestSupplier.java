/*
 * Each call() takes a new session lease, so a later request makes this one stale. Retries
 * resubscribe the same deferred Observable and keep that lease; they do not call call() again.
 */
package com.renvizo.preview.ai.agent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.network.TokenRequest;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * The network part of AIAssistantAgentApiManager.startRequest, built anew for each subscription:
 * the request goes to the chat endpoint under a fresh session lease; a protocol success is kept
 * as the session's last answer and emitted, anything else becomes a ChatException (carrying the
 * last snapshot). With allowRetry, retryable failures are sent again after RETRY_DELAYS_MS.
 */
public final class DeferredRequestSupplier implements Callable<ObservableSource<AIAssistantAgentResponse.Snapshot>> {
    private final AIAssistantAgentApiManager manager;
    private final AIAssistantAgentSession session;
    private final AIAssistantAgentRequest request;
    @Nullable
    private final AIAssistantAgentApiManager.RequestOptions options;

    public DeferredRequestSupplier(@NonNull AIAssistantAgentApiManager manager,
                                   @NonNull AIAssistantAgentSession session,
                                   @NonNull AIAssistantAgentRequest request,
                                   @Nullable AIAssistantAgentApiManager.RequestOptions options) {
        this.manager = manager;
        this.session = session;
        this.request = request;
        this.options = options;
    }

    @Override
    public ObservableSource<AIAssistantAgentResponse.Snapshot> call() {
        // Taken once per call() and before any network traffic, so every retry of this request
        // checks against the same generation.
        AIAssistantAgentSession.Lease lease = session.newLease();
        // Deferred so each subscription, including each retry, makes a fresh chat call and reads
        // the current session generation.
        Observable<AIAssistantAgentResponse.Snapshot> call = Observable.defer(() ->
                manager.agentService.chat(request, TokenRequest.getSessionGeneration()).map(response -> {
                    // A response that arrives after a newer lease was taken is dropped as
                    // superseded and never stored as the last answer.
                    if (!session.isLeaseCurrent(lease)) {
                        throw AIAssistantAgentApiManager.requestSuperseded();
                    }
                    AIAssistantAgentResponse.Snapshot data = response.getData();
                    // Success needs all three: the numeric code, the code name and non-null data.
                    // A matching number under another name still fails.
                    if (response.getCode() != AIAssistantAgentResponse.CODE_SUCCESS_VALUE
                            || !AIAssistantAgentResponse.CODE_SUCCESS.equals(response.getCodeName())
                            || data == null) {
                        throw AIAssistantAgentApiManager.ChatException.fromResponse(response, session.lastResponse);
                    }
                    // Both writes are made under the session's monitor, so a reader synchronized
                    // on it sees them at once. onSnapshot still ignores a snapshot with another
                    // session id.
                    synchronized (session) {
                        session.started = true;
                        session.onSnapshot(data);
                    }
                    return data;
                }));
        if (options == null || !options.allowRetry) {
            return call;
        }
        // Created per call(), so counting starts at 0 and then carries across that call's retries.
        AtomicInteger attempt = new AtomicInteger();
        return call.retryWhen(errors -> errors.flatMap(error -> {
            int n = attempt.getAndIncrement();
            boolean retryable = error instanceof AIAssistantAgentApiManager.ChatException
                    && ((AIAssistantAgentApiManager.ChatException) error).isRetryable();
            // For example, with two delays, failures n = 0 and n = 1 wait and resubscribe, and the
            // third failure (n = 2) is passed on. Any non-retryable error is passed on at once.
            if (!retryable || n >= AIAssistantAgentApiManager.RETRY_DELAYS_MS.length) {
                return Observable.error(error);
            }
            // The timer's single emission makes retryWhen resubscribe, on manager.scheduler.
            return Observable.timer(AIAssistantAgentApiManager.RETRY_DELAYS_MS[n], TimeUnit.MILLISECONDS, manager.scheduler);
        }));
    }
}
