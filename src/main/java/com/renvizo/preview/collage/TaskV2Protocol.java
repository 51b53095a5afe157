/*
 * Defines the Gson-mapped request and response shapes of the Task V2 endpoints, plus small checks
 * shared by the client code: blank-string testing, location filtering, terminal-status detection
 * and the ApiException raised for failed calls. Wire names come from the SerializedName
 * annotations, so a Java field such as assetId can differ from its JSON key.
 */
package com.renvizo.preview.collage;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;

/** Task V2 wire contract and validation helpers. */
public final class TaskV2Protocol {
    /**
     * Unlike CollageSaveReturn.isBlank, this check counts whitespace-only strings as blank.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Writes the coordinates only when both are present, finite and within range, with ±90 and
     * ±180 themselves accepted. Otherwise neither field is touched; for example, latitude 91.0
     * with longitude 10.0 leaves both fields as they were.
     */
    public static void applyValidLocation(TaskInput input, Double latitude, Double longitude) {
        if (latitude == null || longitude == null
                || !Double.isFinite(latitude)
                || !Double.isFinite(longitude)
                || Math.abs(latitude) > 90.0
                || Math.abs(longitude) > 180.0) {
            return;
        }
        input.latitude = latitude;
        input.longitude = longitude;
    }

    /**
     * Status strings are matched exactly and case-sensitively; any other value, including null,
     * counts as non-terminal.
     */
    public static boolean isTerminalStatus(String status) {
        return "success".equals(status)
                || "failed".equals(status)
                || "cancelled".equals(status);
    }

    public static final class TaskCreateRequest {
        @SerializedName("taskType")
        public String taskType = "location_collage";
        @SerializedName("idempotencyKey")
        public String idempotencyKey;
        @SerializedName("inputData")
        public TaskInput inputData;
    }

    public static final class TaskInput {
        @SerializedName("image_url")
        public String imageUrl;
        @SerializedName("aspect_ratio")
        public String aspectRatio;
        @SerializedName("preset_code")
        public String presetCode;
        @SerializedName("config_key")
        public String configKey;
        @SerializedName("config_id")
        public String configId;
        @SerializedName("operation_id")
        public String operationId;
        @SerializedName("client_asset_id")
        public String assetId;
        /**
         * Boxed, so a default Gson instance leaves a missing location out of the JSON instead of
         * sending 0.0.
         */
        @SerializedName("latitude")
        public Double latitude;
        @SerializedName("longitude")
        public Double longitude;
        @SerializedName("exif")
        public ExifData exif;
    }

    public static final class TaskCancelRequest {
        @SerializedName("taskID")
        public String taskID;
    }

    public static final class TaskCompensateRequest {
        @SerializedName("taskID")
        public String taskID;
        @SerializedName("reason")
        public String reason;
    }

    public static final class TaskEnvelope {
        /**
         * Primitive fields read as 0 and false when the JSON lacks them, which TaskV2Client treats
         * as having no business code and as an unsuccessful envelope.
         */
        @SerializedName("code")
        public int code;
        @SerializedName("success")
        public boolean success;
        @SerializedName("message")
        public String message;
        @SerializedName("data")
        public TaskData data;
    }

    public static final class TaskData {
        @SerializedName("taskID")
        public String taskID;
        @SerializedName("taskType")
        public String taskType;
        @SerializedName("taskStatus")
        public String taskStatus;
        @SerializedName("progress")
        public int progress;
        @SerializedName("cancelled")
        public boolean cancelled;
        /**
         * estimatedWaitMs is boxed and may be null, while a missing pollAfterMs reads as 0.
         */
        @SerializedName("estimatedWaitMs")
        public Long estimatedWaitMs;
        @SerializedName("pollAfterMs")
        public long pollAfterMs;
        @SerializedName("resultData")
        public TaskResultData resultData;
        @SerializedName("error")
        public TaskError error;
    }

    public static final class TaskResultData {
        @SerializedName("image_url")
        public String imageUrl;
        @SerializedName("location")
        public String location;
        @SerializedName("location_level")
        public String locationLevel;
        @SerializedName("config_key")
        public String configKey;
        @SerializedName("request_id")
        public String requestId;
        @SerializedName("operation_id")
        public String operationId;
        @SerializedName("client_asset_id")
        public String assetId;
    }

    public static final class TaskError {
        @SerializedName("code")
        public int code;
        @SerializedName("codeName")
        public String codeName;
        @SerializedName("message")
        public String message;
        @SerializedName("retryable")
        public boolean retryable;
    }

    public static final class TaskStatusEnvelope {
        @SerializedName("code")
        public int code;
        @SerializedName("success")
        public boolean success;
        @SerializedName("data")
        public TaskStatusPayload data;
    }

    public static final class TaskStatusPayload {
        @SerializedName("taskID")
        public String taskID;
        @SerializedName("state")
        public String state;
        @SerializedName("taskStatus")
        public String taskStatus;
        @SerializedName("points")
        public long points;
    }

    /**
     * In TaskV2Client.parseTaskEnvelope, code holds either a backend business code or the HTTP
     * status. hasBackendBusinessCode tells which one it is, and backendMessage is set only
     * together with a business code.
     */
    public static final class ApiException extends IOException {
        public final int code;
        public final String backendMessage;
        public final boolean hasBackendBusinessCode;

        public ApiException(int code, String backendMessage, boolean hasBackendBusinessCode) {
            super("Task V2 request failed, code=" + code);
            this.code = code;
            this.backendMessage = backendMessage;
            this.hasBackendBusinessCode = hasBackendBusinessCode;
        }

        /**
         * Checks code against a fixed set of values whether or not hasBackendBusinessCode is set;
         * any code outside the set, including HTTP statuses, returns false.
         */
        public final boolean isRetryableBusinessCode() {
            return code == 1000101
                    || code == 1000103
                    || code == 1900100
                    || code == 1900101
                    || code == 1900103
                    || code == 1050601
                    || code == 1050605
                    || code == 2000016
                    || code == 1090008
                    || code == 1090009
                    || code == 1050606
                    || code == 1050607
                    || code == 1050608;
        }
    }

}
