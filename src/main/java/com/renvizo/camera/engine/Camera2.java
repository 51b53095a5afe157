/*
 * Open, session setup, requests, image callbacks and timeouts all run on one lazily created
 * handler thread. openCamera picks a device, a wide or tele back camera when lensType is set,
 * zoomMode is off and the back is wanted, otherwise by facing, then reads capability and sizes and
 * opens it; startPreview builds a session with a YUV and a JPEG reader. Setters post a task that
 * writes the engine's fields into the shared previewRequestBuilder and resends it. Each repeating
 * result goes to onPreviewResult, which reports capture info, ends a pending tap focus and asks
 * focusRecoveryPolicy whether to trigger focus again. Pictures and tap focus each keep one pending
 * callback, cleared by a result or a timeout.
 */
package com.renvizo.camera.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.RggbChannelVector;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.renvizo.camera.size.Size;
import com.renvizo.preview.viewmodel.RestoreTimeoutRunnable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import callbacks.FocusCallback;
import listener.CancelStyleUpdateListener;

/**
 * Engine on the camera2 API. Preview frames are read from a YUV ImageReader and passed on as NV21;
 * pictures come from a JPEG ImageReader. Every control change rebuilds the repeating request from
 * {@link #previewRequestBuilder}.
 */
public class Camera2 extends CameraEngine {
    /** A focus run that reports no result within this time ends as failed. */
    public static final long FOCUS_TIMEOUT_MS = 3000L;
    /**
     * A picture whose JPEG has not arrived within this time fails with a timeout error.
     */
    public static final long CAPTURE_TIMEOUT_MS = 5000L;
    /**
     * Delay after which the restore timeout fires if the flash-off capture has not reported back.
     */
    public static final long RESTORE_TIMEOUT_MS = 1000L;

    public CameraManager cameraManager;
    public CameraCharacteristics characteristics;
    /**
     * Set in onOpened and cleared on error, disconnect or closeCamera; createSession compares
     * against it to drop sessions configured for an older device.
     */
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    /**
     * Shared by the repeating request, tap focus, focus triggers and the flash-off capture, and
     * rebuilt by each createSession; besides what writeControls writes it holds focus regions and
     * AF mode. Every access shown runs on the camera thread.
     */
    public CaptureRequest.Builder previewRequestBuilder;
    /**
     * Snapshot built from the builder at the last sendRepeating.
     */
    public CaptureRequest lastRepeatingRequest;
    public ImageReader previewReader;
    public ImageReader jpegReader;
    public HandlerThread cameraThread;
    public Handler cameraHandler;
    /**
     * Sensor active array used for crop zoom and to map focus areas; null when the device does not
     * report it.
     */
    public Rect activeArray;
    /**
     * True only on Android R and up when a zoom ratio range is reported; then zoom uses
     * CONTROL_ZOOM_RATIO instead of a crop region.
     */
    public boolean zoomRatioSupported;
    public final SessionFocusRecoveryPolicy focusRecoveryPolicy = new SessionFocusRecoveryPolicy();
    /**
     * Tap focus callback waiting for a locked AF state; at most one at a time, with focusTimeout
     * as its deadline.
     */
    public FocusCallback pendingFocusCallback;
    public Runnable focusTimeout;
    /**
     * Picture callback waiting for the JPEG, with captureTimeout as its deadline; both are cleared
     * by whichever of JPEG, timeout or submit failure comes first.
     */
    public PictureCallback pendingPictureCallback;
    public Runnable captureTimeout;

    public Camera2(Context context) {
        super(context);
    }

    @Override
    public int getEngineType() {
        return TYPE_CAMERA2;
    }

    /**
     * Synchronized so concurrent callers start only one thread; after destroyCamera clears it, the
     * next call starts a new one.
     */
    protected synchronized Handler handler() {
        if (cameraHandler == null) {
            cameraThread = new HandlerThread("Camera2");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }
        return cameraHandler;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void openCamera(final int wantedFacing, final CameraEngineListener listener) {
        handler().post(() -> {
            try {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                // A lens is looked up only for a nonzero lensType with zoomMode off and the back
                // camera wanted; when none fits, the camera is chosen by facing.
                String id = lensType != 0 && !zoomMode && wantedFacing == 0 ? findLensCamera(lensType) : null;
                if (id == null) {
                    id = findCamera(wantedFacing);
                }
                characteristics = cameraManager.getCameraCharacteristics(id);
                cameraId = id;
                facing = wantedFacing;
                readCapability();
                // chooseSizes needs characteristics, so it must come after they are read.
                chooseSizes();
                // Passing the handler delivers all device callbacks on the camera thread, where
                // the listener is then called.
                cameraManager.openCamera(id, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(@NonNull CameraDevice camera) {
                        cameraDevice = camera;
                        opened = true;
                        previewStopped = false;
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onDisconnected(@NonNull CameraDevice camera) {
                        camera.close();
                        // The field is cleared only if it still refers to this device, so a
                        // disconnect of an older device leaves a newer one in place.
                        if (cameraDevice == camera) {
                            cameraDevice = null;
                            opened = false;
                        }
                    }

                    @Override
                    public void onError(@NonNull CameraDevice camera, int error) {
                        camera.close();
                        // The error code reaches the listener only as part of the exception
                        // message.
                        cameraDevice = null;
                        opened = false;
                        if (listener != null) {
                            listener.onError(new IllegalStateException("camera device error " + error));
                        }
                    }
                }, handler());
            } catch (Throwable e) {
                Log.e(TAG, "Camera2 open failed", e);
                opened = false;
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * 1 means front and any other value back; when no camera has the wanted facing the first id is
     * used.
     */
    private String findCamera(int wantedFacing) throws CameraAccessException {
        String[] ids = cameraManager.getCameraIdList();
        if (ids.length == 0) {
            throw new IllegalStateException("no camera");
        }
        int lensFacing = wantedFacing == 1 ? CameraCharacteristics.LENS_FACING_FRONT
                : CameraCharacteristics.LENS_FACING_BACK;
        for (String id : ids) {
            Integer f = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (f != null && f == lensFacing) {
                return id;
            }
        }
        return ids[0];
    }

    /**
     * Creates the camera manager if open has not run yet; an access or runtime error counts as no
     * lens.
     */
    @Override
    protected boolean hasLens(int lens) {
        try {
            if (cameraManager == null) {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            }
            return findLensCamera(lens) != null;
        } catch (CameraAccessException | RuntimeException e) {
            return false;
        }
    }

    /**
     * The back camera of a lens, told apart by focal length against the first back camera: wide
     * is under 0.8 of it, tele over 1.5 times it. Null when there is none.
     */
    private String findLensCamera(int lens) throws CameraAccessException {
        // The first back camera with focal lengths sets the reference and is never returned; later
        // back cameras are compared by their first listed focal length. For example with reference
        // 4.0, wide needs under 3.2 and tele over 6.0.
        float mainFocal = -1f;
        for (String id : cameraManager.getCameraIdList()) {
            CameraCharacteristics c = cameraManager.getCameraCharacteristics(id);
            Integer f = c.get(CameraCharacteristics.LENS_FACING);
            float[] focals = c.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            if (f == null || f != CameraCharacteristics.LENS_FACING_BACK || focals == null || focals.length == 0) {
                continue;
            }
            if (mainFocal < 0) {
                mainFocal = focals[0];
                continue;
            }
            if ((lens == 1 && focals[0] < mainFocal * 0.8f) || (lens == 2 && focals[0] > mainFocal * 1.5f)) {
                return id;
            }
        }
        return null;
    }

    private void readCapability() {
        CameraCharacteristics c = characteristics;
        Integer orientation = c.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // 90 is used when the device reports no sensor orientation.
        sensorOrientation = orientation != null ? orientation : 90;
        Range<Integer> compensation = c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        // Without a compensation range both bounds are 0.
        capability.minExposureIndex = compensation != null ? compensation.getLower() : 0;
        capability.maxExposureIndex = compensation != null ? compensation.getUpper() : 0;
        android.util.Rational step = c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        capability.exposureStep = step != null ? step.floatValue() : 1.0f;
        Boolean flash = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        capability.hasFlash = flash != null && flash;
        Integer afRegions = c.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        Integer aeRegions = c.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        capability.supportsFocusArea = afRegions != null && afRegions > 0;
        capability.supportsMeteringArea = aeRegions != null && aeRegions > 0;
        activeArray = c.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        capability.maxZoomRatio = 1.0f;
        zoomRatioSupported = false;
        // On R and up a reported ratio range wins; otherwise the maximum digital zoom is used and
        // writeControls zooms by cropping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Range<Float> zoomRange = c.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
            if (zoomRange != null) {
                zoomRatioSupported = true;
                capability.maxZoomRatio = zoomRange.getUpper();
            }
        }
        if (!zoomRatioSupported) {
            Float maxDigital = c.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            capability.maxZoomRatio = maxDigital != null ? maxDigital : 1.0f;
        }
        Float minFocus = c.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        capability.minFocusDistance = minFocus != null ? minFocus : 0f;
        // ISO and exposure-time bounds keep their earlier values when the device omits them.
        Range<Integer> iso = c.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        if (iso != null) {
            capability.minIso = iso.getLower();
            capability.maxIso = iso.getUpper();
        }
        Range<Long> exposureTime = c.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        if (exposureTime != null) {
            capability.minExposureTimeNs = exposureTime.getLower();
            capability.maxExposureTimeNs = exposureTime.getUpper();
        }
        int[] awbModes = c.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        // Manual white balance needs AWB off, so it is offered only when AWB_MODE_OFF is listed.
        capability.supportsManualWhiteBalance = awbModes != null
                && Arrays.stream(awbModes).anyMatch(m -> m == CameraMetadata.CONTROL_AWB_MODE_OFF);
        capability.fpsList.clear();
        // Each range adds its upper fps once; 30 is the fallback when none are reported, and the
        // list is then sorted ascending.
        Range<Integer>[] fpsRanges = c.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (fpsRanges != null) {
            for (Range<Integer> range : fpsRanges) {
                if (!capability.fpsList.contains(range.getUpper())) {
                    capability.fpsList.add(range.getUpper());
                }
            }
        }
        if (capability.fpsList.isEmpty()) {
            capability.fpsList.add(30);
        }
        Collections.sort(capability.fpsList);
        // For example an fps list of 15, 30 and 60 gives 16,666,666 ns and 66,666,666 ns.
        capability.minFrameDuration = 1000000000L / Math.max(1, Collections.max(capability.fpsList));
        capability.maxFrameDuration = 1000000000L / Math.max(1, Collections.min(capability.fpsList));
    }

    /**
     * Empty when the stream map is missing or the format has no sizes.
     */
    private List<Size> outputSizes(int format) {
        List<Size> sizes = new ArrayList<>();
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map != null) {
            android.util.Size[] output = map.getOutputSizes(format);
            if (output != null) {
                for (android.util.Size s : output) {
                    sizes.add(new Size(s.getWidth(), s.getHeight()));
                }
            }
        }
        return sizes;
    }

    private void chooseSizes() {
        List<Size> yuvSizes = outputSizes(ImageFormat.YUV_420_888);
        capability.resolutionList.clear();
        // resolutionList is built from YUV sizes because those feed the preview reader.
        for (Size size : yuvSizes) {
            int shortSide = Math.min(size.width, size.height);
            if (!capability.resolutionList.contains(shortSide)) {
                capability.resolutionList.add(shortSide);
            }
        }
        Collections.sort(capability.resolutionList);
        Size preview = chooseSize(yuvSizes, displayRatio, resolution);
        // A device that reports no stream sizes gets a 4:3 or 16:9 VGA-class preview.
        if (preview == null) {
            preview = displayRatio > 1.5f ? new Size(1280, 720) : new Size(640, 480);
        }
        previewWidth = preview.width;
        previewHeight = preview.height;
        // The JPEG size falls back to the preview size when none is chosen.
        Size picture = chooseSize(outputSizes(ImageFormat.JPEG), displayRatio, 0);
        if (picture == null) {
            picture = preview;
        }
        pictureWidth = picture.width;
        pictureHeight = picture.height;
    }

    @Override
    public void startPreview() {
        // Posted to the camera thread; before onOpened createSession finds no device and does
        // nothing.
        handler().post(this::createSession);
    }

    private void createSession() {
        final CameraDevice device = cameraDevice;
        if (device == null) {
            return;
        }
        // Any earlier session and readers are closed first, so the new readers are the only
        // outputs.
        closeSession();
        // Up to three preview images and two JPEGs can be held at once.
        previewReader = ImageReader.newInstance(previewWidth, previewHeight, ImageFormat.YUV_420_888, 3);
        previewReader.setOnImageAvailableListener(this::onPreviewImage, handler());
        jpegReader = ImageReader.newInstance(pictureWidth, pictureHeight, ImageFormat.JPEG, 2);
        jpegReader.setOnImageAvailableListener(this::onJpegImage, handler());
        // Both readers join the session, but the repeating request targets only the preview
        // reader; the JPEG reader is reached only by still captures.
        List<Surface> surfaces = Arrays.asList(previewReader.getSurface(), jpegReader.getSurface());
        try {
            previewRequestBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(previewReader.getSurface());
            previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Engine controls are written after the base modes, so any AE mode set in
            // writeControls replaces the template's.
            writeControls(previewRequestBuilder);
            device.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // A session that finishes configuring after the device changed is closed and
                    // dropped.
                    if (cameraDevice != device) {
                        session.close();
                        return;
                    }
                    captureSession = session;
                    previewing = true;
                    previewStopped = false;
                    // The focus recovery policy is armed before the first repeating request is
                    // sent.
                    focusRecoveryPolicy.arm(null);
                    sendRepeating();
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Log.e(TAG, "capture session configuration failed");
                    previewing = false;
                }
            }, handler());
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(TAG, "createCaptureSession failed", e);
        }
    }

    /** Writes zoom, exposure, flash, locks and white balance from the engine's fields into a request. */
    protected void writeControls(CaptureRequest.Builder builder) {
        // One field, autoExposureLock, sets both the AE and the AWB lock.
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureIndex);
        builder.set(CaptureRequest.CONTROL_AE_LOCK, autoExposureLock);
        builder.set(CaptureRequest.CONTROL_AWB_LOCK, autoExposureLock);
        // Zoom uses the ratio key where supported, otherwise a centred crop; with neither, zoom is
        // not written.
        if (zoomRatioSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.set(CaptureRequest.CONTROL_ZOOM_RATIO, previewZoom);
        } else if (activeArray != null) {
            builder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion(previewZoom));
        }
        // Torch keeps AE on and lights the flash directly; other modes turn the flash unit off and
        // let the AE mode choose: on always flashes, auto flashes when needed, anything else
        // never.
        if ("torch".equals(flashMode)) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
            builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
        } else {
            builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
            builder.set(CaptureRequest.CONTROL_AE_MODE, "on".equals(flashMode)
                    ? CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH
                    : "auto".equals(flashMode) ? CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH
                    : CameraMetadata.CONTROL_AE_MODE_ON);
        }
        // A positive temperature turns AWB off and applies gains through a transform-matrix
        // correction; 0 or less returns to auto white balance.
        if (whiteBalanceKelvin > 0) {
            builder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_OFF);
            builder.set(CaptureRequest.COLOR_CORRECTION_MODE, CameraMetadata.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
            builder.set(CaptureRequest.COLOR_CORRECTION_GAINS, gainsForKelvin(whiteBalanceKelvin));
        } else {
            builder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO);
        }
        // Manual ISO or exposure time turns AE off, replacing the AE mode chosen above; a manual
        // value of 0 is not written.
        if (manualIso > 0 || manualExposureTimeNs > 0) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
            if (manualIso > 0) {
                builder.set(CaptureRequest.SENSOR_SENSITIVITY, (int) manualIso);
            }
            if (manualExposureTimeNs > 0) {
                builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, manualExposureTimeNs);
            }
        }
    }

    /** Centred crop of the active array for a zoom ratio. */
    public Rect cropRegion(float ratio) {
        // Ratios under 1 count as 1. For example a 4000x3000 array at ratio 2 gives a 2000x1500
        // crop offset by 1000 and 750 from the array's corner. activeArray must be non-null.
        Rect array = activeArray;
        float r = Math.max(1.0f, ratio);
        int width = Math.round(array.width() / r);
        int height = Math.round(array.height() / r);
        int left = array.left + (array.width() - width) / 2;
        int top = array.top + (array.height() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * Channel gains that neutralize light of the given colour temperature (Tanner Helland's
     * approximation of a black body's colour, inverted and normalized to green).
     */
    public static RggbChannelVector gainsForKelvin(int kelvin) {
        // Kelvin is clamped to 1000..40000 and divided by 100, so values up to 6600 K take the
        // first branch.
        float temperature = Math.max(1000, Math.min(40000, kelvin)) / 100.0f;
        float red;
        float green;
        float blue;
        if (temperature <= 66) {
            red = 255;
            green = (float) (99.4708025861 * Math.log(temperature) - 161.1195681661);
            blue = temperature <= 19 ? 0 : (float) (138.5177312231 * Math.log(temperature - 10) - 305.0447927307);
        } else {
            red = (float) (329.698727446 * Math.pow(temperature - 60, -0.1332047592));
            green = (float) (288.1221695283 * Math.pow(temperature - 60, -0.0755148492));
            blue = 255;
        }
        // Each component is clamped to 1..255, so the ratios below never divide by zero.
        red = Math.max(1, Math.min(255, red));
        green = Math.max(1, Math.min(255, green));
        blue = Math.max(1, Math.min(255, blue));
        // Green channels stay at 1 while red and blue get green over red and green over blue; for
        // example 6600 K gives red 255, green clamped to 255 and blue about 252.5, so gains of
        // about 1, 1, 1, 1.01.
        return new RggbChannelVector(green / red, 1.0f, 1.0f, green / blue);
    }

    /**
     * Does nothing until both a session and a builder exist; a failure is only logged.
     */
    protected void sendRepeating() {
        CameraCaptureSession session = captureSession;
        CaptureRequest.Builder builder = previewRequestBuilder;
        if (session == null || builder == null) {
            return;
        }
        try {
            // The request is a snapshot, so later builder edits take effect only at the next send.
            lastRepeatingRequest = builder.build();
            // Each frame's result goes to repeatingCallback on the camera thread.
            session.setRepeatingRequest(lastRepeatingRequest, repeatingCallback, handler());
        } catch (CameraAccessException | RuntimeException e) {
            Log.e(TAG, "setRepeatingRequest failed", e);
        }
    }

    /** Sends the preview request again after a capture changed the session's state. */
    public void restorePreview() {
        // Posted, so it may be called from any thread.
        handler().post(this::sendRepeating);
    }

    private final CameraCaptureSession.CaptureCallback repeatingCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            onPreviewResult(result);
        }
    };

    /** Follows focus: ends a tap focus run and re-triggers continuous focus that hunts too long. */
    protected void onPreviewResult(CaptureResult result) {
        // Values the result lacks are reported as the engine's exposureIndex for compensation and
        // 0 for ISO and exposure time.
        CaptureInfoCallback infoCallback = captureInfoCallback;
        if (infoCallback != null) {
            Integer iso = result.get(CaptureResult.SENSOR_SENSITIVITY);
            Long exposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
            Integer compensation = result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);
            infoCallback.onCaptureInfo(compensation != null ? compensation : exposureIndex, iso != null ? iso : 0,
                    exposureTime != null ? exposureTime : 0L);
        }
        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
        FocusCallback callback = pendingFocusCallback;
        // A pending tap focus ends on the first locked AF state, as success only for
        // FOCUSED_LOCKED.
        if (callback != null && afState != null
                && (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)) {
            finishFocus(afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED);
        }
        // The policy gets the time, AF mode, AF state, lens state, focus distance and whether any
        // weighted AF or AE region is set.
        SessionFocusRecoveryPolicy.Decision decision = focusRecoveryPolicy.evaluate(
                System.currentTimeMillis(), result.get(CaptureResult.CONTROL_AF_MODE), afState,
                result.get(CaptureResult.LENS_STATE), result.get(CaptureResult.LENS_FOCUS_DISTANCE),
                SessionFocusRecoveryPolicy.hasWeightedRectangle(result.get(CaptureResult.CONTROL_AF_REGIONS))
                        || SessionFocusRecoveryPolicy.hasWeightedRectangle(result.get(CaptureResult.CONTROL_AE_REGIONS)));
        if (decision.isTrigger()) {
            triggerAutoFocus();
        }
    }

    /**
     * Sends one capture carrying AF_TRIGGER_START; finally puts the trigger back to IDLE so later
     * requests built from the same builder do not start focus again.
     */
    private void triggerAutoFocus() {
        CameraCaptureSession session = captureSession;
        CaptureRequest.Builder builder = previewRequestBuilder;
        if (session == null || builder == null) {
            return;
        }
        try {
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            session.capture(builder.build(), null, handler());
        } catch (CameraAccessException | RuntimeException e) {
            Log.w(TAG, "AF trigger failed", e);
        } finally {
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        }
    }

    /**
     * Clears the callback and its timeout before reporting, so a later locked state or timeout
     * cannot report the same run twice; the result is posted to the main thread.
     */
    private void finishFocus(boolean success) {
        FocusCallback callback = pendingFocusCallback;
        pendingFocusCallback = null;
        if (focusTimeout != null) {
            handler().removeCallbacks(focusTimeout);
            focusTimeout = null;
        }
        if (callback != null) {
            mainHandler.post(() -> callback.onFocusResult(success));
        }
    }

    private void onPreviewImage(ImageReader reader) {
        // acquireLatestImage discards older queued frames, keeping the preview current when the
        // listener is slow.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            PreviewCallback callback = previewCallback;
            if (callback != null) {
                byte[] nv21 = toNv21(image);
                callback.onPreviewFrame(nv21, image.getWidth(), image.getHeight(), sensorOrientation,
                        image.getTimestamp());
            }
        } finally {
            // Closed even if conversion or the listener throws, freeing a reader slot.
            image.close();
        }
    }

    /** Copies a YUV_420_888 image into NV21 (Y plane, then interleaved V and U). */
    public static byte[] toNv21(Image image) {
        // Y rows are copied one by one to skip row padding; chroma is read from planes 2 and 1 at
        // the same index built from plane 1's row and pixel strides. For example 640x480 gives
        // 307,200 Y bytes and 153,600 chroma bytes.
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] out = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int pos = 0;
        for (int row = 0; row < height; row++) {
            // Each row begins at its stride, which can be larger than the width.
            y.position(row * yRowStride);
            y.get(out, pos, width);
            pos += width;
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int uvRowStride = planes[1].getRowStride();
        int uvPixelStride = planes[1].getPixelStride();
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                int index = row * uvRowStride + col * uvPixelStride;
                // V before U is what makes the layout NV21.
                out[pos++] = v.get(index);
                out[pos++] = u.get(index);
            }
        }
        return out;
    }

    private void onJpegImage(ImageReader reader) {
        // The bytes are copied out before the image is closed, since its buffer is not usable
        // afterwards.
        Image image = reader.acquireNextImage();
        if (image == null) {
            return;
        }
        byte[] jpeg;
        try {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            jpeg = new byte[buffer.remaining()];
            buffer.get(jpeg);
        } finally {
            image.close();
        }
        // The pending callback and timeout are cleared before reporting, so a later timeout finds
        // nothing to fail.
        PictureCallback callback = pendingPictureCallback;
        pendingPictureCallback = null;
        if (captureTimeout != null) {
            handler().removeCallbacks(captureTimeout);
            captureTimeout = null;
        }
        takingPicture = false;
        if (callback != null) {
            callback.onPictureTaken(jpeg, pictureWidth, pictureHeight, sensorOrientation);
        }
    }

    @Override
    public void takePicture(final PictureCallback callback) {
        // Both the error and the picture are reported on the camera thread; callback must be
        // non-null.
        handler().post(() -> {
            CameraCaptureSession session = captureSession;
            CameraDevice device = cameraDevice;
            if (session == null || device == null || jpegReader == null) {
                callback.onPictureError(new IllegalStateException("camera not previewing"));
                return;
            }
            takingPicture = true;
            pendingPictureCallback = callback;
            // The timeout clears the same state a delivered JPEG does, so whichever comes first
            // reports and the other finds no pending callback.
            captureTimeout = () -> {
                captureTimeout = null;
                PictureCallback pending = pendingPictureCallback;
                pendingPictureCallback = null;
                takingPicture = false;
                if (pending != null) {
                    pending.onPictureError(new IllegalStateException("capture timed out"));
                }
            };
            handler().postDelayed(captureTimeout, CAPTURE_TIMEOUT_MS);
            try {
                CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                builder.addTarget(jpegReader.getSurface());
                // The still request targets only the JPEG reader and carries the preview's
                // controls plus the sensor orientation as JPEG orientation.
                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                writeControls(builder);
                builder.set(CaptureRequest.JPEG_ORIENTATION, sensorOrientation);
                // Only on and auto count as flash; after such a capture completes the flash-off
                // restore runs, while torch and off skip it.
                final boolean flash = "on".equals(flashMode) || "auto".equals(flashMode);
                session.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                    @Override
                    public void onCaptureCompleted(@NonNull CameraCaptureSession s, @NonNull CaptureRequest request,
                                                   @NonNull TotalCaptureResult result) {
                        if (flash) {
                            restorePreviewAfterCapture();
                        }
                    }
                }, handler());
            } catch (CameraAccessException | RuntimeException e) {
                // A failed submit undoes the timeout and pending state and reports the error once.
                handler().removeCallbacks(captureTimeout);
                captureTimeout = null;
                pendingPictureCallback = null;
                takingPicture = false;
                callback.onPictureError(e);
            }
        });
    }

    /**
     * After a flash picture the flash is turned off with one capture before the preview request
     * goes back; a timeout restores the preview when that capture does not report back.
     */
    public void restorePreviewAfterCapture() {
        CameraCaptureSession session = captureSession;
        CaptureRequest.Builder builder = previewRequestBuilder;
        if (session == null || builder == null) {
            return;
        }
        // The same flag and listener go to the timeout and to the capture callback, which also
        // gets the handler and the timeout.
        AtomicBoolean restored = new AtomicBoolean(false);
        CancelStyleUpdateListener onRestored = new CancelStyleUpdateListener(this);
        RestoreTimeoutRunnable timeout = new RestoreTimeoutRunnable(restored, onRestored);
        Handler h = handler();
        // The timeout is posted before the capture is sent, so it is pending even if sending
        // throws.
        h.postDelayed(timeout, RESTORE_TIMEOUT_MS);
        try {
            // Flash-off values enter the shared builder only for this one capture; finally writes
            // the engine's controls back so the builder again matches its fields.
            builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
            builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
            session.capture(builder.build(), new Camera2RestoreCallback(h, timeout, restored, onRestored), h);
        } catch (CameraAccessException | RuntimeException e) {
            Log.w(TAG, "flash off capture failed", e);
        } finally {
            writeControls(builder);
        }
    }

    @Override
    public void focusAtPoint(PointF point, Size viewSize, FocusCallback callback) {
        // The area is computed on the caller's thread; everything else runs on the camera thread.
        final Rect area = toMeteringArea(point, viewSize, 100);
        handler().post(() -> {
            CaptureRequest.Builder builder = previewRequestBuilder;
            CameraCaptureSession session = captureSession;
            // Without a session the callback hears false on the main thread right away.
            if (builder == null || session == null) {
                if (callback != null) {
                    mainHandler.post(() -> callback.onFocusResult(false));
                }
                return;
            }
            focusRecoveryPolicy.reset();
            // One region at maximum weight serves AF and AE, each set only where the device
            // reports support.
            MeteringRectangle[] regions = {toSensorRegion(area)};
            if (capability.supportsFocusArea) {
                builder.set(CaptureRequest.CONTROL_AF_REGIONS, regions);
            }
            if (capability.supportsMeteringArea) {
                builder.set(CaptureRequest.CONTROL_AE_REGIONS, regions);
            }
            // AUTO focus mode stays in the builder after the tap until resetFocus restores
            // continuous focus.
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
            // A tap during a pending run ends the old run as failed, with its timeout, before the
            // new callback is stored.
            if (pendingFocusCallback != null) {
                finishFocus(false);
            }
            pendingFocusCallback = callback;
            focusTimeout = () -> {
                focusTimeout = null;
                finishFocus(false);
            };
            handler().postDelayed(focusTimeout, FOCUS_TIMEOUT_MS);
            // The repeating request with the new regions goes out first, then the AF start
            // trigger.
            sendRepeating();
            triggerAutoFocus();
        });
    }

    /** Turns a -1000..1000 area into active-array coordinates. */
    public MeteringRectangle toSensorRegion(Rect area) {
        // Maps -1000..1000 linearly onto the active array, or onto a 2000x2000 array at the origin
        // when none is known; for example left -100 on a 4000-wide array gives 900 * 4000 / 2000 =
        // 1800.
        Rect array = activeArray != null ? activeArray : new Rect(0, 0, 2000, 2000);
        int left = array.left + (area.left + 1000) * array.width() / 2000;
        int top = array.top + (area.top + 1000) * array.height() / 2000;
        int right = array.left + (area.right + 1000) * array.width() / 2000;
        int bottom = array.top + (area.bottom + 1000) * array.height() / 2000;
        return new MeteringRectangle(new Rect(left, top, right, bottom), MeteringRectangle.METERING_WEIGHT_MAX);
    }

    @Override
    public void resetFocus() {
        handler().post(() -> {
            CaptureRequest.Builder builder = previewRequestBuilder;
            if (builder == null) {
                return;
            }
            // Regions are cleared, continuous focus returns and the policy is armed again, as
            // after a new session.
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, null);
            builder.set(CaptureRequest.CONTROL_AE_REGIONS, null);
            builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            focusRecoveryPolicy.arm(null);
            sendRepeating();
        });
    }

    /**
     * Every apply method comes here and ignores its argument, so new values must already be in the
     * engine's fields, which writeControls reads.
     */
    private void updateRequest() {
        handler().post(() -> {
            if (previewRequestBuilder != null) {
                writeControls(previewRequestBuilder);
                sendRepeating();
            }
        });
    }

    @Override
    protected void applyZoom(float ratio) {
        updateRequest();
    }

    @Override
    protected void applyExposureIndex(int index) {
        updateRequest();
    }

    @Override
    protected void applyFlashMode(String mode) {
        updateRequest();
    }

    @Override
    protected void applyAutoExposureLock(boolean lock) {
        updateRequest();
    }

    @Override
    protected void applyWhiteBalance(int kelvin) {
        updateRequest();
    }

    @Override
    protected void applyManualParams() {
        updateRequest();
    }

    /**
     * A failing session close is only logged; the field and both readers are still cleared.
     */
    private void closeSession() {
        if (captureSession != null) {
            try {
                captureSession.close();
            } catch (RuntimeException e) {
                Log.w(TAG, "close session", e);
            }
            captureSession = null;
        }
        if (previewReader != null) {
            previewReader.close();
            previewReader = null;
        }
        if (jpegReader != null) {
            jpegReader.close();
            jpegReader = null;
        }
    }

    @Override
    public void stopPreview() {
        // Flags change at once on the caller's thread; the repeating request is stopped and the
        // session and readers closed later on the camera thread.
        previewing = false;
        previewStopped = true;
        handler().post(() -> {
            if (captureSession != null) {
                try {
                    captureSession.stopRepeating();
                } catch (CameraAccessException | RuntimeException e) {
                    Log.w(TAG, "stopRepeating", e);
                }
            }
            closeSession();
        });
    }

    @Override
    public void closeCamera() {
        // Flags are cleared at once; the session and device are closed on the camera thread after
        // tasks already queued.
        opened = false;
        previewing = false;
        handler().post(() -> {
            closeSession();
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        });
    }

    @Override
    public void destroyCamera() {
        // super runs first; quitSafely lets queued closes finish before the thread ends.
        super.destroyCamera();
        synchronized (this) {
            if (cameraThread != null) {
                cameraThread.quitSafely();
                cameraThread = null;
                cameraHandler = null;
            }
        }
    }
}
