package shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Camera settings of the display: the app's preferences (engine type, soft encoder, lens switch)
 * and what the open camera supports.
 */
public final class CameraSettings {
    public static final String KEY_ENGINE_TYPE = "key_camera_engine_type";
    public static final String KEY_SOFT_ENCODER = "key_soft_encoder";
    public static final String KEY_LENS_SWITCH = "key_lens_switch";
    /** Taken by the camera. */
    public static final int CAPTURE_MODE_PICTURE = 0;
    /** Read back from the rendered preview. */
    public static final int CAPTURE_MODE_SNAPSHOT = 1;
    /** Recording a video. */
    public static final int CAPTURE_MODE_VIDEO = 2;

    public static SharedPreferences sharedPreferences;

    public final SharedPreferences preferences;
    public int captureMode = CAPTURE_MODE_PICTURE;
    public boolean supportTele;
    public boolean supportWide;
    public boolean hasZoomState;
    public float lastZoom;
    public float focalLength;
    /** Factor from the lens's focal length to its 35 mm equivalent. */
    public float focalFactor;

    public CameraSettings(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        sharedPreferences = preferences;
    }

    /** Engine type the app setting picks: 0 CameraX (default), 1 Camera1, 2 Camera2. */
    public int getEngineType() {
        return preferences.getInt(KEY_ENGINE_TYPE, 0);
    }

    public void setCaptureMode(int mode) {
        captureMode = mode;
    }

    public float getFocalLength() {
        return focalLength;
    }

    public float getFocalFactor() {
        return focalFactor;
    }

    /** Whether the wide/tele lens buttons may switch lenses (on unless turned off in the lab). */
    public static boolean isLensSwitchEnabled() {
        return sharedPreferences == null || sharedPreferences.getBoolean(KEY_LENS_SWITCH, true);
    }
}
