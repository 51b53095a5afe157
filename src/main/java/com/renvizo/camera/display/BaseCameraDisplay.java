package com.renvizo.camera.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import camerainfo.CameraInfo;

import com.renvizo.camera.engine.CameraEngine;
import com.renvizo.camera.size.Size;
import com.renvizo.camera.utils.Accelerometer;
import com.renvizo.core.Effect;
import com.renvizo.core.EffectGroup;
import com.renvizo.core.FilterEffect;
import com.renvizo.preview.FilterReporter;
import com.renvizo.preview.FilterStatsHolder;
import com.renvizo.yuv.ColorConvert;
import com.sensetime.renderlib.FilterManager;
import com.sensetime.renderlib.STFrameBuffer;
import com.sensetime.renderlib.STResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import callbacks.ErrorListener;
import callbacks.FocusCallback;
import callbacks.FocusStateListener;
import callbacks.SizeChangeListener;
import callbacks.VideoCaptureStub;
import capture.CaptureCallback;
import capture.PictureResult;
import capture.RecordingInfo;
import capture.VideoResult;
import encoder.MediaEncoder;
import encoder.MediaMuxerWrapper;
import encoder.MediaSurfaceEncoder;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import recorder.VideoRecorder;
import render.EncodeVideoCallback;
import render.RenderCallback;
import shared.CameraSettings;
import viewevent.ViewEventListener;

/**
 * The camera view's display: it owns the camera engine and the GL renderer of the preview. Camera
 * frames (NV21) are turned into an RGBA texture by the YUV converter, run through the render
 * library's filter with the effects set on the display, drawn into the preview band of the GL
 * view and, while recording, read back for the video encoder. Pictures are taken by the engine
 * (or read back from the rendered preview as a snapshot), cropped to the display ratio, filtered
 * and handed to the capture listener.
 */
public class BaseCameraDisplay implements GLSurfaceView.Renderer {
    public static final String TAG = "BaseCameraDisplay";
    /** Fragment shader of the screen renderer: draws the texture as it is. */
    public static final String PASS_THROUGH_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "uniform sampler2D inputImageTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                    + "}\n";
    /** Reopen attempts after a failed open before the failure is left to the caller. */
    public static final int MAX_OPEN_RETRIES = 1;
    public static final long REOPEN_DELAY_MS = 500L;

    /** Size of the visible preview band, shared with the camera view's grid and outline. */
    public static int displayWidth;
    public static int displayHeight;

    /** Told when the camera changed (front/back switch or engine switch); isBack for the back camera. */
    public interface CameraChangedListener {
        void onChanged(boolean isBack);
    }

    /** Told the exposure the camera is using (index, ISO, exposure time) while asked for. */
    public interface CameraInfoListener {
        void onExposureInfoChanged(CameraInfo info);
    }

    /** Told when the camera is open and ready after an open. */
    public interface ReadyCallback {
        void onReady();
    }

    /** The view whose size is the preview's on screen. */
    public static final class PreviewTarget {
        public final View view;

        public PreviewTarget(View view) {
            this.view = view;
        }
    }

    public static final class LensInfo {
        public long lensId;
    }

    public static final class ZoomInfo {
        public float zoom;
    }

    /** Timing of the running recording, in microseconds. */
    public static final class RecordSession {
        public final long startNanos;
        public long pausedNanos;

        public RecordSession(long startMicros) {
            this.startNanos = startMicros;
        }
    }

    /** Fixed rotation for recordings; negative lets the display keep its own. */
    public static final class OrientationProvider {
        public int rotation = -1;
    }

    public final Context context;
    public final GLSurfaceView glSurfaceView;
    public final FragmentActivity activity;
    public final CameraSettings settings;
    public final STGLRender glRender = new STGLRender();
    public final FilterState filterState = new FilterState();
    public final FilterStatsHolder statsHolder = new FilterStatsHolder(new FilterReporter());
    public final PreviewTarget previewSize;
    public final LensInfo lensInfo = new LensInfo();
    public final ZoomInfo zoomInfo = new ZoomInfo();
    public final OrientationProvider orientationProvider = new OrientationProvider();
    public final Object renderLock = new Object();
    public final List<Runnable> renderTasks = new ArrayList<>();
    public final float[] videoMatrix = new float[16];

    public CameraEngine cameraEngine;
    public Handler mainHandler;
    public FilterManager filterManager;
    public ColorConvert colorConvert;
    public STFrameBuffer cameraFrameBuffer;
    public STFrameBuffer readFrameBuffer;

    public CaptureCallback cameraListener;
    public RenderCallback renderCallback;
    public CameraEngine.PreviewCallback previewCallback;
    public EncodeVideoCallback encodeVideoCallback;
    public EncodeFrameListener encodeFrameListener;
    /** Hands the drawn frames to the encoder while a recording runs when no encode callback has set its own listener. */
    private final EncodeFrameListener frameEncoder = new EncodeFrameListener(this);
    public FocusStateListener focusStateListener;
    public MediaMuxerWrapper.FileSizeChangeListener fileSizeChangeListener;
    public SizeChangeListener sizeChangeListener;
    public ErrorListener errorListener;
    public CameraChangedListener cameraChangedListener;
    public CameraInfoListener cameraInfoListener;
    public boolean needCameraInfo;
    public ReadyCallback readyCallback;
    public ViewEventListener viewListener;
    public Runnable renderTimeout;

    public EffectGroup effectGroup;
    public String filterMode = "";
    public String filterName = "";
    public int filterIndex;
    public int subFilterIndex;
    /** Told when the display's filter (of a compose theme) changes. */
    public Runnable filterCallback;
    public volatile boolean effectsDirty;

    public volatile boolean released = true;
    public volatile boolean destroyed;
    public volatile boolean cameraReady;
    public volatile boolean switchingCamera;
    public boolean switchPending;
    public boolean resetPending;
    public boolean cameraChanged;
    public volatile boolean renderPending;
    public volatile boolean switchInProgress;
    public volatile boolean zoomPending;
    public volatile boolean switchCamera;
    public volatile boolean recording;
    public boolean focusOnCallingThread;
    public volatile boolean snapshotPending;
    public int switchCount;
    public int currentLens;
    public int cameraIndex;
    public int previewWidth;
    public int previewHeight;
    public int previewRotation;
    public int surfaceWidth;
    public int surfaceHeight;
    public int textureWidth;
    public int textureHeight;
    public int displayResolution = 1080;
    public int encodeMode;
    public int bitRate;
    public int videoRotation;
    public int videoRenderRotation;
    public int captureFlag;
    /** ISO and exposure time of the last frame, for the border watermark (zero = unknown). */
    public final base.FrameInfo frameInfo = new base.FrameInfo();
    public int openRetries;
    public float translationRatio;
    public float displayRatio = 4.0f / 3.0f;
    public float appliedRatio;
    public String sessionId;
    public long frameCount;
    public long recordedFrames;
    public int outputTexture = -1;

    /** Latest camera frame waiting for the GL thread. */
    private byte[] pendingFrame;
    private int pendingWidth;
    private int pendingHeight;
    private int pendingRotation;
    private long pendingTimestamp;
    private final Object frameLock = new Object();

    public MediaMuxerWrapper muxerWrapper;
    public ChangeEnvironmentSuccess videoCallback;
    public VideoCaptureStub.Builder videoCaptureBuilder;
    public MediaSurfaceEncoder surfaceEncoder;
    public RecordSession captureSession;
    /** First frame of the running recording, a quarter of its size. */
    public Bitmap recordThumbnail;

    public final MediaEncoder.MediaEncoderListener encoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(MediaEncoder encoder) {
            Log.i(TAG, "encoder prepared: " + encoder.getClass().getSimpleName());
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
            Log.i(TAG, "encoder stopped: " + encoder.getClass().getSimpleName());
        }
    };
    public final MediaEncoder.MediaEncoderListener surfaceEncoderListener = encoderListener;

    /** Queued on the GL thread when a recording starts: frames drawn from now on are encoded. */
    public final Runnable startCaptureTask = new Runnable() {
        @Override
        public void run() {
            recordedFrames = 0;
            captureSession = new RecordSession(System.nanoTime() / 1000L);
            recording = true;
        }
    };

    public BaseCameraDisplay(Context context, GLSurfaceView glSurfaceView, FragmentActivity activity) {
        this.context = context;
        this.glSurfaceView = glSurfaceView;
        this.activity = activity;
        this.settings = new CameraSettings(context);
        this.previewSize = new PreviewTarget(glSurfaceView);
        this.cameraEngine = CameraEngine.create(context, settings.getEngineType());
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(this);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    // ------------------------------------------------------------------ lifecycle

    /** Starts the preview: the GL view resumes and the camera opens. */
    public void onResume() {
        destroyed = false;
        released = false;
        Accelerometer.sInstance.start(context);
        glSurfaceView.onResume();
        openCamera();
    }

    /** Stops the preview and closes the camera; a running recording is stopped first. */
    public void onPause() {
        if (muxerWrapper != null) {
            recording = false;
            muxerWrapper.stopRecording();
            muxerWrapper = null;
        }
        released = true;
        cameraReady = false;
        CameraEngine engine = cameraEngine;
        engine.stopPreview();
        engine.closeCamera();
        glSurfaceView.queueEvent(this::releaseGl);
        glSurfaceView.onPause();
        Accelerometer.sInstance.stop();
        new SoftStopListener(this).onStopped(0, "pause");
    }

    public void onDestroy() {
        destroyed = true;
        if (!released) {
            onPause();
        }
        cameraEngine.releaseCamera();
        cameraEngine.destroyCamera();
        cameraEngine.stopCamera();
    }

    /**
     * Asks the engine for the exposure it uses on each preview result; the readings go to
     * cameraInfoListener on the main thread.
     */
    public void setNeedCameraInfo(boolean need) {
        needCameraInfo = need;
        cameraEngine.captureInfoCallback = need ? this::onCaptureInfo : null;
    }

    private void onCaptureInfo(int exposureIndex, int iso, long exposureTimeNs) {
        CameraInfo info = new CameraInfo();
        info.exposure = exposureIndex;
        info.iso = iso;
        info.shutterSpeed = exposureTimeNs;
        info.minValue = cameraEngine.capability.minExposureIndex;
        info.maxValue = cameraEngine.capability.maxExposureIndex;
        postOnMain(() -> {
            CameraInfoListener listener = cameraInfoListener;
            if (listener != null) {
                listener.onExposureInfoChanged(info);
            }
        });
    }

    public boolean isCameraReady() {
        return cameraReady && !released;
    }

    // ------------------------------------------------------------------ camera

    public void openCamera() {
        CameraEngine engine = cameraEngine;
        cameraReady = false;
        engine.displayRatio = displayRatio;
        engine.resolution = displayResolution;
        engine.previewCallback = this::onPreviewFrame;
        sessionId = Long.toHexString(System.currentTimeMillis());
        engine.openCamera(cameraIndex, new OpenCameraCallback(this, engine.zoomValue));
    }

    /**
     * Opens the camera again, e.g. for a new display ratio; an open still in flight is reopened
     * once it has finished.
     */
    public void reopenCamera() {
        CameraEngine engine = cameraEngine;
        if (released) {
            return;
        }
        if (!engine.opened && !cameraReady) {
            engine.reopenPending = true;
            return;
        }
        engine.reopenPending = false;
        engine.stopPreview();
        engine.closeCamera();
        openCamera();
    }

    /** Starts the camera's frames once it is open; the render geometry follows its preview size. */
    public void prepareSurface() {
        CameraEngine engine = cameraEngine;
        if (released || !engine.opened) {
            return;
        }
        engine.previewCallback = this::onPreviewFrame;
        engine.startPreview();
        previewWidth = engine.previewWidth;
        previewHeight = engine.previewHeight;
        lensInfo.lensId = engine.lensType;
        appliedRatio = displayRatio;
        if (surfaceWidth > 0) {
            glSurfaceView.queueEvent(() -> updateGeometry(surfaceWidth, surfaceHeight));
        }
        if (cameraChanged) {
            cameraChanged = false;
            final int index = cameraIndex;
            postOnMain(() -> {
                if (cameraChangedListener != null) {
                    cameraChangedListener.onChanged(index == 0);
                }
            });
        }
    }

    public void stopPreview() {
        cameraEngine.stopPreview();
    }

    /**
     * Opens a lens of the current camera: 0 main, 1 wide, 2 tele. A lens the device cannot open
     * by itself is reached by zoom ratio once it is blacklisted or forced.
     */
    public void openLens(int lens) {
        CameraEngine engine = cameraEngine;
        if (released) {
            return;
        }
        switchCamera = lens != currentLens;
        switchCount++;
        renderPending = true;
        switchInProgress = true;
        cameraReady = false;
        engine.zoomMode = lens != 0 && (engine.forceZoomRatio || CameraEngine.isZoomModeFor(lens));
        engine.displayRatio = displayRatio;
        engine.previewCallback = this::onPreviewFrame;
        engine.openLens(cameraIndex, lens, new CameraLensCallback(this, lens, lens, lens));
    }

    public void onCameraSwitched(int index) {
        cameraIndex = index;
        switchingCamera = false;
        switchPending = false;
        resetPending = false;
        cameraReady = true;
        glSurfaceView.queueEvent(this::prepareSurface);
    }

    public void onCameraSwitchFailed(int index, Throwable error) {
        Log.e(TAG, "switch to camera " + index + " failed", error);
        switchingCamera = false;
        switchPending = false;
        resetPending = false;
        cameraChanged = false;
        if (!tryRecover(this, error)) {
            cameraReady = false;
        }
    }

    /** Replaces the engine by one of another type and opens the same camera on it. */
    public void switchEngine(int type, int index, int lensType, int fps) {
        CameraEngine old = cameraEngine;
        old.stopPreview();
        old.closeCamera();
        old.releaseCamera();
        old.destroyCamera();
        CameraEngine engine = CameraEngine.create(context, type);
        engine.lensType = lensType;
        engine.fps = fps > 0 ? fps : engine.fps;
        engine.previewZoom = old.previewZoom;
        engine.zoomValue = old.zoomValue;
        engine.flashMode = old.flashMode;
        engine.translationRatio = translationRatio;
        engine.captureInfoCallback = old.captureInfoCallback;
        cameraEngine = engine;
        cameraIndex = index;
        cameraChanged = true;
        if (!released) {
            openCamera();
        }
    }

    /** Focus and metering at a point of the camera view (view pixels of a view of the given size). */
    public void autoFocus(PointF point, Size size, final FocusCallback callback) {
        CameraEngine engine = cameraEngine;
        if (!engine.opened || released) {
            return;
        }
        engine.translationRatio = translationRatio;
        FocusStateListener stateListener = focusStateListener;
        if (stateListener != null) {
            // Told on the main thread, where the view reads it: the lift that ended this tap
            // must not count as a lift during focusing and reset the focus it starts.
            postOnMain(() -> stateListener.onFocusStateChanged(true));
        }
        engine.focusAtPoint(point, size, success -> {
            if (focusStateListener != null) {
                focusStateListener.onFocusStateChanged(false);
            }
            if (callback != null) {
                callback.onFocusResult(success);
            }
        });
    }

    /** Applies a zoom (on the pinch's 0..1 scale) when the camera is ready; it is kept for the next open otherwise. */
    public static void applyZoomRatio(BaseCameraDisplay display, float zoom) {
        CameraEngine engine = display.cameraEngine;
        if (engine.zoomMode && engine.lensType == 2) {
            // A tele lens reached by zoom starts at the tele ratio.
            float max = Math.max(1.0f, engine.capability.maxZoomRatio);
            zoom = Math.max(zoom, (engine.getTeleScale() - 1.0f) / Math.max(0.0001f, max - 1.0f));
        }
        engine.setZoom(zoom, null);
        display.zoomInfo.zoom = engine.previewZoom;
        display.zoomPending = false;
    }

    /** Name of the filter on screen, or "" for none. */
    public static String currentFilterName(BaseCameraDisplay display) {
        String name = display.filterName;
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return display.filterMode == null ? "" : display.filterMode;
    }

    /**
     * Second chance after a failed open: the failure is reported once, then a CameraX engine that
     * cannot run falls back to Camera2, and any other engine is opened again after a short delay,
     * up to MAX_OPEN_RETRIES times. Returns false when nothing more is tried.
     */
    public static boolean tryRecover(BaseCameraDisplay display, Throwable error) {
        Log.w(TAG, "camera open failed: " + error);
        FilterState.FilterResult result = display.filterState.resolve(currentFilterName(display), "open_failed");
        if (result.code != 0) {
            display.postOnMain(new CameraOpenFailedReportTask(display.statsHolder, result));
        }
        if (display.released || display.destroyed) {
            return false;
        }
        if (display.cameraEngine.getEngineType() == CameraEngine.TYPE_CAMERAX) {
            final int index = display.cameraIndex;
            final int lens = display.cameraEngine.lensType;
            final int fps = display.cameraEngine.fps;
            display.postOnMain(() -> display.switchEngine(CameraEngine.TYPE_CAMERA2, index, lens, fps));
            return true;
        }
        if (display.openRetries < MAX_OPEN_RETRIES) {
            display.openRetries++;
            display.postOnMainDelayed(() -> {
                if (!display.released) {
                    display.openCamera();
                }
            }, REOPEN_DELAY_MS);
            return true;
        }
        display.openRetries = 0;
        if (display.errorListener != null) {
            display.errorListener.onError(-1, String.valueOf(error));
        }
        return false;
    }

    // ------------------------------------------------------------------ display geometry

    /**
     * Sizes the preview band for a ratio (height / width of the upright picture, e.g. 4/3); a new
     * ratio reopens the camera so its preview size matches.
     */
    public void applyDisplayRatio(float ratio, boolean alignBottom) {
        int viewWidth = glSurfaceView.getWidth();
        int viewHeight = glSurfaceView.getHeight();
        if (viewWidth <= 0) {
            return;
        }
        displayWidth = viewWidth;
        displayHeight = Math.round(viewWidth * ratio);
        if (viewHeight > 0 && displayHeight > viewHeight) {
            displayHeight = viewHeight;
        }
        if (alignBottom && viewHeight > displayHeight) {
            // Keeps the band's bottom edge where it was by shifting it down.
            translationRatio = Math.min(translationRatio, 0f);
        }
        if (surfaceWidth > 0) {
            glSurfaceView.queueEvent(() -> updateGeometry(surfaceWidth, surfaceHeight));
        }
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged(displayWidth, displayHeight);
        }
        if (appliedRatio > 0 && Float.compare(appliedRatio, ratio) != 0 && cameraEngine.opened && !released) {
            appliedRatio = ratio;
            reopenCamera();
        }
    }

    /** The preview band in the camera view's coordinates. */
    public RectF getDisplayRect() {
        int height = glSurfaceView.getHeight();
        int bandHeight = displayHeight > 0 ? displayHeight : height;
        int bandWidth = displayWidth > 0 ? displayWidth : glSurfaceView.getWidth();
        float offsetY = (height - bandHeight) / 2.0f - (height - bandHeight) * translationRatio / 2.0f;
        return new RectF(0, offsetY, bandWidth, offsetY + bandHeight);
    }

    /** A value rounded down to a multiple of 16, as video encoders want. */
    public static int alignSize(int size) {
        return size / 16 * 16;
    }

    public void runOnGlThread(Runnable task) {
        glSurfaceView.queueEvent(task);
    }

    public void postOnMain(Runnable task) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }

    public void postOnMainDelayed(Runnable task, long delayMs) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(task, delayMs);
    }

    // ------------------------------------------------------------------ effects

    /** Sets the effects of the preview and of the next pictures; the filter's parameters go to the render library. */
    public void setEffectGroup(EffectGroup group) {
        effectGroup = group;
        FilterEffect filter = group == null ? null : group.getFilterEffect();
        String path = filter == null ? null : (filter.resPath != null ? filter.resPath : filter.installPath);
        filterName = path == null ? "" : new File(path).getName();
        effectsDirty = true;
        if (renderPending || !cameraReady) {
            return;
        }
        glSurfaceView.requestRender();
    }

    /** Hands the effects' parameters to the render library; runs on the GL thread or for a picture. */
    private void applyEffects(FilterManager manager) {
        EffectGroup group = effectGroup;
        manager.params.clear();
        manager.setFilter(null);
        if (group == null) {
            return;
        }
        for (Effect effect : new ArrayList<>(group.effects)) {
            if (effect instanceof FilterEffect) {
                FilterEffect filter = (FilterEffect) effect;
                manager.setFilter(filter.resPath != null ? filter.resPath : filter.installPath);
            }
            for (Map.Entry<String, Float> entry : effect.params.entrySet()) {
                manager.setParam(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, String> entry : effect.textParams.entrySet()) {
                manager.setParam(entry.getKey(), entry.getValue());
            }
        }
    }

    // ------------------------------------------------------------------ frames

    /** A camera frame (NV21); the newest one is rendered on the next GL pass. */
    public void onPreviewFrame(byte[] data, int width, int height, int rotation, long timestampNs) {
        CameraEngine.PreviewCallback callback = previewCallback;
        if (callback != null) {
            callback.onPreviewFrame(data, width, height, rotation, timestampNs);
        }
        synchronized (frameLock) {
            if (pendingFrame == null || pendingFrame.length != data.length) {
                pendingFrame = new byte[data.length];
            }
            System.arraycopy(data, 0, pendingFrame, 0, data.length);
            pendingWidth = width;
            pendingHeight = height;
            pendingRotation = rotation;
            pendingTimestamp = timestampNs;
        }
        glSurfaceView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        initScreenProgram(glRender);
        colorConvert = new ColorConvert();
        colorConvert.init();
        filterManager = new FilterManager(context);
        int result = filterManager.initGL();
        if (result != STResult.ST_OK && errorListener != null) {
            errorListener.onError(ErrorListener.GL_ERROR, "render library init failed: " + result);
        }
        effectsDirty = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        onSurfaceChanged(width, height);
    }

    /** The GL surface has a new size; the preview band is placed again. */
    public void onSurfaceChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        if (displayWidth <= 0) {
            displayWidth = width;
            displayHeight = Math.min(height, Math.round(width * displayRatio));
        }
        updateGeometry(width, height);
    }

    private void updateGeometry(int width, int height) {
        glRender.calculateVertexAndTextureBuffer(width, height, Math.max(1, textureWidth), Math.max(1, textureHeight),
                Math.max(1, displayWidth), Math.max(1, displayHeight));
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        List<Runnable> tasks;
        synchronized (renderLock) {
            tasks = new ArrayList<>(renderTasks);
            renderTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
        byte[] frame = null;
        int width;
        int height;
        int rotation;
        long timestamp;
        synchronized (frameLock) {
            if (pendingFrame != null) {
                frame = pendingFrame;
                pendingFrame = null;
            }
            width = pendingWidth;
            height = pendingHeight;
            rotation = pendingRotation;
            timestamp = pendingTimestamp;
        }
        if (frame != null && !released) {
            renderFrame(frame, width, height, rotation);
            frameCount++;
        }
        int texture = outputTexture;
        if (texture < 0) {
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(glRender.viewX, glRender.viewY, glRender.imageWidth, glRender.imageHeight);
        glRender.drawFrame(texture);
        if (snapshotPending) {
            snapshotPending = false;
            takeSnapshotOnGl(texture);
        }
        if (frame != null) {
            if (recording) {
                (encodeFrameListener != null ? encodeFrameListener : frameEncoder).onFrame(texture, timestamp);
            }
            RenderCallback callback = renderCallback;
            if (callback != null) {
                callback.onFrameRendered(texture, textureWidth, textureHeight, timestamp);
            }
        }
    }

    /** Converts one NV21 frame into the upright camera texture and runs the filter over it. */
    private void renderFrame(byte[] frame, int width, int height, int rotation) {
        boolean quarterTurn = rotation % 180 != 0;
        int renderWidth = quarterTurn ? height : width;
        int renderHeight = quarterTurn ? width : height;
        if (cameraFrameBuffer == null || textureWidth != renderWidth || textureHeight != renderHeight) {
            if (cameraFrameBuffer != null) {
                cameraFrameBuffer.release();
            }
            cameraFrameBuffer = new STFrameBuffer(renderWidth, renderHeight);
            textureWidth = renderWidth;
            textureHeight = renderHeight;
            if (surfaceWidth > 0) {
                updateGeometry(surfaceWidth, surfaceHeight);
            }
        }
        cameraFrameBuffer.bind();
        int result = colorConvert.renderYuvToRgbaTexture(width, height, width, width, width, renderWidth,
                renderHeight, rotation, frame);
        cameraFrameBuffer.unbind();
        if (result < 0) {
            Log.w(TAG, "yuv convert failed: " + result);
            return;
        }
        FilterManager manager = filterManager;
        if (effectsDirty) {
            effectsDirty = false;
            applyEffects(manager);
        }
        manager.setInputTexture(cameraFrameBuffer.getTextureId(), renderWidth, renderHeight, GLES20.GL_RGBA);
        manager.setTargetFrame(0, 0, renderWidth, renderHeight);
        int drawResult = manager.onDrawFrame();
        if (drawResult == STResult.ST_INVALID_LICENSE || drawResult == STResult.ST_LICENSE_NOT_INITED) {
            // Without a licence the library draws nothing: the plain camera texture is shown.
            outputTexture = cameraFrameBuffer.getTextureId();
        } else {
            outputTexture = manager.getOutputTexture();
        }
    }

    /** Reads a texture back at the given size into an RGBA buffer (bottom row first). */
    public void readFrame(int texture, int width, int height, ByteBuffer out) {
        if (readFrameBuffer == null || readFrameBuffer.getFrameBufferSize().getWidth() != width
                || readFrameBuffer.getFrameBufferSize().getHeight() != height) {
            if (readFrameBuffer != null) {
                readFrameBuffer.release();
            }
            readFrameBuffer = new STFrameBuffer(width, height);
        }
        readFrameBuffer.bind();
        glRender.drawFrame(texture);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, out);
        readFrameBuffer.unbind();
    }

    private void releaseGl() {
        glRender.releaseGlResources();
        if (cameraFrameBuffer != null) {
            cameraFrameBuffer.release();
            cameraFrameBuffer = null;
        }
        if (readFrameBuffer != null) {
            readFrameBuffer.release();
            readFrameBuffer = null;
        }
        if (filterManager != null) {
            filterManager.releaseGL();
            filterManager.release();
        }
        if (colorConvert != null) {
            colorConvert.release();
        }
        outputTexture = -1;
    }

    // ------------------------------------------------------------------ pictures

    /**
     * Takes a picture for the capture listener: in snapshot mode the rendered preview is read
     * back; otherwise the camera takes it, and a camera that returns no data falls back to the
     * snapshot.
     */
    public void takePicture() {
        CaptureCallback listener = cameraListener;
        if (listener != null && !listener.isCaptureAllowed()) {
            return;
        }
        if (!isCameraReady()) {
            deliverPictureError(new IllegalStateException("camera not ready"));
            return;
        }
        if (settings.captureMode == CameraSettings.CAPTURE_MODE_SNAPSHOT) {
            takePictureSnapshot();
            return;
        }
        cameraEngine.takePicture(new CameraEngine.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] jpeg, int width, int height, int rotation) {
                if (jpeg == null || jpeg.length == 0) {
                    Log.w(TAG, "camera gave no picture data, taking a snapshot");
                    takePictureSnapshot();
                    return;
                }
                processPicture(jpeg, width, height, rotation);
            }

            @Override
            public void onPictureError(Throwable error) {
                deliverPictureError(error);
            }
        });
    }

    /** Reads the next rendered frame back as the picture. */
    public void takePictureSnapshot() {
        snapshotPending = true;
        glSurfaceView.requestRender();
    }

    private void takeSnapshotOnGl(int texture) {
        final int width = Math.max(1, textureWidth);
        final int height = Math.max(1, Math.min(textureHeight > 0 ? textureHeight : width,
                Math.round(width * displayRatio)));
        final ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        readFrame(texture, width, height, pixels);
        pixels.rewind();
        final int facing = cameraIndex;
        Single.fromCallable(() -> {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixels);
            Matrix flip = new Matrix();
            flip.preScale(1.0f, -1.0f);
            Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
            PictureResult result = new PictureResult();
            result.isSnapshot = true;
            result.data = encodeJpeg(upright);
            result.width = upright.getWidth();
            result.height = upright.getHeight();
            result.pictureWidth = result.width;
            result.pictureHeight = result.height;
            result.rotation = 0;
            result.facing = facing;
            deliverPicture(result);
            return true;
        }).subscribeOn(Schedulers.io()).subscribe(new IgnoreConsumer(), new SnapshotErrorConsumer());
    }

    private void processPicture(byte[] jpeg, int width, int height, int rotation) {
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (decoded == null) {
            deliverPictureError(new IllegalStateException("picture could not be decoded"));
            return;
        }
        Bitmap cropped = cropToRatio(decoded, rotation % 180 != 0, displayRatio);
        FilterManager manager = filterManager != null ? filterManager : new FilterManager(context);
        Bitmap filtered;
        synchronized (manager) {
            applyEffects(manager);
            filtered = manager.processBitmap(cropped);
            effectsDirty = true;
        }
        PictureResult result = new PictureResult();
        result.isSnapshot = false;
        result.data = encodeJpeg(filtered);
        result.width = filtered.getWidth();
        result.height = filtered.getHeight();
        result.pictureWidth = width;
        result.pictureHeight = height;
        result.rotation = rotation;
        result.facing = cameraIndex;
        deliverPicture(result);
    }

    /**
     * Crops a camera picture to the display ratio (height / width once upright); sideways is true
     * when the picture still has to be turned a quarter.
     */
    public static Bitmap cropToRatio(Bitmap bitmap, boolean sideways, float ratio) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Upright height over upright width of the stored picture.
        float current = sideways ? (float) width / height : (float) height / width;
        if (Math.abs(current - ratio) < 0.01f) {
            return bitmap;
        }
        int uprightWidth = sideways ? height : width;
        int uprightHeight = sideways ? width : height;
        int targetWidth = uprightWidth;
        int targetHeight = Math.round(uprightWidth * ratio);
        if (targetHeight > uprightHeight) {
            targetHeight = uprightHeight;
            targetWidth = Math.round(uprightHeight / ratio);
        }
        int cropWidth = sideways ? targetHeight : targetWidth;
        int cropHeight = sideways ? targetWidth : targetHeight;
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    private static byte[] encodeJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private void deliverPicture(final PictureResult result) {
        postOnMain(() -> {
            if (cameraListener != null) {
                cameraListener.onPictureTaken(result);
            }
        });
    }

    private void deliverPictureError(final Throwable error) {
        postOnMain(() -> {
            if (cameraListener != null) {
                cameraListener.onPictureError(error);
            }
        });
    }

    // ------------------------------------------------------------------ video

    /** A recording started: the capture listener hears it on the main thread. */
    public void notifyRecordStart() {
        CaptureCallback listener = cameraListener;
        if (listener != null) {
            listener.onVideoRecordingStart();
        }
    }

    /**
     * A recording finished: its end and its result go to the capture listener; one that could not
     * start (an invalid stub) goes to it as an error.
     */
    public void notifyRecordComplete(VideoCaptureStub stub) {
        CaptureCallback listener = cameraListener;
        if (listener == null || stub == null || stub.file == null) {
            return;
        }
        if (!stub.valid) {
            listener.onVideoError(new VideoRecorder.RecordError(-1, "start", false));
            return;
        }
        long durationUs = captureSession == null ? 0 : System.nanoTime() / 1000L - captureSession.startNanos
                - captureSession.pausedNanos;
        RecordingInfo info = new RecordingInfo();
        info.recorderType = 0;
        info.durationUs = durationUs;
        info.duration = durationUs / 1000L;
        info.fps = cameraEngine.getFps();
        info.bitrate = bitRate;
        if (stub.size != null) {
            info.width = stub.size.width;
            info.height = stub.size.height;
        }
        listener.onVideoRecordingEnd(stub.file.getPath(), info);
        VideoResult result = new VideoResult();
        result.file = stub.file;
        result.durationUs = durationUs;
        result.rotation = videoRotation;
        if (stub.validSize != null) {
            result.width = stub.validSize.width;
            result.height = stub.validSize.height;
        }
        result.thumbnail = recordThumbnail;
        recordThumbnail = null;
        listener.onVideoTaken(result);
    }

    /** Builds the screen renderer's program (index 1, the one drawFrame uses). */
    private static void initScreenProgram(STGLRender render) {
        java.util.HashMap<String, Integer> locations = render.programs.get(1);
        STGLRender.initProgram(PASS_THROUGH_SHADER, locations);
        render.positionLocation = locations.get("position");
        render.texCoordLocation = locations.get("inputTextureCoordinate");
        render.ready = true;
    }
}
