package camerainfo;

import java.util.Locale;

/**
 * The manual-control readings of the open camera as the adjust panels show them: the range of
 * the parameter being adjusted (minValue..maxValue), the last exposure, ISO and shutter speed
 * (ns) the camera reported, and the frame rate.
 */
public class CameraInfo {
    public int minValue;
    public int maxValue;
    public int exposure;
    public int iso;
    public long shutterSpeed;
    public int frameRate;
    /** The open camera's ranges (exposure compensation index, ISO, shutter in ns), from its capability. */
    public int minExposure;
    public int maxExposure;
    public int minIso;
    public int maxIso;
    public long minShutter;
    public long maxShutter;
    /** The facing (0 back, 1 front) the stored manual settings were last applied to. */
    public int lastFacing;

    public String formatIso(int iso) {
        return String.valueOf(iso);
    }

    /** "1/125" for speeds under a second, "2s" style above. */
    public String formatShutterSpeed(long shutterSpeedNs) {
        if (shutterSpeedNs <= 0) {
            return "";
        }
        if (shutterSpeedNs >= 1_000_000_000L) {
            return String.format(Locale.ENGLISH, "%.1fs", shutterSpeedNs / 1e9);
        }
        return "1/" + Math.round(1e9 / shutterSpeedNs);
    }
}
