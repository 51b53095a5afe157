/*
 * Runs a camera through CameraX's internal classes. A single process-wide CameraX instance is
 * created lazily, and each engine keeps the chosen camera's use-case adapter. When preview starts,
 * an ImageAnalysis and ImageCapture pair is attached to that adapter. Open, start, stop and close
 * work, frame analysis, capture results and focus results all run on the engine's one-thread
 * executor, so they run in the order they were queued; openCamera must finish before startPreview
 * can bind anything. Frames are repacked from YUV_420_888 to NV21 for the preview callback, and
 * control setters do nothing while no CameraControl is held.
 */
package com.renvizo.camera.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraX;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.ExposureState;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.core.ZoomState;
import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.internal.CameraUseCaseAdapter;

import com.google.common.util.concurrent.ListenableFuture;
import com.renvizo.camera.size.Size;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import callbacks.FocusCallback;

/**
 * Engine on CameraX (the app's default). It initializes CameraX with the application's
 * CameraXConfig, binds an analysis use case that yields NV21 preview frames and a capture use case
 * for pictures, and applies controls through CameraControl.
 */
public class CameraXEngine extends CameraEngine {
    /**
     * Seconds that cameraX() waits for CameraX to initialize; on a timeout the get throws, and
     * openCamera reports that through listener.onError.
     */
    public static final long INIT_TIMEOUT_S = 5L;

    /**
     * Static, so every engine instance shares the one CameraX created by cameraX().
     */
    public static CameraX cameraX;
    /**
     * A single thread keeps camera steps in order; the analyzer and capture callbacks also run
     * here, so slow frame conversion delays queued open or close tasks.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by openCamera and cleared by closeCamera, both on the executor; null means no camera is
     * open.
     */
    public CameraUseCaseAdapter adapter;
    public ImageAnalysis analysis;
    public ImageCapture imageCapture;
    public CameraControl cameraControl;

    public CameraXEngine(Context context) {
        super(context);
    }

    @Override
    public int getEngineType() {
        return TYPE_CAMERAX;
    }

    /**
     * The method is synchronized, so concurrent first calls build only one CameraX. The field is
     * assigned only after initialization succeeds, so a failed or timed-out attempt leaves it null
     * and the next call retries.
     */
    private static synchronized CameraX cameraX(Context context) throws Exception {
        if (cameraX == null) {
            CameraXConfig.Provider provider = context instanceof CameraXConfig.Provider
                    ? (CameraXConfig.Provider) context : Camera2Config::defaultConfig;
            CameraX created = new CameraX(context, provider);
            // Blocks the executor thread for up to INIT_TIMEOUT_S seconds while CameraX starts.
            created.getInitializeFuture().get(INIT_TIMEOUT_S, TimeUnit.SECONDS);
            cameraX = created;
        }
        return cameraX;
    }

    @Override
    public void openCamera(final int wantedFacing, final CameraEngineListener listener) {
        executor.execute(() -> {
            try {
                CameraX x = cameraX(context);
                // Only facing value 1 selects the front camera; any other value selects the back
                // camera.
                CameraSelector selector = wantedFacing == 1 ? CameraSelector.DEFAULT_FRONT_CAMERA
                        : CameraSelector.DEFAULT_BACK_CAMERA;
                CameraInternal camera = selector.select(x.getCameraRepository().getCameras());
                cameraId = camera.getCameraInfoInternal().getCameraId();
                facing = wantedFacing;
                sensorOrientation = camera.getCameraInfoInternal().getSensorRotationDegrees();
                // The adapter must exist before readCapability, which reads the camera info from
                // it.
                adapter = x.getCameraUseCaseAdapterProvider().provide(cameraId);
                cameraControl = adapter.getCameraControl();
                readCapability();
                opened = true;
                previewStopped = false;
                if (listener != null) {
                    listener.onSuccess();
                }
            } catch (Throwable e) {
                opened = false;
                if (listener != null) {
                    // Initialization failures arrive wrapped in ExecutionException, so the
                    // listener gets the underlying cause instead.
                    listener.onError(e instanceof java.util.concurrent.ExecutionException && e.getCause() != null
                            ? e.getCause() : e);
                }
            }
        });
    }

    /**
     * Fills capability from the adapter's camera info. Focus and metering support are reported as
     * true, and the frame rate is fixed at 30 fps.
     */
    private void readCapability() {
        ExposureState exposure = adapter.getCameraInfo().getExposureState();
        capability.minExposureIndex = exposure.getExposureCompensationRange().getLower();
        capability.maxExposureIndex = exposure.getExposureCompensationRange().getUpper();
        capability.exposureStep = exposure.getExposureCompensationStep().floatValue();
        ZoomState zoom = adapter.getCameraInfo().getZoomState().getValue();
        // The zoom LiveData can hold no value yet; in that case the maximum is 1.0, which means no
        // zoom.
        capability.maxZoomRatio = zoom != null ? zoom.getMaxZoomRatio() : 1.0f;
        capability.hasFlash = adapter.getCameraInfo().hasFlashUnit();
        capability.supportsFocusArea = true;
        capability.supportsMeteringArea = true;
        capability.fpsList.clear();
        capability.fpsList.add(30);
        // Integer division gives 1000000000 / 30 = 33333333 ns; min and max are equal, so the
        // frame rate is fixed.
        capability.minFrameDuration = 1000000000L / 30;
        capability.maxFrameDuration = 1000000000L / 30;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void startPreview() {
        executor.execute(() -> {
            CameraUseCaseAdapter a = adapter;
            if (a == null) {
                return;
            }
            // 1.5 lies between 4:3 (1.33) and 16:9 (1.78): for example, a displayRatio of 1.78
            // picks 16:9 and 1.33 picks 4:3.
            int aspect = displayRatio > 1.5f ? AspectRatio.RATIO_16_9 : AspectRatio.RATIO_4_3;
            // New use cases are built on every call; KEEP_ONLY_LATEST drops older frames while
            // onFrame is still busy.
            analysis = new ImageAnalysis.Builder()
                    .setTargetAspectRatio(aspect)
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
                    .build();
            analysis.setAnalyzer(executor, this::onFrame);
            imageCapture = new ImageCapture.Builder()
                    .setTargetAspectRatio(aspect)
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .build();
            try {
                // Use cases are added and then attached; a failure is only logged and leaves
                // previewing false.
                a.addUseCases(Arrays.asList(analysis, imageCapture));
                a.attachUseCases();
                previewing = true;
                previewStopped = false;
                // Flash is re-applied because imageCapture is a new instance and the torch needs
                // bound use cases.
                applyFlashMode(flashMode);
            } catch (Exception e) {
                previewing = false;
                android.util.Log.e(TAG, "CameraX bind failed", e);
            }
        });
    }

    /**
     * Updates the preview size from each frame. Closing the image in finally lets the analyzer
     * receive the next frame even if the callback throws.
     */
    private void onFrame(@NonNull ImageProxy image) {
        try {
            previewWidth = image.getWidth();
            previewHeight = image.getHeight();
            PreviewCallback callback = previewCallback;
            if (callback != null) {
                callback.onPreviewFrame(toNv21(image), image.getWidth(), image.getHeight(),
                        image.getImageInfo().getRotationDegrees(), image.getImageInfo().getTimestamp());
            }
        } finally {
            image.close();
        }
    }

    /**
     * Builds NV21: width*height Y bytes, then V,U pairs for each 2x2 block. For 640x480 that is
     * 307200 + 153600 = 460800 bytes. Plane 1's strides are used to index plane 2 as well.
     */
    private static byte[] toNv21(ImageProxy image) {
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] out = new byte[width * height * 3 / 2];
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        int pos = 0;
        for (int row = 0; row < height; row++) {
            // Jumping to each row start by rowStride skips padding bytes past width.
            y.position(row * planes[0].getRowStride());
            y.get(out, pos, width);
            pos += width;
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // For example, with rowStride 640 and pixelStride 2, row 1 col 3 gives 640 + 6 =
                // 646.
                int index = row * planes[1].getRowStride() + col * planes[1].getPixelStride();
                out[pos++] = v.get(index);
                out[pos++] = u.get(index);
            }
        }
        return out;
    }

    @Override
    public void stopPreview() {
        // Flags are set on the caller's thread, so takePicture refuses at once, while the use
        // cases are removed later on the executor.
        previewing = false;
        previewStopped = true;
        executor.execute(() -> {
            if (adapter != null) {
                adapter.removeAllUseCases();
            }
        });
    }

    @Override
    public void closeCamera() {
        opened = false;
        previewing = false;
        // Once adapter is null, a startPreview queued afterwards returns early; the shared CameraX
        // stays alive.
        executor.execute(() -> {
            if (adapter != null) {
                adapter.detachUseCases();
                adapter = null;
            }
            cameraControl = null;
        });
    }

    @Override
    public void takePicture(final PictureCallback callback) {
        // A refusal calls callback on the caller's thread, while results arrive on the executor;
        // callback must not be null.
        ImageCapture capture = imageCapture;
        if (capture == null || !previewing) {
            callback.onPictureError(new IllegalStateException("camera not previewing"));
            return;
        }
        takingPicture = true;
        capture.takePicture(executor, new ImageCapture.OnImageCapturedCallback() {
            @Override
            public void onCaptureSuccess(@NonNull ImageProxy image) {
                byte[] jpeg;
                int rotation = image.getImageInfo().getRotationDegrees();
                int width = image.getWidth();
                int height = image.getHeight();
                try {
                    // With in-memory capture, plane 0 holds the encoded JPEG; the bytes are copied
                    // because the buffer cannot be used after close.
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    jpeg = new byte[buffer.remaining()];
                    buffer.get(jpeg);
                } finally {
                    image.close();
                }
                // Cleared after the image is closed and before the callback, so the callback can
                // start another capture.
                takingPicture = false;
                callback.onPictureTaken(jpeg, width, height, rotation);
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                takingPicture = false;
                callback.onPictureError(exception);
            }
        });
    }

    @Override
    public void focusAtPoint(PointF point, Size viewSize, FocusCallback callback) {
        CameraControl control = cameraControl;
        if (control == null) {
            if (callback != null) {
                // With no camera open, the callback reports failure on the main thread, the same
                // as a real result would.
                mainHandler.post(() -> callback.onFocusResult(false));
            }
            return;
        }
        // The view point is turned into sensor orientation the same way as for the other engines
        // (-1000..1000), then given to a factory of that sensor-oriented space.
        Rect area = toMeteringArea(point, viewSize, 0);
        SurfaceOrientedMeteringPointFactory factory = new SurfaceOrientedMeteringPointFactory(2000f, 2000f);
        // The area's centre runs -1000..1000 and is shifted into the 2000x2000 factory space.
        // Centre (0,0) becomes (1000,1000), the middle of the preview, and -1000 becomes the edge
        // at 0.
        MeteringPoint meteringPoint = factory.createPoint(area.centerX() + 1000f, area.centerY() + 1000f);
        ListenableFuture<androidx.camera.core.FocusMeteringResult> future =
                control.startFocusAndMetering(new FocusMeteringAction.Builder(meteringPoint).build());
        future.addListener(() -> {
            boolean success;
            try {
                // Any failure or cancellation of the future counts as not focused.
                success = future.get().isFocusSuccessful();
            } catch (Exception e) {
                success = false;
            }
            if (callback != null) {
                boolean result = success;
                mainHandler.post(() -> callback.onFocusResult(result));
            }
        }, executor);
    }

    @Override
    public void resetFocus() {
        if (cameraControl != null) {
            // Cancelling returns CameraX to its default automatic focus and metering.
            cameraControl.cancelFocusAndMetering();
        }
    }

    @Override
    protected void applyZoom(float ratio) {
        if (cameraControl != null) {
            // The ratio is not clamped here, and the returned future is ignored.
            cameraControl.setZoomRatio(ratio);
        }
    }

    @Override
    protected void applyExposureIndex(int index) {
        if (cameraControl != null) {
            // The index is passed unchecked; capability min/max hold the valid range.
            cameraControl.setExposureCompensationIndex(index);
        }
    }

    @Override
    protected void applyFlashMode(String mode) {
        if (cameraControl != null) {
            // Only "torch" turns the torch on; every other mode turns it off.
            cameraControl.enableTorch("torch".equals(mode));
        }
        if (imageCapture != null) {
            // "on" and "auto" map to capture flash modes; anything else, including "torch" and
            // null, turns picture flash off.
            imageCapture.setFlashMode("on".equals(mode) ? ImageCapture.FLASH_MODE_ON
                    : "auto".equals(mode) ? ImageCapture.FLASH_MODE_AUTO : ImageCapture.FLASH_MODE_OFF);
        }
    }

    @Override
    protected void applyAutoExposureLock(boolean lock) {
        // CameraX offers no exposure lock; a lock keeps the last metering by not resetting focus.
    }

    @Override
    protected void applyWhiteBalance(int kelvin) {
        // CameraX's public controls have no white balance; colour temperature is left to the filter.
    }
}
