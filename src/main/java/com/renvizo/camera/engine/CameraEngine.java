package com.renvizo.camera.engine;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvizo.camera.size.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import callbacks.FocusCallback;
import callbacks.ZoomCallback;
import capability.CameraCapability;

/**
 * One way of driving the camera device: CameraX (type 0), Camera1 (type 1) or Camera2 (type 2),
 * picked by the app setting {@code key_camera_engine_type}. An engine opens the camera asked for,
 * delivers preview frames as YUV buffers to its {@link PreviewCallback}, takes pictures and
 * applies the manual controls (zoom, focus and metering point, exposure, flash, white balance).
 */
public abstract class CameraEngine {
    public static final String TAG = "CameraEngine";
    public static final int TYPE_CAMERAX = 0;
    public static final int TYPE_CAMERA1 = 1;
    public static final int TYPE_CAMERA2 = 2;

    /** A preview frame: NV21 bytes of width x height, rotation in degrees to turn it upright. */
    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height, int rotation, long timestampNs);
    }

    /** Result of opening (or switching) the camera. */
    public interface CameraEngineListener {
        void onSuccess();

        void onError(Throwable error);

        /** A lens other than the main one failed to open; the main lens is opened instead. */
        default void onNonMainLensError() {
        }
    }

    /** Receives a taken picture: JPEG bytes (possibly empty when the device gave none). */
    public interface PictureCallback {
        void onPictureTaken(byte[] jpeg, int width, int height, int rotation);

        void onPictureError(Throwable error);
    }

    /** Exposure readings of the running preview: compensation index, ISO, exposure time (ns). */
    public interface CaptureInfoCallback {
        void onCaptureInfo(int exposureIndex, int iso, long exposureTimeNs);
    }

    /** Watchdog on lens switches: a lens that renders nothing for 5 s is retried or dropped. */
    public static boolean renderWatchdogEnabled = true;
    /** Lenses that failed to render and are used in zoom-ratio mode from then on. */
    public static final Set<Integer> blacklistedLenses = Collections.synchronizedSet(new HashSet<>());

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final CameraCapability capability = new CameraCapability();
    public final List<Runnable> idleTasks = new ArrayList<>();

    public PreviewCallback previewCallback;
    public volatile CaptureInfoCallback captureInfoCallback;
    public volatile boolean opened;
    public volatile boolean previewing;
    public volatile boolean previewStopped;
    public volatile boolean takingPicture;
    /** Set when the camera must be opened again once the current open has finished. */
    public volatile boolean reopenPending;
    /** Lenses are reached by zoom ratio on one logical camera rather than by opening them. */
    public boolean zoomMode;
    public boolean forceZoomRatio;
    public String switchReason;
    public String cameraId;
    /** 0 back, 1 front. */
    public int facing;
    /** 0 main, 1 wide, 2 tele. */
    public int lensType;
    public int sensorOrientation = 90;
    public int previewWidth;
    public int previewHeight;
    public int pictureWidth;
    public int pictureHeight;
    public float displayRatio = 4.0f / 3.0f;
    /** Vertical offset of the preview band in its view, for mapping touch points. */
    public float translationRatio;
    /** Zoom as a ratio of the widest field of view, e.g. 2.0 for 2x. */
    public float previewZoom = 1.0f;
    /** Zoom on the 0..1 scale of the pinch. */
    public float zoomValue;
    public boolean autoExposureLock;
    public int exposureIndex;
    public long exposureTimeMicro;
    public int whiteBalanceKelvin = -1;
    /** Manual ISO and exposure time (ns) of the adjust panel; 0 leaves that one to auto exposure. */
    public long manualIso;
    public long manualExposureTimeNs;
    public String flashMode = "off";
    public int fps = 30;
    /** Height of the preview picked from the resolution list, e.g. 1080. */
    public int resolution = 1080;
    /** The longest picture side the camera screen asks for (0 = no cap). */
    public int maxPictureSize;
    public int extraResolution;

    protected CameraEngine(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Builds the engine for the app setting's type; unknown types get Camera2. */
    public static CameraEngine create(Context context, int type) {
        switch (type) {
            case TYPE_CAMERA1:
                return new Camera1(context);
            case TYPE_CAMERAX:
                return new CameraXEngine(context);
            case TYPE_CAMERA2:
            default:
                return new Camera2(context);
        }
    }

    public static boolean isRenderWatchdogEnabled() {
        return renderWatchdogEnabled;
    }

    public static boolean isZoomModeFor(int lens) {
        return blacklistedLenses.contains(lens);
    }

    public static void blacklistLens(int lens) {
        blacklistedLenses.add(lens);
    }

    public abstract int getEngineType();

    /** Opens camera facing (0 back, 1 front); the listener hears the result on any thread. */
    public abstract void openCamera(int facing, CameraEngineListener listener);

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void closeCamera();

    public abstract void takePicture(PictureCallback callback);

    /** Applies a focus and metering point given in view pixels of a view of the given size. */
    public abstract void focusAtPoint(PointF point, Size viewSize, FocusCallback callback);

    /** Back to continuous focus and centre metering. */
    public abstract void resetFocus();

    protected abstract void applyZoom(float ratio);

    protected abstract void applyExposureIndex(int index);

    protected abstract void applyFlashMode(String mode);

    protected abstract void applyAutoExposureLock(boolean lock);

    protected abstract void applyWhiteBalance(int kelvin);

    /** Applies manualIso / manualExposureTimeNs; engines without manual exposure ignore them. */
    protected void applyManualParams() {
    }

    public void releaseCamera() {
        previewCallback = null;
    }

    public void destroyCamera() {
        synchronized (idleTasks) {
            idleTasks.clear();
        }
    }

    public void stopCamera() {
        opened = false;
        previewing = false;
    }

    /** Whether the device has a camera of its own for the lens (1 wide, 2 tele). */
    protected boolean hasLens(int lens) {
        return false;
    }

    /**
     * Opens a lens of the camera facing: in zoom mode an open camera only zooms to the lens; a
     * lens the device has no camera for is refused with onNonMainLensError; otherwise the
     * camera is opened again on the lens.
     */
    public void openLens(int facing, int lens, CameraEngineListener listener) {
        lensType = lens;
        if (zoomMode && opened) {
            float max = Math.max(1.0f, capability.maxZoomRatio);
            float ratio = lens == 2 ? getTeleScale() : 1.0f;
            setZoom((ratio - 1.0f) / Math.max(0.0001f, max - 1.0f), null);
            listener.onSuccess();
            return;
        }
        if (lens != 0 && !zoomMode && !hasLens(lens)) {
            listener.onNonMainLensError();
            return;
        }
        stopPreview();
        closeCamera();
        openCamera(facing, listener);
    }

    public void switchCamera(int facing, CameraEngineListener listener) {
        stopPreview();
        closeCamera();
        openCamera(facing, listener);
    }

    /** Closes and opens the same camera again, e.g. after a setting that needs a new session. */
    public void refresh() {
        if (!opened) {
            return;
        }
        final int current = facing;
        stopPreview();
        closeCamera();
        openCamera(current, new CameraEngineListener() {
            @Override
            public void onSuccess() {
                startPreview();
            }

            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "refresh failed", error);
            }
        });
    }

    /** Zoom on the pinch's 0..1 scale, mapped onto 1x..max zoom ratio. */
    public void setZoom(float zoom, ZoomCallback callback) {
        float value = Math.max(0.0f, Math.min(1.0f, zoom));
        zoomValue = value;
        float max = Math.max(1.0f, capability.maxZoomRatio);
        previewZoom = 1.0f + (max - 1.0f) * value;
        applyZoom(previewZoom);
        if (callback != null) {
            callback.onZoomApplied(previewZoom);
        }
    }

    /** Exposure bias in -1..1, mapped onto the device's compensation index range. */
    public void setExposureBias(float bias) {
        float value = Math.max(-1.0f, Math.min(1.0f, bias));
        int index = value >= 0 ? Math.round(value * capability.maxExposureIndex)
                : Math.round(-value * capability.minExposureIndex);
        exposureIndex = index;
        applyExposureIndex(index);
    }

    public void setExposureIndex(int index) {
        exposureIndex = Math.max(capability.minExposureIndex, Math.min(capability.maxExposureIndex, index));
        applyExposureIndex(exposureIndex);
    }

    /** Flash mode as Camera1 names it: off, on, auto, torch. */
    public void setFlashMode(String mode, boolean commit) {
        if (mode == null) {
            return;
        }
        flashMode = mode;
        if (commit || opened) {
            applyFlashMode(mode);
        }
    }

    public void setAutoExposureLock(boolean lock) {
        autoExposureLock = lock;
        applyAutoExposureLock(lock);
        if (!lock) {
            runIdleTasks();
        }
    }

    /** Colour temperature in kelvin (2500..10000); -1 returns to auto white balance. */
    public void setWhiteBalance(int kelvin) {
        whiteBalanceKelvin = kelvin;
        applyWhiteBalance(kelvin);
    }

    /** A manual exposure parameter of the adjust panel: 1 ISO, 2 exposure time in ns (0: auto again). */
    public void setManualParam(int type, long value) {
        if (type == 1) {
            manualIso = value;
        } else if (type == 2) {
            manualExposureTimeNs = value;
        }
        applyManualParams();
    }

    public void setDisplayRatio(float ratio) {
        displayRatio = ratio;
    }

    public boolean isTakingPicture() {
        return takingPicture;
    }

    /** Runs the task now, or once the exposure lock is released. */
    public void runAfterIdle(Runnable task) {
        if (!autoExposureLock) {
            task.run();
            return;
        }
        synchronized (idleTasks) {
            idleTasks.add(task);
        }
    }

    protected void runIdleTasks() {
        List<Runnable> tasks;
        synchronized (idleTasks) {
            tasks = new ArrayList<>(idleTasks);
            idleTasks.clear();
        }
        for (Runnable task : tasks) {
            mainHandler.post(task);
        }
    }

    public int getFps() {
        return fps;
    }

    public List<Integer> getFpsList() {
        return new ArrayList<>(capability.fpsList);
    }

    public List<Integer> getResolutionList() {
        return new ArrayList<>(capability.resolutionList);
    }

    public int getExtraResolution() {
        return extraResolution;
    }

    public List<Integer> getExtraResolutionList() {
        return new ArrayList<>();
    }

    /** Zoom ratio the tele lens stands for, or 2x when the device reports no tele lens. */
    public float getTeleScale() {
        return Math.min(2.0f, Math.max(1.0f, capability.maxZoomRatio));
    }

    public boolean isFrontCamera() {
        return facing == 1;
    }

    public String describeState() {
        return "engine=" + getEngineType() + ", cameraId=" + cameraId + ", opened=" + opened
                + ", previewing=" + previewing + ", preview=" + previewWidth + "x" + previewHeight
                + ", zoom=" + previewZoom + ", lens=" + lensType;
    }

    /**
     * Maps a point of the preview view to the sensor's -1000..1000 metering space and returns a
     * square of the given half size around it, for a preview shown at displayOrientation degrees.
     */
    public Rect toMeteringArea(PointF point, Size viewSize, int halfSize) {
        float width = Math.max(1, viewSize.width);
        float height = Math.max(1, viewSize.height);
        // The preview band is centred and shifted up by translationRatio of the spare height.
        float bandHeight = width * displayRatio;
        float offsetY = (height - bandHeight) / 2.0f * (1.0f - translationRatio);
        float x = point.x / width;
        float y = (point.y - offsetY) / Math.max(1.0f, bandHeight);
        x = Math.max(0f, Math.min(1f, x));
        y = Math.max(0f, Math.min(1f, y));
        // Portrait view over a landscape sensor: the view's y runs along the sensor's x.
        float sensorX;
        float sensorY;
        if (sensorOrientation == 270) {
            sensorX = 1.0f - y;
            sensorY = x;
        } else {
            sensorX = y;
            sensorY = 1.0f - x;
        }
        if (facing == 1) {
            sensorY = 1.0f - sensorY;
        }
        int cx = Math.round(sensorX * 2000f - 1000f);
        int cy = Math.round(sensorY * 2000f - 1000f);
        int left = Math.max(-1000, cx - halfSize);
        int top = Math.max(-1000, cy - halfSize);
        int right = Math.min(1000, cx + halfSize);
        int bottom = Math.min(1000, cy + halfSize);
        return new Rect(left, top, right, bottom);
    }

    /** Largest size among the candidates whose long/short ratio is nearest the display ratio. */
    public static Size chooseSize(List<Size> candidates, float ratio, int maxShortSide) {
        Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Size size : candidates) {
            int longSide = Math.max(size.width, size.height);
            int shortSide = Math.min(size.width, size.height);
            if (maxShortSide > 0 && shortSide > maxShortSide) {
                continue;
            }
            float diff = Math.abs((float) longSide / shortSide - ratio);
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.compareTo(best) > 0)) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        if (best == null && !candidates.isEmpty()) {
            best = Collections.min(candidates);
        }
        return best;
    }
}
