package beauty;

import com.softsugar.stmobile.STMobileHumanActionNative;

/** The face detection of the beauty pass: the detector and what it is asked to find. */
public class FaceProcessor {
    /** Faces with their 106 key points (the detector's flags). */
    public static final long DETECT_FACE = 0x1L;

    public STMobileHumanActionNative humanActionNative;
    public long detectConfig = DETECT_FACE;

    public void init() {
        humanActionNative = new STMobileHumanActionNative();
    }

    public void release() {
        humanActionNative = null;
    }
}
