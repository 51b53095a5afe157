/*
 * Drives a device through one lazily started handler thread: open, preview start and stop,
 * release, pictures, focus and every parameter change are posted there, while the opened,
 * previewing and previewStopped flags are partly set on the caller's thread. openCamera must
 * succeed before startPreview does anything, since most methods return early on a null camera.
 * Capability and sizes are filled at open time from the first camera whose facing matches, or
 * camera 0. Parameter edits go through updateParameters, which reads fresh parameters, edits and
 * writes them back, and drops the edit if the camera was replaced in between.
 */
package com.renvizo.camera.engine;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.renvizo.camera.size.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import callbacks.FocusCallback;

/**
 * Engine on the android.hardware.Camera API. Preview frames come as NV21 through preview callback
 * buffers; the preview itself goes to a SurfaceTexture that nothing draws from.
 */
@SuppressWarnings("deprecation")
public class Camera1 extends CameraEngine implements Camera.PreviewCallback {
    /**
     * Current device; null after closeCamera, and posted tasks compare it with the instance they
     * captured to skip stale work.
     */
    public Camera camera;
    /**
     * Last parameters written to the device; refreshed by configure, focusAtPoint and each
     * successful updateParameters run.
     */
    public Camera.Parameters parameters;
    /**
     * Created with texture name 0 on the first startPreview and kept across preview restarts until
     * destroyCamera releases it.
     */
    public SurfaceTexture dummyTexture;
    /**
     * Created together by handler() and cleared together by destroyCamera, both under this
     * object's monitor.
     */
    public HandlerThread cameraThread;
    public Handler cameraHandler;
    /** White balance presets by colour temperature, as Camera1 offers them. */
    private static final int[] PRESET_KELVIN = {2700, 4000, 5200, 6000, 6500};
    /**
     * Index-aligned with PRESET_KELVIN: applyWhiteBalance picks the nearest temperature and uses
     * the name at the same index, so both arrays must keep the same length and order.
     */
    private static final String[] PRESET_NAMES = {
            Camera.Parameters.WHITE_BALANCE_INCANDESCENT, Camera.Parameters.WHITE_BALANCE_FLUORESCENT,
            Camera.Parameters.WHITE_BALANCE_DAYLIGHT, Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT,
            Camera.Parameters.WHITE_BALANCE_SHADE};

    public Camera1(Context context) {
        super(context);
    }

    @Override
    public int getEngineType() {
        return TYPE_CAMERA1;
    }

    /**
     * Synchronized so concurrent callers start only one thread; after destroyCamera clears the
     * handler, the next call starts a fresh thread.
     */
    private synchronized Handler handler() {
        if (cameraHandler == null) {
            cameraThread = new HandlerThread("Camera1");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }
        return cameraHandler;
    }

    @Override
    public void openCamera(final int facing, final CameraEngineListener listener) {
        // The listener is called on the camera thread, not the main thread.
        handler().post(() -> {
            try {
                openSync(facing);
                if (listener != null) {
                    listener.onSuccess();
                }
            } catch (Throwable e) {
                // Any failure, including an exception from Camera.open, reaches the listener and
                // leaves opened false.
                Log.e(TAG, "Camera1 open failed", e);
                opened = false;
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * Facing is coded 1 for front and 0 for anything else, so wantedFacing 0 picks the first
     * non-front camera.
     */
    private void openSync(int wantedFacing) {
        int count = Camera.getNumberOfCameras();
        if (count <= 0) {
            throw new IllegalStateException("no camera");
        }
        // If no camera has the wanted facing, id stays 0 and the first camera is opened, with
        // facing then taken from its real info.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            int f = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0;
            if (f == wantedFacing) {
                id = i;
                break;
            }
        }
        // Read again because after a full loop without a match info holds the last camera scanned,
        // not camera 0.
        Camera.getCameraInfo(id, info);
        Camera opened = Camera.open(id);
        if (opened == null) {
            throw new IllegalStateException("Camera.open returned null for " + id);
        }
        camera = opened;
        cameraId = String.valueOf(id);
        facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0;
        sensorOrientation = info.orientation;
        parameters = camera.getParameters();
        readCapability();
        configure();
        // opened becomes true only after parameters have been read and applied without throwing.
        this.opened = true;
        previewStopped = false;
    }

    /**
     * Fills the shared capability object from the parameters just read at open time.
     */
    private void readCapability() {
        Camera.Parameters p = parameters;
        capability.minExposureIndex = p.getMinExposureCompensation();
        capability.maxExposureIndex = p.getMaxExposureCompensation();
        capability.exposureStep = p.getExposureCompensationStep();
        List<String> flashModes = p.getSupportedFlashModes();
        capability.hasFlash = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON);
        capability.supportsFocusArea = p.getMaxNumFocusAreas() > 0;
        capability.supportsMeteringArea = p.getMaxNumMeteringAreas() > 0;
        capability.maxZoomRatio = 1.0f;
        if (p.isZoomSupported()) {
            List<Integer> ratios = p.getZoomRatios();
            if (ratios != null && !ratios.isEmpty()) {
                // Zoom ratios are in hundredths, ascending, so the last entry over 100 is the
                // maximum; for example 400 gives 4.0.
                capability.maxZoomRatio = ratios.get(ratios.size() - 1) / 100.0f;
            }
        }
        capability.fpsList.clear();
        List<int[]> ranges = p.getSupportedPreviewFpsRange();
        if (ranges != null) {
            for (int[] range : ranges) {
                // Ranges are in frames per second times 1000 and only each range's upper bound is
                // kept once; for example ranges 15000..30000 and 30000..30000 both add only 30.
                int max = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 1000;
                if (!capability.fpsList.contains(max)) {
                    capability.fpsList.add(max);
                }
            }
        }
        // A device reporting no ranges is treated as 30 fps, so the max and min below never see an
        // empty list.
        if (capability.fpsList.isEmpty()) {
            capability.fpsList.add(30);
        }
        int maxFps = Collections.max(capability.fpsList);
        // Durations are in nanoseconds, the highest fps giving the shortest one; for example 30
        // fps gives 33,333,333 ns. Math.max keeps a reported 0 fps from dividing by zero.
        capability.minFrameDuration = 1000000000L / Math.max(1, maxFps);
        capability.maxFrameDuration = 1000000000L / Math.max(1, Collections.min(capability.fpsList));
        capability.resolutionList.clear();
        // Each distinct short side of the preview sizes is kept, then sorted ascending; for
        // example 1920x1080 and 1440x1080 both contribute only 1080.
        for (Size size : toSizes(p.getSupportedPreviewSizes())) {
            int shortSide = Math.min(size.width, size.height);
            if (!capability.resolutionList.contains(shortSide)) {
                capability.resolutionList.add(shortSide);
            }
        }
        Collections.sort(capability.resolutionList);
    }

    /**
     * A null list gives an empty result, so callers can iterate without checks.
     */
    private static List<Size> toSizes(List<Camera.Size> sizes) {
        List<Size> result = new ArrayList<>();
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                result.add(new Size(s.width, s.height));
            }
        }
        return result;
    }

    private void configure() {
        Camera.Parameters p = parameters;
        // Preview size is chosen from the display ratio and the requested resolution; the picture
        // size below is chosen with resolution 0.
        Size preview = chooseSize(toSizes(p.getSupportedPreviewSizes()), displayRatio, resolution);
        if (preview != null) {
            p.setPreviewSize(preview.width, preview.height);
        }
        Size picture = chooseSize(toSizes(p.getSupportedPictureSizes()), displayRatio, 0);
        if (picture != null) {
            p.setPictureSize(picture.width, picture.height);
        }
        p.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = p.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // Parameters are read back after being set, so the sizes below are the ones the driver
        // accepted rather than the ones requested.
        camera.setParameters(p);
        parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        // 640x480 is used when the driver reports no preview size, and the preview size when it
        // reports no picture size.
        previewWidth = size != null ? size.width : 640;
        previewHeight = size != null ? size.height : 480;
        Camera.Size pictureSize = parameters.getPictureSize();
        pictureWidth = pictureSize != null ? pictureSize.width : previewWidth;
        pictureHeight = pictureSize != null ? pictureSize.height : previewHeight;
    }

    @Override
    public void startPreview() {
        // The camera is captured now; the posted task runs only if that same instance is still
        // current, so a close or reopen in between cancels it.
        final Camera c = camera;
        if (c == null) {
            return;
        }
        handler().post(() -> {
            if (camera != c) {
                return;
            }
            try {
                if (dummyTexture == null) {
                    dummyTexture = new SurfaceTexture(0);
                }
                // A failing setPreviewTexture is only logged; buffers are still queued and preview
                // is still started.
                c.setPreviewTexture(dummyTexture);
            } catch (IOException e) {
                Log.e(TAG, "setPreviewTexture failed", e);
            }
            // NV21 takes 12 bits per pixel, so 640x480 gives 460,800 bytes per buffer; three
            // buffers let the driver fill one while others are out with the listener.
            int frameBytes = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            for (int i = 0; i < 3; i++) {
                c.addCallbackBuffer(new byte[frameBytes]);
            }
            // Buffers are queued before the callback is set and preview starts, so the first
            // frames already have somewhere to go.
            c.setPreviewCallbackWithBuffer(this);
            c.startPreview();
            previewing = true;
            previewStopped = false;
            // Flash mode is applied again after every start; it goes through updateParameters and
            // so runs as a later task on this same thread.
            applyFlashMode(flashMode);
        });
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera c) {
        PreviewCallback callback = previewCallback;
        if (callback != null && data != null) {
            callback.onPreviewFrame(data, previewWidth, previewHeight, sensorOrientation, System.nanoTime());
        }
        // The array goes back to the driver as soon as the listener returns, so a listener must
        // copy any data it keeps; without this the driver runs out after three frames.
        if (data != null && c != null) {
            c.addCallbackBuffer(data);
        }
    }

    @Override
    public void stopPreview() {
        final Camera c = camera;
        if (c == null) {
            return;
        }
        // Flags change at once on the caller's thread, while the device stops later on the camera
        // thread.
        previewing = false;
        previewStopped = true;
        handler().post(() -> {
            try {
                // The frame callback is removed first so no frame reaches onPreviewFrame once stop
                // runs.
                c.setPreviewCallbackWithBuffer(null);
                c.stopPreview();
            } catch (RuntimeException e) {
                Log.w(TAG, "stopPreview", e);
            }
        });
    }

    @Override
    public void closeCamera() {
        final Camera c = camera;
        // The field is cleared before release is posted, so tasks that check the current camera,
        // such as startPreview and updateParameters, return instead of touching the released
        // device.
        camera = null;
        opened = false;
        previewing = false;
        if (c != null) {
            handler().post(c::release);
        }
    }

    @Override
    public void destroyCamera() {
        // super runs first; quitSafely then lets tasks already queued, such as a pending release,
        // finish before the thread ends.
        super.destroyCamera();
        synchronized (this) {
            if (cameraThread != null) {
                cameraThread.quitSafely();
                cameraThread = null;
                cameraHandler = null;
            }
        }
        if (dummyTexture != null) {
            dummyTexture.release();
            dummyTexture = null;
        }
    }

    @Override
    public void takePicture(final PictureCallback callback) {
        final Camera c = camera;
        // The error is reported at once on the caller's thread when nothing is previewing;
        // callback must be non-null.
        if (c == null || !previewing) {
            callback.onPictureError(new IllegalStateException("camera not previewing"));
            return;
        }
        // takingPicture is set before posting and cleared in the JPEG callback or when takePicture
        // throws.
        takingPicture = true;
        handler().post(() -> {
            try {
                // Only the JPEG callback is given, shutter and raw are null; it reports the
                // configured picture size, and null data becomes an empty array.
                c.takePicture(null, null, (data, cam) -> {
                    takingPicture = false;
                    callback.onPictureTaken(data == null ? new byte[0] : data, pictureWidth, pictureHeight,
                            sensorOrientation);
                    // The preview stops after a Camera1 picture; it is started again here.
                    try {
                        cam.startPreview();
                    } catch (RuntimeException e) {
                        Log.w(TAG, "restart preview", e);
                    }
                });
            } catch (RuntimeException e) {
                takingPicture = false;
                callback.onPictureError(e);
            }
        });
    }

    @Override
    public void focusAtPoint(PointF point, Size viewSize, final FocusCallback callback) {
        final Camera c = camera;
        if (c == null) {
            return;
        }
        // Both rectangles come from the same point on the caller's thread; the metering one uses
        // the larger size argument.
        Rect focusRect = toMeteringArea(point, viewSize, 100);
        Rect meterRect = toMeteringArea(point, viewSize, 150);
        handler().post(() -> {
            try {
                Camera.Parameters p = c.getParameters();
                // Areas are set only where the device accepts at least one, each with weight 1000,
                // the top of the Camera.Area weight range.
                if (p.getMaxNumFocusAreas() > 0) {
                    p.setFocusAreas(Collections.singletonList(new Camera.Area(focusRect, 1000)));
                }
                if (p.getMaxNumMeteringAreas() > 0) {
                    p.setMeteringAreas(Collections.singletonList(new Camera.Area(meterRect, 1000)));
                }
                List<String> modes = p.getSupportedFocusModes();
                if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                c.setParameters(p);
                parameters = p;
                // Any running focus is cancelled before the new areas start a fresh autoFocus.
                c.cancelAutoFocus();
                c.autoFocus((success, cam) -> {
                    if (callback != null) {
                        // autoFocus reports on the camera thread; the result is moved to the main
                        // thread for the callback.
                        mainHandler.post(() -> callback.onFocusResult(success));
                    }
                });
            } catch (RuntimeException e) {
                // On a failure the callback hears false on the main thread.
                Log.w(TAG, "focus failed", e);
                if (callback != null) {
                    mainHandler.post(() -> callback.onFocusResult(false));
                }
            }
        });
    }

    @Override
    public void resetFocus() {
        // Clears tap areas and returns to continuous focus where supported; updateParameters skips
        // it when no camera is open.
        updateParameters(p -> {
            p.setFocusAreas(null);
            p.setMeteringAreas(null);
            List<String> modes = p.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
        });
    }

    /**
     * One edit applied to freshly read parameters inside updateParameters.
     */
    private interface ParameterChange {
        void apply(Camera.Parameters p);
    }

    /**
     * Reads the device's current parameters rather than the cached field, so edits made by other
     * tasks are kept; a failing setParameters is only logged and the cached field keeps its old
     * value.
     */
    private void updateParameters(final ParameterChange change) {
        final Camera c = camera;
        if (c == null) {
            return;
        }
        handler().post(() -> {
            if (camera != c) {
                return;
            }
            try {
                Camera.Parameters p = c.getParameters();
                change.apply(p);
                c.setParameters(p);
                parameters = p;
            } catch (RuntimeException e) {
                Log.w(TAG, "setParameters failed", e);
            }
        });
    }

    @Override
    protected void applyZoom(final float ratio) {
        updateParameters(p -> {
            if (!p.isZoomSupported()) {
                return;
            }
            List<Integer> ratios = p.getZoomRatios();
            // Picks the highest index whose ratio does not exceed the target; for example ratios
            // 100, 150, 200 and ratio 1.8 give target 180 and index 1. A target below the first
            // entry keeps index 0.
            int target = Math.round(ratio * 100);
            int index = 0;
            if (ratios != null) {
                for (int i = 0; i < ratios.size(); i++) {
                    if (ratios.get(i) <= target) {
                        index = i;
                    }
                }
            }
            // The index is capped at getMaxZoom in case the list has more entries than zoom steps.
            p.setZoom(Math.min(index, p.getMaxZoom()));
        });
    }

    @Override
    protected void applyExposureIndex(final int index) {
        // The index is clamped into the device's compensation range; for example range -12..12 and
        // index 20 set 12.
        updateParameters(p -> p.setExposureCompensation(
                Math.max(p.getMinExposureCompensation(), Math.min(p.getMaxExposureCompensation(), index))));
    }

    @Override
    protected void applyFlashMode(final String mode) {
        updateParameters(p -> {
            List<String> modes = p.getSupportedFlashModes();
            // A null supported list lets any mode through; otherwise an unsupported mode leaves
            // the flash as it was.
            if (modes == null || modes.contains(mode)) {
                p.setFlashMode(mode);
            }
        });
    }

    @Override
    protected void applyAutoExposureLock(final boolean lock) {
        // One flag drives both the exposure and the white balance lock, each only where supported.
        updateParameters(p -> {
            if (p.isAutoExposureLockSupported()) {
                p.setAutoExposureLock(lock);
            }
            if (p.isAutoWhiteBalanceLockSupported()) {
                p.setAutoWhiteBalanceLock(lock);
            }
        });
    }

    @Override
    protected void applyWhiteBalance(final int kelvin) {
        updateParameters(p -> {
            String mode = Camera.Parameters.WHITE_BALANCE_AUTO;
            // 0 or less means auto; otherwise the nearest preset wins and ties keep the earlier
            // one, so 4600 is 600 from both 4000 and 5200 and fluorescent is chosen.
            if (kelvin > 0) {
                int best = 0;
                for (int i = 1; i < PRESET_KELVIN.length; i++) {
                    if (Math.abs(PRESET_KELVIN[i] - kelvin) < Math.abs(PRESET_KELVIN[best] - kelvin)) {
                        best = i;
                    }
                }
                mode = PRESET_NAMES[best];
            }
            List<String> modes = p.getSupportedWhiteBalance();
            // As with flash, a mode the device does not list is dropped and white balance stays as
            // it was.
            if (modes == null || modes.contains(mode)) {
                p.setWhiteBalance(mode);
            }
        });
    }
}
