package capability;

import java.util.ArrayList;
import java.util.List;

/**
 * What the open camera can do, read from its parameters or characteristics when it opens.
 */
public final class CameraCapability {
    public int minExposureIndex;
    public int maxExposureIndex;
    /** Exposure value of one index step, in EV. */
    public float exposureStep = 1.0f;
    /** Shortest and longest frame durations, in nanoseconds. */
    public long minFrameDuration;
    public long maxFrameDuration;
    public float maxZoomRatio = 1.0f;
    public float minFocusDistance;
    public int minIso;
    public int maxIso;
    public long minExposureTimeNs;
    public long maxExposureTimeNs;
    public boolean hasFlash;
    public boolean supportsFocusArea;
    public boolean supportsMeteringArea;
    public boolean supportsManualWhiteBalance;
    public final List<Integer> fpsList = new ArrayList<>();
    /** Supported preview heights of a 16:9 picture, e.g. 720 and 1080. */
    public final List<Integer> resolutionList = new ArrayList<>();
}
