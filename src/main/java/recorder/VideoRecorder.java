package recorder;

/**
 * Errors of video recording.
 */
public final class VideoRecorder {
    private VideoRecorder() {
    }

    /** A failed recording: the error code, the step that failed and whether the size had been lowered. */
    public static final class RecordError {
        public final int errorCode;
        public final String step;
        public final boolean hasReduceResolution;

        public RecordError(int errorCode, String step, boolean hasReduceResolution) {
            this.errorCode = errorCode;
            this.step = step;
            this.hasReduceResolution = hasReduceResolution;
        }
    }
}
