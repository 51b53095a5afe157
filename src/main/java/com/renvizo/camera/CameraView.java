/*
 * Hosts a camera preview and its touch controls in one frame layout, and hands almost every
 * setting to a BaseCameraDisplay and the CameraEngine it owns. init stacks four layers in this
 * order: a GL surface for the preview, a marker layer for the focus marker, a centred grid-lines
 * layer and a hidden black cover, and it must run before any other method. Touches go through
 * onTouchEvent, which offers each event first to a pinch finder, then to the scale finder for
 * exposure, then to the tap finder. A tap then passes through onTapGesture and handleTap to show
 * the marker, reset exposure and start focusing. Most engine calls run only while the engine is
 * opened, not switching and not released. Video capture creates a muxer and its encoders, prepares
 * and starts them, and reports start and completion through videoCallback on the main handler.
 */
package com.renvizo.camera;

import com.renvizo.camera.engine.CameraEngine;
import AppLogger.Logger2;
import AppLogger.LogMessageBuilder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import gestures.GestureFinder;
import gestures.PinchGestureFinder;
import gestures.PinchGestureFinder2;
import gestures.PinchScaleListener;
import gestures.ScaleGestureFinder;
import gestures.ScaleGestureListener;
import gestures.TapGestureFinder;

import com.renvizo.camera.controls.Grid;
import com.renvizo.camera.display.STGLRender;
import com.renvizo.camera.display.ChangeEnvironmentSuccess;
import com.renvizo.camera.display.BaseCameraDisplay;
import com.renvizo.camera.display.AutoFocusRunnable;
import com.renvizo.camera.display.EngineSwitchRunnable;
import com.renvizo.camera.display.EngineSettingsRunnable;
import com.renvizo.camera.display.DelayedSwitchRunnable;
import com.renvizo.camera.display.CaptureCallback;
import com.renvizo.camera.display.SetRotationRunnable;
import com.renvizo.camera.display.CallableEvent;
import com.renvizo.camera.display.SwitchCameraCallback;
import com.renvizo.camera.display.DisplayRatioLayoutListener;
import com.renvizo.camera.display.EncodeFrameListener;
import com.renvizo.camera.gesture.Gesture;
import com.renvizo.camera.markers.ExposureChangeWidget;
import com.renvizo.camera.markers.MarkerLayout;
import com.renvizo.camera.overlay.GridLinesLayout;
import com.renvizo.camera.size.Size;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.PermissionUtils;
import com.renvizo.common.utils.AppContextHolder;

import focus.AutoFocusMarker;
import focus.DefaultAutoFocusMarker;
import focus.ExposureResetRunnable;

import capability.CameraCapability;

import config.EncoderConfig;

import detector.ScaleDetector;

import encoder.MediaAudioEncoder;
import encoder.MediaEncoder;
import encoder.MediaMuxerWrapper;
import encoder.MediaSurfaceEncoder;
import encoder.MediaVideoEncoder;

import logging.ControlLog;

import render.EncodeVideoCallback;
import render.RenderCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import callbacks.CaptureResult;
import callbacks.ErrorListener;
import callbacks.ExposureCallback;
import callbacks.FocusCallback;
import callbacks.FocusStateListener;
import callbacks.FrameAvailableListener;
import callbacks.GestureInterceptor;
import callbacks.LongPressListener;
import callbacks.RoundOutlineProvider;
import callbacks.SizeChangeListener;
import callbacks.TapListener;
import callbacks.VideoCaptureStub;
import callbacks.ZoomCallback;

/**
 * camera view
 * 相机界面
 */

public class CameraView extends FrameLayout {
    /**
     * Created in init and used by almost every method, most of them without a null check. Only
     * setFlashMode, setCurrTranslationRatio and the texture-size getters check it for null.
     */
    public BaseCameraDisplay cameraDisplay;
    /**
     * Added first in init, so the marker, grid and black-cover layers are drawn above the preview.
     */
    public GLSurfaceView glSurfaceView;
    /** Whether the camera screen's small window (its picture-in-picture preview) is on. */
    public final SmallWindowState smallWindowState = new SmallWindowState();

    /**
     * The holding field is final, so every caller reads and changes this same instance in place.
     */
    public static final class SmallWindowState {
        public boolean enabled;
    }

    /**
     * Copy-on-write, so a listener can be added or removed while onTouchEvent or handleTap is
     * looping over the list without a ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<GestureInterceptor> touchListeners = new CopyOnWriteArrayList<>();

    /**
     * Notified from setZoom and onTouchEvent. A plain ArrayList, so changes should happen on the
     * thread that delivers touches.
     */
    public final ArrayList<ZoomListener> zoomListeners = new ArrayList<>();

    /**
     * These are the layout params of gridLinesLayout. setGridScale2 and the posted task in
     * setDisplayRatio change their width and height in place.
     */
    public FrameLayout.LayoutParams displayLayoutParams;
    /**
     * If this is still true when a touch ends with UP or CANCEL, onTouchEvent fades the marker and
     * resets engine focus. focusAtCenter and the end of a touch clear it.
     */
    public boolean focusing = false;
    public PinchGestureFinder pinchGestureFinder;

    public PinchGestureFinder2 pinchGestureFinder2;
    public int lockStatus;

    public DefaultAutoFocusMarker autoFocusMarker;
    public MarkerLayout markerLayout;
    /**
     * Created with the no-argument Handler in init, so it posts to the looper of the thread that
     * built the view. Recording and rotation callbacks use it to get back onto that thread.
     */
    public Handler mainHandler;

    public GridLinesLayout gridLinesLayout;
    public View blackCover;

    public boolean autoFocusPending;
    /**
     * Read by onTouchEvent when a touch ends: while true, the fade and the focus reset are
     * skipped.
     */
    public boolean focusMarkerHidden;
    public boolean needRoundCorner;
    /**
     * Shifts the preview vertically in updateOutline. With view height 2000 and display height
     * 1500, a ratio of 0 gives offsetY 250 (centred), 0.5 gives 125 and 1 gives 0 (top-aligned).
     */
    public float currTranslationRatio;
    public OrientationListener orientationCallback;
    /**
     * This height and the bottom one trim the tappable part of the display rect in handleTap. At
     * DEFAULT_VALUE (0) there is no trimming and the extra rect check is skipped.
     */
    public int topDisableTouchAreaHeight = DEFAULT_VALUE;
    public int bottomDisableTouchAreaHeight = DEFAULT_VALUE;
    public static final int DEFAULT_VALUE = 0;

    /**
     * The primary grid scale, which applies only while gridScaleSecondary is exactly 1.
     */
    public float gridScale = 1;
    /**
     * Any value other than exactly 1 overrides gridScale when the grid layer is sized.
     */
    public float gridScaleSecondary = 1;

    /**
     * While true, updateOutline returns at once and the current outline provider stays.
     */
    public boolean disableUpdateRoundCorner;

    /**
     * Null unless the constructing context is a FragmentActivity. It is handed to
     * BaseCameraDisplay in init.
     */
    public FragmentActivity fragmentActivity;

    public MediaMuxerWrapper.FileSizeChangeListener fileSizeChangeListener;
    /**
     * Kept here, and setCameraChangedListener copies it into the display as well.
     */
    public BaseCameraDisplay.CameraChangedListener cameraChangedListener;

    /**
     * 隐藏聚焦标志，聚焦回到中间
     */
    public final void hideFocusMarker() {
        // If the marker view was never inflated its container is null, so the view work is skipped
        // but focus still returns to the centre.
        DefaultAutoFocusMarker marker = autoFocusMarker;
        View container = marker.container;
        if (container != null) {
            if (container.getAlpha() != 0.0F) {
                marker.container.setAlpha(0.0F);
            }
            // Pending fade and hide runnables are removed so they cannot act on the marker after
            // it has been hidden here.
            marker.container.removeCallbacks(marker.fadeRunnable);
            marker.container.removeCallbacks(marker.hideRunnable);
        }
        focusAtCenter();
    }

    /**
     * 聚焦到中心
     */

    public final void focusAtCenter() {
        // Uses the view's current size, so before layout both sides are 0 and the centre is (0,0).
        Size size = new Size(getWidth(), getHeight());
        BaseCameraDisplay display = cameraDisplay;
        PointF center = new PointF(getWidth() / 2.0F, getHeight() / 2.0F);
        EmptyFocusCallback callback = new EmptyFocusCallback();
        // When the engine is closed, switching or released, no focus request is sent, but the
        // focusing flags below are still cleared.
        if (display.cameraEngine.opened && !display.switchingCamera && !display.released) {
            // Copies the display's translation ratio into the engine right before focusing, so
            // both hold the same value for this request.
            display.cameraEngine.translationRatio = display.translationRatio;
            display.cameraEngine.focusAtPoint(center, size, callback);
        }
        focusing = false;
        focusMarkerHidden = false;
    }

    /**
     * Passes a null attribute set and shares all setup with the two-argument constructor through
     * init.
     */
    public CameraView(@NonNull Context context) {
        super(context, null);
        init(context);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The order matters: the display must exist before its listeners are set, and markerLayout
     * must exist before setAutoFocusMarker. Layers added later sit on top of earlier ones.
     */
    public final void init(Context context) {
        if (context instanceof FragmentActivity) {
            this.fragmentActivity = (FragmentActivity) context;
        }
        // Clips children to the outline. updateOutline later swaps in its own providers once
        // preview geometry is known.
        setClipToOutline(true);
        setOutlineProvider(new RoundOutlineProvider(this));
        mainHandler = new Handler();
        glSurfaceView = new GLSurfaceView(context);
        addView(glSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cameraDisplay = new BaseCameraDisplay(context, glSurfaceView, fragmentActivity);
        cameraDisplay.focusStateListener = new FocusStateListener(this);
        cameraDisplay.fileSizeChangeListener = new FrameAvailableListener(this);
        cameraDisplay.sizeChangeListener = new SizeChangeListener(this);
        cameraDisplay.errorListener = new ErrorListener(this);
        // The finder is built with a no-op listener. Tap and long-press handling come from the
        // listener fields set right after.
        tapGestureFinder = new TapGestureFinder(new NoOpTouchListener());
        tapGestureFinder.longPressListener = new LongPressListener(this);
        /**
         * 设置点击Tap
         */
        tapGestureFinder.tapListener = new TapListener(this);
        tapGestureFinder.enabled = true;
        // Long press is turned off in this finder's detector, so long presses reach only the tap
        // finder.
        scaleGestureFinder = new ScaleGestureFinder(new NoOpTouchListener(), 2);
        scaleGestureFinder.gestureDetector = new GestureDetector(getContext(), new ScaleGestureListener(scaleGestureFinder));
        scaleGestureFinder.gestureDetector.setIsLongpressEnabled(false);
        scaleGestureFinder.enabled = true;
        // Pinch zoom starts at 0, the bottom of the range that setZoom clamps listener values to.
        pinchGestureFinder = new PinchGestureFinder(new NoOpTouchListener(), 2);
        pinchGestureFinder.zoom = 0.0F;
        pinchGestureFinder.gesture = Gesture.PINCH;
        pinchGestureFinder.scaleDetector = new ScaleDetector(new PinchScaleListener(pinchGestureFinder));
        pinchGestureFinder.enabled = true;
        // Disabled at first, so onTouchEvent uses the first pinch finder's zoom path until this
        // finder is enabled.
        pinchGestureFinder2 = new PinchGestureFinder2(new NoOpTouchListener(), getContext());
        pinchGestureFinder2.enabled = false;
        markerLayout = new MarkerLayout(context);
        markerLayout.setClipChildren(false);
        addView(markerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridLinesLayout = new GridLinesLayout(context);
        // Integer math gives screenWidth squared over screenHeight. For example, 1080 and 2400
        // give 1166400 / 2400 = 486, the grid's first height, centred by the gravity below.
        int displayPreferHeight = (ScreenUtils2.getScreenWidth() * ScreenUtils2.getScreenWidth()) / ScreenUtils2.getScreenHeight();
        displayLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, displayPreferHeight);
        displayLayoutParams.gravity = Gravity.CENTER;
        addView(gridLinesLayout, displayLayoutParams);
        setAutoFocusMarker(new DefaultAutoFocusMarker());
        markerLayout.setBackgroundColor(Color.TRANSPARENT);
        // The opaque black cover starts GONE and is added last, so when shown it hides every other
        // layer.
        blackCover = new View(context);
        blackCover.setBackgroundColor(Color.BLACK);
        blackCover.setVisibility(GONE);
        addView(blackCover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only calls the parent. Being final, it also stops subclasses from overriding drawing here.
     */
    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void setPictureSuitableMinWidth(int width) {
    }

    public void setPictureSuitableMaxWidth(int width) {
    }

    /**
     * 渲染回调
     *
     * @param callback 回调
     */
    public void setRenderCallback(RenderCallback callback) {
        cameraDisplay.renderCallback = callback;
    }

    /**
     * 方向调整监听接口
     *
     * @param callback 回调
     */
    public void setOrientationCallback(OrientationListener callback) {
        this.orientationCallback = callback;
    }

    /**
     * Preview 回调
     *
     * @param callback 回调
     */
    public void setPreviewCallback(CameraEngine.PreviewCallback callback) {
        cameraDisplay.previewCallback = callback;
    }

    public void setFileSizeChangeListener(MediaMuxerWrapper.FileSizeChangeListener fileSizeChangeListener) {
        this.fileSizeChangeListener = fileSizeChangeListener;
    }

    /**
     * Stored on the view and also copied into the display, which is the copy the display uses.
     */
    public void setCameraChangedListener(BaseCameraDisplay.CameraChangedListener cameraChangedListener) {
        this.cameraChangedListener = cameraChangedListener;
        cameraDisplay.cameraChangedListener = cameraChangedListener;
    }

    /**
     * 编码渲染
     *
     * @param callback 回调
     */
    public void setEncodeVideoCallback(EncodeVideoCallback callback) {
        // A non-null callback also installs an EncodeFrameListener bound to the display. Null
        // clears both fields.
        BaseCameraDisplay display = cameraDisplay;
        display.encodeVideoCallback = callback;
        if (callback != null) {
            display.encodeFrameListener = new EncodeFrameListener(display);
        } else {
            display.encodeFrameListener = null;
        }
    }

    /**
     * 自定义自动对焦标记
     *
     * @param marker 对焦标记
     */
    public void setAutoFocusMarker(@Nullable AutoFocusMarker marker) {
        // The cast means any marker that is not a DefaultAutoFocusMarker throws
        // ClassCastException. Null is accepted and just removes the current marker view.
        autoFocusMarker = (DefaultAutoFocusMarker) marker;
        MarkerLayout layout = markerLayout;
        HashMap<Integer, View> markers = layout.markers;
        // 1 是自动对焦标记的类型
        View oldView = markers.get(1);
        // Entry 1 of the markers map holds the focus-marker view. Removing the old one first keeps
        // a single marker in the layout.
        if (oldView != null) {
            layout.removeView(oldView);
        }
        if (marker != null) {
            Context context = layout.getContext();
            DefaultAutoFocusMarker focusMarker = (DefaultAutoFocusMarker) marker;
            // Inflated without attaching, so its layout params come from the parent. The view is
            // then added by hand after its parts are wired into the marker.
            View markerView = LayoutInflater.from(context).inflate(R.layout.camera_layout_focus_marker, layout, false);
            focusMarker.container = markerView.findViewById(R.id.focusMarkerContainer);
            focusMarker.focusIcon = (ImageView) markerView.findViewById(R.id.iv_focus);
            focusMarker.focusIcon.setImageTintList(ColorStateList.valueOf(context.getResources()
                    .getColor(R.color.common_theme_color_light)));
            focusMarker.exposureWidget = (ExposureChangeWidget) markerView.findViewById(R.id.exposure);
            markers.put(1, markerView);
            layout.addView(markerView);
        }
    }

    /**
     * 设置闪光灯模式
     *
     * @param mode 模式
     */
    public void setFlashMode(String mode) {
        // Calls the two-argument form with commit set to false.
        setFlashMode(mode, false);
    }

    public void setFlashMode(String mode, boolean commit) {
        // Ignored without error when the display or engine is missing or the display is released.
        if (cameraDisplay == null || cameraDisplay.released || cameraDisplay.cameraEngine == null) {
            return;
        }
        cameraDisplay.cameraEngine.setFlashMode(mode, commit);
    }

    /**
     * @param ratio 设置显示视图大小
     */
    public void setDisplayRatio(float ratio) {
        // The default aligns to the bottom.
        setDisplayRatio(ratio, true);
    }

    public void setGridLinesMode(Grid grid) {
        gridLinesLayout.setGridMode(grid);
    }

    public void setGridLinesMode(Grid grid, int unSelectorColor) {
        gridLinesLayout.setGridMode(grid,unSelectorColor);
    }

    public void setGridLinesOrientation(boolean portrait) {
        gridLinesLayout.setGridOrientation(portrait);
    }

    public final void setGridLinesTranslationY(int transaltionY) {
        gridLinesLayout.setTranslationY(transaltionY);
    }

    /**
     * 设置相机变焦
     *
     * @param zoom        缩放
     * @param callback    回调
     * @param fromPinchUI 来自双指
     */
    public void setZoom(float zoom, ZoomCallback callback, boolean fromPinchUI) {
        // The engine gets the raw zoom only when it is ready. Listeners are always notified,
        // whether or not the engine accepted the value.
        BaseCameraDisplay display = cameraDisplay;
        if (display.cameraEngine.opened && !display.switchingCamera && !display.released) {
            display.cameraEngine.setZoom(zoom, callback);
        }
        // The listener value is clamped to [0, 1]: 1.4 becomes 1 and -0.2 becomes 0.
        float clampedZoom = zoom;
        if (zoom > 1) {
            clampedZoom = 1;
        } else if (zoom < 0) {
            clampedZoom = 0;
        }
        for (ZoomListener zoomListener : zoomListeners) {
            zoomListener.onZoomChanged(clampedZoom, fromPinchUI);
        }
        // The pinch finder keeps the unclamped value, so the next pinch continues from exactly
        // what was requested.
        if (pinchGestureFinder.getZoom() != zoom) {
            pinchGestureFinder.zoom = zoom;
        }
    }

    /**
     * 设置曝光指数
     *
     * @param index 曝光指数
     */
    public void setExposureCompensationIndex(long index) {
        // Maps an integer index to a bias: a positive index is divided by the max, and any other
        // index by the min, then negated. With max 12 and min -12, index 6 gives 0.5 and index -6
        // gives -0.5.
        CameraEngine engine = getCameraDisplay().cameraEngine;
        CameraCapability capability = engine.capability;
        // When the capability reports no usable bound (max at most 0 or min at least 0), ±20 is
        // used instead.
        int max = capability.maxExposureIndex > 0 ? capability.maxExposureIndex : 20;
        int min = capability.minExposureIndex < 0 ? capability.minExposureIndex : -20;
        if (index > 0) {
            engine.setExposureBias((float) index / max);
        } else {
            engine.setExposureBias(-((float) index / min));
        }
    }

    /**
     * 设置相机曝光
     *
     * @param exposureCompensation 曝光值
     * @param callback             回调
     */
    public void setExposureCompensation(float exposureCompensation, ExposureCallback callback) {
        // The bias goes to the engine only while it is opened, not switching and not released.
        // Otherwise the call does nothing.
        BaseCameraDisplay display = cameraDisplay;
        if (display.cameraEngine.opened && !display.switchingCamera && !display.released) {
            display.cameraEngine.setExposureBias(exposureCompensation);
        }
    }

    /**
     * 普通滑动手势探查
     */
    public ScaleGestureFinder scaleGestureFinder;

    /**
     * 点击手势探查
     */
    public TapGestureFinder tapGestureFinder;

    /**
     * 设置正方形预览
     */
    public void setSquareDisplay() {
        // A ratio of 1.0 through setDisplayRatio, which aligns to the bottom.
        setDisplayRatio(1.0f);
    }

    /**
     * 录制回调
     */
    public final ChangeEnvironmentSuccess videoCallback = new ChangeEnvironmentSuccess() {
        // Both callbacks post to mainHandler, so the display's notifications run on the handler's
        // thread whatever thread reports them. startVideoCapture gives this instance to the
        // display, and stopVideo reaches it through display.videoCallback.
        @Override
        public void onRecordStart() {
            mainHandler.post(() -> cameraDisplay.notifyRecordStart());
        }

        @Override
        public void onRecordComplete(VideoCaptureStub videoCaptureStub) {
            mainHandler.post(() -> cameraDisplay.notifyRecordComplete(videoCaptureStub));
        }
    };

    /**
     * 停止录制
     */
    public final void stopVideo() {
        // The recording flag is cleared first. The muxer is stopped and dropped only if one
        // exists, so a second call only clears the flag and reports nothing.
        BaseCameraDisplay display = cameraDisplay;
        Logger2.info("BaseCameraDisplay", "stopVideo");
        display.recording = false;
        MediaMuxerWrapper muxer = display.muxerWrapper;
        if (muxer != null) {
            muxer.stopRecording();
            display.muxerWrapper = null;
            ChangeEnvironmentSuccess callback = display.videoCallback;
            if (callback != null) {
                // Completion carries the builder that startVideoCapture filled in for this
                // recording.
                callback.onRecordComplete(new VideoCaptureStub(display.videoCaptureBuilder));
            }
        }
    }

    /**
     * 设置预览 旋转 角度
     *
     * @param rotation 角度
     */
    public final void setPreviewRotation(int rotation) {
        // SetRotationRunnable applies the rotation on the GL thread. Its result and error
        // callbacks are posted back to mainHandler.
        BaseCameraDisplay display = cameraDisplay;
        CaptureCallback callback = new CaptureCallback() {
            @Override
            public final void onResult(CaptureResult result) {
                // The outline is rebuilt after the rotation result arrives, because updateOutline
                // reads the display height.
                mainHandler.post(() -> updateOutline());
            }

            @Override
            public final void onStart() {

            }

            @Override
            public final void onError(Throwable error) {
                mainHandler.post(() -> Logger2.error("CameraView", "setPreviewRotation failed", error));
            }
        };
        display.runOnGlThread(new SetRotationRunnable(display, rotation, callback));
    }

    public float getScaleDiff() {
        return 0.0F;
    }

    /**
     * getters
     */
    public float getZoomRatio() {
        return pinchGestureFinder.getZoom();
    }

    public float getCurrTranslationRatio() {
        return currTranslationRatio;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public BaseCameraDisplay getCameraDisplay() {
        return cameraDisplay;
    }

    public PinchGestureFinder getPinchGestureFinder() {
        return pinchGestureFinder;
    }

    public PinchGestureFinder2 getPinchGestureFinder2() {
        return pinchGestureFinder2;
    }

    public DefaultAutoFocusMarker getAutoFocusMarker() {
        return autoFocusMarker;
    }

    /**
     * Reads a static field of BaseCameraDisplay, so it is shared by all displays rather than taken
     * from this view's display.
     */
    public int getDisPlayHeight() {
        return BaseCameraDisplay.displayHeight;
    }

    /**
     * 不做任何处理的手势监听
     */
    public final class NoOpTouchListener implements GestureFinder.Listener {
    }

    /**
     * 设置 CameraView 底部不可触摸的区域高度，在底部不可触摸的范围内手势事件不触发
     *
     * @param bottomDisableHeight 底部区域高度
     */

    public void setBottomDisableTouchAreaHeight(int bottomDisableHeight) {
        // Logs the value and stores it. handleTap reads it on the next tap.
        ControlLog.logInt("setBottomDisableTouchAreaHeight = ", bottomDisableHeight, "CameraView");
        bottomDisableTouchAreaHeight = bottomDisableHeight;
    }

    /**
     * 设置 CameraView 顶部不可触摸的区域高度，在顶部不可触摸的范围内手势事件不触发
     *
     * @param topDisableHeight 顶部区域高度
     */
    public void setTopDisableTouchAreaHeight(int topDisableHeight) {
        ControlLog.logInt("setTopDisableTouchAreaHeight = ", topDisableHeight, "CameraView");
        topDisableTouchAreaHeight = topDisableHeight;
    }

    /**
     * 最大帧数
     *
     * @param capability 相机能力
     */

    public static int getMaxFps(final CameraCapability capability) {
        // Frame durations are treated as nanoseconds, so fps = 1,000,000,000 / duration, capped at
        // 2000. For example, 33,333,333 ns gives 30. A missing or non-positive duration gives 0.
        final long frame = capability.minFrameDuration;
        if (frame <= 0) {
            return 0;
        }
        return (int) Math.min(1000000000L / frame, 2000L);
    }

    /**
     * 最小帧数
     *
     * @param capability 相机能力
     */
    public static int getMinFps(final CameraCapability capability) {
        // Uses the longest frame duration with a floor of 8 fps. For example, 200,000,000 ns gives
        // 5, which is raised to 8. A non-positive duration gives 0.
        final long frame = capability.maxFrameDuration;
        if (frame <= 0) {
            return 0;
        }
        return (int) Math.max(1000000000L / frame, 8L);
    }

    /**
     * 启动自动聚焦
     */
    public final void startAutoFocus(final PointF point, final FocusCallback callback) {
        // Uses the view's current size as the focus area.
        final Size size = new Size(getWidth(), getHeight());
        BaseCameraDisplay display = cameraDisplay;
        Logger2.info("BaseCameraDisplay", "startAutoFocus");
        // Focuses at once on the calling thread when the display asks for it. Otherwise
        // AutoFocusRunnable is queued onto the GL thread.
        if (display.focusOnCallingThread) {
            display.autoFocus(point, size, callback);
        } else {
            display.glSurfaceView.queueEvent(new AutoFocusRunnable(display, point, size, callback));
        }
    }

    /**
     * 在 GL 线程执行后，将任务投递回主线程
     */
    public final void postToGlThread(final Runnable action) {
        // The callable runs on the GL thread through CallableEvent, and View.post then moves the
        // action to the UI thread. The action therefore runs only after GL events queued ahead of
        // it.
        BaseCameraDisplay display = cameraDisplay;
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                CameraView.this.post(action);
                return true;
            }
        };
        display.glSurfaceView.queueEvent(new CallableEvent(display, callable));
    }

    /**
     * 在下一次渲染任务执行时，将任务投递回主线程
     */
    public final void postAfterRender(final Runnable action) {
        // The task is only queued here. The display runs renderTasks, and the wrapper just moves
        // the action onto the UI thread with View.post.
        BaseCameraDisplay display = cameraDisplay;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                CameraView.this.post(action);
            }
        };
        // Takes the same renderLock that setEngineType takes when it adds to renderTasks.
        synchronized (display.renderLock) {
            display.renderTasks.add(task);
        }
    }

    /**
     * 设置网格线缩放
     *
     * @param offset 缩放比例
     */
    public void setGridScale2(float offset) {
        // The secondary scale wins unless it is exactly 1. Display 1080x1440 with secondary 0.8
        // gives a grid of 864x1152. With secondary 1 and gridScale 0.9 it gives 972x1296.
        gridScaleSecondary = offset;
        float gridScale = 0;
        if (Float.compare(gridScaleSecondary, 1) == 0) {
            gridScale = this.gridScale;
        } else {
            gridScale = gridScaleSecondary;
        }
        displayLayoutParams.width = (int) (BaseCameraDisplay.displayWidth * gridScale);
        displayLayoutParams.height = (int) (BaseCameraDisplay.displayHeight * gridScale);
        gridLinesLayout.requestLayout();
    }

    /**
     * 开始录制视频
     *
     * @param output 输出文件
     * @param offset 录制旋转角度
     */
    public final void startVideoCapture(@NonNull final File output, int offset) {
        // The steps run in this order: set up the builder, queue the GL capture-start task, create
        // the muxer, choose the size, build the encoders, prepare both, then start both. Failures
        // are reported through videoCallback as an invalid capture.
        BaseCameraDisplay display = cameraDisplay;
        ChangeEnvironmentSuccess callback = videoCallback;
        // A fixed rotation from the orientation provider is used only when it is at least 0. A
        // negative value keeps the previous videoRotation.
        int fixedRotation = display.orientationProvider.rotation;
        if (fixedRotation >= 0) {
            display.videoRotation = fixedRotation;
        }
        // The hardware path is used only when the "key_soft_encoder" preference is off and
        // encodeMode is below 1. Otherwise the surface encoder path is used.
        boolean hardwareEncoder = !display.settings.preferences.getBoolean("key_soft_encoder", false)
                && display.encodeMode < 1;
        try {
            // Each recording gets a new builder, marked valid until a failure clears the flag.
            display.videoCaptureBuilder = new VideoCaptureStub.Builder();
            display.videoCaptureBuilder.valid = true;
            display.videoRenderRotation = offset;
            Logger2.info("BaseCameraDisplay", "mVideoRenderRotation = " + display.videoRenderRotation);
            display.videoCaptureBuilder.file = output;
            // The GL capture-start task is queued before the muxer exists.
            display.runOnGlThread(display.startCaptureTask);
            try {
                // If the muxer cannot be created, the capture is marked invalid, completion is
                // reported at once and the method returns before any encoder is built.
                MediaMuxerWrapper createdMuxer = display.muxerWrapper = new MediaMuxerWrapper(output);
                boolean more2G = EncoderConfig.isMore2G;
                Logger2.debug("MediaMuxerWrapper", "setIsMore2G :" + more2G, null);
                createdMuxer.more2G = more2G;
                display.muxerWrapper.fileSizeChangeListener = display.fileSizeChangeListener;
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.errorMessage("invalid file path=" + output.getAbsolutePath());
                display.videoCaptureBuilder.valid = false;
                callback.onRecordComplete(new VideoCaptureStub(display.videoCaptureBuilder));
                return;
            }
            Logger2.info("BaseCameraDisplay",
                    "previewSize= (" + display.previewWidth + "x" + display.previewHeight + ")displaySize=("
                    + BaseCameraDisplay.displayWidth + "x" + BaseCameraDisplay.displayHeight
                    + ") mVideoRenderRotation=" + display.videoRenderRotation);
            // Compares the display aspect (height over width) with the preview aspect (width over
            // height). A 1080x1440 display and a 1440x1080 preview both give 1.333, a diff of 0.
            float ratioDiff = (float) BaseCameraDisplay.displayHeight / BaseCameraDisplay.displayWidth
                    - (float) display.previewWidth / display.previewHeight;
            Logger2.info("BaseCameraDisplay", "ratio diff:" + ratioDiff);
            // 比例不一致时按显示区域比例对齐尺寸
            int alignedSize = Math.abs(ratioDiff) < 0.01F
                    ? display.previewWidth
                    : BaseCameraDisplay.alignSize(display.previewHeight * BaseCameraDisplay.displayHeight / BaseCameraDisplay.displayWidth);
            // With the diff below 0.01, alignedSize is previewWidth, so at rotation 0 that pair
            // records 1080x1440. A rotation of 90 or 270 swaps the two dimensions.
            int width;
            int height;
            if (display.videoRenderRotation % 180 != 0) {
                width = alignedSize;
                height = display.previewHeight;
            } else {
                width = display.previewHeight;
                height = alignedSize;
            }
            // The encoders are not stored here. The prepare and start steps below read them back
            // through muxer.videoEncoder and muxer.audioEncoder.
            if (hardwareEncoder) {
                new MediaVideoEncoder(display.muxerWrapper, display.encoderListener, width, height,
                        display.bitRate, display.cameraEngine.getFps(), EncoderConfig.videoProfile);
                display.videoCaptureBuilder.size = new Size(width, height);
                display.videoCaptureBuilder.validSize = new Size(width, height);
                // Audio is added only with RECORD_AUDIO permission, so otherwise the recording is
                // video only. Unlike the surface path, this branch logs nothing when permission is
                // missing.
                if (PermissionUtils.hasPermission(AppContextHolder.getContext(), "android.permission.RECORD_AUDIO")) {
                    new MediaAudioEncoder(display.muxerWrapper, display.encoderListener);
                }
            } else {
                // The surface encoder is kept on the display, and the video matrix is reset to
                // identity for this recording.
                display.surfaceEncoder = new MediaSurfaceEncoder(display.muxerWrapper, display.surfaceEncoderListener,
                        width, height, display.videoRenderRotation);
                Matrix.setIdentityM(display.videoMatrix, 0);
                display.videoCaptureBuilder.size = new Size(width, height);
                display.videoCaptureBuilder.validSize = new Size(width, height);
                if (PermissionUtils.hasPermission(display.context, "android.permission.RECORD_AUDIO")) {
                    new MediaAudioEncoder(display.muxerWrapper, display.encoderListener);
                } else {
                    Logger2.error("BaseCameraDisplay", "no RECORD_AUDIO permission", null);
                }
            }
            // Stored so that stopVideo can report completion through the same callback.
            display.videoCallback = callback;
            MediaMuxerWrapper muxer = display.muxerWrapper;
            // Each encoder is prepared before either one starts recording. A missing encoder is
            // skipped here and logged in the start step.
            MediaEncoder videoEncoder = muxer.videoEncoder;
            if (videoEncoder != null) {
                videoEncoder.prepare();
            }
            MediaEncoder audioEncoder = muxer.audioEncoder;
            if (audioEncoder != null) {
                audioEncoder.prepare();
            }
            MediaMuxerWrapper recordingMuxer = display.muxerWrapper;
            if (recordingMuxer != null) {
                MediaEncoder recordingVideoEncoder = recordingMuxer.videoEncoder;
                if (recordingVideoEncoder != null) {
                    recordingVideoEncoder.startRecording();
                } else {
                    Logger2.error("MediaMuxerWrapper", "mVideoEncoder  null", null);
                }
                MediaEncoder recordingAudioEncoder = recordingMuxer.audioEncoder;
                if (recordingAudioEncoder != null) {
                    recordingAudioEncoder.startRecording();
                } else {
                    Logger2.error("MediaMuxerWrapper", "mAudioEncoder  null", null);
                }
                // onRecordStart fires only after both start calls, and it is posted to mainHandler
                // by videoCallback.
                ChangeEnvironmentSuccess recordCallback = display.videoCallback;
                if (recordCallback != null) {
                    recordCallback.onRecordStart();
                }
            }
        } catch (IOException e) {
            // An IOException drops the muxer and reports an invalid capture, so a later stopVideo
            // finds no muxer.
            Logger2.error("BaseCameraDisplay", "startCapture:", e);
            display.videoCaptureBuilder.valid = false;
            display.muxerWrapper = null;
            callback.onRecordComplete(new VideoCaptureStub(display.videoCaptureBuilder));
        }
        // This log runs after both success and IOException. String.valueOf prints "null" for a
        // size that was never set.
        String size = String.valueOf(display.videoCaptureBuilder.size);
        String validSize = String.valueOf(display.videoCaptureBuilder.validSize);
        Logger2.info("BaseCameraDisplay", "VideoCaptureStub size=" + size + ", validSize=" + validSize + ", rotation =0");
    }

    /**
     * 设置网格线缩放
     *
     * @param scale 缩放比例
     */
    public void setGridScale(float scale) {
        // Only stores the value. The grid is resized on the next setDisplayRatio or setGridScale2
        // call.
        androidx.paging.AppHelpers.logDebug("setGridScale = ", scale, "CameraView", null);
        gridScale = scale;
    }

    /**
     * The ratio goes to both the display and the engine. If the surface has no width yet, applying
     * it is deferred to a global layout listener, otherwise it is applied at once.
     */
    public void setDisplayRatio(float ratio, boolean isAlignBottom) {
        BaseCameraDisplay display = cameraDisplay;
        display.displayRatio = ratio;
        display.cameraEngine.setDisplayRatio(ratio);
        Logger2.info("BaseCameraDisplay", "setDisplayRatio ratio = " + ratio);
        if (display.surfaceWidth <= 0) {
            display.glSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new DisplayRatioLayoutListener(display, ratio, isAlignBottom));
        } else {
            display.applyDisplayRatio(ratio, isAlignBottom);
        }
        // The grid resize is posted, so it reads the static display size after the current message
        // finishes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                float scale = 0;
                boolean isSquare = Float.compare(1, gridScaleSecondary) == 0;
                // When both scales are exactly 1, the grid matches the parent's width and takes
                // the display height. Otherwise the display size is scaled, using the secondary
                // scale if it is not 1.
                if (Float.compare(1, gridScale) == 0 && isSquare) {
                    displayLayoutParams.width = LayoutParams.MATCH_PARENT;
                    displayLayoutParams.height = BaseCameraDisplay.displayHeight;
                } else{
                    if (!isSquare) {
                        scale = gridScaleSecondary;
                    } else{
                        scale = gridScale;
                    }
                    displayLayoutParams.width = (int) (BaseCameraDisplay.displayWidth * scale);
                    displayLayoutParams.height = (int) (BaseCameraDisplay.displayHeight * scale);
                }
                gridLinesLayout.setLayoutParams(displayLayoutParams);
            }
        });
    }

    /**
     * Stores the ratio on the view, the display and the renderer. The surface is re-laid out only
     * when the renderer's value differs from its lastTranslationRatio and the surface width is
     * positive.
     */
    public void setCurrTranslationRatio(float ratio) {
        androidx.paging.AppHelpers.logDebug("setCurrTranslationRatio mCameraDisplay = ", ratio, "CameraView", null);
        currTranslationRatio = ratio;
        BaseCameraDisplay display = cameraDisplay;
        if (display != null) {
            display.translationRatio = ratio;
            Logger2.debug("BaseCameraDisplay", "setCurrTranslationRatio mGLRender = " + display.glRender, null);
            STGLRender render = display.glRender;
            if (render != null) {
                render.translationRatio = display.translationRatio;
                if (Float.compare(render.translationRatio, render.lastTranslationRatio) != 0) {
                    int surfaceWidth = display.surfaceWidth;
                    if (surfaceWidth > 0) {
                        // Calls onSurfaceChanged again with the current surface size, so the
                        // renderer recomputes its geometry with the new ratio.
                        display.onSurfaceChanged(surfaceWidth, display.surfaceHeight);
                    }
                }
            }
        }
    }

    public float getTeleScale() {
        return cameraDisplay.cameraEngine.getTeleScale();
    }

    public float getWideScale() {
        return 0.5F;
    }

    /**
     * 按屏幕方向旋转对焦标记
     */
    public void setFocusOrientation() {
        // Nothing happens without an orientation callback. Portrait rotates the marker 90,
        // landscape-left -90 and landscape-right 0. If none matches, the marker is not rotated,
        // but focus is still re-centred and listeners are told focus changed.
        if (orientationCallback != null) {
            if (orientationCallback.isPortrait()) {
                autoFocusMarker.rotate(90);
            } else if (orientationCallback.isLandscapeLeft()) {
                autoFocusMarker.rotate(-90);
            } else if (orientationCallback.isLandscapeRight()) {
                autoFocusMarker.rotate(0);
            }
            focusAtCenter();
            if (touchListeners != null) {
                for (GestureInterceptor listener : touchListeners) {
                    listener.onFocusChanged(false);
                }
            }
        }
    }

    /**
     * 对焦标记可见时调整曝光
     */
    public final boolean tryAdjustExposure() {
        // Acts only while the focus marker is visible (alpha above 0), so scale gestures change
        // exposure only after a tap has shown the marker.
        if (autoFocusMarker.container.getAlpha() > 0.0F) {
            float exposureValue = scaleGestureFinder.exposureCompensation;
            DefaultAutoFocusMarker marker = autoFocusMarker;
            marker.exposureValue = exposureValue;
            marker.exposureAdjusted = true;
            // Queues an ExposureResetRunnable for 4 s later and restarts the 2 s fade, so repeated
            // scroll events keep the marker on screen.
            marker.container.postDelayed(new ExposureResetRunnable(marker, exposureValue), 4000L);
            marker.container.setAlpha(1.0F);
            View container = marker.container;
            Runnable fadeRunnable = marker.fadeRunnable;
            container.removeCallbacks(fadeRunnable);
            marker.container.postDelayed(fadeRunnable, 2000L);
            // The exposure widget shows the new value, inactive, and is redrawn at once.
            ExposureChangeWidget widget = marker.exposureWidget;
            widget.exposure = exposureValue;
            widget.active = false;
            widget.invalidate();
            /**
             * 调整曝光
             */
            setExposureCompensation(exposureValue, null);
            // Returning true makes onTouchEvent pass the scale value on to the touch listeners.
            return true;
        }
        return false;
    }

    /**
     * 是否需要圆角
     */
    public void setNeedRoundCorner(boolean needRoundCorner) {
        this.needRoundCorner = needRoundCorner;
    }

    /**
     * 处理点击手势
     */
    public final void onTapGesture() {
        // Taps are ignored while a picture is being taken.
        CameraEngine engine = cameraDisplay.cameraEngine;
        if (engine.isTakingPicture()) {
            Logger2.debug("CameraView", "onTapGesture: ignore tap during taking picture", null);
            return;
        }
        // With auto-exposure locked, the tap is handed to the engine's runAfterIdle. Otherwise it
        // is handled at once.
        if (engine.autoExposureLock) {
            engine.runAfterIdle(new Runnable() {
                @Override
                public void run() {
                    handleTap();
                }
            });
        } else{
            handleTap();
        }
    }

    public void setDisableUpdateRoundCorner(boolean disableUpdateRoundCorner) {
        this.disableUpdateRoundCorner = disableUpdateRoundCorner;
    }

    /**
     * 更新预览区域的圆角轮廓
     */
    public final void updateOutline() {
        // Returns without changes when disabled or while the engine is not previewing, leaving the
        // current provider in place.
        if (disableUpdateRoundCorner) {
            Logger2.info("CameraView", "updateOutline mDisableUpdateRoundCorner");
            return;
        }
        if (!cameraDisplay.cameraEngine.previewing) {
            return;
        }
        if (needRoundCorner) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public final void getOutline(View view, Outline outline) {
                    // The corner radius is 6.36 dp with the film skin and 12.7 dp otherwise. Each
                    // outline covers the full width and displayHeight rows, starting at offsetY.
                    boolean filmSkinEnabled = SkinUtils.isFilmSkinEnabled();
                    int roundingRadius = filmSkinEnabled
                            ? DensityUtils.dpToPx(getContext(), 6.36f)
                            : DensityUtils.dpToPx(getContext(), 12.7f);
                    // Computed inside getOutline, so it uses currTranslationRatio and the view
                    // height at the time the outline is requested.
                    int offsetY = (getHeight() - BaseCameraDisplay.displayHeight) / 2
                            - (int) ((getHeight() - BaseCameraDisplay.displayHeight) * currTranslationRatio / 2.0F);
                    StringBuilder builder = new StringBuilder("getDisplayHeight = ");
                    androidx.paging.AppHelpers.appendAll(builder, BaseCameraDisplay.displayHeight, ", offsetY = ", offsetY, ",mCurrTranslationRatio=  ");
                    Logger2.debug("CameraView",
                            builder.append(currTranslationRatio).append(",getHeight = ").append(getHeight()).toString(), null);
                    outline.setRoundRect(0, offsetY,
                            getWidth(), BaseCameraDisplay.displayHeight + offsetY, roundingRadius);
                }
            });
        } else if (getWidth() > 0) {
            // Without round corners, a zero-radius clip is set only once the view has a width.
            // Before that the old provider stays.
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public final void getOutline(View view, Outline outline) {
                    int offsetY = (getHeight() - BaseCameraDisplay.displayHeight) / 2
                            - (int) ((getHeight() - BaseCameraDisplay.displayHeight) * currTranslationRatio / 2.0F);
                    outline.setRoundRect(0, offsetY,
                            getWidth(), BaseCameraDisplay.displayHeight + offsetY, 0.0F);
                }
            });
        }
    }

    /**
     * 手势事件
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouchEvent(MotionEvent event) {
        // Any touch listener returning false from shouldHandleTap turns off tap handling for this
        // event.
        boolean tapEvent = true;
        for (GestureInterceptor listener : touchListeners) {
            if (!listener.shouldHandleTap()) {
                tapEvent = false;
                break;
            }
        }
        // When taps are vetoed, a DOWN event also cancels any pending long press.
        if (!tapEvent && event.getAction() == MotionEvent.ACTION_DOWN) {
            Logger2.debug("CameraView", "shouldHandleTap returned false, skip touch event handling", null);
            tapGestureFinder.view.removeCallbacks(tapGestureFinder.longPressRunnable);
        }
        // With the second pinch finder on, it handles zoom by itself and setZoom is not called.
        // Either way the finders are tried in order and the first one to accept the event wins, so
        // an event handled as a pinch is never also a tap.
        if (pinchGestureFinder2.enabled) {
            if (pinchGestureFinder2.onTouch(this, event)) {
                // 已由 pinchGestureFinder2 处理
            } else if (scaleGestureFinder.onTouch(this, event)) {
                if (tryAdjustExposure()) {
                    for (GestureInterceptor listener : touchListeners) {
                        // The second argument tells listeners whether this event ended the gesture
                        // (ACTION_UP).
                        listener.onScale(scaleGestureFinder.exposureCompensation, event.getAction() == MotionEvent.ACTION_UP);
                    }
                }
                // Cancels the long press runnable in the tap finder.
                tapGestureFinder.view.removeCallbacks(tapGestureFinder.longPressRunnable);
            } else if (tapEvent && tapGestureFinder.onTouch(this, event)) {
                onTapGesture();
            }
        } else {

            // onPinch
            if (pinchGestureFinder.onTouch(this, event)) {
                // onZoomStart fires on every event the pinch finder accepts, not only the first
                // one. setZoom's last argument is true only for ACTION_UP.
                int action = event.getAction();
                for (ZoomListener zoomListener : zoomListeners) {
                    zoomListener.onZoomStart();
                }
                setZoom(pinchGestureFinder.getZoom(), null, action == MotionEvent.ACTION_UP);
                // Cancels the long press runnable in the tap finder.
                tapGestureFinder.view.removeCallbacks(tapGestureFinder.longPressRunnable);
                // onScale
            } else if (scaleGestureFinder.onTouch(this, event)) {
                if (tryAdjustExposure()) {
                    for (GestureInterceptor listener : touchListeners) {
                        listener.onScale(scaleGestureFinder.exposureCompensation, event.getAction() == MotionEvent.ACTION_UP);
                    }
                }
                // Cancels the long press runnable in the tap finder.
                tapGestureFinder.view.removeCallbacks(tapGestureFinder.longPressRunnable);
                // onTap
            } else if (tapEvent && tapGestureFinder.onTouch(this, event)) {
                onTapGesture();
            }
        }

        // When a touch ends while focusing and the marker is not hidden, the marker is animated
        // out and engine focus is reset.
        if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            if (focusing) {
                if (!focusMarkerHidden) {
                    DefaultAutoFocusMarker.animateMarker(autoFocusMarker.container, 1.0F, 0.0F, 500L, 0L, null);
                    cameraDisplay.cameraEngine.resetFocus();
                }
                focusing = false;
            }
        }
        // Always consumes the event, so the view keeps getting the rest of the gesture.
        return true;
    }

    /**
     * 处理点击对焦
     */
    public final void handleTap() {
        // Only a TAP gesture leads to focusing. Other gestures the tap finder reports do nothing
        // here.
        GestureFinder finder = tapGestureFinder;
        if (finder.gesture == Gesture.TAP) {
            PointF point = finder.points[0];
            RectF displayRect = cameraDisplay.getDisplayRect();
            Logger2.debug("CameraView", "displayRect = " + displayRect + ", single tapPoint = " + point, null);
            // Taps outside the display rect are dropped.
            if (!displayRect.contains(point.x, point.y)) {
                Logger2.info("CameraView", "is not in displayArea return");
                return;
            }
            // The display rect is trimmed by the two bands. With top 200, bottom 1640, a top band
            // of 100 and a bottom band of 300, only y from 300 to 1340 counts.
            if (bottomDisableTouchAreaHeight != DEFAULT_VALUE || topDisableTouchAreaHeight != DEFAULT_VALUE) {
                RectF validTouchArea = new RectF(displayRect.left, displayRect.top + topDisableTouchAreaHeight, displayRect.right, displayRect.bottom - bottomDisableTouchAreaHeight);
                if (!validTouchArea.contains(point.x, point.y)) {
                    Logger2.info("CameraView", "is not in touchArea  return");
                    return;
                }
            }
            // The veto is checked again here because onTapGesture may run this later through
            // runAfterIdle, after listener state has changed.
            for (GestureInterceptor listener : touchListeners) {
                if (!listener.shouldHandleTap()) {
                    Logger2.debug("CameraView", "shouldHandleTap returned false, skip tap handling", null);
                    return;
                }
            }

            // A new tap resets exposure to 0 in both the scale finder and the engine before
            // focusing.
            markerLayout.showFocusMarker(tapGestureFinder.points);
            scaleGestureFinder.exposureCompensation = 0.0F;
            setExposureCompensation(0.0F, null);
            DefaultAutoFocusMarker marker = autoFocusMarker;
            Logger2.debug("DefaultAutoFocusMarker", "onAutoFocusStart", null);
            marker.setExposureLocked(false);
            marker.exposureWidget.setLockFaded(false);
            marker.focusStartTime = System.currentTimeMillis();
            // A disabled marker skips all the visual steps, but listeners are still notified and
            // focusing still starts.
            if (marker.focusMarkerDisabled) {
                Logger2.debug("DefaultAutoFocusMarker", "onAutoFocusStart - focus marker disabled, skip", null);
            } else {
                marker.container.clearAnimation();
                marker.container.removeCallbacks(marker.hideRunnable);
                marker.container.removeCallbacks(marker.fadeRunnable);
                // The container starts at 1.36x scale and full alpha, with pending hide and fade
                // runnables removed, before the 300 ms animateMarker call.
                marker.container.setScaleX(1.36F);
                marker.container.setScaleY(1.36F);
                marker.container.setAlpha(1.0F);
                marker.focusIcon.setAlpha(1.0F);
                ExposureChangeWidget widget = marker.exposureWidget;
                widget.exposure = 0.0F;
                widget.active = false;
                widget.invalidate();
                DefaultAutoFocusMarker.animateMarker(marker.container, 1.0F, 1.0F, 300L, 0L, null);
            }
            for (GestureInterceptor listener : touchListeners) {
                listener.onTapStart();
            }
            // 启动自动对焦
            startAutoFocus(tapGestureFinder.points[0], new FocusCallback() {
                @Override
                public void onFocusResult(boolean success) {
                    Logger2.debug("CameraView", "focus at " + point + " success = " + success, null);
                    autoFocusMarker.onAutoFocusEnd(success);
                    for (GestureInterceptor listener : touchListeners) {
                        listener.onFocusChanged(true);
                    }
                }
            });
        }
    }

    public int getTextureWidth() {
        // Returns -1 when there is no display. This getter and the height one are safe to call on
        // a null display.
        if (cameraDisplay == null) {
            return -1;
        } else {
            return cameraDisplay.textureWidth;
        }
    }

    public int getTextureHeight() {
        if (cameraDisplay == null) {
            return -1;
        } else {
            return cameraDisplay.textureHeight;
        }
    }

    /**
     * 切换前后摄像头
     */
    public final void switchCamera() {
        BaseCameraDisplay display = cameraDisplay;
        // A switch starts only when the device does not report exactly one camera and no switch is
        // running. The index flips between 0 and 1, and the lens type goes back to 0.
        if (Camera.getNumberOfCameras() != 1 && !display.switchingCamera) {
            display.switchPending = true;
            display.resetPending = true;
            display.cameraChanged = true;
            int cameraIndex = 1 - display.cameraIndex;
            display.switchingCamera = true;
            display.cameraEngine.lensType = 0;
            display.cameraEngine.switchCamera(cameraIndex, new SwitchCameraCallback(display, cameraIndex));
        }
        // Zoom is reset and the marker hidden even when no switch was started.
        pinchGestureFinder.zoom = 0.0F;
        hideFocusMarker();
    }

    /**
     * 切换相机引擎
     *
     * @param type 引擎类型
     */
    public void setEngineType(int type) {
        // Does nothing when the type is unchanged. Otherwise it takes a snapshot of the engine's
        // camera id, zoom values, exposure settings, lens, camera index and fps before preview
        // stops.
        BaseCameraDisplay cameraDisplay = this.cameraDisplay;
        int currentType = cameraDisplay.cameraEngine.getEngineType();
        if (currentType == type) {
            Logger2.info("BaseCameraDisplay", "setEngineType same type, skip");
            return;
        }
        ControlLog.logMessage(LogMessageBuilder.format("setEngineType from ", currentType, " to ", type, ", cameraId="), cameraDisplay.cameraIndex, "BaseCameraDisplay");
        String previousCameraId = cameraDisplay.cameraEngine.cameraId;
        float previousZoom = cameraDisplay.cameraEngine.previewZoom;
        float previewZoom = cameraDisplay.cameraEngine.zoomValue;
        boolean autoExposureLock = cameraDisplay.cameraEngine.autoExposureLock;
        int previousExposureIndex = cameraDisplay.cameraEngine.exposureIndex;
        long previousExposureTimeMicro = cameraDisplay.cameraEngine.exposureTimeMicro;
        int previousLensType = cameraDisplay.cameraEngine.lensType;
        int previousCameraIndex = cameraDisplay.cameraIndex;
        int previousFps = cameraDisplay.cameraEngine.getFps();
        boolean released = cameraDisplay.released;
        // 停止预览
        if (!released) {
            cameraDisplay.stopPreview();
        }
        final EngineSwitchRunnable setEngineTypeRunnable = new EngineSwitchRunnable(cameraDisplay, type, previousCameraIndex, previousLensType, previousFps);
        Runnable restoreSettingsRunnable = new EngineSettingsRunnable(cameraDisplay, previousCameraId, previousZoom, previewZoom, autoExposureLock, previousExposureIndex, previousExposureTimeMicro);

        // The settings restore is queued on renderTasks under renderLock, so it runs when the
        // display next runs its render tasks.
        synchronized (cameraDisplay.renderLock) {
            cameraDisplay.renderTasks.add(restoreSettingsRunnable);
        }
        // A released display switches at once on the calling thread. Otherwise the switch is
        // posted 16 ms later through the GL view, after preview has been stopped.
        if (released) {
            setEngineTypeRunnable.run();
        } else {
            cameraDisplay.glSurfaceView.postDelayed(new DelayedSwitchRunnable(cameraDisplay, setEngineTypeRunnable), 16);
        }
    }

    public int getEngineType() {
        return cameraDisplay.cameraEngine.getEngineType();
    }

    public String getEngineTypeString() {
        // Values other than 0, 1 and 2 give "Unknown".
        switch (cameraDisplay.cameraEngine.getEngineType()) {
            case 0:
                return "CameraX";
            case 1:
                return "Camera1";
            case 2:
                return "Camera2";
            default:
                return "Unknown";
        }
    }

    public int getExtraResolution() {
        return getCameraDisplay().cameraEngine.getExtraResolution();
    }

    public int getFacing() {
        return cameraDisplay.cameraIndex;
    }

    /**
     * Only writes the index. It does not reopen or switch the camera.
     */
    public void setFacing(int facing) {
        cameraDisplay.cameraIndex = facing;
    }

    public int getFps() {
        return getCameraDisplay().cameraEngine.getFps();
    }

    public int getLensType() {
        return cameraDisplay.cameraEngine.lensType;
    }

    public String getLensTypeStr() {
        // Any value other than 0, 1 or 2 falls back to "main".
        String lensType = "main";
        switch (getLensType()) {
            case 0:
                lensType = "main";
                break;
            case 1:
                lensType = "wide";
                break;
            case 2:
                lensType = "tele";
                break;
        }
        return lensType;
    }

    public int getResolution() {
        return getCameraDisplay().displayResolution;
    }

    /**
     * Turns only the first pinch finder on or off, not pinchGestureFinder2.
     */
    public void setPinchEnable(boolean enable) {
        pinchGestureFinder.enabled = enable;
    }

    public List<Integer> getFpsList() {
        return getCameraDisplay().cameraEngine.getFpsList();
    }

    public List<Integer> getResolutionList() {
        return getCameraDisplay().cameraEngine.getResolutionList();
    }

    public List<Integer> getExtraResolutionList() {
        return getCameraDisplay().cameraEngine.getExtraResolutionList();
    }

    /**
     * 缩放监听
     */
    public interface ZoomListener {
        /**
         * newValue is the zoom clamped to [0, 1]. The flag is whatever the caller gave setZoom,
         * which from touch handling is true only on ACTION_UP.
         */
        void onZoomChanged(float newValue, boolean fromPinchUI);

        /**
         * Called on every touch event the pinch finder accepts, just before setZoom.
         */
        void onZoomStart();
    }

    /**
     * 预览方向回调
     */
    public interface OrientationListener {

        /**
         * 是否竖屏
         */
        boolean isPortrait();

        /**
         * 是否向左横屏
         */

        boolean isLandscapeLeft();

        /**
         * 是否向右横屏
         */

        boolean isLandscapeRight();
    }
}
