/*
 * Builds an immutable, validated request for an AI assistant agent, which Gson serializes into
 * JSON with a task, session and request ids, an optional previous response id, a list of inputs
 * and optional tool capabilities. The static factories choose the shape of the request. first
 * sends one or two image inputs with no previous response id, advance sends one non-image input,
 * and action sends one action input. All of them go through one constructor, which checks every
 * field, deep-copies the JSON payloads, freezes the lists and then computes a SHA-256 semantic
 * fingerprint over the finished state. Custom Gson adapters make sure that previous_response_id,
 * and nulls nested inside JSON payloads, are written as explicit nulls.
 */
package com.renvizo.preview.ai.agent;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Keep
public final class AIAssistantAgentRequest {
    /**
     * Shared Gson adapter for raw JsonElement trees. The exact adapters below delegate to it, so
     * payloads are read and written as plain JSON without being mapped to Java types.
     */
    private static final TypeAdapter<JsonElement> JSON_ELEMENT_ADAPTER = new Gson()
            .getAdapter(JsonElement.class);

    @SerializedName("task")
    private final Task mTask;

    @SerializedName("session_id")
    private final String mSessionId;

    @SerializedName("request_id")
    private final String mRequestId;

    /**
     * This field is never null after construction: the constructor always wraps the id, even a
     * null one, so the adapter always has a wrapper whose value it can write as an explicit null.
     */
    @JsonAdapter(ExplicitNullableStringAdapter.class)
    @SerializedName("previous_response_id")
    private final PreviousResponseId mPreviousResponseId;

    /**
     * Frozen at construction: one or two images for a first request, otherwise exactly one item.
     */
    @SerializedName("input")
    private final List<Input> mInputs;

    @Nullable
    @SerializedName("capabilities")
    private final Capabilities mCapabilities;

    /**
     * SHA-256 digest of the request content, computed once at the end of construction. It is
     * transient, so Gson does not serialize it, and callers only ever get a clone of it.
     */
    @NonNull
    private final transient byte[] mSemanticFingerprint;

    /**
     * Holds the previous response id so that a missing value is still serialized as an explicit null.
     */
    public static final class PreviousResponseId {
        @Nullable
        public final String value;

        public PreviousResponseId(@Nullable String value) {
            this.value = value;
        }
    }

    @Keep
    public static final class ExplicitNullableStringAdapter
            extends TypeAdapter<PreviousResponseId> {
        /**
         * A null token is consumed with nextNull so the reader moves past it. Any other token must
         * be a string, otherwise nextString throws.
         */
        @Override
        @NonNull
        public PreviousResponseId read(@NonNull JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return new PreviousResponseId(null);
            }
            return new PreviousResponseId(in.nextString());
        }

        @Override
        public void write(@NonNull JsonWriter out,
                          @Nullable PreviousResponseId value) throws IOException {
            // A missing wrapper or a null id is forced out as a null through writeRequiredNull.
            // The previous_response_id key therefore appears, set to null, even when the writer is
            // set to skip nulls.
            if (value == null || value.value == null) {
                writeRequiredNull(out);
                return;
            }
            out.value(value.value);
        }
    }

    /**
     * Only type is always set. ar_mode, camera_pose and camera_facing stay null unless a
     * first-request overload supplies them.
     */
    @Keep
    public static final class Task {
        @SerializedName("type")
        private final String mType;

        @SerializedName("ar_mode")
        @Nullable
        private final Boolean mArMode;

        @SerializedName("camera_pose")
        @Nullable
        private final CameraPose mCameraPose;

        @SerializedName("camera_facing")
        @Nullable
        private final String mCameraFacing;

        private Task(@NonNull String type,
                     @Nullable Boolean arMode,
                     @Nullable CameraPose cameraPose,
                     @Nullable String cameraFacing) {
            mType = type;
            mArMode = arMode;
            mCameraPose = cameraPose;
            mCameraFacing = cameraFacing;
        }

        @NonNull
        public String getType() {
            return mType;
        }

        /**
         * A null ar_mode, as left by the overloads without an arMode parameter, reads as false.
         */
        public boolean isArMode() {
            return Boolean.TRUE.equals(mArMode);
        }

        @Nullable
        public CameraPose getCameraPose() {
            return mCameraPose;
        }

        @Nullable
        public String getCameraFacing() {
            return mCameraFacing;
        }
    }

    /**
     * Built only through createOptional, so a pose always holds a finite pitch and getPitchDegrees
     * never unboxes null.
     */
    @Keep
    public static final class CameraPose {
        @SerializedName("pitch_deg")
        @Nullable
        private final Float mPitchDegrees;

        private CameraPose(float pitchDegrees) {
            mPitchDegrees = pitchDegrees;
        }

        /**
         * Returns null for a missing, NaN or infinite pitch, and the task then carries no
         * camera_pose. For example, 12.5f gives a pose and Float.NaN gives none.
         */
        @Nullable
        private static CameraPose createOptional(@Nullable Float pitchDegrees) {
            if (pitchDegrees == null
                    || Float.isNaN(pitchDegrees)
                    || Float.isInfinite(pitchDegrees)) {
                return null;
            }
            return new CameraPose(pitchDegrees);
        }

        public float getPitchDegrees() {
            return mPitchDegrees;
        }
    }

    /**
     * A named tool with a positive version. The constructor rejects a blank name and any version
     * of 0 or below, so create with version 0 throws.
     */
    @Keep
    public static final class ToolCapability {
        @SerializedName("name")
        private final String mName;

        @SerializedName("version")
        private final int mVersion;

        private ToolCapability(@NonNull String name, int version) {
            mName = requireText(name, "name");
            if (version <= 0) {
                throw new IllegalArgumentException("version is invalid");
            }
            mVersion = version;
        }

        @NonNull
        public static ToolCapability create(@NonNull String name, int version) {
            return new ToolCapability(name, version);
        }

        @NonNull
        public String getName() {
            return mName;
        }

        public int getVersion() {
            return mVersion;
        }
    }

    @Keep
    public static final class Capabilities {
        @SerializedName("tools")
        private final List<ToolCapability> mTools;

        @SerializedName("tool_batch_version")
        private final Integer mToolBatchVersion;

        /**
         * Validates before storing. The list must be non-null with no null entries and no repeated
         * names; two tools named "x" throw even if their versions differ. A batch version, when
         * given, must be positive.
         */
        private Capabilities(@NonNull List<ToolCapability> tools,
                             @Nullable Integer toolBatchVersion) {
            if (tools == null) {
                throw new IllegalArgumentException("capability tools are null");
            }
            Set<String> names = new HashSet<>();
            for (ToolCapability tool : tools) {
                if (tool == null) {
                    throw new IllegalArgumentException("capability tool is null");
                }
                if (!names.add(tool.getName())) {
                    throw new IllegalArgumentException(
                            "capability tool name is duplicated: " + tool.getName()
                    );
                }
            }
            mTools = immutableCopy(tools);
            if (toolBatchVersion != null && toolBatchVersion <= 0) {
                throw new IllegalArgumentException("tool_batch_version is invalid");
            }
            mToolBatchVersion = toolBatchVersion;
        }

        @NonNull
        public static Capabilities create(@NonNull List<ToolCapability> tools) {
            return new Capabilities(tools, null);
        }

        @NonNull
        public static Capabilities create(@NonNull List<ToolCapability> tools,
                                          int toolBatchVersion) {
            return new Capabilities(tools, toolBatchVersion);
        }

        /**
         * An absent batch version reads as -1. Stored versions are always positive, so -1 never
         * clashes with a real version, and two absent versions compare equal.
         */
        public int getToolBatchVersion() {
            return mToolBatchVersion == null ? -1 : mToolBatchVersion;
        }

        @NonNull
        public List<ToolCapability> getTools() {
            return mTools;
        }

        /**
         * Compares the declared tools, in order, and the tool batch version.
         */
        public boolean hasSameDeclaration(@Nullable Capabilities other) {
            if (this == other) {
                return true;
            }
            if (other == null
                    || mTools.size() != other.mTools.size()
                    || getToolBatchVersion() != other.getToolBatchVersion()) {
                return false;
            }
            // Order matters: [a, b] and [b, a] are not the same declaration, even when the
            // versions are equal.
            for (int index = 0; index < mTools.size(); index++) {
                ToolCapability current = mTools.get(index);
                ToolCapability next = other.mTools.get(index);
                // The same reference matches. Otherwise the name and the version must both agree
                // at the same index.
                if (current != next
                        && (current == null
                        || next == null
                        || current.getVersion() != next.getVersion()
                        || !current.getName().equals(next.getName()))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * One input item. Each factory fills only the fields for its type (image: role and image;
     * tool_results: results; action: name, arguments and completed_flows) and leaves the rest
     * null.
     */
    @Keep
    public static final class Input {
        private static final String TYPE_IMAGE = "image";
        private static final String TYPE_ACTION = "action";
        private static final String IMAGE_ROLE_PRIMARY = "primary";
        private static final String IMAGE_ROLE_WIDE_REFERENCE = "wide_reference";

        @SerializedName("type")
        private final String mType;

        @SerializedName("role")
        private final String mRole;

        /**
         * Written through ExactJsonElementAdapter so that nulls nested inside the payload survive
         * serialization.
         */
        @JsonAdapter(ExactJsonElementAdapter.class)
        @SerializedName("image")
        private final JsonElement mImage;

        @JsonAdapter(ExactJsonElementListAdapter.class)
        @SerializedName("results")
        private final List<JsonElement> mResults;

        @SerializedName("name")
        private final String mName;

        @JsonAdapter(ExactJsonElementAdapter.class)
        @SerializedName("arguments")
        private final JsonElement mArguments;

        @SerializedName("completed_flows")
        private final List<String> mCompletedFlows;

        /**
         * Every factory ends here. JSON payloads are deep-copied, so later changes to the caller's
         * trees reach neither this input nor the request fingerprint.
         */
        private Input(@NonNull String type,
                      @Nullable String role,
                      @Nullable JsonElement image,
                      @Nullable List<JsonElement> results,
                      @Nullable String name,
                      @Nullable JsonElement arguments,
                      @Nullable List<String> completedFlows) {
            mType = requireText(type, "input.type");
            mRole = role;
            mImage = immutablePayload(image);
            mResults = immutablePayloads(results);
            mName = name;
            mArguments = immutablePayload(arguments);
            mCompletedFlows = completedFlows == null ? null : immutableCopy(completedFlows);
        }

        @NonNull
        public static Input image(@NonNull JsonElement image) {
            // Defaults the role to primary.
            return image(IMAGE_ROLE_PRIMARY, image);
        }

        @NonNull
        public static Input image(@NonNull String role, @NonNull JsonElement image) {
            // The image must be neither Java null nor JsonNull, and this is checked before the
            // role. The role must be exactly "primary" or "wide_reference"; any other value, null
            // included, throws.
            requirePayload(image, "image");
            if (!IMAGE_ROLE_PRIMARY.equals(role) && !IMAGE_ROLE_WIDE_REFERENCE.equals(role)) {
                throw new IllegalArgumentException("image role is unsupported");
            }
            return new Input(TYPE_IMAGE, role, image, null, null, null, null);
        }

        @NonNull
        public static Input toolResults(@NonNull List<JsonElement> results) {
            // An empty list is rejected. Each element must be neither Java null nor JsonNull
            // before the list reaches the constructor, which then deep-copies every element.
            if (results.isEmpty()) {
                throw new IllegalArgumentException("tool results are empty");
            }
            List<JsonElement> frozen = new ArrayList<>(results.size());
            for (JsonElement result : results) {
                requirePayload(result, "tool result");
                frozen.add(result);
            }
            return new Input(
                    "tool_results",
                    null,
                    null,
                    Collections.unmodifiableList(frozen),
                    null,
                    null,
                    null
            );
        }

        @NonNull
        public static Input action(@NonNull String name, @Nullable JsonElement arguments) {
            // An action without completed flows, so completed_flows stays null.
            return action(name, arguments, null);
        }

        @NonNull
        public static Input action(@NonNull String name,
                                   @Nullable JsonElement arguments,
                                   @Nullable List<String> completedFlows) {
            // Each completed flow must be non-blank, and this runs before the name check. A null
            // list is allowed and leaves completed_flows null; an empty list is not turned into
            // null.
            if (completedFlows != null) {
                for (String flow : completedFlows) {
                    requireText(flow, "completed_flow");
                }
            }
            return new Input(
                    TYPE_ACTION,
                    null,
                    null,
                    null,
                    requireText(name, "action.name"),
                    arguments,
                    completedFlows
            );
        }

        @NonNull
        public String getType() {
            return mType;
        }

        @Nullable
        public String getRole() {
            return mRole;
        }

        @Nullable
        public JsonElement getImage() {
            // Payload getters return deep copies, so callers can change the result without
            // touching the stored request.
            return copyPayload(mImage);
        }

        @NonNull
        public List<JsonElement> getResults() {
            // An input with no results, which is any input other than tool_results, gives an empty
            // list rather than null. Each element handed back is a fresh deep copy.
            if (mResults == null) {
                return Collections.emptyList();
            }
            List<JsonElement> result = new ArrayList<>(mResults.size());
            for (JsonElement element : mResults) {
                result.add(element.deepCopy());
            }
            return Collections.unmodifiableList(result);
        }

        @Nullable
        public String getName() {
            return mName;
        }

        @Nullable
        public JsonElement getArguments() {
            return copyPayload(mArguments);
        }
    }

    private AIAssistantAgentRequest(@NonNull String taskType,
                                    @NonNull String sessionId,
                                    @NonNull String requestId,
                                    @Nullable String previousResponseId,
                                    @NonNull List<Input> input,
                                    @Nullable Capabilities capabilities,
                                    boolean firstImageRequest) {
        // Shorthand for the full constructor with no ar_mode, no pitch and no camera facing.
        this(
                taskType,
                sessionId,
                requestId,
                previousResponseId,
                input,
                capabilities,
                firstImageRequest,
                null,
                null,
                null
        );
    }

    private AIAssistantAgentRequest(@NonNull String taskType,
                                    @NonNull String sessionId,
                                    @NonNull String requestId,
                                    @Nullable String previousResponseId,
                                    @NonNull List<Input> input,
                                    @Nullable Capabilities capabilities,
                                    boolean firstImageRequest,
                                    @Nullable Boolean arMode,
                                    @Nullable Float pitchDegrees,
                                    @Nullable String cameraFacing) {
        // camera_facing, when given, must be "front" or "back". For a first image request whose
        // capabilities declare filter_recommend version 1, it is also required, so the first
        // overloads without a cameraFacing parameter throw for such capabilities.
        validateCameraFacing(cameraFacing);
        if (firstImageRequest
                && supportsFilterRecommendation(capabilities)
                && cameraFacing == null) {
            throw new IllegalArgumentException("task.camera_facing is required");
        }
        // requireText on the task type runs inside this call, so a blank type throws before any id
        // is checked.
        mTask = new Task(
                requireText(taskType, "task.type"),
                arMode,
                CameraPose.createOptional(pitchDegrees),
                cameraFacing
        );
        // The ids are checked through AIAssistantAgentSession.requireValidId. The previous
        // response id is checked only when one is present.
        AIAssistantAgentSession.requireValidId(sessionId, "session_id");
        mSessionId = sessionId;
        AIAssistantAgentSession.requireValidId(requestId, "request_id");
        mRequestId = requestId;
        if (previousResponseId != null) {
            AIAssistantAgentSession.requireValidId(previousResponseId, "previous_response_id");
        }
        // Always wrapped, even when the id is null, so getPreviousResponseId and the fingerprint
        // always have a wrapper to read.
        mPreviousResponseId = new PreviousResponseId(previousResponseId);
        // First requests accept one or two image inputs with fixed roles. Every other request
        // accepts exactly one input.
        mInputs = firstImageRequest
                ? validateAndFreezeFirstImageInputs(input)
                : validateAndFreezeSingleInput(input);
        // Capabilities are stored as given. advance and action always pass null.
        mCapabilities = capabilities;
        // Must stay last, because the fingerprint reads every field set above. Computing it
        // earlier would hash missing values or fail.
        mSemanticFingerprint = createSemanticFingerprint();
    }

    @NonNull
    public static AIAssistantAgentRequest first(@NonNull String taskType,
                                                @NonNull String sessionId,
                                                @NonNull String requestId,
                                                @NonNull Input input,
                                                @Nullable Capabilities capabilities) {
        // Single-image convenience that wraps the input in a one-item list.
        return first(taskType, sessionId, requestId, Collections.singletonList(input), capabilities);
    }

    @NonNull
    public static AIAssistantAgentRequest first(@NonNull String taskType,
                                                @NonNull String sessionId,
                                                @NonNull String requestId,
                                                @NonNull List<Input> input,
                                                @Nullable Capabilities capabilities) {
        // previous_response_id is always null and firstImageRequest is true, so image validation
        // and the camera_facing rule both apply.
        return new AIAssistantAgentRequest(
                taskType,
                sessionId,
                requestId,
                null,
                input,
                capabilities,
                true
        );
    }

    @NonNull
    public static AIAssistantAgentRequest first(@NonNull String taskType,
                                                @NonNull String sessionId,
                                                @NonNull String requestId,
                                                @NonNull List<Input> input,
                                                @Nullable Capabilities capabilities,
                                                boolean arMode,
                                                @Nullable Float pitchDegrees) {
        // arMode arrives as a primitive, so unlike the shorter overload ar_mode is always set, to
        // true or false. camera_facing stays null.
        return new AIAssistantAgentRequest(
                taskType,
                sessionId,
                requestId,
                null,
                input,
                capabilities,
                true,
                arMode,
                pitchDegrees,
                null
        );
    }

    @NonNull
    public static AIAssistantAgentRequest first(@NonNull String taskType,
                                                @NonNull String sessionId,
                                                @NonNull String requestId,
                                                @NonNull List<Input> input,
                                                @Nullable Capabilities capabilities,
                                                boolean arMode,
                                                @Nullable Float pitchDegrees,
                                                @Nullable String cameraFacing) {
        // cameraFacing must be "front", "back" or null. Null is refused when the capabilities
        // declare filter_recommend version 1.
        return new AIAssistantAgentRequest(
                taskType,
                sessionId,
                requestId,
                null,
                input,
                capabilities,
                true,
                arMode,
                pitchDegrees,
                cameraFacing
        );
    }

    @NonNull
    public static AIAssistantAgentRequest advance(@NonNull String taskType,
                                                  @NonNull String sessionId,
                                                  @NonNull String requestId,
                                                  @NonNull String previousResponseId,
                                                  @NonNull Input input) {
        // Image inputs belong only to first requests. A null input passes this check and is then
        // refused by validateAndFreezeSingleInput.
        if (input != null && Input.TYPE_IMAGE.equals(input.getType())) {
            throw new IllegalArgumentException("advance input must not be an image");
        }
        return new AIAssistantAgentRequest(
                taskType,
                sessionId,
                requestId,
                previousResponseId,
                Collections.singletonList(input),
                null,
                false
        );
    }

    /**
     * Builds a request that carries a single action input.
     */
    @NonNull
    public static AIAssistantAgentRequest action(@NonNull String taskType,
                                                 @NonNull String sessionId,
                                                 @NonNull String requestId,
                                                 @Nullable String previousResponseId,
                                                 @NonNull Input actionInput) {
        // Only action inputs are accepted. Unlike advance, previousResponseId may be null here.
        if (!Input.TYPE_ACTION.equals(actionInput.getType())) {
            throw new IllegalArgumentException("input is not an action");
        }
        return new AIAssistantAgentRequest(
                taskType,
                sessionId,
                requestId,
                previousResponseId,
                Collections.singletonList(actionInput),
                null,
                false
        );
    }

    @Nullable
    public String getPreviousResponseId() {
        return mPreviousResponseId.value;
    }

    @NonNull
    public String getRequestId() {
        return mRequestId;
    }

    /**
     * Null for advance and action requests.
     */
    @Nullable
    public Capabilities getCapabilities() {
        return mCapabilities;
    }

    @NonNull
    public Task getTask() {
        return mTask;
    }

    @NonNull
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * The stored list is unmodifiable.
     */
    @NonNull
    public List<Input> getInput() {
        return mInputs;
    }

    public boolean isFirstImageRequest() {
        // Derived from state rather than stored. It is true only when there is no previous
        // response id and the input list is non-empty and all images, which holds for every
        // request built by first and never for one built by advance or action.
        if (mPreviousResponseId.value != null || mInputs.isEmpty()) {
            return false;
        }
        for (Input item : mInputs) {
            if (!Input.TYPE_IMAGE.equals(item.getType())) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    public String getInvalidatedRequestId() {
        // Recognises a single action named invalidate whose arguments have the shape {"target":
        // {"type": "request", "id": ...}}. Any other shape, more than one input, or an id that
        // isValidId refuses gives null. mArguments is read directly to avoid the copy that
        // getArguments makes.
        if (mInputs.size() != 1) {
            return null;
        }
        Input input = mInputs.get(0);
        if (!Input.TYPE_ACTION.equals(input.getType())
                || !"invalidate".equals(input.getName())
                || input.mArguments == null
                || !input.mArguments.isJsonObject()) {
            return null;
        }
        JsonElement target = input.mArguments.getAsJsonObject().get("target");
        if (target == null || !target.isJsonObject()) {
            return null;
        }
        JsonObject targetObject = target.getAsJsonObject();
        JsonElement type = targetObject.get("type");
        JsonElement id = targetObject.get("id");
        if (type == null
                || !type.isJsonPrimitive()
                || !"request".equals(type.getAsString())
                || id == null
                || !id.isJsonPrimitive()) {
            return null;
        }
        // getAsString also accepts numeric and boolean primitives and turns them into text before
        // validation.
        String requestId = id.getAsString();
        return AIAssistantAgentSession.isValidId(requestId) ? requestId : null;
    }

    public boolean isRequestInvalidation(@NonNull String requestId) {
        // A request that invalidates nothing returns null above, and equals(null) is false.
        return requestId.equals(getInvalidatedRequestId());
    }

    @NonNull
    public byte[] getSemanticFingerprint() {
        // Returns a copy, so callers cannot change the stored digest.
        return mSemanticFingerprint.clone();
    }

    @NonNull
    private byte[] createSemanticFingerprint() {
        // The field order and tag bytes below define the fingerprint. Reordering them changes
        // every digest, so fingerprints computed before and after would no longer match.
        MessageDigest digest;
        try {
            // Every Java platform must provide SHA-256, so the checked exception is only rethrown
            // as an unchecked one.
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException error) {
            throw new IllegalStateException("SHA-256 is unavailable", error);
        }
        updateFingerprintText(digest, mTask.getType());
        // ar_mode has three states, so null, false and true each hash differently.
        updateFingerprintBoolean(digest, mTask.mArMode);
        updateFingerprintText(digest, mTask.mCameraFacing);
        CameraPose cameraPose = mTask.getCameraPose();
        // A presence byte (0 for absent, 1 for present) comes before each optional part, so an
        // absent pose and a pose with pitch 0 never feed the same bytes.
        if (cameraPose == null) {
            digest.update((byte) 0);
        } else {
            digest.update((byte) 1);
            updateFingerprintFloat(digest, cameraPose.mPitchDegrees);
        }
        updateFingerprintText(digest, mSessionId);
        updateFingerprintText(digest, mRequestId);
        updateFingerprintText(digest, mPreviousResponseId.value);
        // The input count comes first, then each input's fields in a fixed order. The stored
        // payloads are read directly to avoid the getters' copies.
        updateFingerprintInt(digest, mInputs.size());
        for (Input input : mInputs) {
            updateFingerprintText(digest, input.getType());
            updateFingerprintText(digest, input.getRole());
            updateFingerprintJson(digest, input.mImage);
            updateFingerprintJsonList(digest, input.mResults);
            updateFingerprintText(digest, input.getName());
            updateFingerprintJson(digest, input.mArguments);
            // A null flow list hashes as 0, while an empty one hashes as 1 followed by a count of
            // 0, so the two stay distinct.
            if (input.mCompletedFlows == null) {
                digest.update((byte) 0);
                continue;
            }
            digest.update((byte) 1);
            updateFingerprintInt(digest, input.mCompletedFlows.size());
            for (String flow : input.mCompletedFlows) {
                updateFingerprintText(digest, flow);
            }
        }
        // Capabilities hash the batch version (-1 when absent), the tool count and then each tool
        // in list order.
        if (mCapabilities == null) {
            digest.update((byte) 0);
        } else {
            digest.update((byte) 1);
            updateFingerprintInt(digest, mCapabilities.getToolBatchVersion());
            updateFingerprintInt(digest, mCapabilities.getTools().size());
            for (ToolCapability tool : mCapabilities.getTools()) {
                if (tool == null) {
                    digest.update((byte) 0);
                    continue;
                }
                digest.update((byte) 1);
                updateFingerprintText(digest, tool.getName());
                updateFingerprintInt(digest, tool.getVersion());
            }
        }
        return digest.digest();
    }

    @Keep
    public static final class ExactJsonElementAdapter extends TypeAdapter<JsonElement> {
        @Override
        @NonNull
        public JsonElement read(@NonNull JsonReader in) throws IOException {
            return JSON_ELEMENT_ADAPTER.read(in);
        }

        @Override
        public void write(@NonNull JsonWriter out, @Nullable JsonElement value) throws IOException {
            // Forces serializeNulls on while writing, so members whose value is JsonNull, such as
            // {"a": null}, keep their key. The finally block restores the writer's own setting for
            // the fields that follow.
            boolean serializeNulls = out.getSerializeNulls();
            out.setSerializeNulls(true);
            try {
                JSON_ELEMENT_ADAPTER.write(
                        out,
                        value == null ? JsonNull.INSTANCE : value
                );
            } finally {
                out.setSerializeNulls(serializeNulls);
            }
        }
    }

    @Keep
    public static final class ExactJsonElementListAdapter
            extends TypeAdapter<List<JsonElement>> {
        @Override
        @NonNull
        public List<JsonElement> read(@NonNull JsonReader in) throws IOException {
            // A JSON null reads back as an empty list rather than null.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return Collections.emptyList();
            }
            List<JsonElement> values = new ArrayList<>();
            in.beginArray();
            while (in.hasNext()) {
                values.add(JSON_ELEMENT_ADAPTER.read(in));
            }
            in.endArray();
            return Collections.unmodifiableList(values);
        }

        @Override
        public void write(@NonNull JsonWriter out,
                          @Nullable List<JsonElement> value) throws IOException {
            // A null list is written under the writer's current null setting. Only the elements
            // are written with nulls forced on.
            if (value == null) {
                out.nullValue();
                return;
            }
            boolean serializeNulls = out.getSerializeNulls();
            out.setSerializeNulls(true);
            try {
                out.beginArray();
                for (JsonElement element : value) {
                    JSON_ELEMENT_ADAPTER.write(
                            out,
                            element == null ? JsonNull.INSTANCE : element
                    );
                }
                out.endArray();
            } finally {
                out.setSerializeNulls(serializeNulls);
            }
        }
    }

    @NonNull
    private static <T> List<T> immutableCopy(@NonNull List<T> source) {
        return Collections.unmodifiableList(new ArrayList<>(source));
    }

    @NonNull
    private static List<Input> validateAndFreezeFirstImageInputs(
            @Nullable List<Input> inputs) {
        // Accepts one or two images with exactly one primary and at most one wide_reference, in
        // any order. [primary] and [wide_reference, primary] pass; [wide_reference] and [primary,
        // primary] throw. The result is an unmodifiable copy, so later changes to the caller's
        // list do not reach the request.
        if (inputs == null || inputs.isEmpty() || inputs.size() > 2) {
            throw new IllegalArgumentException("first image inputs size is invalid");
        }
        List<Input> frozen = new ArrayList<>(inputs.size());
        int primaryCount = 0;
        int wideReferenceCount = 0;
        for (Input input : inputs) {
            if (input == null || !Input.TYPE_IMAGE.equals(input.getType())) {
                throw new IllegalArgumentException("first input is not an image");
            }
            if (Input.IMAGE_ROLE_PRIMARY.equals(input.getRole())) {
                primaryCount++;
            } else if (Input.IMAGE_ROLE_WIDE_REFERENCE.equals(input.getRole())) {
                wideReferenceCount++;
            } else {
                throw new IllegalArgumentException("first image role is invalid");
            }
            frozen.add(input);
        }
        if (primaryCount != 1 || wideReferenceCount > 1) {
            throw new IllegalArgumentException("first image roles are invalid");
        }
        return Collections.unmodifiableList(frozen);
    }

    @NonNull
    private static List<Input> validateAndFreezeSingleInput(@Nullable List<Input> inputs) {
        // Exactly one non-null item is required. It is stored in a fresh singleton list, so the
        // caller's list is not kept.
        if (inputs == null
                || inputs.size() != 1
                || inputs.get(0) == null) {
            throw new IllegalArgumentException("input must contain exactly one item");
        }
        return Collections.singletonList(inputs.get(0));
    }

    @NonNull
    private static String requireText(@Nullable String value, @NonNull String name) {
        // Whitespace-only text counts as empty. The value is returned untrimmed.
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(name + " is empty");
        }
        return value;
    }

    /**
     * Public so callers can check a facing before building a request. Null means the facing was
     * not given, and it passes.
     */
    public static void validateCameraFacing(@Nullable String cameraFacing) {
        if (cameraFacing != null
                && !"front".equals(cameraFacing)
                && !"back".equals(cameraFacing)) {
            throw new IllegalArgumentException("task.camera_facing is invalid");
        }
    }

    /**
     * True only when some tool is named filter_recommend with version exactly 1; version 2 does
     * not trigger the camera_facing rule.
     */
    private static boolean supportsFilterRecommendation(@Nullable Capabilities capabilities) {
        if (capabilities == null) {
            return false;
        }
        for (ToolCapability tool : capabilities.getTools()) {
            if (tool != null
                    && "filter_recommend".equals(tool.getName())
                    && tool.getVersion() == 1) {
                return true;
            }
        }
        return false;
    }

    private static void requirePayload(@Nullable JsonElement value,
                                       @NonNull String name) {
        // Rejects both Java null and a JsonNull element.
        if (value == null || value instanceof JsonNull || value.isJsonNull()) {
            throw new IllegalArgumentException(name + " is null");
        }
    }

    @Nullable
    private static JsonElement immutablePayload(@Nullable JsonElement value) {
        // Deep-copies on the way in, so the request owns its own tree.
        return value == null ? null : value.deepCopy();
    }

    @Nullable
    private static List<JsonElement> immutablePayloads(@Nullable List<JsonElement> values) {
        if (values == null) {
            return null;
        }
        List<JsonElement> frozen = new ArrayList<>(values.size());
        for (JsonElement value : values) {
            frozen.add(value.deepCopy());
        }
        return Collections.unmodifiableList(frozen);
    }

    @Nullable
    private static JsonElement copyPayload(@Nullable JsonElement value) {
        return value == null ? null : value.deepCopy();
    }

    private static void writeRequiredNull(@NonNull JsonWriter out) throws IOException {
        // Writes a null even when the writer omits nulls. The finally block then restores the
        // writer's setting, so a failed write does not leave it changed.
        boolean serializeNulls = out.getSerializeNulls();
        out.setSerializeNulls(true);
        try {
            out.nullValue();
        } finally {
            out.setSerializeNulls(serializeNulls);
        }
    }

    private static void updateFingerprintBoolean(@NonNull MessageDigest digest,
                                                 @Nullable Boolean value) {
        // Encodes null as 0, false as 1 and true as 2.
        digest.update(value == null ? (byte) 0 : value ? (byte) 2 : (byte) 1);
    }

    /**
     * Hashes a presence byte and then the raw IEEE bits, so 0.0f and -0.0f give different digests;
     * 1.0f feeds 0x3F800000.
     */
    private static void updateFingerprintFloat(@NonNull MessageDigest digest,
                                               @Nullable Float value) {
        if (value == null) {
            digest.update((byte) 0);
            return;
        }
        digest.update((byte) 1);
        updateFingerprintInt(digest, Float.floatToIntBits(value));
    }

    private static void updateFingerprintInt(@NonNull MessageDigest digest, int value) {
        // Writes four bytes, most significant first: 300 feeds 0x00, 0x00, 0x01, 0x2C. Each byte
        // cast keeps only the low eight bits of its shift.
        digest.update((byte) (value >>> 24));
        digest.update((byte) (value >>> 16));
        digest.update((byte) (value >>> 8));
        digest.update((byte) value);
    }

    private static void updateFingerprintText(@NonNull MessageDigest digest,
                                               @Nullable String value) {
        // Presence byte, UTF-8 length, then the bytes; "ab" feeds 1, 0, 0, 0, 2, 0x61, 0x62. The
        // length prefix keeps "ab" followed by "c" apart from "a" followed by "bc".
        if (value == null) {
            digest.update((byte) 0);
            return;
        }
        digest.update((byte) 1);
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        updateFingerprintInt(digest, bytes.length);
        digest.update(bytes);
    }

    private static void updateFingerprintJson(@NonNull MessageDigest digest,
                                               @Nullable JsonElement value) {
        // Walks the JSON tree with a type tag on every node: 0 for null, 1 for object, 2 for
        // array, 3 for string, 4 for boolean and 5 for other. Object keys are sorted first, so
        // {"b":1,"a":2} and {"a":2,"b":1} hash the same, while array order still counts.
        if (value == null || value.isJsonNull()) {
            digest.update((byte) 0);
            return;
        }
        if (value.isJsonObject()) {
            digest.update((byte) 1);
            JsonObject object = value.getAsJsonObject();
            List<String> names = new ArrayList<>(object.keySet());
            Collections.sort(names);
            updateFingerprintInt(digest, names.size());
            for (String name : names) {
                updateFingerprintText(digest, name);
                updateFingerprintJson(digest, object.get(name));
            }
            return;
        }
        if (value.isJsonArray()) {
            digest.update((byte) 2);
            JsonArray array = value.getAsJsonArray();
            updateFingerprintInt(digest, array.size());
            for (JsonElement element : array) {
                updateFingerprintJson(digest, element);
            }
            return;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isString()) {
            digest.update((byte) 3);
            updateFingerprintText(digest, primitive.getAsString());
        } else if (primitive.isBoolean()) {
            digest.update((byte) 4);
            digest.update((byte) (primitive.getAsBoolean() ? 1 : 0));
        } else {
            // Numbers hash their JSON text, so values that print differently, such as 1 and 1.0,
            // give different digests.
            digest.update((byte) 5);
            updateFingerprintText(digest, primitive.toString());
        }
    }

    private static void updateFingerprintJsonList(@NonNull MessageDigest digest,
                                                   @Nullable List<JsonElement> values) {
        // A null list (tag 0) stays distinct from an empty one (tag 1, then a count of 0).
        if (values == null) {
            digest.update((byte) 0);
            return;
        }
        digest.update((byte) 1);
        updateFingerprintInt(digest, values.size());
        for (JsonElement value : values) {
            updateFingerprintJson(digest, value);
        }
    }
}
