/*
 * Checks agent chat requests against their session and registers them before any network work,
 * then defers the call to DeferredRequestSupplier so that it runs only on subscription.
 * startRequest checks that the request belongs to the session, that a first-image request's
 * capabilities match, and that a reused request id carries the same fingerprint. All reads and
 * writes of session state happen inside synchronized(session). verifyLease later confirms that a
 * lease is still current and marks the session started, which closes the window for any further
 * first-image request. buildRequest chains a new request onto the session's last successful
 * response.
 */
package com.renvizo.preview.ai.agent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.network.ApiServiceFactory;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

public final class AIAssistantAgentApiManager {

    /**
     * Three delays in milliseconds that double from 500 to 2000.
     */
    public static final long[] RETRY_DELAYS_MS = new long[]{500L, 1000L, 2000L};

    public final AIAssistantAgentService agentService;


    /**
     * Computation scheduler captured once per manager instance.
     */
    public final Scheduler scheduler;

    public AIAssistantAgentApiManager() {
        this.agentService = ApiServiceFactory.Holder.INSTANCE.create(AIAssistantAgentService.class);
        this.scheduler = Schedulers.computation();
    }


    /**
     * Not retryable, code 0, no snapshot; because the backend message is non-null it also becomes
     * the exception message.
     */
    @NonNull
    public static ChatException requestSuperseded() {
        return new ChatException("REQUEST_SUPERSEDED", 0, "request lease is no longer current", false, null);
    }


    /**
     * Each call generates a fresh request id. The base is the last successful response id, so this
     * cannot build the first request of a session that has no success yet; it throws
     * IllegalStateException instead.
     */
    @NonNull
    public static AIAssistantAgentRequest buildRequest(@NonNull AIAssistantAgentSession session,
                                                @NonNull AIAssistantAgentRequest.Input input) {
        String taskType = session.taskType;
        String requestId;
        String baseRequestId;
        requestId = AIAssistantAgentSession.generateId("android_agent_request");
        baseRequestId = session.lastSuccessfulResponseId();
        if (baseRequestId == null) {
            throw new IllegalStateException("session has no successful response");
        }
        AIAssistantAgentRequest bb= AIAssistantAgentRequest.advance(taskType, session.sessionId,
                requestId, baseRequestId, input);
        return bb;
    }

    /**
     * The check and the started flag are set under the same lock, so a superseded lease can never
     * mark the session started. The disposable is disposed before the throw, so the caller's
     * subscription is ended as well as failed.
     */
    public static void verifyLease(@NonNull AIAssistantAgentSession session,
                             @NonNull AIAssistantAgentSession.Lease lease,
                             @NonNull Disposable disposable) {
        synchronized (session) {
            if (!session.isLeaseCurrent(lease)) {
                disposable.dispose();
                throw requestSuperseded();
            }
            session.started = true;
        }
    }

    @NonNull
    public final Observable<AIAssistantAgentResponse.Snapshot> startRequest(@NonNull AIAssistantAgentSession session,
                                                               @NonNull AIAssistantAgentRequest request,
                                                               @Nullable RequestOptions requestOptions) {
        // Both the session id and the task type must match; a mismatch is returned as an error
        // Observable rather than thrown.
        if (!session.sessionId.equals(request.getSessionId())
                || !session.taskType.equals(request.getTask().getType())) {
            return Observable.error(new IllegalArgumentException("request does not belong to session"));
        }
        // A session with null capabilities accepts only a request with null capabilities;
        // otherwise hasSameDeclaration decides. The lock is held only while reading
        // session.capabilities.
        if (request.isFirstImageRequest()) {
            final AIAssistantAgentRequest.Capabilities requestCapabilities = request.getCapabilities();
            boolean capabilitiesMatch = false;
            synchronized (session) {
                AIAssistantAgentRequest.Capabilities sessionCapabilities = session.capabilities;
                if (sessionCapabilities == null) {
                    if (requestCapabilities == null) {
                        capabilitiesMatch = true;
                    }
                } else if (sessionCapabilities.hasSameDeclaration(requestCapabilities)) {
                    capabilitiesMatch = true;
                }
            }

            if (!capabilitiesMatch) {
                return Observable.error(new IllegalArgumentException("request capabilities do not match session"));
            }
        }

        boolean accepted;
        synchronized (session) {
            String requestId = request.getRequestId();
            AIAssistantAgentSession.requireValidId(requestId, "request_id");
            byte[] fingerprint = request.getSemanticFingerprint();
            boolean registered = false;
            // A known id is an idempotent resend: it is accepted only if the fingerprint is
            // byte-for-byte equal, and nothing is registered again.
            byte[] knownFingerprint = (byte[])session.requestFingerprints.get(requestId);
            if (knownFingerprint != null) {
                accepted = Arrays.equals(knownFingerprint, fingerprint);
            } else {
                // Any break out of this block leaves registered false, so the request is rejected
                // without storing its fingerprint.
                registration: {
                    if (request.isFirstImageRequest()) {
                        String cameraFacing;
                        // A first-image request is registered only while the session has no first
                        // request, has not started and has no response. A second first-image
                        // request with a new id is therefore always rejected.
                        if (session.firstRequestId == null && (!session.started) && session.lastResponse == null) {
                            cameraFacing = request.getTask().getCameraFacing();
                            // A facing recorded earlier must match; when it is null, the request's
                            // facing is adopted.
                            if (session.cameraFacing != null && !session.cameraFacing.equals(cameraFacing)) {
                                break registration;
                            }

                            session.cameraFacing = cameraFacing;
                            session.firstRequestId = requestId;
                        } else {
                            break registration;
                        }
                    }

                    // Non-first requests skip the checks above and are registered directly.
                    session.requestFingerprints.put(requestId, fingerprint);
                    registered = true;
                }

                accepted = registered;
            }
        }

        // One error message covers both a fingerprint clash and a refused first-image
        // registration. defer builds the actual work anew for each subscription.
        return !accepted ? Observable.error(new IllegalStateException("request id reused with different body or session already started")) : Observable.defer(new DeferredRequestSupplier(this, session, request, requestOptions));
    }

    /**
     * Passed through to DeferredRequestSupplier and may be null.
     */
    public static final class RequestOptions {
        public boolean allowRetry;
        public boolean allowFallback;
    }

    public static final class ChatException extends RuntimeException {
        private final String mCodeName;
        private final int mCode;
        @Nullable
        private final String mBackendMessage;
        private final boolean mRetryable;
        @Nullable
        private final AIAssistantAgentResponse.Snapshot mLatestSnapshot;

        public ChatException(@NonNull String codeName, int code, @Nullable String backendMessage, boolean retryable, @Nullable AIAssistantAgentResponse.Snapshot latestSnapshot) {
            // The exception message falls back to codeName when the backend gave no message.
            super(backendMessage == null ? codeName : backendMessage);
            this.mCodeName = codeName;
            this.mCode = code;
            this.mBackendMessage = backendMessage;
            this.mRetryable = retryable;
            this.mLatestSnapshot = latestSnapshot;
        }

        @NonNull
        public static ChatException fromResponse(@NonNull AIAssistantAgentResponse response,
                                          @Nullable AIAssistantAgentResponse.Snapshot latestSnapshot) {
            // A missing code name becomes "UNKNOWN". Only four names are retryable, so for example
            // "STALE_STATE" or "UNKNOWN" gives isRetryable() false.
            String codeName = response.getCodeName() == null ? "UNKNOWN" : response.getCodeName();
            boolean retryable = "REQUEST_IN_PROGRESS".equals(codeName)
                    || "MODEL_ERROR".equals(codeName)
                    || "DEPENDENCY_UNAVAILABLE".equals(codeName)
                    || "INTERNAL_ERROR".equals(codeName);
            return new ChatException(codeName, response.getCode(), response.getMessage(), retryable, latestSnapshot);
        }

        @Nullable
        public final String getBackendMessage() {
            return mBackendMessage;
        }

        public final int getCode() {
            return mCode;
        }

        @NonNull
        public final String getCodeName() {
            return mCodeName;
        }

        @Nullable
        public final AIAssistantAgentResponse.Snapshot getLatestSnapshot() {
            return mLatestSnapshot;
        }

        public final boolean isRetryable() {
            return mRetryable;
        }
    }

    /**
     * Pairs an error with an int generation.
     */
    public static final class RequestLease {
        public final Throwable error;
        public final int generation;

        public RequestLease(Throwable error, int generation) {
            this.error = error;
            this.generation = generation;
        }
    }
}
