package com.renvizo.preview.ai.composition;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The settings the composition overlay draws from: the guide's id, its composition type
 * ("center", "thirds", "symmetry", "diagonal") and variant (the guide line, such as
 * "vertical_center" or "top_left_to_bottom_right"), the subject it guides with its box (0..1,
 * top-left origin), and the targets offered for selection.
 */
public final class ExposureSeekListener {
    @NonNull
    public final String id;
    @Nullable
    public final String type;
    @Nullable
    public final String variant;
    @NonNull
    public final AICompositionTarget subject;
    @NonNull
    public final List<AICompositionTarget> targets;
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public ExposureSeekListener(@NonNull String id, @Nullable String type, @Nullable String variant,
                                @NonNull AICompositionTarget subject, @NonNull List<AICompositionTarget> targets) {
        this.id = id;
        this.type = type;
        this.variant = variant;
        this.subject = subject;
        this.targets = targets;
        this.left = subject.left;
        this.top = subject.top;
        this.right = subject.right;
        this.bottom = subject.bottom;
    }

    /**
     * The settings of the agent's subject_selection: every candidate becomes a target, CHOSEN (one
     * of them) the subject, and its plan's composition gives the type and guide line.
     */
    @NonNull
    public static ExposureSeekListener fromSelection(@NonNull AICompositionAgentPayload.SubjectCandidate chosen,
                                                     @NonNull List<AICompositionAgentPayload.SubjectCandidate> candidates) {
        List<AICompositionTarget> targets = new ArrayList<>();
        for (AICompositionAgentPayload.SubjectCandidate candidate : candidates) {
            targets.add(target(candidate.getSubjectId(), candidate.getDisplayName(), candidate.getRegion()));
        }
        AICompositionAgentPayload.CompositionPlan plan = chosen.getPlan();
        AICompositionAgentPayload.Composition composition = plan == null ? null : plan.getComposition();
        return new ExposureSeekListener(String.valueOf(chosen.getSubjectId()),
                composition == null ? null : composition.getMethod(),
                composition == null ? null : composition.getGuideLine(),
                target(chosen.getSubjectId(), chosen.getDisplayName(), chosen.getRegion()),
                Collections.unmodifiableList(targets));
    }

    /** A target from a region given from the frame's bottom-left corner, turned to a top-left box. */
    @NonNull
    public static AICompositionTarget target(@Nullable String id, @Nullable String label,
                                             @Nullable AICompositionAgentPayload.Region region) {
        float left = 0f;
        float top = 0f;
        float right = 1f;
        float bottom = 1f;
        if (region != null && region.getBottomLeft() != null && region.getBottomLeft().size() >= 2
                && region.getTopRight() != null && region.getTopRight().size() >= 2) {
            left = region.getBottomLeft().get(0);
            bottom = 1f - region.getBottomLeft().get(1);
            right = region.getTopRight().get(0);
            top = 1f - region.getTopRight().get(1);
        }
        return new AICompositionTarget(id == null ? "" : id, label == null ? "" : label, left, top, right, bottom);
    }
}
