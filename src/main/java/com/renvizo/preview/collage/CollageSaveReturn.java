/*
 * Captures a task's operation ID, overwrite path and save-request ID at save time, plus a
 * transition name, in a serializable value. It can later be compared with a live CollageTask to
 * confirm that a result still belongs to the same save request.
 */
package com.renvizo.preview.collage;

import java.io.Serializable;
import java.util.Objects;

/** Identifies a saved collage result by the task's operation, media path and save request. */
public final class CollageSaveReturn implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String mediaPath;
    public final String operationId;
    public final String saveTicket;
    public final String transitionName;

    public CollageSaveReturn(CollageTask task, String transitionName) {
        this.mediaPath = task.overwritePath;
        this.operationId = task.operationId;
        this.saveTicket = task.saveRequestId;
        this.transitionName = transitionName;
    }

    /**
     * Only null or zero-length counts as blank; whitespace-only strings do not.
     */
    public static boolean isBlank(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * All three captured identifiers must still match the task; a null task yields false rather
     * than throwing.
     */
    public final boolean matchesSaveRequest(CollageTask task) {
        return task != null
                && Objects.equals(operationId, task.operationId)
                && Objects.equals(mediaPath, task.overwritePath)
                && task.matchesSaveRequestId(saveTicket);
    }

    /**
     * A result path is accepted if it equals the captured overwrite path or, when the task has a
     * non-empty album path, that album path.
     */
    public final boolean matchesSaveRequestForPath(CollageTask task, String resultPath) {
        return matchesSaveRequest(task)
                && (Objects.equals(mediaPath, resultPath)
                || (!isBlank(task.albumPath)
                && Objects.equals(task.albumPath, resultPath)));
    }
}
