package com.renvizo.preview.ai.agent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * One conversation with the camera assistant: its ids, the task type and declared capabilities,
 * the requests registered so far (id → semantic fingerprint), the camera facing of the first
 * image, and the last snapshot the server answered. AIAssistantAgentApiManager reads and writes
 * it under synchronized(session). A Lease marks the request in flight; starting a new one makes
 * older leases stale.
 */
public final class AIAssistantAgentSession {
    /** Ids are 1–128 characters of letters, digits and "_-.:". */
    private static final Pattern ID = Pattern.compile("[A-Za-z0-9_.:\\-]{1,128}");

    public final String sessionId;
    public final String taskType;
    @Nullable
    public AIAssistantAgentRequest.Capabilities capabilities;
    @Nullable
    public String cameraFacing;
    @Nullable
    public String firstRequestId;
    public boolean started;
    @Nullable
    public AIAssistantAgentResponse.Snapshot lastResponse;
    public final Map<String, byte[]> requestFingerprints = new HashMap<>();
    private int leaseGeneration;

    public AIAssistantAgentSession(@NonNull String taskType,
                                   @Nullable AIAssistantAgentRequest.Capabilities capabilities) {
        this.sessionId = generateId("android_agent_session");
        this.taskType = taskType;
        this.capabilities = capabilities;
    }

    /** A lease for the next request; any lease taken before it stops being current. */
    public synchronized Lease newLease() {
        return new Lease(++leaseGeneration);
    }

    public synchronized boolean isLeaseCurrent(@NonNull Lease lease) {
        return lease.generation == leaseGeneration;
    }

    /** The response id the next request builds on, or null before the first success. */
    @Nullable
    public synchronized String lastSuccessfulResponseId() {
        return lastResponse == null ? null : lastResponse.getResponseId();
    }

    /** Keeps SNAPSHOT as the last answer when it belongs to this session. */
    public synchronized void onSnapshot(@NonNull AIAssistantAgentResponse.Snapshot snapshot) {
        if (sessionId.equals(snapshot.getSessionId())) {
            lastResponse = snapshot;
        }
    }

    @NonNull
    public static String generateId(@NonNull String prefix) {
        return prefix + "_" + UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isValidId(@Nullable String id) {
        return id != null && ID.matcher(id).matches();
    }

    public static void requireValidId(@Nullable String id, @NonNull String fieldName) {
        if (!isValidId(id)) {
            throw new IllegalArgumentException(fieldName + " is invalid: " + id);
        }
    }

    /** Same check as requireValidId, under the name the payload factories use. */
    public static void i(@Nullable String id, @NonNull String fieldName) {
        requireValidId(id, fieldName);
    }

    public static final class Lease {
        public final int generation;

        Lease(int generation) {
            this.generation = generation;
        }
    }
}
