package config;

import android.media.MediaCodecInfo;

/**
 * Settings of video recording shared by the encoders.
 */
public final class EncoderConfig {
    /** Whether a recording may grow past 2 GB; otherwise the muxer stops near the limit. */
    public static boolean isMore2G = false;
    /** H.264 profile of the hardware encoder. */
    public static int videoProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
    /** Key frame interval, in seconds. */
    public static int iFrameInterval = 1;

    private EncoderConfig() {
    }
}
