/*
 * Gson model of the chat endpoint's reply: an envelope with success, code, codeName and message
 * around a Snapshot, which holds outputs and an optional ToolBatch of ToolCalls. Constructors are
 * private, so instances come from Gson or from the static factories. Missing JSON fields stay null
 * in boxed fields, and the getters turn them into sentinels: -1 for numbers, false for flags and
 * empty lists for lists, so callers never see null for those. @Keep stops R8 or ProGuard from
 * stripping or renaming these members.
 */
package com.renvizo.preview.ai.agent;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public final class AIAssistantAgentResponse {

    public static final String CODE_SUCCESS = "SUCCESS";
    public static final String CODE_STALE_STATE = "STALE_STATE";
    /**
     * Paired with CODE_SUCCESS; isProtocolSuccess needs both.
     */
    public static final int CODE_SUCCESS_VALUE = 200;


    @SerializedName("success")
    private boolean success;
    @SerializedName("code")

    private int code;
    @SerializedName("codeName")

    private String codeName;
    @SerializedName("message")

    private String message;
    @SerializedName("description")

    private String description;

    @SerializedName("data")

    private Snapshot data;
    /**
     * Never set by the factories below, so it is 0 for responses built in code.
     */
    @SerializedName("timestamp")
    private long timestamp;

    private AIAssistantAgentResponse() {
    }

    /**
     * Sets all three fields that isProtocolSuccess checks, so the result always passes it.
     */
    @NonNull
    public static AIAssistantAgentResponse success(@NonNull Snapshot data) {
        AIAssistantAgentResponse response = new AIAssistantAgentResponse();
        response.success = true;
        response.code = CODE_SUCCESS_VALUE;
        response.codeName = CODE_SUCCESS;
        response.message = "ok";
        response.description = "";
        response.data = data;
        return response;
    }


    /**
     * success is false, so isProtocolSuccess is false even if code is 200 and codeName is
     * "SUCCESS".
     */
    @NonNull
    public static AIAssistantAgentResponse error(int code, @NonNull String codeName,
                                                 @Nullable String message,
                                                 @Nullable Snapshot data) {
        AIAssistantAgentResponse response = new AIAssistantAgentResponse();
        response.success = false;
        response.code = code;
        response.codeName = codeName;
        response.message = message;
        response.description = "";
        response.data = data;
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public String getCodeName() {
        return codeName;
    }


    @Nullable
    public String getMessage() {
        return message;
    }


    @Nullable
    public String getDescription() {
        return description;
    }


    public long getTimestamp() {
        return timestamp;
    }


    @Nullable
    public Snapshot getData() {
        return data;
    }

    /**
     * All three must agree: success true, code 200 and codeName "OK" still returns false.
     */
    public boolean isProtocolSuccess() {
        return success && code == CODE_SUCCESS_VALUE && CODE_SUCCESS.equals(codeName);
    }

    /**
     * Public entry to immutableCopy for the nested types' factories.
     */
    public static <T> List<T> immutableCopyOf(@Nullable List<T> value) {
        return immutableCopy(value);
    }

    @NonNull

    private static <T> List<T> immutableCopy(@Nullable List<T> value) {
        // Null and empty inputs both map to the shared empty list; non-empty lists are copied into
        // an unmodifiable list.
        if (value == null || value.isEmpty()) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(new ArrayList<>(value));
    }

    @Keep
    public static final class Snapshot {
        /**
         * Fields are boxed so that a field missing from the JSON can be told apart from false or
         * 0.
         */
        @SerializedName("session_id")
        private String sessionId;
        @SerializedName("request_id")
        private String requestId;
        @SerializedName("response_id")
        private String responseId;
        @SerializedName("session_revision")
        private Long sessionRevision;
        @SerializedName("status")
        private String status;
        @SerializedName("can_shutter")
        private Boolean canShutter;
        @SerializedName("outputs")
        private List<Output> outputs;
        @SerializedName("tool_batch")
        private ToolBatch toolBatch;

        private Snapshot() {
        }

        /**
         * outputs pass through immutableCopyOf; toolBatch is stored as given.
         */
        @NonNull
        public static Snapshot create(@NonNull String sessionId,
                                      @NonNull String requestId,
                                      @NonNull String responseId,
                                      long sessionRevision,
                                      @NonNull String status,
                                      boolean canShutter,
                                      @Nullable List<Output> outputs,
                                      @Nullable ToolBatch toolBatch) {
            Snapshot snapshot = new Snapshot();
            snapshot.sessionId = sessionId;
            snapshot.requestId = requestId;
            snapshot.responseId = responseId;
            snapshot.sessionRevision = sessionRevision;
            snapshot.status = status;
            snapshot.canShutter = canShutter;
            snapshot.outputs = immutableCopyOf(outputs);
            snapshot.toolBatch = toolBatch;
            return snapshot;
        }

        @Nullable
        public String getSessionId() {
            return sessionId;
        }

        @Nullable
        public String getRequestId() {
            return requestId;
        }

        @Nullable
        public String getResponseId() {
            return responseId;
        }


        /**
         * A reply without session_revision yields -1, which no real revision set through create
         * would show unless -1 was passed.
         */
        public long getSessionRevision() {
            if (sessionRevision == null) {
                return -1L;
            }
            return sessionRevision;
        }


        @Nullable
        public String getStatus() {
            return status;
        }

        /**
         * A missing or false can_shutter both read as false.
         */
        public boolean canShutter() {
            return Boolean.TRUE.equals(canShutter);
        }

        public boolean isCanShutter() {
            return canShutter();
        }

        @NonNull

        public List<Output> getOutputs() {
            // A null list reads as empty; otherwise the stored list itself is returned, with no
            // copy, unlike getDependsOnCallIds.
            if (outputs == null) {
                return Collections.emptyList();
            }
            return outputs;
        }

        @Nullable
        public ToolBatch getToolBatch() {
            return toolBatch;
        }
    }

    @Keep
    public static final class ToolBatch {
        @SerializedName("execution_mode")
        private String executionMode;
        @SerializedName("completion_policy")
        private String completionPolicy;

        @SerializedName("expires_at")

        private Long expiresAt;

        @SerializedName("tool_calls")

        private List<ToolCall> toolCalls;

        private ToolBatch() {
        }

        /**
         * toolCalls is copied through immutableCopyOf, so an empty input becomes the shared empty
         * list.
         */
        @NonNull
        public static ToolBatch create(@NonNull String executionMode,
                                       @NonNull String completionPolicy,
                                       long expiresAt,
                                       @NonNull List<ToolCall> toolCalls) {
            ToolBatch toolBatch = new ToolBatch();
            toolBatch.executionMode = executionMode;
            toolBatch.completionPolicy = completionPolicy;
            toolBatch.expiresAt = expiresAt;
            toolBatch.toolCalls = immutableCopyOf(toolCalls);
            return toolBatch;
        }

        @NonNull
        public static ToolBatch create(long expiresAt, @NonNull List<ToolCall> toolCalls) {
            // Defaults to execution mode "parallel" and completion policy "all".
            return create("parallel", "all", expiresAt, toolCalls);
        }

        @Nullable
        public String getExecutionMode() {
            return executionMode;
        }


        @Nullable
        public String getCompletionPolicy() {
            return completionPolicy;
        }


        /**
         * Returns -1 when expires_at was absent.
         */
        public long getExpiresAt() {
            if (expiresAt == null) {
                return -1L;
            }
            return expiresAt;
        }

        @NonNull

        public List<ToolCall> getToolCalls() {
            if (toolCalls == null) {
                return Collections.emptyList();
            }
            return toolCalls;
        }
    }

    @Keep
    public static final class ToolCall {
        @SerializedName("call_id")
        private String callId;
        @SerializedName("name")
        private String name;
        @SerializedName("version")
        private Integer version;
        /**
         * With StrictBooleanAdapter, a value such as the string "true" or the number 1 is read as
         * null, so the flag reads as false.
         */
        @SerializedName("result_required")
        @JsonAdapter(StrictBooleanAdapter.class)
        private Boolean resultRequired;
        @SerializedName("blocking")
        @JsonAdapter(StrictBooleanAdapter.class)
        private Boolean blocking;
        @SerializedName("can_shutter")
        @JsonAdapter(StrictBooleanAdapter.class)
        private Boolean canShutter;
        @SerializedName("depends_on_call_ids")
        private List<String> dependsOnCallIds;
        @SerializedName("arguments")
        private JsonElement arguments;

        private ToolCall() {
        }

        @NonNull
        public static ToolCall create(@NonNull String callId,
                                      @NonNull String name,
                                      int version,
                                      boolean resultRequired,
                                      boolean blocking,
                                      boolean canShutter,
                                      @Nullable JsonElement arguments) {
            // Delegates with an empty dependency list.
            return create(callId, name, version, resultRequired, blocking, canShutter,
                    Collections.emptyList(), arguments);
        }

        @NonNull
        public static ToolCall create(@NonNull String callId,
                                      @NonNull String name,
                                      int version,
                                      boolean resultRequired,
                                      boolean blocking,
                                      boolean canShutter,
                                      @NonNull List<String> dependsOnCallIds,
                                      @Nullable JsonElement arguments) {
            ToolCall toolCall = new ToolCall();
            toolCall.callId = callId;
            toolCall.name = name;
            toolCall.version = version;
            toolCall.resultRequired = resultRequired;
            toolCall.blocking = blocking;
            toolCall.canShutter = canShutter;
            // Goes straight to the private helper; an empty list becomes the shared empty list.
            toolCall.dependsOnCallIds = immutableCopy(dependsOnCallIds);
            toolCall.arguments = arguments;
            return toolCall;
        }

        @Nullable
        public String getCallId() {
            return callId;
        }


        @Nullable
        public String getName() {
            return name;
        }


        /**
         * Returns -1 when version is absent, and 0 when the JSON says 0.
         */
        public int getVersion() {
            if (version == null) {
                return -1;
            }
            return version;
        }

        /**
         * Absent, zero or negative versions fail; for example, version 0 gives getVersion() 0 but
         * false here.
         */
        public boolean hasValidVersion() {
            return version != null && version > 0;
        }


        public boolean isResultRequired() {
            return Boolean.TRUE.equals(resultRequired);
        }

        public boolean isBlocking() {
            return Boolean.TRUE.equals(blocking);
        }

        public boolean canShutter() {
            return Boolean.TRUE.equals(canShutter);
        }

        public boolean isCanShutter() {
            return canShutter();
        }

        /**
         * Needs all three flags present with these exact values. A missing result_required is
         * null, so this is false even though isResultRequired() also reports false.
         */
        public boolean hasExplicitAdvisoryFlags() {
            return Boolean.FALSE.equals(resultRequired)
                    && Boolean.FALSE.equals(blocking)
                    && Boolean.TRUE.equals(canShutter);
        }

        @NonNull

        public List<String> getDependsOnCallIds() {
            // Each call returns a fresh unmodifiable copy, so callers cannot change the stored
            // list.
            if (dependsOnCallIds == null) {
                return Collections.emptyList();
            }
            return Collections.unmodifiableList(new ArrayList<>(dependsOnCallIds));
        }

        @Nullable
        public JsonElement getArguments() {
            return arguments;
        }
    }

    public static final class StrictBooleanAdapter extends TypeAdapter<Boolean> {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            // JsonWriter.value(Boolean) writes a JSON null for a null value.
            out.value(value);
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            // Only a real JSON boolean token is accepted.
            if (in.peek() == JsonToken.BOOLEAN) {
                return in.nextBoolean();
            }
            // Any other token, including null, a string, a number or a whole object, is consumed
            // so the reader stays in step with the stream; the field becomes null.
            in.skipValue();
            return null;
        }
    }

    /**
     * type is kept as a string and content as raw JSON, which is left for callers to interpret.
     */
    @Keep
    public static final class Output {
        @SerializedName("type")
        private String type;
        @SerializedName("content")

        private JsonElement content;

        private Output() {
        }

        @NonNull
        public static Output create(@NonNull String type, @Nullable JsonElement content) {
            Output output = new Output();
            output.type = type;
            output.content = content;
            return output;
        }

        @Nullable
        public String getType() {
            return type;
        }

        @Nullable
        public JsonElement getContent() {
            return content;
        }
    }
}
