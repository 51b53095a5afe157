/*
 * Defines the JSON payloads exchanged with a composition agent: tool-call arguments going in, tool
 * results coming back, and the shapes nested inside both. Arguments is built by one static factory
 * per tool (capture_frame, subject_selection, alignment, zoom, ar_height_guidance). ToolResult
 * pairs a call id, tool name, version and status with either a ToolOutput or a ToolError. Gson
 * maps each field to a snake_case key through @SerializedName. Factories check required strings
 * with requireNonEmpty and pass every incoming list through copyList. Region, Subject,
 * SubjectCandidate and CompositionPlan are shared building blocks, and
 * ExplicitNullableSubjectLockAdapter controls how locked_subject is written.
 */
package com.renvizo.preview.ai.composition;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.renvizo.preview.ai.agent.AIAssistantAgentSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds only nested types and two static helpers and keeps no state of its own. The nested types
 * reach each other's private constructors and factories, which is how ToolResult can call
 * ToolOutput's private builders.
 */
public final class AICompositionAgentPayload {

    @Keep
    public static final class Arguments {
        @SerializedName("reason")
        @Nullable
        private String reason;
        /**
         * Boxed Long, so it stays null for tools that never set it. A primitive would always carry
         * 0.
         */
        @SerializedName("stability_ms")
        @Nullable
        private Long stabilityMs;
        @SerializedName("message")
        @Nullable
        private String message;
        @SerializedName("image_requirements")
        @Nullable
        private ImageRequirements imageRequirements;
        @SerializedName("subject")
        @Nullable
        private Subject subject;
        @SerializedName("subjects")
        @Nullable
        private List<SubjectCandidate> subjects;
        /**
         * Point lists are stored as given. Neither their length nor their range is checked here,
         * so a two-element x/y shape is left to the callers.
         */
        @SerializedName("current_point")
        @Nullable
        private List<Float> currentPoint;
        @SerializedName("target_point")
        @Nullable
        private List<Float> targetPoint;
        @SerializedName("tolerance")
        @Nullable
        private Float tolerance;
        @SerializedName("method")
        @Nullable
        private String method;
        @SerializedName("source_frame_id")
        @Nullable
        private String sourceFrameId;
        @SerializedName("subject_id")
        @Nullable
        private String subjectId;
        @SerializedName("current_region")
        @Nullable
        private Region currentRegion;
        @SerializedName("target_region")
        @Nullable
        private Region targetRegion;
        @SerializedName("region_tolerance")
        @Nullable
        private Float regionTolerance;
        @SerializedName("smooth")
        @Nullable
        private Boolean smooth;
        @SerializedName("current_view")
        @Nullable
        private String currentView;
        @SerializedName("up_down")
        @Nullable
        private String upDown;
        @SerializedName("move_reason")
        @Nullable
        private String moveReason;
        @SerializedName("height_reference")
        @Nullable
        private HeightReference heightReference;
        @SerializedName("decision")
        @Nullable
        private String decision;
        @SerializedName("fallback_up_down")
        @Nullable
        private String fallbackUpDown;
        @SerializedName("height_target")
        @Nullable
        private HeightTarget heightTarget;
        /**
         * Boxed so that an absent value can be told apart from false. shouldTrackValuePoint folds
         * null into false.
         */
        @SerializedName("track_value_point")
        @Nullable
        private Boolean trackValuePoint;
        /**
         * Set only by subjectSelection, together with centerTolerance.
         */
        @SerializedName("selection_anchor")
        @Nullable
        private List<Float> selectionAnchor;
        @SerializedName("center_tolerance")
        @Nullable
        private Float centerTolerance;

        /**
         * Private, so code outside this outer class gets instances only through the factories
         * below or through Gson reflection.
         */
        private Arguments() {
        }

        /**
         * Convenience overload that fills in the default image requirements: primary required,
         * wide_reference optional. Each call gets its own ImageRequirements instance.
         */
        @NonNull
        public static Arguments captureFrame(
                @NonNull String reason,
                long stabilityMs,
                @Nullable String message,
                @Nullable Subject subject
        ) {
            return captureFrame(
                    reason,
                    stabilityMs,
                    message,
                    subject,
                    ImageRequirements.primaryWithOptionalWideReference()
            );
        }

        /**
         * Builds capture_frame arguments. Only reason is checked; message and subject may be null.
         * The primitive stabilityMs is boxed, so stability_ms is always present for this tool,
         * even when it is 0.
         */
        @NonNull
        public static Arguments captureFrame(
                @NonNull String reason,
                long stabilityMs,
                @Nullable String message,
                @Nullable Subject subject,
                @NonNull ImageRequirements imageRequirements
        ) {
            Arguments arguments = new Arguments();
            // The check comes after allocation but before any assignment. A blank reason such as "
            // " throws IllegalArgumentException("reason is empty") and the half-built instance is
            // dropped.
            requireNonEmpty(reason, "reason");
            arguments.reason = reason;
            arguments.stabilityMs = stabilityMs;
            arguments.message = message;
            arguments.subject = subject;
            // imageRequirements is stored as passed, with no null check in this method.
            arguments.imageRequirements = imageRequirements;
            return arguments;
        }

        /**
         * Builds subject_selection arguments. Nothing is validated here. An empty subjects list
         * comes back from copyList as an empty list, so the field is [] rather than null, and
         * getSubjects returns an empty list either way.
         */
        @NonNull
        public static Arguments subjectSelection(
                @NonNull List<Float> selectionAnchor,
                float centerTolerance,
                long stabilityMs,
                @Nullable String message,
                @NonNull List<SubjectCandidate> subjects
        ) {
            Arguments arguments = new Arguments();
            // copyList gives back an empty list for a null or empty anchor, so selection_anchor is
            // never null once this factory runs.
            arguments.selectionAnchor = copyList(selectionAnchor);
            arguments.centerTolerance = centerTolerance;
            arguments.stabilityMs = stabilityMs;
            arguments.message = message;
            arguments.subjects = copyList(subjects);
            return arguments;
        }

        /**
         * Builds capture_frame-style arguments for the post-AR pass. The reason is fixed, both ids
         * go through AIAssistantAgentSession.i, and the default image requirements are attached.
         * stabilityMs, message and subject stay null here, unlike the captureFrame factories.
         */
        @NonNull
        public static Arguments postArCaptureFrame(
                @NonNull String sourceFrameId,
                @NonNull String subjectId,
                boolean trackValuePoint
        ) {
            Arguments arguments = new Arguments();
            // A constant that never goes through requireNonEmpty, so it cannot fail the way a
            // caller-supplied reason can.
            arguments.reason = "post_ar_composition";
            AIAssistantAgentSession.i(sourceFrameId, "source_frame_id");
            arguments.sourceFrameId = sourceFrameId;
            AIAssistantAgentSession.i(subjectId, "subject_id");
            arguments.subjectId = subjectId;
            arguments.trackValuePoint = trackValuePoint;
            // Each call builds a new requirements object, so no two Arguments share one.
            arguments.imageRequirements = ImageRequirements.primaryWithOptionalWideReference();
            return arguments;
        }

        /**
         * Builds alignment arguments. Both points are copied and the tolerance is boxed as given.
         * method must not be blank; message may be null.
         */
        @NonNull
        public static Arguments alignment(
                @NonNull List<Float> currentPoint,
                @NonNull List<Float> targetPoint,
                float tolerance,
                @NonNull String method,
                @Nullable String message
        ) {
            Arguments arguments = new Arguments();
            arguments.currentPoint = copyList(currentPoint);
            arguments.targetPoint = copyList(targetPoint);
            arguments.tolerance = tolerance;
            // Validation comes after the points and tolerance are set, but an exception here still
            // throws away the whole instance.
            requireNonEmpty(method, "method");
            arguments.method = method;
            arguments.message = message;
            return arguments;
        }

        /**
         * Builds zoom arguments, pairing a current and a target point with their regions. Both ids
         * go through AIAssistantAgentSession.i before being stored. Regions are kept by reference
         * and are not null-checked here.
         */
        @NonNull
        public static Arguments zoom(
                @NonNull String sourceFrameId,
                @NonNull String subjectId,
                @NonNull List<Float> currentPoint,
                @NonNull Region currentRegion,
                @NonNull List<Float> targetPoint,
                @NonNull Region targetRegion,
                float regionTolerance,
                boolean smooth
        ) {
            Arguments arguments = new Arguments();
            AIAssistantAgentSession.i(sourceFrameId, "source_frame_id");
            arguments.sourceFrameId = sourceFrameId;
            AIAssistantAgentSession.i(subjectId, "subject_id");
            arguments.subjectId = subjectId;
            arguments.currentPoint = copyList(currentPoint);
            arguments.currentRegion = currentRegion;
            arguments.targetPoint = copyList(targetPoint);
            arguments.targetRegion = targetRegion;
            // region_tolerance and smooth are boxed from primitives, so both are always present
            // for zoom.
            arguments.regionTolerance = regionTolerance;
            arguments.smooth = smooth;
            return arguments;
        }

        /**
         * Builds ar_height_guidance arguments in the current_view/up_down form. Three direction
         * strings must be non-blank. heightReference may be null, in which case height_reference
         * stays unset.
         */
        @NonNull
        public static Arguments arHeightGuidance(
                @NonNull String sourceFrameId,
                @NonNull String subjectId,
                @NonNull String currentView,
                @NonNull String upDown,
                @NonNull String moveReason,
                @Nullable HeightReference heightReference
        ) {
            Arguments arguments = new Arguments();
            AIAssistantAgentSession.i(sourceFrameId, "source_frame_id");
            arguments.sourceFrameId = sourceFrameId;
            AIAssistantAgentSession.i(subjectId, "subject_id");
            arguments.subjectId = subjectId;
            // The checks run in field order: current_view, then up_down, then move_reason. With
            // several blank inputs, the exception names the first one in that order.
            requireNonEmpty(currentView, "current_view");
            arguments.currentView = currentView;
            requireNonEmpty(upDown, "up_down");
            arguments.upDown = upDown;
            requireNonEmpty(moveReason, "move_reason");
            arguments.moveReason = moveReason;
            arguments.heightReference = heightReference;
            return arguments;
        }

        /**
         * Five-argument form of arHeightGuidanceV0125. It delegates with a null fallbackUpDown, so
         * fallback_up_down stays unset.
         */
        @NonNull
        public static Arguments arHeightGuidanceV0125(
                @NonNull String sourceFrameId,
                @NonNull String subjectId,
                @NonNull String decision,
                @NonNull String moveReason,
                @NonNull HeightTarget heightTarget
        ) {
            // The null sits in the fifth slot, which is the fallbackUpDown parameter of the
            // overload below.
            return arHeightGuidanceV0125(
                    sourceFrameId,
                    subjectId,
                    decision,
                    moveReason,
                    null,
                    heightTarget
            );
        }

        /**
         * Builds ar_height_guidance arguments in the decision/height_target form, which replaces
         * current_view, up_down and height_reference with decision, fallback_up_down and
         * height_target. decision and move_reason must be non-blank. heightTarget is stored
         * without a null check.
         */
        @NonNull
        public static Arguments arHeightGuidanceV0125(
                @NonNull String sourceFrameId,
                @NonNull String subjectId,
                @NonNull String decision,
                @NonNull String moveReason,
                @Nullable String fallbackUpDown,
                @NonNull HeightTarget heightTarget
        ) {
            Arguments arguments = new Arguments();
            AIAssistantAgentSession.i(sourceFrameId, "source_frame_id");
            arguments.sourceFrameId = sourceFrameId;
            AIAssistantAgentSession.i(subjectId, "subject_id");
            arguments.subjectId = subjectId;
            requireNonEmpty(decision, "decision");
            arguments.decision = decision;
            requireNonEmpty(moveReason, "move_reason");
            arguments.moveReason = moveReason;
            // Unlike the other direction strings, fallbackUpDown is not checked, so null or blank
            // passes through.
            arguments.fallbackUpDown = fallbackUpDown;
            arguments.heightTarget = heightTarget;
            return arguments;
        }

        @Nullable
        public String getReason() {
            return reason;
        }

        @Nullable
        public String getMessage() {
            return message;
        }

        @Nullable
        public Subject getSubject() {
            return subject;
        }

        /**
         * Returns an empty list for arguments without candidates, so callers can iterate without a
         * null check. Otherwise it returns the stored list itself.
         */
        @NonNull
        public List<SubjectCandidate> getSubjects() {
            return subjects == null ? Collections.emptyList() : subjects;
        }

        @Nullable
        public List<Float> getCurrentPoint() {
            return currentPoint;
        }

        @Nullable
        public List<Float> getTargetPoint() {
            return targetPoint;
        }

        @Nullable
        public Float getTolerance() {
            return tolerance;
        }

        @Nullable
        public String getMethod() {
            return method;
        }

        @Nullable
        public List<Float> getSelectionAnchor() {
            return selectionAnchor;
        }

        @Nullable
        public Float getCenterTolerance() {
            return centerTolerance;
        }

        @Nullable
        public String getSourceFrameId() {
            return sourceFrameId;
        }

        @Nullable
        public String getSubjectId() {
            return subjectId;
        }

        @Nullable
        public Region getCurrentRegion() {
            return currentRegion;
        }

        @Nullable
        public Region getTargetRegion() {
            return targetRegion;
        }

        @Nullable
        public Float getRegionTolerance() {
            return regionTolerance;
        }

        @Nullable
        public Boolean getSmooth() {
            return smooth;
        }

        @Nullable
        public String getCurrentView() {
            return currentView;
        }

        @Nullable
        public String getUpDown() {
            return upDown;
        }

        @Nullable
        public String getMoveReason() {
            return moveReason;
        }

        @Nullable
        public HeightReference getHeightReference() {
            return heightReference;
        }

        @Nullable
        public String getDecision() {
            return decision;
        }

        @Nullable
        public String getFallbackUpDown() {
            return fallbackUpDown;
        }

        @Nullable
        public HeightTarget getHeightTarget() {
            return heightTarget;
        }

        @Nullable
        public ImageRequirements getImageRequirements() {
            return imageRequirements;
        }

        @Nullable
        public Long getStabilityMs() {
            return stabilityMs;
        }

        /**
         * Only an explicit true counts. Every factory except postArCaptureFrame leaves the field
         * null, and parsed JSON without the key also gives null, so both report false.
         */
        public boolean shouldTrackValuePoint() {
            return Boolean.TRUE.equals(trackValuePoint);
        }
    }

    /**
     * Reports how one tool call ended. Success factories set status "completed", a ToolOutput and
     * no error. The failure factories set an error and no output. All of them end in the
     * validating seven-argument constructor.
     */
    @Keep
    public static final class ToolResult {
        @SerializedName("call_id")
        @NonNull
        private final String mCallId;
        @SerializedName("name")
        @NonNull
        private final String mName;
        /**
         * Defaults to 1 through the shorter constructor. Only failure accepts another value, and
         * it must be positive.
         */
        @SerializedName("version")
        private final int mVersion;
        @SerializedName("status")
        @NonNull
        private final String mStatus;
        @SerializedName("output")
        @Nullable
        private final ToolOutput mOutput;
        @SerializedName("error")
        @Nullable
        private final ToolError mError;

        /**
         * capture_frame result without a tracked point. ToolOutput.captureFrame still wraps
         * lockedSubject, so locked_subject appears even when lockedSubject is null.
         */
        @NonNull
        public static ToolResult captureFrameCompleted(
                @NonNull String callId,
                @NonNull Image image,
                @Nullable SubjectLock lockedSubject
        ) {
            return new ToolResult(
                    callId,
                    "capture_frame",
                    "completed",
                    ToolOutput.captureFrame(image, lockedSubject, null),
                    null
            );
        }

        /**
         * Same as the overload above but with tracked_value_point set. trackedValuePoint is
         * annotated non-null here, while ToolOutput.captureFrame also takes null.
         */
        @NonNull
        public static ToolResult captureFrameCompleted(
                @NonNull String callId,
                @NonNull Image image,
                @Nullable SubjectLock lockedSubject,
                @NonNull TrackedValuePoint trackedValuePoint
        ) {
            return new ToolResult(
                    callId,
                    "capture_frame",
                    "completed",
                    ToolOutput.captureFrame(image, lockedSubject, trackedValuePoint),
                    null
            );
        }

        /**
         * subject_selection result carrying only the chosen id. The id goes through
         * AIAssistantAgentSession.i inside ToolOutput.subjectSelection.
         */
        @NonNull
        public static ToolResult subjectSelectionCompleted(
                @NonNull String callId,
                @NonNull String selectedSubjectId
        ) {
            return new ToolResult(
                    callId,
                    "subject_selection",
                    "completed",
                    ToolOutput.subjectSelection(selectedSubjectId),
                    null
            );
        }

        /**
         * alignment result. actualPoint is copied through copyList, so an empty input becomes an
         * empty list, not null.
         */
        @NonNull
        public static ToolResult alignmentCompleted(
                @NonNull String callId,
                boolean aligned,
                @NonNull List<Float> actualPoint
        ) {
            return new ToolResult(
                    callId,
                    "alignment",
                    "completed",
                    ToolOutput.alignment(aligned, actualPoint),
                    null
            );
        }

        /**
         * zoom result echoing the source frame and subject ids alongside the achieved point and
         * region.
         */
        @NonNull
        public static ToolResult zoomCompleted(
                @NonNull String callId,
                @NonNull String sourceFrameId,
                @NonNull String subjectId,
                boolean framingAchieved,
                @NonNull List<Float> actualPoint,
                @NonNull Region actualRegion
        ) {
            return new ToolResult(
                    callId,
                    "zoom",
                    "completed",
                    ToolOutput.zoom(
                            sourceFrameId,
                            subjectId,
                            framingAchieved,
                            actualPoint,
                            actualRegion
                    ),
                    null
            );
        }

        /**
         * ar_height_guidance result that reports only whether guidance was applied.
         */
        @NonNull
        public static ToolResult arHeightGuidanceCompleted(@NonNull String callId, boolean applied) {
            return new ToolResult(
                    callId,
                    "ar_height_guidance",
                    "completed",
                    ToolOutput.viewpointGuidance(applied),
                    null
            );
        }

        /**
         * A second ar_height_guidance result that reports movement instead of applied. Its output
         * carries the two movement strings chosen by moved and leaves applied null.
         */
        @NonNull
        public static ToolResult arHeightGuidanceMovementResolved(
                @NonNull String callId,
                boolean moved
        ) {
            return new ToolResult(
                    callId,
                    "ar_height_guidance",
                    "completed",
                    ToolOutput.viewpointMovement(moved),
                    null
            );
        }

        /**
         * Failure with version 1. The full overload checks the status before anything is built.
         */
        @NonNull
        public static ToolResult failure(
                @NonNull String callId,
                @NonNull String name,
                @NonNull String status,
                @NonNull String errorCode,
                @NonNull String errorMessage
        ) {
            // Passing 1 explicitly keeps this on the same validated path as the versioned
            // overload.
            return failure(callId, name, 1, status, errorCode, errorMessage);
        }

        @NonNull
        public static ToolResult failure(
                @NonNull String callId,
                @NonNull String name,
                int version,
                @NonNull String status,
                @NonNull String errorCode,
                @NonNull String errorMessage
        ) {
            // Accepts only "failed", "cancelled" or "unsupported". Any other status, including
            // "completed", throws before a ToolError is built. For example, status "timeout" gives
            // IllegalArgumentException("invalid failure status").
            if (!"failed".equals(status) && !"cancelled".equals(status) && !"unsupported".equals(status)) {
                throw new IllegalArgumentException("invalid failure status");
            }
            return new ToolResult(callId, name, version, status, null, new ToolError(errorCode, errorMessage));
        }

        /**
         * Shared by the success factories. It fixes the version at 1 and hands off to the checked
         * constructor.
         */
        private ToolResult(
                @NonNull String callId,
                @NonNull String name,
                @NonNull String status,
                @Nullable ToolOutput output,
                @Nullable ToolError error
        ) {
            this(callId, name, 1, status, output, error);
        }

        /**
         * Checks run in the order call_id, name, version, status. output and error are stored
         * unchecked, so the pairing of output with success and error with failure is kept only by
         * the factories above.
         */
        private ToolResult(
                @NonNull String callId,
                @NonNull String name,
                int version,
                @NonNull String status,
                @Nullable ToolOutput output,
                @Nullable ToolError error
        ) {
            AIAssistantAgentSession.i(callId, "call_id");
            mCallId = callId;
            requireNonEmpty(name, "name");
            mName = name;
            // Zero and negative versions are rejected. version 0 throws
            // IllegalArgumentException("version is invalid").
            if (version <= 0) {
                throw new IllegalArgumentException("version is invalid");
            }
            mVersion = version;
            requireNonEmpty(status, "status");
            mStatus = status;
            mOutput = output;
            mError = error;
        }

        @NonNull
        public String getCallId() {
            return mCallId;
        }

        public int getVersion() {
            return mVersion;
        }

        @NonNull
        public String getName() {
            return mName;
        }

        @NonNull
        public String getStatus() {
            return mStatus;
        }

        @Nullable
        public ToolOutput getOutput() {
            return mOutput;
        }

        @Nullable
        public ToolError getError() {
            return mError;
        }
    }

    /**
     * The output of a completed tool call. One class covers every tool, and each private factory
     * sets only its tool's fields and passes null for the rest. All fields are final, so an
     * instance cannot change after construction.
     */
    @Keep
    public static final class ToolOutput {
        @SerializedName("images")
        @Nullable
        private final List<ImageEnvelope> mImages;
        /**
         * Holds a wrapper rather than a SubjectLock so the field adapter can write
         * "locked_subject": null on purpose. With a plain field, a null value would be a candidate
         * for dropping.
         */
        @SerializedName("locked_subject")
        @JsonAdapter(ExplicitNullableSubjectLockAdapter.class)
        @Nullable
        private final LockedSubjectWrapper mLockedSubject;
        @SerializedName("selected_subject_id")
        @Nullable
        private final String mSelectedSubjectId;
        @SerializedName("aligned")
        @Nullable
        private final Boolean mAligned;
        @SerializedName("actual_point")
        @Nullable
        private final List<Float> mActualPoint;
        @SerializedName("source_frame_id")
        @Nullable
        private final String mSourceFrameId;
        @SerializedName("subject_id")
        @Nullable
        private final String mSubjectId;
        @SerializedName("actual_region")
        @Nullable
        private final Region mActualRegion;
        @SerializedName("framing_achieved")
        @Nullable
        private final Boolean mFramingAchieved;
        @SerializedName("applied")
        @Nullable
        private final Boolean mApplied;
        /**
         * Set only through the thirteen-argument constructor, and only viewpointMovement passes
         * non-null values for these two.
         */
        @SerializedName("movement_status")
        @Nullable
        private final String mMovementStatus;
        @SerializedName("movement_resolution")
        @Nullable
        private final String mMovementResolution;
        @SerializedName("tracked_value_point")
        @Nullable
        private final TrackedValuePoint mTrackedValuePoint;

        @NonNull
        private static ToolOutput captureFrame(
                @NonNull Image image,
                @Nullable SubjectLock lockedSubject,
                @Nullable TrackedValuePoint trackedValuePoint
        ) {
            // Positional arguments follow the eleven-argument constructor: selected id, images,
            // lock wrapper, tracked point, then seven nulls. The image list holds one primary
            // envelope, and the wrapper is created even when lockedSubject is null.
            return new ToolOutput(
                    null,
                    Collections.singletonList(ImageEnvelope.primary(image)),
                    new LockedSubjectWrapper(lockedSubject),
                    trackedValuePoint,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
        }

        /**
         * The id goes through AIAssistantAgentSession.i before construction, so a rejected id
         * never yields an output.
         */
        @NonNull
        private static ToolOutput subjectSelection(@NonNull String selectedSubjectId) {
            AIAssistantAgentSession.i(selectedSubjectId, "selected_subject_id");
            return new ToolOutput(
                    selectedSubjectId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
        }

        /**
         * Only actual_point and aligned are filled. The first and last positions stay null,
         * keeping selected_subject_id and applied unset.
         */
        @NonNull
        private static ToolOutput alignment(boolean aligned, @NonNull List<Float> actualPoint) {
            return new ToolOutput(
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    copyList(actualPoint),
                    null,
                    aligned,
                    null
            );
        }

        /**
         * Both ids go through AIAssistantAgentSession.i first. The positional order places them in
         * the source_frame_id and subject_id slots, followed by framingAchieved, the copied point
         * and the region.
         */
        @NonNull
        private static ToolOutput zoom(
                @NonNull String sourceFrameId,
                @NonNull String subjectId,
                boolean framingAchieved,
                @NonNull List<Float> actualPoint,
                @NonNull Region actualRegion
        ) {
            AIAssistantAgentSession.i(sourceFrameId, "source_frame_id");
            AIAssistantAgentSession.i(subjectId, "subject_id");
            return new ToolOutput(
                    null,
                    null,
                    null,
                    null,
                    sourceFrameId,
                    subjectId,
                    framingAchieved,
                    copyList(actualPoint),
                    actualRegion,
                    null,
                    null
            );
        }

        /**
         * Only the last positional argument, applied, is non-null. An output for applied=false
         * therefore carries "applied": false, not an absent key.
         */
        @NonNull
        private static ToolOutput viewpointGuidance(boolean applied) {
            return new ToolOutput(
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    applied
            );
        }

        /**
         * Both strings are picked by the same flag. moved=true gives "movement_required" and
         * "completed"; moved=false gives "snapped_within_tolerance" and "not_moved". Which field
         * each string lands in follows the order of the last two parameters of the
         * thirteen-argument constructor.
         */
        @NonNull
        private static ToolOutput viewpointMovement(boolean moved) {
            return new ToolOutput(
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    moved ? "movement_required" : "snapped_within_tolerance",
                    moved ? "completed" : "not_moved"
            );
        }

        /**
         * Shorter constructor used by every factory except viewpointMovement. It passes null for
         * both movement strings.
         */
        private ToolOutput(
                @Nullable String selectedSubjectId,
                @Nullable List<ImageEnvelope> images,
                @Nullable LockedSubjectWrapper lockedSubject,
                @Nullable TrackedValuePoint trackedValuePoint,
                @Nullable String sourceFrameId,
                @Nullable String subjectId,
                @Nullable Boolean framingAchieved,
                @Nullable List<Float> actualPoint,
                @Nullable Region actualRegion,
                @Nullable Boolean aligned,
                @Nullable Boolean applied
        ) {
            // Positions must match the thirteen-argument constructor exactly. Swapping two
            // nullable arguments of the same type would compile and silently fill the wrong key.
            this(
                    selectedSubjectId,
                    images,
                    lockedSubject,
                    trackedValuePoint,
                    sourceFrameId,
                    subjectId,
                    framingAchieved,
                    actualPoint,
                    actualRegion,
                    aligned,
                    applied,
                    null,
                    null
            );
        }

        /**
         * Stores values as given, except images, whose null is kept as null so that outputs for
         * other tools have no images key.
         */
        private ToolOutput(
                @Nullable String selectedSubjectId,
                @Nullable List<ImageEnvelope> images,
                @Nullable LockedSubjectWrapper lockedSubject,
                @Nullable TrackedValuePoint trackedValuePoint,
                @Nullable String sourceFrameId,
                @Nullable String subjectId,
                @Nullable Boolean framingAchieved,
                @Nullable List<Float> actualPoint,
                @Nullable Region actualRegion,
                @Nullable Boolean aligned,
                @Nullable Boolean applied,
                @Nullable String movementResolution,
                @Nullable String movementStatus
        ) {
            mSelectedSubjectId = selectedSubjectId;
            // The null test comes first because copyList would turn null into an empty list, and
            // that would serialize as [] where no key is expected.
            mImages = images == null ? null : copyList(images);
            mLockedSubject = lockedSubject;
            mTrackedValuePoint = trackedValuePoint;
            mSourceFrameId = sourceFrameId;
            mSubjectId = subjectId;
            mFramingAchieved = framingAchieved;
            mActualPoint = actualPoint;
            mActualRegion = actualRegion;
            mAligned = aligned;
            mApplied = applied;
            mMovementResolution = movementResolution;
            mMovementStatus = movementStatus;
        }

        /**
         * Gives an empty list for outputs built without images, so only capture_frame outputs
         * return a non-empty list here.
         */
        @NonNull
        public List<ImageEnvelope> getImages() {
            return mImages == null ? Collections.emptyList() : mImages;
        }

        /**
         * Unwraps through the wrapper. It gives null both when the output has no wrapper and when
         * the wrapper holds no lock.
         */
        @Nullable
        public SubjectLock getLockedSubject() {
            return mLockedSubject == null ? null : mLockedSubject.subjectLock;
        }

        @Nullable
        public String getSelectedSubjectId() {
            return mSelectedSubjectId;
        }

        @Nullable
        public TrackedValuePoint getTrackedValuePoint() {
            return mTrackedValuePoint;
        }

        @Nullable
        public String getSourceFrameId() {
            return mSourceFrameId;
        }

        @Nullable
        public String getSubjectId() {
            return mSubjectId;
        }

        @Nullable
        public Boolean getFramingAchieved() {
            return mFramingAchieved;
        }

        @Nullable
        public List<Float> getActualPoint() {
            return mActualPoint;
        }

        @Nullable
        public Region getActualRegion() {
            return mActualRegion;
        }

        @Nullable
        public Boolean getAligned() {
            return mAligned;
        }

        @Nullable
        public Boolean getApplied() {
            return mApplied;
        }

        @Nullable
        public String getMovementStatus() {
            return mMovementStatus;
        }

        @Nullable
        public String getMovementResolution() {
            return mMovementResolution;
        }
    }

    /**
     * The code and message of a failed tool call. It is built only by ToolResult.failure, and both
     * parts must be non-blank.
     */
    @Keep
    public static final class ToolError {
        @SerializedName("code")
        @NonNull
        private final String mCode;
        @SerializedName("message")
        @NonNull
        private final String mMessage;

        /**
         * code is checked before message, so with both blank the exception names "error.code".
         */
        private ToolError(@NonNull String code, @NonNull String message) {
            requireNonEmpty(code, "error.code");
            mCode = code;
            requireNonEmpty(message, "error.message");
            mMessage = message;
        }

        @NonNull
        public String getCode() {
            return mCode;
        }

        @NonNull
        public String getMessage() {
            return mMessage;
        }
    }

    /**
     * Arguments for a session action instead of a tool call. end carries only a reason; invalidate
     * adds a target naming what to invalidate.
     */
    @Keep
    public static final class ActionArguments {
        @SerializedName("reason")
        @NonNull
        private final String mReason;
        @SerializedName("target")
        @Nullable
        private final ActionTarget mTarget;

        private ActionArguments(@NonNull String reason, @Nullable ActionTarget target) {
            requireNonEmpty(reason, "action.reason");
            mReason = reason;
            mTarget = target;
        }

        /**
         * Leaves target null, so no target object is built.
         */
        @NonNull
        public static ActionArguments end(@NonNull String reason) {
            return new ActionArguments(reason, null);
        }

        /**
         * The target type is checked inside ActionTarget, so an unsupported type throws before
         * ActionArguments validates the reason.
         */
        @NonNull
        public static ActionArguments invalidate(
                @NonNull String reason,
                @NonNull String targetType,
                @NonNull String targetId
        ) {
            return new ActionArguments(reason, new ActionTarget(targetType, targetId));
        }

        @NonNull
        public String getReason() {
            return mReason;
        }

        @Nullable
        public ActionTarget getTarget() {
            return mTarget;
        }
    }

    /**
     * Identifies what an invalidate action points at. Its private constructor restricts the type
     * and passes the id through AIAssistantAgentSession.i.
     */
    @Keep
    public static final class ActionTarget {
        @SerializedName("type")
        @NonNull
        private final String mType;
        @SerializedName("id")
        @NonNull
        private final String mId;

        private ActionTarget(@NonNull String type, @NonNull String id) {
            // Exact, case-sensitive matching: "Request" or "tool-call" is rejected with
            // IllegalArgumentException.
            if (!"request".equals(type) && !"tool_call".equals(type)) {
                throw new IllegalArgumentException("action target.type is invalid");
            }
            mType = type;
            AIAssistantAgentSession.i(id, "action target.id");
            mId = id;
        }

        @NonNull
        public String getType() {
            return mType;
        }

        @NonNull
        public String getId() {
            return mId;
        }
    }

    /**
     * Holds the locked subject so that the adapter can write an explicit JSON null when it is absent.
     */
    public static final class LockedSubjectWrapper {
        @Nullable
        public final SubjectLock subjectLock;

        /**
         * Accepts null, which the adapter then writes as an explicit JSON null.
         */
        public LockedSubjectWrapper(@Nullable SubjectLock subjectLock) {
            this.subjectLock = subjectLock;
        }
    }

    /**
     * Describes the subject locked during capture. The custom adapter writes its three fields by
     * hand, so a new field here must also be added to that writer or it will not be serialized.
     */
    @Keep
    public static final class SubjectLock {
        @SerializedName("subject_id")
        @NonNull
        private final String mSubjectId;
        @SerializedName("value_point")
        @NonNull
        private final List<Float> mValuePoint;
        @SerializedName("region")
        @NonNull
        private final Region mRegion;

        private SubjectLock(
                @NonNull String subjectId,
                @NonNull List<Float> valuePoint,
                @NonNull Region region
        ) {
            AIAssistantAgentSession.i(subjectId, "subject_id");
            mSubjectId = subjectId;
            // valuePoint goes through copyList, so an empty point becomes an empty list. region is
            // kept by reference.
            mValuePoint = copyList(valuePoint);
            mRegion = region;
        }

        /**
         * Public entry point that simply calls the private constructor.
         */
        @NonNull
        public static SubjectLock create(
                @NonNull String subjectId,
                @NonNull List<Float> valuePoint,
                @NonNull Region region
        ) {
            return new SubjectLock(subjectId, valuePoint, region);
        }

        @NonNull
        public String getSubjectId() {
            return mSubjectId;
        }

        @NonNull
        public List<Float> getValuePoint() {
            return mValuePoint;
        }

        @NonNull
        public Region getRegion() {
            return mRegion;
        }
    }

    /**
     * A point whose origin is always the frame's top-left corner. Region instead uses a
     * bottom-left origin, so values from the two types cannot be swapped without conversion.
     */
    @Keep
    public static final class TrackedValuePoint {
        private static final String ORIGIN_FRAME_TOP_LEFT = "frame_top_left";

        @SerializedName("origin")
        @NonNull
        private final String mOrigin;
        @SerializedName("value")
        @NonNull
        private final List<Float> mValue;

        /**
         * Accepts only finite coordinates in the closed range 0 to 1. (0f, 1f) passes because both
         * bounds are inclusive, while (0.5f, 1.2f) or a NaN coordinate throws before any list is
         * built.
         */
        @NonNull
        public static TrackedValuePoint frameTopLeft(float x, float y) {
            if (!isNormalizedCoordinate(x) || !isNormalizedCoordinate(y)) {
                throw new IllegalArgumentException("tracked value point is invalid");
            }
            // Builds a two-element list in x, y order, which is how the value key is written.
            List<Float> value = new ArrayList<>(2);
            value.add(x);
            value.add(y);
            return new TrackedValuePoint(value);
        }

        /**
         * Private, so every instance comes through frameTopLeft and its range check. The list
         * still passes through copyList.
         */
        private TrackedValuePoint(@NonNull List<Float> value) {
            mOrigin = ORIGIN_FRAME_TOP_LEFT;
            mValue = copyList(value);
        }

        @NonNull
        public String getOrigin() {
            return mOrigin;
        }

        @NonNull
        public List<Float> getValue() {
            return mValue;
        }

        /**
         * NaN fails every comparison, so the explicit NaN test only makes the rule visible. The
         * infinity test is also covered by the range test, since neither infinity lies within 0 to
         * 1.
         */
        private static boolean isNormalizedCoordinate(float value) {
            return !Float.isNaN(value)
                    && !Float.isInfinite(value)
                    && value >= 0f
                    && value <= 1f;
        }
    }

    /**
     * Wraps one image with its type and role. Type is always "image" and role always "primary",
     * since the only factory is primary.
     */
    @Keep
    public static final class ImageEnvelope {
        private static final String TYPE_IMAGE = "image";
        private static final String ROLE_PRIMARY = "primary";

        @SerializedName("type")
        @NonNull
        private final String mType;
        @SerializedName("role")
        @NonNull
        private final String mRole;
        @SerializedName("image")
        @NonNull
        private final Image mImage;

        /**
         * Private, and reachable only inside the outer class, where ToolOutput.captureFrame uses
         * it.
         */
        @NonNull
        private static ImageEnvelope primary(@NonNull Image image) {
            return new ImageEnvelope(image);
        }

        private ImageEnvelope(@NonNull Image image) {
            mType = TYPE_IMAGE;
            mRole = ROLE_PRIMARY;
            mImage = image;
        }

        @NonNull
        public String getType() {
            return mType;
        }

        @NonNull
        public String getRole() {
            return mRole;
        }

        @NonNull
        public Image getImage() {
            return mImage;
        }
    }

    /**
     * Lists the image roles a tool call expects back, split into required and optional. Getters
     * return an empty list when a side is missing.
     */
    @Keep
    public static final class ImageRequirements {
        private static final String ROLE_PRIMARY = "primary";
        private static final String ROLE_WIDE_REFERENCE = "wide_reference";

        @SerializedName("required_roles")
        @Nullable
        private List<String> requiredRoles;
        @SerializedName("optional_roles")
        @Nullable
        private List<String> optionalRoles;

        /**
         * Gives required ["primary"] and optional ["wide_reference"]. The single-element lists go
         * through copyList inside create.
         */
        @NonNull
        public static ImageRequirements primaryWithOptionalWideReference() {
            return create(
                    Collections.singletonList(ROLE_PRIMARY),
                    Collections.singletonList(ROLE_WIDE_REFERENCE)
            );
        }

        /**
         * Nulls are allowed: copyList turns a null or empty side into an empty list, so
         * create(null, null) produces two empty lists, written as [] if serialized.
         */
        @NonNull
        public static ImageRequirements create(
                @Nullable List<String> requiredRoles,
                @Nullable List<String> optionalRoles
        ) {
            ImageRequirements requirements = new ImageRequirements();
            requirements.requiredRoles = copyList(requiredRoles);
            requirements.optionalRoles = copyList(optionalRoles);
            return requirements;
        }

        /**
         * Private, so instances come from the factories or from Gson reflection.
         */
        private ImageRequirements() {
        }

        @NonNull
        public List<String> getRequiredRoles() {
            return requiredRoles == null ? Collections.emptyList() : requiredRoles;
        }

        @NonNull
        public List<String> getOptionalRoles() {
            return optionalRoles == null ? Collections.emptyList() : optionalRoles;
        }
    }

    /**
     * A captured frame: its id, where its bytes come from, and an aspect-ratio string. Source
     * validates its own type, so every image carries one of the supported source kinds.
     */
    @Keep
    public static final class Image {
        @SerializedName("frame_id")
        @NonNull
        private final String mFrameId;
        @SerializedName("source")
        @NonNull
        private final Source mSource;
        @SerializedName("aspect_ratio")
        @NonNull
        private final String mAspectRatio;

        /**
         * Generic form. sourceType is checked by Source against "data_url", "base64" and "url", so
         * "base64" is reachable only through this factory.
         */
        @NonNull
        public static Image create(
                @NonNull String frameId,
                @NonNull String sourceType,
                @NonNull String sourceValue,
                @NonNull String aspectRatio
        ) {
            return new Image(frameId, new Source(sourceType, sourceValue), aspectRatio);
        }

        /**
         * Fixes the source type to "data_url"; only the value is checked.
         */
        @NonNull
        public static Image dataUrl(
                @NonNull String frameId,
                @NonNull String sourceValue,
                @NonNull String aspectRatio
        ) {
            return new Image(frameId, new Source("data_url", sourceValue), aspectRatio);
        }

        @NonNull
        public static Image url(
                @NonNull String frameId,
                @NonNull String sourceValue,
                @NonNull String aspectRatio
        ) {
            return new Image(frameId, new Source("url", sourceValue), aspectRatio);
        }

        /**
         * The Source has already been built and checked by the time this runs. The frame id then
         * goes through AIAssistantAgentSession.i and the aspect ratio must be non-blank. The ratio
         * is kept as a string, and its format is not checked here.
         */
        private Image(
                @NonNull String frameId,
                @NonNull Source source,
                @NonNull String aspectRatio
        ) {
            AIAssistantAgentSession.i(frameId, "frame_id");
            mFrameId = frameId;
            mSource = source;
            requireNonEmpty(aspectRatio, "aspect_ratio");
            mAspectRatio = aspectRatio;
        }

        @NonNull
        public String getFrameId() {
            return mFrameId;
        }

        @NonNull
        public Source getSource() {
            return mSource;
        }

        @NonNull
        public String getAspectRatio() {
            return mAspectRatio;
        }
    }

    /**
     * Where image content comes from: a type tag plus a non-blank value. The constructor is
     * private, so Image's factories are the only way to make one.
     */
    @Keep
    public static final class Source {
        @SerializedName("type")
        @NonNull
        private final String mType;
        @SerializedName("value")
        @NonNull
        private final String mValue;

        private Source(@NonNull String type, @NonNull String value) {
            // The type is checked before the value, so an unsupported type is reported even when
            // the value is also blank.
            if (!"data_url".equals(type) && !"base64".equals(type) && !"url".equals(type)) {
                throw new IllegalArgumentException("source.type is unsupported");
            }
            mType = type;
            requireNonEmpty(value, "source.value");
            mValue = value;
        }

        @NonNull
        public String getType() {
            return mType;
        }

        @NonNull
        public String getValue() {
            return mValue;
        }
    }

    /**
     * Describes the chosen subject within Arguments and OutputContent. Fields are mutable and
     * nullable because instances may also be parsed, but create requires an id, a point and a
     * region.
     */
    @Keep
    public static final class Subject {
        @SerializedName("subject_id")
        @Nullable
        private String subjectId;
        @SerializedName("display_name")
        @Nullable
        private String displayName;
        @SerializedName("kind")
        @Nullable
        private String kind;
        /**
         * A primitive int, so a parsed subject without member_count reads as 0, not null.
         */
        @SerializedName("member_count")
        private int memberCount;
        @SerializedName("value_point")
        @Nullable
        private List<Float> valuePoint;
        @SerializedName("region")
        @Nullable
        private Region region;

        /**
         * displayName and kind may be null. memberCount is stored without a range check, so 0 or a
         * negative count passes.
         */
        @NonNull
        public static Subject create(
                @NonNull String subjectId,
                @Nullable String displayName,
                @Nullable String kind,
                int memberCount,
                @NonNull List<Float> valuePoint,
                @NonNull Region region
        ) {
            Subject subject = new Subject();
            AIAssistantAgentSession.i(subjectId, "subject_id");
            subject.subjectId = subjectId;
            subject.displayName = displayName;
            subject.kind = kind;
            subject.memberCount = memberCount;
            subject.valuePoint = copyList(valuePoint);
            subject.region = region;
            return subject;
        }

        /**
         * Copies the shared fields from a candidate and drops composition_readiness and plan. A
         * parsed candidate with no value point gives an empty list through copyList. Its id still
         * has to pass AIAssistantAgentSession.i.
         */
        @NonNull
        public static Subject fromCandidate(@NonNull SubjectCandidate candidate) {
            return create(
                    candidate.getSubjectId(),
                    candidate.getDisplayName(),
                    candidate.getKind(),
                    candidate.getMemberCount(),
                    candidate.getValuePoint(),
                    candidate.getRegion()
            );
        }

        private Subject() {
        }

        @Nullable
        public String getSubjectId() {
            return subjectId;
        }

        @Nullable
        public String getDisplayName() {
            return displayName;
        }

        @Nullable
        public String getKind() {
            return kind;
        }

        public int getMemberCount() {
            return memberCount;
        }

        @Nullable
        public List<Float> getValuePoint() {
            return valuePoint;
        }

        @Nullable
        public Region getRegion() {
            return region;
        }
    }

    /**
     * A rectangle given by its bottom-left and top-right corners. create always sets origin to
     * "frame_bottom_left". Corner lists are copied but their length and ordering are not checked.
     */
    @Keep
    public static final class Region {
        @SerializedName("origin")
        @Nullable
        private String origin;
        @SerializedName("bottom_left")
        @Nullable
        private List<Float> bottomLeft;
        @SerializedName("top_right")
        @Nullable
        private List<Float> topRight;

        /**
         * Parsed regions take origin from the JSON instead, so getOrigin can return another value
         * or null for them.
         */
        @NonNull
        public static Region create(@NonNull List<Float> bottomLeft, @NonNull List<Float> topRight) {
            Region region = new Region();
            region.origin = "frame_bottom_left";
            region.bottomLeft = copyList(bottomLeft);
            region.topRight = copyList(topRight);
            return region;
        }

        private Region() {
        }

        @Nullable
        public String getOrigin() {
            return origin;
        }

        @Nullable
        public List<Float> getBottomLeft() {
            return bottomLeft;
        }

        @Nullable
        public List<Float> getTopRight() {
            return topRight;
        }
    }

    /**
     * A reference object used for height guidance, written under the reference_type,
     * reference_label, ref_region and relation keys. The label is optional here, unlike in
     * HeightTarget.
     */
    @Keep
    public static final class HeightReference {
        @SerializedName("reference_type")
        @Nullable
        private String referenceType;
        @SerializedName("reference_label")
        @Nullable
        private String label;
        @SerializedName("ref_region")
        @Nullable
        private Region region;
        @SerializedName("relation")
        @Nullable
        private String relation;

        /**
         * referenceType is checked first, then relation. label and region are stored without
         * checks.
         */
        @NonNull
        public static HeightReference create(
                @NonNull String referenceType,
                @Nullable String label,
                @NonNull Region region,
                @NonNull String relation
        ) {
            HeightReference reference = new HeightReference();
            requireNonEmpty(referenceType, "reference_type");
            reference.referenceType = referenceType;
            reference.label = label;
            reference.region = region;
            requireNonEmpty(relation, "relation");
            reference.relation = relation;
            return reference;
        }

        private HeightReference() {
        }

        @Nullable
        public String getReferenceType() {
            return referenceType;
        }

        @Nullable
        public String getLabel() {
            return label;
        }

        @Nullable
        public Region getRegion() {
            return region;
        }

        @Nullable
        public String getRelation() {
            return relation;
        }
    }

    /**
     * Like HeightReference but with a required label and a target_relation key in place of
     * relation. It is used by arHeightGuidanceV0125.
     */
    @Keep
    public static final class HeightTarget {
        @SerializedName("reference_type")
        @Nullable
        private String referenceType;
        @SerializedName("reference_label")
        @Nullable
        private String label;
        @SerializedName("ref_region")
        @Nullable
        private Region region;
        @SerializedName("target_relation")
        @Nullable
        private String targetRelation;

        /**
         * Checks reference_type, then reference_label, then target_relation. A blank label fails
         * here, while HeightReference would accept it.
         */
        @NonNull
        public static HeightTarget create(
                @NonNull String referenceType,
                @NonNull String label,
                @NonNull Region region,
                @NonNull String targetRelation
        ) {
            HeightTarget target = new HeightTarget();
            requireNonEmpty(referenceType, "reference_type");
            target.referenceType = referenceType;
            requireNonEmpty(label, "reference_label");
            target.label = label;
            target.region = region;
            requireNonEmpty(targetRelation, "target_relation");
            target.targetRelation = targetRelation;
            return target;
        }

        private HeightTarget() {
        }

        @Nullable
        public String getReferenceType() {
            return referenceType;
        }

        @Nullable
        public String getLabel() {
            return label;
        }

        @Nullable
        public Region getRegion() {
            return region;
        }

        @Nullable
        public String getTargetRelation() {
            return targetRelation;
        }
    }

    /**
     * One candidate subject offered for selection, with an optional composition plan. Beyond
     * Subject's fields it requires a composition_readiness string, and it is what
     * Subject.fromCandidate reads from.
     */
    @Keep
    public static final class SubjectCandidate {
        @SerializedName("subject_id")
        @Nullable
        private String subjectId;
        @SerializedName("display_name")
        @Nullable
        private String displayName;
        @SerializedName("kind")
        @Nullable
        private String kind;
        @SerializedName("member_count")
        private int memberCount;
        @SerializedName("value_point")
        @Nullable
        private List<Float> valuePoint;
        @SerializedName("region")
        @Nullable
        private Region region;
        @SerializedName("composition_readiness")
        @Nullable
        private String compositionReadiness;
        @SerializedName("plan")
        @Nullable
        private CompositionPlan plan;

        /**
         * Checks the id, then kind, then readiness. displayName and plan may be null. The value
         * point is copied through copyList and the region kept by reference.
         */
        @NonNull
        public static SubjectCandidate create(
                @NonNull String subjectId,
                @Nullable String displayName,
                @NonNull String kind,
                int memberCount,
                @NonNull List<Float> valuePoint,
                @NonNull Region region,
                @NonNull String compositionReadiness,
                @Nullable CompositionPlan plan
        ) {
            SubjectCandidate candidate = new SubjectCandidate();
            AIAssistantAgentSession.i(subjectId, "subject_id");
            candidate.subjectId = subjectId;
            candidate.displayName = displayName;
            requireNonEmpty(kind, "kind");
            candidate.kind = kind;
            candidate.memberCount = memberCount;
            candidate.valuePoint = copyList(valuePoint);
            candidate.region = region;
            // Spread over several lines, but a single check: a blank readiness throws
            // IllegalArgumentException("composition_readiness is empty").
            requireNonEmpty(
                    compositionReadiness,
                    "composition_readiness"
            );
            candidate.compositionReadiness = compositionReadiness;
            candidate.plan = plan;
            return candidate;
        }

        private SubjectCandidate() {
        }

        @Nullable
        public String getSubjectId() {
            return subjectId;
        }

        @Nullable
        public String getDisplayName() {
            return displayName;
        }

        @Nullable
        public String getKind() {
            return kind;
        }

        public int getMemberCount() {
            return memberCount;
        }

        @Nullable
        public List<Float> getValuePoint() {
            return valuePoint;
        }

        @Nullable
        public Region getRegion() {
            return region;
        }

        @Nullable
        public String getCompositionReadiness() {
            return compositionReadiness;
        }

        @Nullable
        public CompositionPlan getPlan() {
            return plan;
        }
    }

    /**
     * The list of subject candidates produced by a subject analysis. getSubjects never returns
     * null.
     */
    @Keep
    public static final class SubjectAnalysisContent {
        @SerializedName("subjects")
        @Nullable
        private List<SubjectCandidate> subjects;

        @NonNull
        public static SubjectAnalysisContent create(@NonNull List<SubjectCandidate> subjects) {
            SubjectAnalysisContent content = new SubjectAnalysisContent();
            // An empty input becomes an empty list, so subjects is written as [] rather than left
            // out.
            content.subjects = copyList(subjects);
            return content;
        }

        private SubjectAnalysisContent() {
        }

        @NonNull
        public List<SubjectCandidate> getSubjects() {
            return subjects == null ? Collections.emptyList() : subjects;
        }
    }

    /**
     * Pairs the chosen subject with its composition plan. create takes both as non-null, while a
     * parsed instance may lack either one.
     */
    @Keep
    public static final class OutputContent {
        @SerializedName("subject")
        @Nullable
        private Subject subject;
        @SerializedName("plan")
        @Nullable
        private CompositionPlan plan;

        @NonNull
        public static OutputContent create(@NonNull Subject subject, @NonNull CompositionPlan plan) {
            OutputContent content = new OutputContent();
            content.subject = subject;
            content.plan = plan;
            return content;
        }

        private OutputContent() {
        }

        @Nullable
        public Subject getSubject() {
            return subject;
        }

        @Nullable
        public CompositionPlan getPlan() {
            return plan;
        }
    }

    /**
     * A composition plan: intent, method, whether a crop is needed, and the target region in
     * normalized and optional pixel form. needCrop is boxed so that an absent value stays
     * distinguishable.
     */
    @Keep
    public static final class CompositionPlan {
        @SerializedName("intent")
        @Nullable
        private Intent intent;
        @SerializedName("composition")
        @Nullable
        private Composition composition;
        @SerializedName("need_crop")
        @Nullable
        private Boolean needCrop;
        @SerializedName("composition_region")
        @Nullable
        private Region compositionRegion;
        @SerializedName("composition_region_pixels")
        @Nullable
        private PixelRegion compositionRegionPixels;

        @NonNull
        public static CompositionPlan create(
                @NonNull Intent intent,
                @NonNull Composition composition,
                boolean needCrop,
                @NonNull Region compositionRegion,
                @Nullable PixelRegion compositionRegionPixels
        ) {
            CompositionPlan plan = new CompositionPlan();
            plan.intent = intent;
            plan.composition = composition;
            plan.needCrop = needCrop;
            plan.compositionRegion = compositionRegion;
            plan.compositionRegionPixels = compositionRegionPixels;
            return plan;
        }

        private CompositionPlan() {
        }

        @Nullable
        public Intent getIntent() {
            return intent;
        }

        @Nullable
        public Composition getComposition() {
            return composition;
        }

        @Nullable
        public Boolean getNeedCrop() {
            return needCrop;
        }

        /**
         * Treats null as false. Use getNeedCrop to tell "not given" from an explicit false.
         */
        public boolean isNeedCrop() {
            return Boolean.TRUE.equals(needCrop);
        }

        @Nullable
        public Region getCompositionRegion() {
            return compositionRegion;
        }

        @Nullable
        public PixelRegion getCompositionRegionPixels() {
            return compositionRegionPixels;
        }
    }

    /**
     * The recognized subject type and photo intent, with a confidence value. confidence is boxed
     * so a parsed intent may lack it.
     */
    @Keep
    public static final class Intent {
        @SerializedName("subject_type")
        @Nullable
        private String subjectType;
        @SerializedName("photo_intent")
        @Nullable
        private String photoIntent;
        @SerializedName("confidence")
        @Nullable
        private Float confidence;

        /**
         * The parameter order is photoIntent, then subjectType, which differs from the field order
         * above. Swapping the two strings at a call site would still compile.
         */
        @NonNull
        public static Intent create(
                @Nullable String photoIntent,
                @Nullable String subjectType,
                float confidence
        ) {
            Intent intent = new Intent();
            intent.photoIntent = photoIntent;
            intent.subjectType = subjectType;
            intent.confidence = confidence;
            return intent;
        }

        private Intent() {
        }

        @Nullable
        public String getSubjectType() {
            return subjectType;
        }

        @Nullable
        public String getPhotoIntent() {
            return photoIntent;
        }

        @Nullable
        public Float getConfidence() {
            return confidence;
        }
    }

    /**
     * The chosen composition method, its guide line and a reason. All three are optional and
     * stored as given.
     */
    @Keep
    public static final class Composition {
        @SerializedName("method")
        @Nullable
        private String method;
        @SerializedName("guide_line")
        @Nullable
        private String guideLine;
        @SerializedName("reason")
        @Nullable
        private String reason;

        @NonNull
        public static Composition create(
                @Nullable String method,
                @Nullable String guideLine,
                @Nullable String reason
        ) {
            Composition composition = new Composition();
            composition.method = method;
            composition.guideLine = guideLine;
            composition.reason = reason;
            return composition;
        }

        private Composition() {
        }

        @Nullable
        public String getMethod() {
            return method;
        }

        @Nullable
        public String getGuideLine() {
            return guideLine;
        }

        @Nullable
        public String getReason() {
            return reason;
        }
    }

    /**
     * A crop region in whole pixels, measured from the image's bottom-left corner, together with
     * its own size and the full image size.
     */
    @Keep
    public static final class PixelRegion {
        @SerializedName("origin")
        @Nullable
        private String origin;
        @SerializedName("bottom_left")
        @Nullable
        private List<Integer> bottomLeft;
        @SerializedName("top_right")
        @Nullable
        private List<Integer> topRight;
        /**
         * width and height are stored as passed. Nothing here derives them from the corners or
         * checks them against imageWidth and imageHeight.
         */
        @SerializedName("width")
        private int width;
        @SerializedName("height")
        private int height;
        @SerializedName("image_width")
        private int imageWidth;
        @SerializedName("image_height")
        private int imageHeight;

        /**
         * origin is always "image_bottom_left". This differs from Region's "frame_bottom_left", so
         * the two coordinate sets are labeled separately.
         */
        @NonNull
        public static PixelRegion create(
                @NonNull List<Integer> bottomLeft,
                @NonNull List<Integer> topRight,
                int width,
                int height,
                int imageWidth,
                int imageHeight
        ) {
            PixelRegion region = new PixelRegion();
            region.origin = "image_bottom_left";
            region.bottomLeft = copyList(bottomLeft);
            region.topRight = copyList(topRight);
            region.width = width;
            region.height = height;
            region.imageWidth = imageWidth;
            region.imageHeight = imageHeight;
            return region;
        }

        private PixelRegion() {
        }

        @Nullable
        public String getOrigin() {
            return origin;
        }

        @Nullable
        public List<Integer> getBottomLeft() {
            return bottomLeft;
        }

        @Nullable
        public List<Integer> getTopRight() {
            return topRight;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public int getImageHeight() {
            return imageHeight;
        }
    }

    /**
     * Trims before testing, so whitespace-only input counts as empty. For example,
     * requireNonEmpty("  ", "method") throws IllegalArgumentException("method is empty"). The
     * field name is used only to build that message.
     */
    public static void requireNonEmpty(String value, String fieldName) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(fieldName.concat(" is empty"));
        }
    }

    /**
     * Normalizes list inputs for the factories above. null and empty both map to
     * Collections.emptyList(), which is shared and cannot be modified. Any other list is copied into an
     * unmodifiable list.
     */
    @NonNull
    public static <T> List<T> copyList(@Nullable List<T> items) {
        // Because of this branch, a factory field set through copyList is never null afterwards,
        // and Gson writes an empty list as [] rather than dropping the key.
        if (items == null || items.isEmpty()) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(new ArrayList<>(items));
    }

    /**
     * Writes ToolOutput.locked_subject by hand. A missing lock becomes an explicit JSON null; a
     * present lock becomes an object with subject_id, value_point and region. Reading is not
     * supported.
     */
    @Keep
    public static final class ExplicitNullableSubjectLockAdapter
            extends TypeAdapter<LockedSubjectWrapper> {
        @Override
        public void write(@NonNull JsonWriter out, @Nullable LockedSubjectWrapper value) throws IOException {
            // Covers both a missing wrapper and a wrapper holding no lock, so both are written the
            // same way.
            SubjectLock subjectLock = value == null ? null : value.subjectLock;
            if (subjectLock == null) {
                // With serializeNulls off, JsonWriter drops a pending name together with its null.
                // Turning it on for this single write keeps "locked_subject": null in the output,
                // and the finally block restores the writer's setting even if the write throws.
                boolean originalSerializeNulls = out.getSerializeNulls();
                out.setSerializeNulls(true);
                try {
                    out.nullValue();
                } finally {
                    out.setSerializeNulls(originalSerializeNulls);
                }
                return;
            }
            // The keys are written by hand, so they must match SubjectLock's @SerializedName
            // values. Renaming a field there would not change the output here.
            out.beginObject();
            out.name("subject_id").value(subjectLock.getSubjectId());
            out.name("value_point");
            writeFloatList(out, subjectLock.getValuePoint());
            out.name("region");
            writeRegion(out, subjectLock.getRegion());
            out.endObject();
        }

        /**
         * Deserializing a ToolOutput that has a locked_subject key fails with
         * UnsupportedOperationException. This type is meant only for writing.
         */
        @Override
        @NonNull
        public LockedSubjectWrapper read(@NonNull JsonReader in) {
            throw new UnsupportedOperationException("request DTO is serialization only");
        }

        /**
         * Writes origin, then the two corner lists, in the same key order as Region's fields. A
         * parsed region with a null corner list would reach writeFloatList.
         */
        private static void writeRegion(
                @NonNull JsonWriter out,
                @NonNull Region region
        ) throws IOException {
            out.beginObject();
            out.name("origin").value(region.getOrigin());
            out.name("bottom_left");
            writeFloatList(out, region.getBottomLeft());
            out.name("top_right");
            writeFloatList(out, region.getTopRight());
            out.endObject();
        }

        /**
         * Writes each element through JsonWriter.value(Number), keeping list order. For example,
         * [0.25, 0.5] becomes a two-element JSON array.
         */
        private static void writeFloatList(
                @NonNull JsonWriter out,
                @NonNull List<Float> values
        ) throws IOException {
            out.beginArray();
            for (Float value : values) {
                out.value(value);
            }
            out.endArray();
        }
    }
}
