package com.renvizo.preview.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.camera.CameraView;
import com.renvizo.camera.SmallWindowView;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.PermissionUtils;
import com.renvizo.common.utils.SchedulerTransformer;
import com.renvizo.common.utils.ScreenUtils;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.core.Effect;
import com.renvizo.preview.AiFilterController;
import com.renvizo.preview.PreviewActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.renvizo.preview.R;
import com.renvizo.preview.ai.AIRecognitionManager;
import com.renvizo.preview.ai.AIRecognitionView;
import com.renvizo.preview.bean.BaseBorderBean;
import com.renvizo.preview.bean.RatioItemInfo;
import com.renvizo.preview.bean.frame.OutBorderBean;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.BaseResEntity;
import com.renvizo.preview.db.entity.BaseResourceEntity;
import com.renvizo.preview.db.entity.CameraConfigEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.event.SwitchThemeEvent;
import com.renvizo.preview.utils.border.BorderHelper;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.viewmodel.PreviewViewModel;
import com.renvizo.preview.widget.CameraScaleLayout;
import com.renvizo.preview.widget.FilterIconView;
import com.renvizo.preview.widget.RecordProgressListener;
import com.renvizo.preview.widget.TakePictureBtn;
import com.renvizo.preview.widget.TransformLayout;
import com.renvizo.preview.widget.VideoPicSelectedLayout;
import com.renvizo.preview.widget.ZoomWheelView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import resourcedao.FittingCustomParamsDao;
import com.renvizo.preview.db.entity.PreviousThemeEntity;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import shared.CameraSettings;
import shared.LogMath;
import shared.Logger;
import shared.StringHelper;
import state.AppState;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseSkinFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, VideoPicSelectedLayout.TakeModeChangeListener, Chronometer.OnChronometerTickListener {

    private static final String TAG = "BaseSkinFragment";

    /**
     * Static, so it is shared by every instance: the last zoom ratio written by applyZoom or
     * updateWideCameraUI. updateWideCameraUI falls back to it when the camera's zoom range is
     * empty.
     */
    public static float currentZoom = 1.0f;
    /**
     * When non-empty, updateWideCameraUI shows this text on the wide label instead of building it
     * from the camera's wide scale.
     */
    public static String wideScaleText;
    /**
     * Formatted zoom label such as "2.5x", always written together with currentZoom.
     */
    public static String zoomText;
    public ViewGroup tryFilterLayout;
    public TransformLayout transformLayout;
    /**
     * Whether the user has the small window on; toggleSmallWindow mirrors it into AppState, and
     * updateSmallWindowVisibility only shows the window when this is set and the theme allows it.
     */
    public boolean smallWindowOn;
    public SmallWindowView smallWindowView;
    public ThemeEntity themeEntity;
    public Gson gson;
    public TextView tipView;
    /**
     * True from showTip until its 3 s timer or hideTip clears it; hideTip does nothing while it is
     * false.
     */
    public boolean tipShowing;
    /**
     * Non-zero while an outer border is applied; updateBorder's reset path clears the border image
     * and controller only when this is non-zero, then sets it back to 0.
     */
    public int outBorderState;
    /**
     * Vertical pixel bounds of the area the preview may use, set in initData; getPreviewMaxHeight
     * aligns their difference and getTranslationRatioForCamera builds on it.
     */
    public int previewStartY;
    public int previewEndY;
    /**
     * Aligned preview width in pixels from initData, the base for the frame heights in
     * getTranslationRatioForCamera.
     */
    public int previewWidth;
    public ViewGroup contentLayout;
    public FrameLayout videoContainer;
    public ViewGroup previewParent;
    public ImageView overlayImage;
    public ImageView pauseRecordButton;
    public CameraScaleLayout cameraScaleLayout;
    public TextView wideScaleView;
    public TextView scaleOneView;
    public TextView scaleTwoView;
    public TextView scaleThreeView;
    public TextView teleScaleView;
    public boolean showLogIcon;
    /**
     * Zoom ratio waiting for the main lens: applyPinchZoom stores it before switching back to lens
     * 0, and while it is set updateWideCameraUI shows it instead of reading the camera's zoom.
     */
    public Float pendingZoom;
    /**
     * Callback posted on scaleOneView; clearZoomCallbacks removes it and drops the reference, and
     * onDestroyView removes it again.
     */
    public ZoomRunnable zoomRunnable;
    public TextView countdownView;
    public ImageView outerBorderView;
    /**
     * Animator of the current animated countdown step; onPause cancels it if it is still running.
     */
    public ValueAnimator animator;
    public ImageView fittingsIcon;
    public PreviewActivity previewActivity;
    public ImageView flashIcon;
    public Chronometer chronometer;
    public ImageView noMicIcon;
    /**
     * Layout params videoPicLayout had when initView ran; rotateToPortrait puts them back after a
     * landscape pose.
     */
    public ConstraintLayout.LayoutParams originalLayoutParams;
    public ImageView auxIcon;
    public String themeDir;
    public ImageView extraIcon;
    public SwitchThemeEvent themeEvent;
    public View topBarView;
    public SpUtils spUtils;
    public View bottomBarView;
    public ImageView redDotView;
    public View maskView;
    public ThemeEntity resourceEntity;
    public ViewGroup topLayout;
    public CameraView cameraView;
    public ImageView recordDotView;
    public ImageView themeIconView;
    public ValueAnimator scaleAnimator;
    public FilterIconView filterIconView;
    public long recordStartTime;
    public ViewGroup recordingLayout;
    public long recordPauseTime;
    public VideoPicSelectedLayout videoPicLayout;
    public long recordDuration;
    public View bottomView;
    public TakePictureBtn takePictureBtn;
    /**
     * Not created in this class; a skin must assign it before startCountdown posts to it. onPause
     * and onDestroyView remove all of its messages.
     */
    public Handler delayHandler;
    public TextView focalLengthText;
    public boolean lensSwitching;
    public TextView recordTimeText;
    public TextView recordHintText;
    /**
     * Set by the polling runnable in onViewCreated once noMicIcon, themeIconView and
     * recordingLayout are all bound; setOnViewInitializedListener reads it.
     */
    public boolean viewInitialized = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Both
     * handlers have all messages removed in onDestroy and onDestroyView.
     */
    public final Handler mainHandler = new Handler();
    public final Handler timerHandler = new Handler();
    /**
     * Holds the fitting border state; updateBorder gives it the fitting and container, initView
     * the take mode and time callback, and setRecordingState the recording flag.
     */
    public final BorderHelper borderManager = new BorderHelper();
    /**
     * At most one decimal place and no trailing zero: 2.0 gives "2" and 2.5 gives "2.5".
     */
    public final DecimalFormat zoomFormat = new DecimalFormat("#.#");
    /**
     * -1 means not yet computed; getDp5Px fills it once from the context's density and reuses it
     * afterwards.
     */
    public int dp5Px = -1;
    /**
     * Lens button visibility last reported by updateLensButtons. Both start null, so the first
     * call always reports, and onDestroyView nulls them so a new view reports again.
     */
    public Boolean lastWideShown = null;
    public Boolean lastTeleShown = null;
    public float pinchScale = 1.0f;
    /**
     * Pixel text size that clearZoomCallbacks restores on scaleOneView; only a positive value is
     * applied, so the -1 default leaves the size alone.
     */
    public float savedTextSize = -1.0f;
    public boolean zooming = false;

    // Camera-screen state the activity and its callbacks read and set.
    public CameraView mFocusView;
    public View mLockView;
    public boolean mLockTipsShown;
    public View mSwitchMask;
    public ImageView mSwitchMaskImage;
    public long mSwitchStartTime;
    public long mSwitchBitmapTime;
    public boolean mSwitchDone = true;
    public boolean mShowWatermark;
    public String watermark;

    public BaseSkinFragment() {
        new FastOutSlowInInterpolator();
    }

    /**
     * Sends the ultra-wide event at once through trackEventNow. The status is "on" only for the
     * exact lens type "wide"; any other value, including null, is reported as "off".
     */
    public static void trackUltraWideSwitch(String lensType) {
        HashMap<String, String> eventValue = new HashMap<>();
        eventValue.put("status", "wide".equals(lensType) ? "on" : "off");
        eventValue.put("lensType", lensType);
        Logger.trackEventNow("ultra_wide_switch", eventValue);
    }

    /**
     * Puts a zoom label back to its idle look: plain white text, no background and unit scale, the
     * inverse of setActiveScaleLabel. A null view is ignored, so callers can pass labels a skin
     * does not have.
     */
    public static void resetScaleLabel(TextView textView, String text) {
        if (textView == null) return;

        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setBackground(null);
        textView.setScaleX(1.0f);
        textView.setScaleY(1.0f);
    }

    /**
     * Visibility comes first and the view second; a null view is logged as a warning instead of
     * throwing.
     */
    public static void setViewVisibility(int visibility, View view) {
        if (view != null) {
            view.setVisibility(visibility);
        } else {
            Logger.warn(TAG, "setViewVisibile viewTag null", null);
        }
    }

    /**
     * Reports a tap on a zoom or lens label. The focal length is added only when requested, on a
     * multi-lens device whose camera settings report a focal length; it is that focal length times
     * the tapped ratio, rounded, so 26 and "2" give "52".
     */
    public static void trackZoomClick(BaseSkinFragment fragment, String zoomRatio, boolean includeFocalLength) {
        HashMap<String, String> eventValue = new HashMap<>();
        eventValue.put("zoomRatio", zoomRatio);
        if (includeFocalLength && fragment.previewActivity != null && fragment.previewActivity.mIsMultiLens && fragment.cameraView != null) {
            try {
                CameraSettings cameraSettings = null;
                if (fragment.cameraView.getCameraDisplay() != null) {
                    cameraSettings = fragment.cameraView.getCameraDisplay().settings;
                }
                if (cameraSettings != null) {
                    Float focalLength = cameraSettings.getFocalLength();
                    if (focalLength != null) {
                        // parseFloat throws on a ratio such as "2x"; the catches below then drop
                        // only the focalLength entry, and the event is still sent.
                        float realZoom = Float.parseFloat(zoomRatio);
                        int realFocalLength = Math.round(focalLength * realZoom);
                        eventValue.put("focalLength", String.valueOf(realFocalLength));
                    }
                }
            } catch (NumberFormatException e) {
                // ignore
            } catch (Exception e) {
            }
        }
        Logger.trackEventParams("shootPage_lens_click", eventValue);
    }

    /**
     * Logs the outcome of a lens switch together with device brand and model. Lens type 1 is
     * reported as "wide" and every other value as "tele"; failReason and fallbackReason are added
     * only when non-null, while result and switchMode go in even if null.
     */
    public static void trackLensSwitchResult(BaseSkinFragment fragment,
                                             int lensType, String result, String failReason,
                                             String switchMode, int retryCount, String fallbackReason) {
        HashMap<String, Object> eventValue = new HashMap<>();
        eventValue.put("lensType", lensType == 1 ? "wide" : "tele");
        eventValue.put("result", result);
        eventValue.put("switchMode", switchMode);
        eventValue.put("retryCount", retryCount);
        eventValue.put("brand", Build.MANUFACTURER);
        eventValue.put("model", Build.MODEL);
        if (failReason != null) {
            eventValue.put("failReason", failReason);
        }
        if (fallbackReason != null) {
            eventValue.put("fallbackReason", fallbackReason);
        }
        Logger.trackEventParams("shootPage_lensSwitch_result", eventValue);
    }

    /**
     * Stores the theme and syncs the value-2 bit of the activity's effect mask with the theme's
     * save-border switch. For example, mask 5 with saving on becomes 7, and mask 7 with saving off
     * becomes 5. Without an activity only the field is set.
     */
    public static void applyThemeEntity(BaseSkinFragment fragment, ThemeEntity themeEntity) {
        fragment.themeEntity = themeEntity;
        PreviewActivity activity = fragment.previewActivity;
        if (activity != null) {
            PreviewActivity.PreprocessEffect effect = activity.mEffect;
            // bit 2: save the border together with the picture
            effect.prepareMask = themeEntity.isSaveBorderOpen() ? effect.prepareMask | 2 : effect.prepareMask & ~2;
        }
    }

    /**
     * Applies a pinch zoom ratio. Off the main lens the ratio is parked in pendingZoom, the
     * activity is flagged to apply it after the switch, the labels are set for lens 0 and the
     * switch to lens 0 is started. On the main lens the ratio is clamped to [max(1, mMinZoom),
     * mMaxZoom] and mapped to 0..1 progress, so a 1..10 range and ratio 4 give (4 − 1) / 9 ≈ 0.33.
     */
    public static void applyPinchZoom(BaseSkinFragment fragment, float zoom) {
        CameraView camera = fragment.cameraView;
        if (camera != null && fragment.previewActivity != null) {
            if (camera.getLensType() != 0) {
                // Not on the main lens: remember the zoom and switch back to the main lens first
                fragment.pendingZoom = zoom;
                fragment.previewActivity.mPendingZoomApply = true;
                fragment.updateWideCameraUI(0);
                fragment.previewActivity.switchLens(0);
            } else {
                PreviewActivity activity = fragment.previewActivity;
                if (activity != null) {
                    CameraView view = fragment.cameraView;
                    if (view != null) {
                        float maxZoom = activity.mMaxZoom;
                        float minScale;
                        if (view.getLensType() == 0) {
                            minScale = Math.max(1.0f, fragment.previewActivity.mMinZoom);
                        } else {
                            minScale = fragment.previewActivity.mMinZoom;
                        }
                        // A range whose max is not above its min would divide by zero or invert
                        // the mapping, so nothing is applied in that case.
                        if (Float.compare(maxZoom, minScale) > 0) {
                            float progress = (Math.max(minScale, Math.min(zoom, maxZoom)) - minScale) / (maxZoom - minScale);
                            ZoomWheelView wheelView = fragment.previewActivity.mZoomWheelView;
                            if (wheelView != null) {
                                wheelView.cancelAnimation();
                            }
                            // The gesture detector's stored progress is set along with the camera
                            // zoom, keeping the two in step for the next pinch.
                            fragment.cameraView.getPinchGestureFinder().zoom = progress;
                            fragment.cameraView.setZoom(progress, null, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Every preview dimension here goes through this one alignment: the container height in
     * onVideoSizeChanged, previewWidth and getPreviewMaxHeight.
     */
    public static int alignPreviewSize(int maxPreviewSize) {
        return androidx.paging.AppHelpers.alignDown(maxPreviewSize, 1, 2, 2);
    }

    public void refreshThemeIcon() {
        updateIcon();
    }

    public final boolean isLensSupported() {
        CameraView camera = cameraView;
        if (camera != null && camera.getCameraDisplay() != null && cameraView.getCameraDisplay().settings != null) {
            return CameraSettings.isLensSwitchEnabled();
        }
        return CameraSettings.isLensSwitchEnabled();
    }

    public void onSkinShow() {
    }

    public void onSkinHide() {
    }

    /**
     * Resizes the video container to the preview aspect. Width is the camera view's layout width
     * and height is width × pvRatio, aligned; for example, 1080 and 1.3333 give 1439 before
     * alignment. A negative pvRatio means the activity looks it up from the ratio code. The
     * preview parent gets the same width and one pixel more height.
     */
    public void onVideoSizeChanged(float pvRatio, int videoRatio) {
        View previewContainer = videoContainer;
        Logger.info(TAG, "onVideoSizeChanged view = " + (previewContainer == null) + ",videoRatio:" + videoRatio);
        if (previewContainer == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = previewContainer.getLayoutParams();
        if (pvRatio < 0) {
            pvRatio = previewActivity.getPreviewRatio(videoRatio);
        }
        int viewSelfWidth;

        // The camera view's layout params must already hold a pixel width, because that value, not
        // the container's, sets both sizes.
        ViewGroup.LayoutParams previewParentParams = cameraView.getLayoutParams();
        viewSelfWidth = previewParentParams.width;
        int viewSelfHeight = (int) (viewSelfWidth * pvRatio);
        viewSelfHeight = alignPreviewSize(viewSelfHeight);
        layoutParams.height = viewSelfHeight;
        layoutParams.width = viewSelfWidth;
        previewContainer.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams previewParentLayoutParams = previewParent.getLayoutParams();
        previewParentLayoutParams.height = viewSelfHeight + 1;
        previewParentLayoutParams.width = viewSelfWidth;
        previewParent.setLayoutParams(previewParentLayoutParams);
    }

    /**
     * Counts down one number per second on the delay handler. It shows count, then after 1000 ms
     * either calls itself with count − 1 or, at 1, hides the view and runs callback. A paused
     * activity stops the chain before posting and again when a step fires. If the activity is no
     * longer showing, the step clears the counting flag and hides the view without running
     * callback. Steps that fire after the fragment is detached do nothing.
     */
    public final void startCountdown(int count, Runnable callback) {
        PreviewActivity activity = previewActivity;
        if (activity != null && activity.mIsPaused) {
            return;
        }
        activity.mIsCountingDown = true;
        countdownView.setText(String.valueOf(count));
        countdownView.setVisibility(View.VISIBLE);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && getContext() != null) {
                    PreviewActivity current = previewActivity;
                    if (current != null && current.mIsPaused) {
                        return;
                    }
                    if (!current.mShowing) {
                        current.mIsCountingDown = false;
                        countdownView.setVisibility(View.GONE);
                        return;
                    }
                    Logger.debug(TAG, "onAnimationEnd", null);
                    // The flag is cleared here and set again by the recursive call, so between
                    // numbers it is false only for a moment; it stays false if the next call finds
                    // the activity paused.
                    previewActivity.mIsCountingDown = false;
                    if (count == 1) {
                        countdownView.setVisibility(View.GONE);
                        if (callback != null) {
                            callback.run();
                        }
                    } else {
                        startCountdown(count - 1, callback);
                    }
                }
            }
        }, 1000L);
    }

    /**
     * Animated form of one countdown step: a 0→1 animator with a 120 ms start delay and an 880 ms
     * run, 1000 ms in all, the same as startCountdown's step. The step and sound logic lives in
     * the CountdownAnimatorListener and CountdownUpdateListener it is given. The animator is kept
     * in animator so onPause can cancel it.
     */
    public final void startCountdownAnimation(int count, Runnable callback, boolean withSound) {
        long startTime = System.currentTimeMillis();
        previewActivity.mIsCountingDown = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator = valueAnimator;
        valueAnimator.setDuration(880L);
        valueAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        valueAnimator.addListener(new CountdownAnimatorListener(this, count, withSound, startTime, callback));
        valueAnimator.addUpdateListener(new CountdownUpdateListener(this));
        valueAnimator.setStartDelay(120L);
        valueAnimator.start();
    }

    /**
     * Positions the tip for the activity's orientation, using a width measured from the given text
     * plus 17 dp and a fixed 23.35 dp height. Orientation 2 keeps it upright, 17 dp below the top
     * centre. Orientation 0 rotates it 90° about its centre against the end edge; orientation 1
     * mirrors that at −90° against the start edge. A tip that is not visible, or any other
     * orientation value, is left as it is.
     */
    public final void layoutTipView(String tipText) {
        if (tipView.getVisibility() != View.VISIBLE) {
            return;
        }
        float textWidth = tipView.getPaint().measureText(tipText) + DensityUtils.dp2px(getContext(), 17.0f);
        int height = DensityUtils.dp2px(getContext(), 23.35f);
        Context appContext = AppUtils.getAppContext();
        int orientation = previewActivity.orientation;
        int offset = DensityUtils.dp2px(appContext, 17.0f);
        if (orientation == 2) {
            tipView.setRotation(0);
            tipView.setTranslationY(offset);
            tipView.setTranslationX(0);
            ViewGroup.LayoutParams tipLayoutParams = tipView.getLayoutParams();
            if (tipLayoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParamsCheck = (FrameLayout.LayoutParams) tipLayoutParams;
                layoutParamsCheck.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                tipView.setLayoutParams(layoutParamsCheck);
            }
        } else if (orientation == 0) {
            // Example at density 3: text measuring 200 px plus 51 px of padding gives width 251,
            // so the pivot is 125.5 and the shift is 125.5 − 51 = 74.5 px.
            float halfWidth = textWidth / 2;
            tipView.setPivotX(halfWidth);
            tipView.setPivotY(height / 2);
            tipView.setRotation(90);
            tipView.setTranslationY(0);
            tipView.setTranslationX(halfWidth - offset);
            ViewGroup.LayoutParams tipLayoutParams0 = tipView.getLayoutParams();
            if (tipLayoutParams0 instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParamsCheck = (FrameLayout.LayoutParams) tipLayoutParams0;
                layoutParamsCheck.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                tipView.setLayoutParams(layoutParamsCheck);
            }
        } else if (orientation == 1) {
            tipView.setTranslationY(0);
            tipView.setPivotX(textWidth / 2);
            float halfHeight = height / 2;
            tipView.setPivotY(halfHeight);
            tipView.setTranslationX(-textWidth / 2 + offset + halfHeight);
            tipView.setRotation(-90);
            ViewGroup.LayoutParams tipLayoutParams1 = tipView.getLayoutParams();
            if (tipLayoutParams1 instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParamsCheck = (FrameLayout.LayoutParams) tipLayoutParams1;
                layoutParamsCheck.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                tipView.setLayoutParams(layoutParamsCheck);
            }
        }
    }

    public void onOuterBorderReset() {
    }

    /**
     * Idle labels show the plain digits, without the "x" suffix that active labels get from the
     * zoom text.
     */
    public final void resetScaleLabels() {
        resetScaleLabel(scaleOneView, "1");
        resetScaleLabel(scaleTwoView, "2");
        resetScaleLabel(scaleThreeView, "3");
    }

    /**
     * Flips the small window and returns the new state, persisting the flag through AppState and
     * spUtils. Turning it off restores full scale and lets the scale layout move again. Turning it
     * on locks the scale layout and resets the camera zoom to 0. A window still at full size
     * (scale of at least 0.995) shrinks to 0.657, which is saved under "small_window_value" and
     * shown through setScaleDisplay; a smaller saved scale is copied into the activity as is.
     */
    public final boolean toggleSmallWindow() {
        smallWindowOn = !smallWindowOn;
        setSmallWindowVisible(smallWindowOn);
        AppState.smallWindowOn = smallWindowOn;
        spUtils.apply();
        int[] previewFrameArray = new int[2];
        previewParent.getLocationOnScreen(previewFrameArray);
        if (!smallWindowOn) {
            previewActivity.mSmallWindowScale = 1.0f;
            cameraScaleLayout.setDisableMove(false);
        } else {
            Logger.debug(TAG, "getScale = " + smallWindowView.getScale(), null);
            if (smallWindowView.getScale() >= 0.995f) {
                smallWindowView.setScale(0.657f);
                spUtils.editorLazy.getValue().putFloat("small_window_value", 0.657f).apply();
                setScaleDisplay(0.657f);
            } else {
                previewActivity.mSmallWindowScale = smallWindowView.getScale();
            }
            cameraScaleLayout.setDisableMove(true);
            if (cameraView != null) {
                cameraView.setZoom(0, null, false);
            }
        }
        return smallWindowOn;
    }

    /**
     * Showing is refused while the theme panel is open, so the scale layout cannot appear over it;
     * hiding always goes through.
     */
    public final void setCameraScaleShow(boolean isShow) {
        if (isShow && previewActivity != null && previewActivity.mThemeController.isThemesFragmentShowing()) {
            Logger.debug(TAG, "setCameraScaleShow: CameraFuncThemesFragment is showing, skip showing", null);
            return;
        }
        if (cameraScaleLayout != null) {
            cameraScaleLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Marks a zoom label as the active one: theme-colour text and either the film or the normal
     * badge background. A detached fragment is skipped, since getResources needs an attached
     * context.
     */
    public final void setActiveScaleLabel(TextView textView, String text) {
        if (textView == null) return;
        if (!isAdded() || getContext() == null) return;
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.common_theme_color));
        if (SkinUtils.isFilmSkinEnabled()) {
            textView.setBackgroundResource(R.drawable.preview_bg_scale_num_film);
        } else {
            textView.setBackgroundResource(R.drawable.preview_bg_scale_num);
        }
        textView.setScaleX(1.0f);
        textView.setScaleY(1.0f);
    }

    /**
     * Whether the 2x label is shown: only when the tele lens zoom rounds to more than 2x.
     */
    public final boolean isTeleActive() {
        // With lens switching off, the answer is just whether the device has several lenses.
        if (!isLensSupported()) {
            return previewActivity != null && previewActivity.mIsMultiLens;
        }
        if (previewActivity == null || !previewActivity.mIsMultiLens) {
            return false;
        }
        // If there are no settings, no tele support, or a tele scale that is NaN, infinite or not
        // positive, a multi-lens device falls through to the final true.
        if (cameraView != null && cameraView.getCameraDisplay() != null) {
            CameraSettings settings = cameraView.getCameraDisplay().settings;
            if (settings != null && settings.supportTele) {
                float teleScale = cameraView.getTeleScale();
                if (!Float.isNaN(teleScale) && !Float.isInfinite(teleScale) && Float.compare(teleScale, 0) > 0) {
                    // Rounded to one decimal before comparing: 2.04 becomes 2.0 and is not active,
                    // while 2.06 becomes 2.1 and is.
                    float rounded = Math.round(teleScale * 10) / 10.0f;
                    return Float.compare(rounded, 2f) > 0;
                }
            }
        }
        return true;
    }

    public void onThemeUpdated() {
    }

    /**
     * Remembers the entity and shows the red dot. The remote dot image is loaded only outside the
     * film skin and only when the entity has a parent red-dot URL. A null entity is stored but
     * leaves the dot as it was.
     */
    public final void showRedDot(ThemeEntity resourceEntity) {
        Logger.debug(TAG, "showRedDot resourceEntity = " + resourceEntity, null);
        this.resourceEntity = resourceEntity;
        if (redDotView != null && resourceEntity != null) {
            redDotView.setVisibility(View.VISIBLE);
            Logger.debug(TAG, "showRedDotReal resourceEntity = " + resourceEntity, null);
            if (!SkinUtils.isFilmSkinEnabled()) {
                if (!TextUtils.isEmpty(resourceEntity.mParentRedDotUrl)) {
                    Glide.with(this).load(resourceEntity.mParentRedDotUrl).into(redDotView);
                }
            }
        }
    }

    /**
     * Restarts the live-photo progress ring on the shutter button. Any running ring is cancelled
     * first, then a linear 0→1 animator over 2700 ms drives the button through
     * RecordProgressListener.
     */
    public void startRecordProgress() {
        TakePictureBtn button = takePictureBtn;
        ValueAnimator progressAnimator = button.progressAnimator;
        if (progressAnimator != null && progressAnimator.isRunning()) {
            button.progressAnimator.cancel();
        }
        button.progressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        button.progressAnimator.setDuration(2700L);
        button.progressAnimator.setInterpolator(new LinearInterpolator());
        button.progressAnimator.addUpdateListener(new RecordProgressListener(button));
        // A full ring ends the live photo's clip (a cancelled ring leaves the recording to its caller).
        button.progressAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (button.progress >= 1.0f) {
                    previewActivity.stopRecording();
                }
            }
        });
        button.progressAnimator.start();
    }

    /**
     * The cancel comes before zeroing, so the end listener from startRecordProgress sees the
     * ring's real progress and does not stop recording for a ring below 1. The button is then
     * redrawn empty.
     */
    public void resetRecordProgress() {
        TakePictureBtn button = takePictureBtn;
        ValueAnimator progressAnimator = button.progressAnimator;
        if (progressAnimator != null && progressAnimator.isRunning()) {
            button.progressAnimator.cancel();
        }
        button.progress = 0.0f;
        button.invalidate();
    }

    /**
     * Turns the controls to the left landscape pose (90°) with 250 ms animations. Optional icons
     * are null-checked. The theme icon, filter icon and mode selector turn only when isRotate is
     * set, and the shutter turns only in the film skin. The red dot moves to the theme button's
     * bottom-end corner. The focal label and countdown are set without animation, and the tip is
     * laid out again.
     */
    public void rotateLeftLand(boolean isRotate) {
        Logger.log("devlog: switchLeftLand:" + isRotate);
        androidx.paging.AppHelpers.animateRotation(noMicIcon, 90.0f, 250L);
        if (pauseRecordButton != null && pauseRecordButton.getVisibility() == View.VISIBLE) {
            androidx.paging.AppHelpers.animateRotation(pauseRecordButton, 90.0f, 250L);
        }
        if (auxIcon != null) {
            androidx.paging.AppHelpers.animateRotation(auxIcon, 90.0f, 250L);
        }
        if (extraIcon != null) {
            androidx.paging.AppHelpers.animateRotation(extraIcon, 90.0f, 250L);
        }
        if (fittingsIcon != null) {
            androidx.paging.AppHelpers.animateRotation(fittingsIcon, 90.0f, 250L);
        }
        if (flashIcon != null) {
            androidx.paging.AppHelpers.animateRotation(flashIcon, 90.0f, 250L);
        }
        androidx.paging.AppHelpers.animateRotation(wideScaleView, 90.0f, 250L);
        androidx.paging.AppHelpers.animateRotation(scaleOneView, 90.0f, 250L);
        androidx.paging.AppHelpers.animateRotation(scaleTwoView, 90.0f, 250L);
        androidx.paging.AppHelpers.animateRotation(scaleThreeView, 90.0f, 250L);
        androidx.paging.AppHelpers.animateRotation(teleScaleView, 90.0f, 250L);
        focalLengthText.setRotation(90);
        // updateScaleIndicator and layoutTipView read the activity's orientation, so it must
        // already hold the new value when this runs.
        updateScaleIndicator(smallWindowView.getScale());

        if (isRotate) {
            androidx.paging.AppHelpers.animateRotation(themeIconView, 90.0f, 250L);
            if (filterIconView != null) {
                filterIconView.animate()
                        .rotation(90)
                        .setDuration(250)
                        .start();
            }
        }
        if (SkinUtils.isFilmSkinEnabled()) {
            if (takePictureBtn != null) {
                takePictureBtn.animate()
                        .rotation(90)
                        .setDuration(250)
                        .start();
            }
        }
        ConstraintLayout.LayoutParams takeButtonLayoutParams = new ConstraintLayout.LayoutParams(AppUtils.getDimenPx(previewActivity, R.dimen.preview_activity_btn_size),
                AppUtils.getDimenPx(previewActivity, R.dimen.preview_activity_btn_size));
        takeButtonLayoutParams.bottomMargin = DensityUtils.dp2px(previewActivity, 35.0f);
        takeButtonLayoutParams.endToEnd = R.id.preview_dv_parent;
        takeButtonLayoutParams.bottomToBottom = R.id.preview_dv_parent;
        takeButtonLayoutParams.rightMargin = DensityUtils.dp2px(previewActivity, 72.0f);

        ConstraintLayout.LayoutParams switchCameLayoutParams = new ConstraintLayout.LayoutParams(AppUtils.getDimenPx(previewActivity, R.dimen.preview_activity_btn_size),
                AppUtils.getDimenPx(previewActivity, R.dimen.preview_activity_btn_size));
        switchCameLayoutParams.endToEnd = R.id.preview_dv_parent;
        switchCameLayoutParams.topToTop = R.id.preview_dv_parent;
        switchCameLayoutParams.topMargin = AppUtils.getDimenPx(previewActivity, R.dimen.preview_preview_top_btn_topmargin);
        switchCameLayoutParams.rightMargin = DensityUtils.dp2px(previewActivity, 16.0f);

        if (videoPicLayout != null && isRotate) {
            videoPicLayout.animateRotation(90);
        }

        androidx.paging.AppHelpers.animateRotation(redDotView, 90.0f, 250L);
        // The four constraints are cleared with -1 (unset) before the new anchors are set, so the
        // dot does not stay tied to edges from an earlier pose.
        ConstraintLayout.LayoutParams layoutParamsThemeButton = (ConstraintLayout.LayoutParams) redDotView.getLayoutParams();
        layoutParamsThemeButton.startToEnd = -1;
        layoutParamsThemeButton.bottomToTop = -1;
        layoutParamsThemeButton.startToStart = -1;
        layoutParamsThemeButton.topToTop = -1;
        layoutParamsThemeButton.bottomToBottom = R.id.switchThemeButton;
        layoutParamsThemeButton.endToEnd = R.id.switchThemeButton;
        redDotView.setTranslationX(DensityUtils.dp2px(getContext(), 14.0f));
        redDotView.setLayoutParams(layoutParamsThemeButton);
        redDotView.setTranslationY(DensityUtils.dp2px(getContext(), 4.0f));

        countdownView.setRotation(90);
        layoutTipView(tipView.getText().toString());
    }

    /**
     * Restores the idle shooting UI. The recording layout is hidden and the mode selector shown,
     * along with either the filter icon (when the theme has an echo icon) or the plain theme icon.
     * The AI, fittings and flash icons re-run their own rules. In live mode the scale layout may
     * move again. Compose themes get their transform layout back: shown outside live mode,
     * touchable in it. The film skin also hides the pause button and hint, resets the button
     * scales and restores the pause icon.
     */
    public void showNormalUi() {
        onShootUiShow();
        setViewVisibility(View.INVISIBLE, recordingLayout);
        setViewVisibility(View.VISIBLE, videoPicLayout);
        PreviewActivity activity = previewActivity;
        BaseResEntity resEntity;
        if (activity != null && (resEntity = activity.mThemeEntity) != null && !TextUtils.isEmpty(resEntity.getEchoIcon())) {
            if (filterIconView != null) {
                filterIconView.setVisibility(View.VISIBLE);
            }
            setViewVisibility(View.GONE, themeIconView);
        } else {
            setViewVisibility(View.VISIBLE, themeIconView);
            if (filterIconView != null) {
                filterIconView.setVisibility(View.GONE);
            }
        }
        checkAIFilterIconVisibility();
        checkSkinFittingsIconVisibility();
        checkSkinSwitchFlashIconVisibility();
        redDotView.setVisibility(View.VISIBLE);
        if (previewActivity.isLiveMode()) {
            cameraScaleLayout.setDisableMove(false);
        }
        if (themeEntity != null) {
            if (themeEntity.isTryFilter()) {
                tryFilterLayout.setVisibility(View.GONE);
            }
            if (themeEntity.isComposeTheme()) {
                if (!previewActivity.isLiveMode()) {
                    transformLayout.setVisibility(View.VISIBLE);
                } else {
                    transformLayout.setEnableTouch(true);
                }
            }
        }
        if (SkinUtils.isFilmSkinEnabled()) {
            pauseRecordButton.setVisibility(View.GONE);
            recordHintText.setVisibility(View.GONE);
            PreviewViewModel viewModel = previewActivity == null ? null : previewActivity.previewViewModel;
            if (viewModel != null) {
                viewModel.pauseButtonShown = false;
            }
            takePictureBtn.setScaleY(1.0f);
            takePictureBtn.setScaleX(1.0f);
            pauseRecordButton.setScaleX(1.0f);
            pauseRecordButton.setScaleY(1.0f);
            pauseRecordButton.setImageResource(R.drawable.preview_ic_pause_video_record);
        }
    }

    /**
     * Counterpart of showNormalUi for the start of recording. Outside live mode the recording
     * layout appears; in live mode a film skin locks the scale layout. The mode selector, theme
     * and filter icons, aux icon, red dot and try-filter label are hidden. The fittings and flash
     * icons are hidden too, except in a live-mode film skin, which keeps them. A film skin outside
     * live mode shows the pause button.
     */
    public void hideCameraUi() {
        if (!previewActivity.isLiveMode()) {
            setViewVisibility(View.VISIBLE, recordingLayout);
        } else {
            if (SkinUtils.isFilmSkinEnabled()) {
                cameraScaleLayout.setDisableMove(true);
            }
        }

        if (themeEntity != null && themeEntity.isComposeTheme()) {
            if (previewActivity.isLiveMode()) {
                transformLayout.setEnableTouch(false);
            } else {
                transformLayout.setVisibility(View.GONE);
            }
        }

        setViewVisibility(View.GONE, videoPicLayout);
        setViewVisibility(View.GONE, themeIconView);
        if (filterIconView != null) {
            filterIconView.setVisibility(View.GONE);
        }
        if (auxIcon != null) {
            auxIcon.setVisibility(View.GONE);
        }
        if (fittingsIcon != null && (!SkinUtils.isFilmSkinEnabled() || !previewActivity.isLiveMode())) {
            fittingsIcon.setVisibility(View.GONE);
        }
        if (flashIcon != null && (!SkinUtils.isFilmSkinEnabled() || !previewActivity.isLiveMode())) {
            flashIcon.setVisibility(View.GONE);
        }
        onShootUiHide();
        redDotView.setVisibility(View.INVISIBLE);
        tryFilterLayout.setVisibility(View.GONE);
        if (SkinUtils.isFilmSkinEnabled() && !previewActivity.isLiveMode()) {
            pauseRecordButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the controls to 0° with 250 ms animations. Unlike the landscape poses, the theme
     * icon, filter icon and mode selector always turn back, and the mode selector also gets its
     * original layout params again. The red dot is re-anchored to the theme button's top-end
     * corner with a small offset, and the tip is laid out for portrait.
     */
    public void rotateToPortrait() {
        androidx.paging.AppHelpers.animateRotation(noMicIcon, 0.0f, 250L);
        if (auxIcon != null) {
            androidx.paging.AppHelpers.animateRotation(auxIcon, 0.0f, 250L);
        }
        if (pauseRecordButton != null && pauseRecordButton.getVisibility() == View.VISIBLE) {
            androidx.paging.AppHelpers.animateRotation(pauseRecordButton, 0.0f, 250L);
        }
        if (extraIcon != null) {
            androidx.paging.AppHelpers.animateRotation(extraIcon, 0.0f, 250L);
        }
        if (fittingsIcon != null) {
            androidx.paging.AppHelpers.animateRotation(fittingsIcon, 0.0f, 250L);
        }
        if (flashIcon != null) {
            androidx.paging.AppHelpers.animateRotation(flashIcon, 0.0f, 250L);
        }
        androidx.paging.AppHelpers.animateRotation(themeIconView, 0.0f, 250L);
        if (filterIconView != null) {
            filterIconView.animate()
                    .rotation(0)
                    .setDuration(250)
                    .start();
        }
        androidx.paging.AppHelpers.animateRotation(wideScaleView, 0.0f, 250L);
        androidx.paging.AppHelpers.animateRotation(scaleOneView, 0.0f, 250L);
        androidx.paging.AppHelpers.animateRotation(scaleTwoView, 0.0f, 250L);
        androidx.paging.AppHelpers.animateRotation(scaleThreeView, 0.0f, 250L);
        teleScaleView.animate()
                .rotation(0)
                .setDuration(250)
                .start();
        if (SkinUtils.isFilmSkinEnabled()) {
            if (takePictureBtn != null) {
                takePictureBtn.animate()
                        .rotation(0)
                        .setDuration(250)
                        .start();
            }
        }
        if (videoPicLayout != null) {
            videoPicLayout.setLayoutParams(originalLayoutParams);
        }
        if (videoPicLayout != null) {
            videoPicLayout.animateRotation(0);
        }

        focalLengthText.setRotation(0);
        updateScaleIndicator(smallWindowView.getScale());

        androidx.paging.AppHelpers.animateRotation(redDotView, 0.0f, 250L);
        redDotView.setTranslationX(DensityUtils.dp2px(getContext(), 15.0f));
        redDotView.setTranslationY(DensityUtils.dp2px(getContext(), -6.0f));
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) redDotView.getLayoutParams();
        layoutParams.startToStart = -1;
        layoutParams.bottomToBottom = -1;
        layoutParams.topToTop = R.id.switchThemeButton;
        layoutParams.endToEnd = R.id.switchThemeButton;
        redDotView.setLayoutParams(layoutParams);

        countdownView.setRotation(0);
        layoutTipView(tipView.getText().toString());
    }

    /**
     * Mirror of rotateLeftLand at −90°. The same icons turn, under the same isRotate and film-skin
     * rules, and the red dot is anchored to the theme button's top-start corner with negative
     * offsets. All four of its conflicting constraints are cleared first.
     */
    public void rotateRightLand(boolean isRotate) {
        androidx.paging.AppHelpers.animateRotation(noMicIcon, -90.0f, 250L);
        if (auxIcon != null) {
            androidx.paging.AppHelpers.animateRotation(auxIcon, -90.0f, 250L);
        }
        if (pauseRecordButton != null && pauseRecordButton.getVisibility() == View.VISIBLE) {
            androidx.paging.AppHelpers.animateRotation(pauseRecordButton, -90.0f, 250L);
        }
        if (extraIcon != null) {
            androidx.paging.AppHelpers.animateRotation(extraIcon, -90.0f, 250L);
        }
        if (fittingsIcon != null) {
            androidx.paging.AppHelpers.animateRotation(fittingsIcon, -90.0f, 250L);
        }
        if (flashIcon != null) {
            androidx.paging.AppHelpers.animateRotation(flashIcon, -90.0f, 250L);
        }
        androidx.paging.AppHelpers.animateRotation(wideScaleView, -90.0f, 250L);
        androidx.paging.AppHelpers.animateRotation(scaleOneView, -90.0f, 250L);
        androidx.paging.AppHelpers.animateRotation(scaleTwoView, -90.0f, 250L);
        androidx.paging.AppHelpers.animateRotation(scaleThreeView, -90.0f, 250L);
        androidx.paging.AppHelpers.animateRotation(teleScaleView, -90.0f, 250L);
        focalLengthText.setRotation(-90);
        updateScaleIndicator(smallWindowView.getScale());

        if (isRotate) {
            androidx.paging.AppHelpers.animateRotation(themeIconView, -90.0f, 250L);
            if (filterIconView != null) {
                filterIconView.animate()
                        .rotation(-90)
                        .setDuration(250)
                        .start();
            }
        }
        if (SkinUtils.isFilmSkinEnabled()) {
            if (takePictureBtn != null) {
                takePictureBtn.animate()
                        .rotation(-90)
                        .setDuration(250)
                        .start();
            }
        }
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(AppUtils.getDimenPx(previewActivity, R.dimen.preview_activity_btn_size),
                AppUtils.getDimenPx(previewActivity, R.dimen.preview_activity_btn_size));
        layoutParams.topToTop = R.id.preview_dv_parent;
        layoutParams.endToEnd = R.id.preview_dv_parent;
        layoutParams.topMargin = AppUtils.getDimenPx(previewActivity, R.dimen.preview_preview_top_btn_topmargin);
        layoutParams.rightMargin = DensityUtils.dp2px(previewActivity, 16.0f);

        ConstraintLayout.LayoutParams editButtonParams = new ConstraintLayout.LayoutParams(AppUtils.getDimenPx(previewActivity, R.dimen.preview_editbutton_width),
                AppUtils.getDimenPx(previewActivity, R.dimen.preview_editbutton_height));
        editButtonParams.topToTop = R.id.preview_dv_parent;
        editButtonParams.startToStart = R.id.switchCameraButton;
        editButtonParams.endToEnd = R.id.switchCameraButton;
        editButtonParams.topMargin = DensityUtils.dp2px(previewActivity, 88.0f);

        if (videoPicLayout != null && isRotate) {
            videoPicLayout.animateRotation(-90);
        }

        androidx.paging.AppHelpers.animateRotation(redDotView, -90.0f, 250L);
        ConstraintLayout.LayoutParams layoutParamsThemeButton = (ConstraintLayout.LayoutParams) redDotView.getLayoutParams();
        layoutParamsThemeButton.startToEnd = -1;
        layoutParamsThemeButton.bottomToTop = -1;
        layoutParamsThemeButton.endToEnd = -1;
        layoutParamsThemeButton.bottomToBottom = -1;
        layoutParamsThemeButton.startToStart = R.id.switchThemeButton;
        layoutParamsThemeButton.topToTop = R.id.switchThemeButton;
        redDotView.setTranslationY(-DensityUtils.dp2px(getContext(), 6.0f));
        redDotView.setTranslationX(-DensityUtils.dp2px(getContext(), 14.0f));
        redDotView.setLayoutParams(layoutParamsThemeButton);

        countdownView.setRotation(-90);
        layoutTipView(tipView.getText().toString());
    }

    /**
     * Passes the recording flag to the border layout and the border manager; the activity's
     * onRecordStart runs only when recording starts. The layout is told first because its
     * isRecordUIDifferent answer decides whether the skin's onRecordUiChanged hook runs.
     */
    public void setRecordingState(boolean isRecording) {
        if (isRecording) {
            previewActivity.onRecordStart();
        }
        borderManager.borderLayout.setRecording(isRecording);
        borderManager.recording = isRecording;

        if (borderManager.borderLayout.isRecordUIDifferent()) {
            onRecordUiChanged();
        }
    }

    /**
     * Focal length shown in the small-window label for a window scale. When the camera settings
     * give a positive focal length and factor, the value is factor × focalLength / scale;
     * otherwise it is 23 / scale, so scale 0.5 gives 46. Scale 0 returns 135 without dividing.
     */
    public final int computeFocalLength(float scale) {
        if (scale == 0) {
            return 135;
        }
        CameraView camera = previewActivity.mCameraView;
        if (camera != null) {
            CameraSettings cameraSettings = camera.getCameraDisplay().settings;
            if (cameraSettings.getFocalLength() > 0 && cameraSettings.getFocalFactor() > 0) {
                float focalLength = cameraSettings.getFocalLength();
                return (int) (cameraSettings.getFocalFactor() * focalLength / scale);
            }
        }

        return (int) (23f / scale);
    }

    /**
     * Applies a fitting's border and decides whether an outer border goes with it. A name comes
     * from the border helper only during a pause adjustment with a fitting that has one, or in
     * take mode 0. With a name, the activity is forced to take mode 0, and for the out-border type
     * the JSON config is applied or left pending. Without one, the outer border is reset, except
     * for a film-skin fitting that has no outer border. The border layout is laid out again at the
     * end in every case.
     */
    public final void updateBorder(String borderType, FittingConfig borderInfo, boolean onPauseAdjust) {
        if (gson == null) {
            gson = new Gson();
        }
        borderManager.setFitting(borderType, borderInfo);
        borderManager.bindContainer(videoContainer);
        BaseBorderBean borderEntity = borderManager.borderBean;
        String outBorderName;
        // During a pause adjustment, a border without more ratios also nudges the preview when the
        // current ratio code is not 43: a tip when the found border's ratio differs, and a ratio
        // switch when the ratio from findNonNullRatio differs from the current one.
        if (onPauseAdjust) {
            if (borderInfo != null && borderInfo.hasOutBorder()) {
                boolean hasMoreRatio = borderEntity.hasMoreRatio();

                BorderHelper.BorderResult borderResult;
                // The lookup depends on whether the preview shows outer borders:
                // findPreviewOutBorder when it does, otherwise findBorder with 2.
                if (SkinUtils.isPreviewShowOutBorder()) {
                    borderResult = borderManager.findPreviewOutBorder(PreviewActivity.sCurrVideoRatio);
                } else {
                    borderResult = borderManager.findBorder(PreviewActivity.sCurrVideoRatio, 2);
                }
                if (borderResult != null) {
                    outBorderName = borderResult.name;
                    if (!hasMoreRatio && PreviewActivity.sCurrVideoRatio != 43) {
                        String borderName = borderInfo.getBorderEntity().getName();
                        if (PreviewActivity.sCurrVideoRatio != borderResult.ratio) {
                            String tip = String.format(getString(R.string.preview_tips_ratio_for_better_capture),
                                    borderName, "3:4");
                            previewActivity.showRatioTip(tip, false);
                        }
                    }
                } else {
                    outBorderName = null;
                }

                if (!hasMoreRatio && PreviewActivity.sCurrVideoRatio != 43) {
                    int ratioIndex = borderEntity.findNonNullRatio();
                    if (ratioIndex != -1 && ratioIndex != PreviewActivity.sCurrVideoRatio) {
                        RatioItemInfo ratioItemInfo = new RatioItemInfo(34, R.drawable.preview_ratio_3v4_landscape_film, R.drawable.preview_ratio_3v4_landscape_film, "3v4", "4:3");
                        if (SkinUtils.isFilmSkinEnabled()) {
                            ratioItemInfo = new RatioItemInfo(34, R.drawable.preview_ratio_3v4_portrait_film, R.drawable.preview_ratio_3v4_portrait_film, "3v4", "3:4");
                        }
                        ratioItemInfo.mVideoRatioFrontLand = 43;
                        previewActivity.selectRatio(-2, ratioItemInfo, false);
                    }
                }
            } else {
                outBorderName = null;
            }
        } else if (previewActivity.mTakeMode == 0) {
            if (SkinUtils.isPreviewShowOutBorder()) {
                outBorderName = borderManager.findOutBorderName(PreviewActivity.sCurrVideoRatio, 2);
            } else {
                BorderHelper.BorderResult borderResult = borderManager.findBorder(PreviewActivity.sCurrVideoRatio, 2);
                if (borderResult != null) {
                    outBorderName = borderResult.name;
                } else {
                    outBorderName = null;
                }
            }
        } else {
            outBorderName = null;
        }
        if (borderEntity != null && !TextUtils.isEmpty(outBorderName)) {
            cn.fly.commons.LogHelpers.appendAndLogDebug(StringHelper.build("updateBorder outBorderName = ", outBorderName, ",mCurrVideoRatio = "),
                    PreviewActivity.sCurrVideoRatio, TAG, null);
            PreviewActivity activity = previewActivity;
            if (activity.mTakeMode != 0) {
                activity.setTakeMode(0, false);
                VideoPicSelectedLayout videoPicSelectedLayout = videoPicLayout;
                videoPicSelectedLayout.mode = 0;
                // Only the selector's mode field is changed here, so each child's text and image
                // selection is set by hand to match mode 0.
                for (VideoPicSelectedLayout.ChildItem item : (ArrayList<VideoPicSelectedLayout.ChildItem>) videoPicSelectedLayout.childItems) {
                    TextView textView = item.textView;
                    if (textView != null) {
                        textView.setSelected(item.type == videoPicSelectedLayout.mode);
                    }
                    ImageView imageView = item.imageView;
                    if (imageView != null) {
                        imageView.setSelected(item.type == videoPicSelectedLayout.mode);
                    }
                }
            }
            if (!TextUtils.isEmpty(outBorderName) && borderType != null && borderType.equals(BorderHelper.OUT_BORDER_TYPE)) {

                // The config file sits in the fitting's install directory under the border name;
                // it is read as UTF-8 and parsed into OutBorderBean.
                final String configJson = FileUtils.readText(borderInfo.getInstallPath() + File.separator + outBorderName, "utf-8");
                OutBorderBean outBorderBean = gson.fromJson(configJson, OutBorderBean.class);
                Logger.info(TAG, "updateBorder outborder config = " + configJson);
                if (SkinUtils.isPreviewShowOutBorder()) {
                    androidx.paging.AppHelpers.logDebug("applyBorder outborder config = ", configJson, TAG);
                    previewActivity.mOutBorderController.applyOutBorder(borderInfo.getInstallPath(), outBorderBean, outerBorderView);
                    cameraView.setNeedRoundCorner(false);
                    cameraView.updateOutline();
                } else {
                    // When the preview does not show outer borders, the bean is kept on the
                    // controller instead of being drawn.
                    previewActivity.mOutBorderController.pendingBorder = outBorderBean;
                }
            }

        } else if (!SkinUtils.isFilmSkinEnabled() || borderInfo == null || borderInfo.hasOutBorder()) {
            Logger.info(TAG, "updateBorder resetOuterBorder = ");
            if (outBorderState != 0) {
                outBorderState = 0;
                outerBorderView.setImageDrawable(null);
                onOuterBorderReset();
                previewActivity.mOutBorderController.clearOutBorder();
            }
            previewActivity.mOutBorderController.pendingBorder = null;
            // Round corners come back whenever the outer border is reset; the apply branch above
            // turns them off.
            cameraView.setNeedRoundCorner(true);
            cameraView.updateOutline();
        }
        PreviewActivity activity = previewActivity;
        // Runs on every path with the current ratio code, the orientation, and whether the front
        // camera is in use.
        borderManager.borderLayout.updateLayout(PreviewActivity.sCurrVideoRatio, activity.orientation, activity.isFrontCamera());
    }

    public void onFittingUpdated() {
    }

    /**
     * Places the focal-length label just outside the scaled small window. In orientations 0 and 1
     * it sits half the scaled width, plus 5 dp, plus half the label height to one side of centre,
     * vertically centred. In orientation 2 it sits above the window's top. For example, scale 0.5,
     * parent height 1600, label height 40 and 5 dp = 15 give 400 − 40 − 15 = 345 px. Any other
     * orientation resets both offsets.
     */
    public final void updateScaleIndicator(float pinchScale) {
        int orientation = previewActivity.orientation;
        float transX;
        float transY;
        if (orientation == 0) {
            transX = previewParent.getWidth() * pinchScale / 2 + getDp5Px() + focalLengthText.getLayoutParams().height / 2;
            transY = previewParent.getHeight() / 2 - focalLengthText.getLayoutParams().height / 2;
        } else if (orientation == 1) {
            transX = -(previewParent.getWidth() * pinchScale / 2 + getDp5Px() + focalLengthText.getLayoutParams().height / 2);
            transY = previewParent.getHeight() / 2 - focalLengthText.getLayoutParams().height / 2;
        } else if (orientation == 2) {
            transY = (1 - pinchScale) * previewParent.getHeight() / 2 - focalLengthText.getLayoutParams().height - getDp5Px();
            transX = 0;
        } else {
            transY = 0;
            transX = 0;
        }
        focalLengthText.setTranslationY(transY);
        focalLengthText.setTranslationX(transX);
    }

    /**
     * Computes the preview bounds before the skin lays out. The film skin takes its top margin,
     * bottom bar height and gap from dimension resources and narrows the width by twice its
     * horizontal margin. Other skins use a top offset that depends on screen length and a fixed
     * 323.76 dp bottom reserve. In both cases the aligned maximum height goes to the activity and
     * previewWidth is aligned.
     */
    @Override
    public void initData() {
        super.initData();
        Context context = getContext();
        previewActivity = (PreviewActivity) getActivity();
        int windowHeight = ScreenUtils.getScreenHeight();
        if (SkinUtils.isFilmSkinEnabled()) {
            previewStartY = (int) previewActivity.getResources().getDimension(R.dimen.preview_camera_view_margin_top);
            previewEndY = windowHeight - (int) previewActivity.getResources().getDimension(R.dimen.preview_bottom_layout_height) - (int) previewActivity.getResources().getDimension(R.dimen.preview_bottom_layout_margin_to_view_finder);
            PreviewActivity activity = previewActivity;
            int maxHeight = getPreviewMaxHeight();
            DensityUtils.dp2px(getContext(), 896.0f);
            activity.setPreviewMaxHeight(maxHeight);

            int marginHorizontal = (int) previewActivity.getResources().getDimension(R.dimen.preview_camera_view_margin_horizontal);
            previewWidth = alignPreviewSize(ScreenUtils.getScreenWidth() - marginHorizontal * 2);

            Logger.debug(TAG, "mPreviewStartY = " + previewStartY + ", mPreviewEndY = " + previewEndY + ", getPreviewMaxHeight= " + getPreviewMaxHeight(), null);
            return;
        }
        // Height-to-width check: a 2340 × 1080 screen gives about 2.17 and takes 66.12 dp, while
        // 2160 × 1080 gives 2.0 and takes 40.12 dp.
        if ((float) windowHeight / ScreenUtils.getScreenWidth() < 2.1333333333333333) {
            previewStartY = DensityUtils.dp2px(context, 40.12f);
        } else {
            previewStartY = DensityUtils.dp2px(context, 66.12f);
        }

        previewEndY = windowHeight - DensityUtils.dp2px(context, 323.76f);
        PreviewActivity activity = previewActivity;
        int maxHeight = getPreviewMaxHeight();
        DensityUtils.dp2px(getContext(), 896.0f);
        activity.setPreviewMaxHeight(maxHeight);
        previewWidth = alignPreviewSize(ScreenUtils.getScreenWidth() - DensityUtils.dp2pxRound(context, 36.34f));

        Logger.debug(TAG, "mPreviewStartY = " + previewStartY + ", mPreviewEndY = " + previewEndY + ", getPreviewMaxHeight= " + getPreviewMaxHeight(), null);
    }

    /**
     * Saves the mode selector's layout params for rotateToPortrait. The border manager then gets
     * the take mode and a single time callback, set on both the manager and its layout.
     * previewActivity must already be set, which onCreate does.
     */
    @Override
    public void initView(View rootView, LayoutInflater inflater) {
        rootView.setBackgroundColor(Color.TRANSPARENT);
        if (videoPicLayout != null) {
            originalLayoutParams = (ConstraintLayout.LayoutParams) videoPicLayout.getLayoutParams();
        }

        PreviewActivity activity = ((PreviewActivity) getActivity());
        borderManager.setTakeMode(previewActivity.mTakeMode);
        BorderTimeCallback timeCallback = new BorderTimeCallback(this);
        borderManager.timeCallback = timeCallback;
        borderManager.borderLayout.setRunOnTimeChanged(timeCallback);
    }

    /**
     * Clamps a ratio to [max(1, mMinZoom), mMaxZoom], formats it with zoomFormat plus "x", stores
     * both in the static fields and refreshes the labels. For a 1..10 range, 0.6 becomes 1 and
     * "1x", while 2.5 stays and shows "2.5x". The upper clamp runs last, so an inverted range ends
     * at mMaxZoom.
     */
    public final void applyZoom(float ratio) {
        if (previewActivity == null) {
            return;
        }
        float minZoom = Math.max(1.0f, previewActivity.mMinZoom);
        if (ratio < minZoom) {
            ratio = minZoom;
        }
        float boundaryZoom = previewActivity.mMaxZoom;
        if (ratio > boundaryZoom) {
            ratio = boundaryZoom;
        }
        String zoomText = zoomFormat.format(ratio) + "x";
        BaseSkinFragment.currentZoom = ratio;
        BaseSkinFragment.zoomText = zoomText;
        updateZoomLabels(ratio, zoomText);
    }

    /**
     * Picks the theme button's image in order of priority and stops at the first that applies: the
     * theme controller's frozen drawable; the AI filter's pending old icon URL; the current
     * theme's echo icon, shown in the filter icon view; the built-in icon when there is no theme
     * event or its type is "default"; otherwise the icon URL looked up by key in the database. The
     * first two apply only under a PreviewActivity, and a frozen state without a drawable falls
     * through.
     */
    public final void updateIcon() {
        Logger.debug(TAG, "========== updateIcon START ==========", null);
        if (getActivity() instanceof PreviewActivity) {
            PreviewActivity activity = (PreviewActivity) getActivity();
            boolean iconFrozen = activity.mThemeController.mIconFrozen;
            LogMath.logFlag("updateIcon: isIconFrozen = ", iconFrozen, TAG, null);
            if (iconFrozen) {
                Drawable frozenDrawable = activity.mThemeController.mFrozenDrawable;
                Logger.debug(TAG, "updateIcon: frozenDrawable = " + frozenDrawable, null);
                if (frozenDrawable != null) {
                    Logger.debug(TAG,
                            "updateIcon - \u4f7f\u7528\u51bb\u7ed3\u7684\u56fe\u6807\uff0c\u8df3\u8fc7\u66f4\u65b0",
                            null);
                    if (themeIconView != null) {
                        themeIconView.setImageDrawable(frozenDrawable);
                    }
                    return;
                }
            }
            AiFilterController aiFilterController = activity.mThemeController.mAiFilterController;
            String pendingOldIconUrl;
            if (aiFilterController != null) {
                pendingOldIconUrl = aiFilterController.pendingOldIconUrl;
            } else {
                pendingOldIconUrl = null;
            }
            Logger.debug(TAG, "updateIcon: pendingOldIconUrl = " + pendingOldIconUrl, null);
            if (!TextUtils.isEmpty(pendingOldIconUrl)) {
                Logger.debug(TAG, "updateIcon - using pending old icon during AI filter animation: " + pendingOldIconUrl, null);
                FragmentActivity fragmentActivity = getActivity();
                if (themeIconView != null && fragmentActivity != null && !fragmentActivity.isDestroyed() && !fragmentActivity.isFinishing()) {
                    Glide.with(fragmentActivity).load(pendingOldIconUrl).into(themeIconView);
                }
                return;
            }
        }
        if (themeEvent != null) {
            PreviewActivity activity = previewActivity;
            if (activity != null) {
                BaseResEntity resEntity = activity.mThemeEntity;
                if (resEntity != null) {
                    String echoIcon = resEntity.getEchoIcon();
                    Logger.debug(TAG, "updateIcon: echoIcon = " + echoIcon, null);
                    if (!TextUtils.isEmpty(echoIcon)) {
                        Logger.debug(TAG, "updateIcon - using FilterIconView with echoIcon", null);
                        if (filterIconView != null) {
                            filterIconView.setVisibility(View.VISIBLE);
                            filterIconView.loadIcon(echoIcon);
                            if (themeIconView != null) {
                                themeIconView.setVisibility(View.GONE);
                            }
                        }
                        return;
                    }
                    // No echo icon: switch back to the plain theme icon and continue to the
                    // lookups below.
                    if (filterIconView != null) {
                        filterIconView.setVisibility(View.GONE);
                    }
                    if (themeIconView != null) {
                        themeIconView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        Logger.debug(TAG, "isOrigin themeEvent = " + themeEvent, null);
        boolean isLocalOrigin;
        if (themeEvent == null) {
            isLocalOrigin = true;
        } else {
            cn.fly.commons.LogHelpers.appendAndLogInfo(new StringBuilder("isOrigin getType = "), themeEvent.type, TAG, null);
            isLocalOrigin = "default".equals(themeEvent.type);
        }
        LogMath.logFlag("updateIcon: isLocalOrigin = ", isLocalOrigin, TAG, null);
        if (isLocalOrigin) {
            Logger.info(TAG, "updateIcon isLocalOrigin");
            if (themeIconView != null) {
                themeIconView.setImageResource(R.drawable.preview_theme_icon);
            }
            return;
        }
        StringBuilder builder = new StringBuilder("updateIcon: will load icon from database, themeEvent.key = ");
        SwitchThemeEvent event = themeEvent;
        Logger.debug(TAG, builder.append(event != null ? event.key : "null").toString(), null);
        // The lookup emits the current-schema theme's icon URL, otherwise a matching
        // previous-generation theme's URL, otherwise an empty string. It is composed with
        // SchedulerTransformer and handled by the two consumers below.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                com.renvizo.preview.db.Migration1To2 migration = ResourceDataBase.migration1To2;
                ResourceDataBase dataBase = ResourceDataBase.DatabaseHolder.instance;
                FittingCustomParamsDao themeDao = dataBase.getFittingCustomParamsDao();
                BaseSkinFragment fragment = BaseSkinFragment.this;
                BaseResEntity resEntity = themeDao.getThemeByKey(fragment.themeEvent.key);
                if (resEntity != null && resEntity.getIconUrl() != null) {
                    emitter.onSuccess(resEntity.getIconUrl());
                    cn.fly.commons.LogHelpers.appendAndLogInfo(new StringBuilder("themeEvent.getKey2 = "), fragment.themeEvent.key, TAG, null);
                } else {
                    // A theme of the app's previous generation with this key.
                    BaseResourceEntity resourceEntity = null;
                    // The loop runs through every entry without stopping, so when keys repeat the
                    // last match wins.
                    for (PreviousThemeEntity previous : dataBase.getFitTypeDao().getAll()) {
                        if (fragment.themeEvent.key.equals(previous.getKey())) {
                            resourceEntity = previous;
                        }
                    }
                    cn.fly.commons.LogHelpers.appendAndLogInfo(new StringBuilder("themeEvent.getKey = "), fragment.themeEvent.key, TAG, null);
                    if (resourceEntity != null) {
                        emitter.onSuccess(resourceEntity.getIconUrl());
                    } else {
                        emitter.onSuccess("");
                    }
                }
            }
        }).compose(SchedulerTransformer.INSTANCE).subscribe(new Consumer() {
            @Override
            public void accept(Object value) throws Exception {
                String pic = (String) value;
                androidx.paging.AppHelpers.logInfo("loadThemeIconWithRetry pic = ", pic, TAG, null);
                BaseSkinFragment fragment = BaseSkinFragment.this;
                // The result can arrive after the fragment is detached; in that case it is
                // dropped.
                if (!fragment.isAdded()) return;
                // An empty URL falls back to icon.png in the theme's install directory.
                if (fragment.themeIconView != null && TextUtils.isEmpty(pic)) {
                    Glide.with(fragment)
                            .load(fragment.themeDir + File.separator + "icon.png").into(fragment.themeIconView);
                } else {
                    FragmentActivity activity = fragment.getActivity();
                    if (fragment.themeIconView != null && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                        RequestBuilder<Drawable> request = Glide.with(activity).load(pic);
                        SwitchThemeEvent event = fragment.themeEvent;
                        // Non-default keys load without a crossfade and with
                        // ThemeIconRequestListener attached to the request; the default key loads
                        // plainly.
                        if (event != null && !"default".equals(event.key) && fragment.themeEvent.key != null) {
                            request.dontAnimate().listener(new ThemeIconRequestListener(this, pic, activity)).into(fragment.themeIconView);
                        } else {
                            request.into(fragment.themeIconView);
                        }
                    }
                }
            }
        }, new Consumer() {
            // On a lookup error the local icon.png is decoded on the spot and set directly; if it
            // cannot be decoded, decodeFile returns null and the image is cleared.
            @Override
            public void accept(Object value) throws Exception {
                Throwable error = (Throwable) value;
                BaseSkinFragment fragment = BaseSkinFragment.this;
                if (fragment.themeIconView != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(fragment.themeDir + File.separator + "icon.png");
                    fragment.themeIconView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Marks the label that matches the ratio and resets the others. Without lens switching, a
     * multi-lens device picks by threshold: the 1 label below 2, the 2 label below 3, otherwise
     * the 3 label, so 2.4 shows "2.4x" on the 2 label; a single-lens device always uses the 1
     * label. With lens switching, the 2 label (or the 3 label at 3 and above, when it is in use)
     * is picked only on a multi-lens device with tele active and a ratio of at least 2.
     */
    public final void updateZoomLabels(float ratio, String zoomText) {
        if (!isLensSupported()) {
            if (previewActivity != null && previewActivity.mIsMultiLens) {
                if (ratio < 2) {
                    setActiveScaleLabel(scaleOneView, zoomText);
                    resetScaleLabel(scaleTwoView, "2");
                    resetScaleLabel(scaleThreeView, "3");
                } else if (ratio < 3) {
                    resetScaleLabel(scaleOneView, "1");
                    setActiveScaleLabel(scaleTwoView, zoomText);
                    resetScaleLabel(scaleThreeView, "3");
                } else {
                    resetScaleLabel(scaleOneView, "1");
                    resetScaleLabel(scaleTwoView, "2");
                    setActiveScaleLabel(scaleThreeView, zoomText);
                }
            } else {
                setActiveScaleLabel(scaleOneView, zoomText);
                resetScaleLabel(scaleTwoView, "2");
                resetScaleLabel(scaleThreeView, "3");
            }
            return;
        }
        boolean isMultiLens = previewActivity != null && previewActivity.mIsMultiLens;
        boolean teleVisible = isTeleActive();
        // The 3x label is only used when the device reports no tele lens
        boolean supportTele = cameraView != null && cameraView.getCameraDisplay() != null && cameraView.getCameraDisplay().settings != null && cameraView.getCameraDisplay().settings.supportTele;
        boolean showThreeLabel = !supportTele && isMultiLens;

        if (isMultiLens && teleVisible && !(ratio < 2)) {
            if (showThreeLabel && ratio >= 3) {
                resetScaleLabel(scaleOneView, "1");
                resetScaleLabel(scaleTwoView, "2");
                setActiveScaleLabel(scaleThreeView, zoomText);
            } else {
                resetScaleLabel(scaleOneView, "1");
                setActiveScaleLabel(scaleTwoView, zoomText);
                if (showThreeLabel) {
                    resetScaleLabel(scaleThreeView, "3");
                }
            }
        } else {
            setActiveScaleLabel(scaleOneView, zoomText);
            resetScaleLabel(scaleTwoView, "2");
            if (showThreeLabel) {
                resetScaleLabel(scaleThreeView, "3");
            }
        }
    }

    /**
     * The icon's selected state follows whether the activity reports fittings as on.
     */
    public final void syncFittingsIconState() {
        if (fittingsIcon != null && previewActivity != null) {
            boolean isOn = previewActivity.isFittingOn();
            fittingsIcon.setSelected(isOn);
        }
    }

    /**
     * Called by updateWideCameraUI before each lens label update, and again in onDestroy.
     */
    public final void clearZoomCallbacks() {
        if (scaleOneView != null && zoomRunnable != null) {
            scaleOneView.removeCallbacks(zoomRunnable);
            zoomRunnable = null;
        }
        if (scaleOneView != null && savedTextSize > 0) {
            scaleOneView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, savedTextSize);
        }
    }

    /**
     * Shows the small window only in take mode 0, when the theme's camera config enables it and
     * the user has it on. In that mode with the switch off, only the scale layout is freed and the
     * window is left as it was. Any other mode or config hides the window and focal label and
     * disables the camera's small-window state. Nothing changes when there is no current theme.
     */
    public final void updateSmallWindowVisibility(int takeMode) {
        ThemeEntity currentTheme = previewActivity.mThemeEntity;
        if (currentTheme == null) {
            return;
        }
        if (currentTheme.getCameraConfigEntity().isSmallWindowOn() && takeMode == 0) {
            if (smallWindowOn) {
                previewActivity.mCameraView.smallWindowState.enabled = true;
                smallWindowView.setVisibility(View.VISIBLE);
                cameraScaleLayout.setDisableMove(true);
                focalLengthText.setVisibility(View.VISIBLE);
            } else {
                cameraScaleLayout.setDisableMove(false);
            }
        } else {
            previewActivity.mCameraView.smallWindowState.enabled = false;
            smallWindowView.setVisibility(View.GONE);
            focalLengthText.setVisibility(View.GONE);
        }
    }

    public final void checkAIFilterIconVisibility() {
        if (previewActivity == null) return;
        Logger.debug(TAG, "checkAIFilterIconVisibility: disable and gone", null);
    }

    /**
     * Shows or hides the small window and its focal label, and sets the camera's small-window flag
     * to match. Showing also raises the scale layout's parent to the front, locks the scale layout
     * and hides the activity's zoom bar.
     */
    public final void setSmallWindowVisible(boolean visible) {
        if (visible) {
            smallWindowView.setVisibility(View.VISIBLE);
            if (cameraScaleLayout != null) {
                ViewParent parent = cameraScaleLayout.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).bringToFront();
                }
            }

            cameraScaleLayout.setDisableMove(true);
            focalLengthText.setVisibility(View.VISIBLE);
            PreviewActivity activity = previewActivity;
            activity.mCameraView.smallWindowState.enabled = true;
            activity.setZoomBarVisible(false);
        } else {
            smallWindowView.setVisibility(View.GONE);
            focalLengthText.setVisibility(View.GONE);
            cameraScaleLayout.setDisableMove(false);
            previewActivity.mCameraView.smallWindowState.enabled = false;
        }
    }

    /**
     * Hides the no-mic icon whenever an activity is attached.
     */
    public final void checkNoMicIconVisibility() {
        if (previewActivity == null) return;
        noMicIcon.setVisibility(View.GONE);
        Logger.debug(TAG, "checkNoMicIconVisibility: disable and gone", null);
    }

    public void onLensUiUpdated() {
    }

    /**
     * Runs the hide rules in order and stops at the first match: theme panel open; film skin
     * outside live mode with the top menu hidden; the AI recognition view asking to hide the top
     * menu; recording, unless in a live-mode film skin; fitting dialog open. Only when none match
     * is the icon shown with its selected state synced. checkSkinSwitchFlashIconVisibility applies
     * the same rules to the flash icon.
     */
    public final void checkSkinFittingsIconVisibility() {
        if (fittingsIcon == null || previewActivity == null) {
            Logger.debug(TAG, "checkSkinFittingsIconVisibility: null check failed", null);
            return;
        }
        if (previewActivity.mThemeController.isThemesFragmentShowing()) {
            fittingsIcon.setVisibility(View.GONE);
            Logger.debug(TAG, "checkSkinFittingsIconVisibility: CameraFuncThemesFragment is showing, keep hidden", null);
            return;
        }
        if (SkinUtils.isFilmSkinEnabled() && !previewActivity.isLiveMode() && !previewActivity.mMenuController.isTopMenuVisible()) {
            fittingsIcon.setVisibility(View.GONE);
            Logger.debug(TAG, "checkSkinFittingsIconVisibility: top menu not visible and not live mode, hide", null);
            return;
        }
        AiFilterController aiFilterController = previewActivity.mThemeController.mAiFilterController;
        if (aiFilterController != null) {
            AIRecognitionManager recognitionManager = aiFilterController.recognitionManager;
            if (recognitionManager != null) {
                AIRecognitionView recognitionView = recognitionManager.recognitionView;
                if (recognitionView != null && recognitionView.shouldHideTopMenu()) {
                    fittingsIcon.setVisibility(View.GONE);
                    Logger.debug(TAG, "checkSkinFittingsIconVisibility: AI filter recommending, hide", null);
                    return;
                }
            }
        }
        if (previewActivity.mIsRecording && (!SkinUtils.isFilmSkinEnabled() || !previewActivity.isLiveMode())) {
            fittingsIcon.setVisibility(View.GONE);
            Logger.debug(TAG, "checkSkinFittingsIconVisibility: isRecording and (not film skin or not live mode), hide", null);
            return;
        }
        if (previewActivity.isFittingDialogShowing()) {
            fittingsIcon.setVisibility(View.GONE);
            Logger.debug(TAG, "checkSkinFittingsIconVisibility: fitting dialog show, hide", null);
            return;
        }
        fittingsIcon.setVisibility(View.VISIBLE);
        syncFittingsIconState();
    }

    /**
     * Shows text in the tip view for 3 s. Every pending message on the activity's tip handler is
     * removed first, so an earlier tip's hide cannot cut this one short. isDual puts the
     * preview_ic_vip drawable at the start, with bounds set to its minimum size because
     * setCompoundDrawables draws nothing without bounds; a detached fragment returns before
     * touching the tip.
     */
    public final void showTip(String text, boolean isDual) {
        previewActivity.mTipHandler.removeCallbacksAndMessages(null);

        if (isDual) {
            if (!isAdded() || getContext() == null) return;
            Drawable drawable = getResources().getDrawable(R.drawable.preview_ic_vip);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tipView.setCompoundDrawables(drawable, null, null, null);
        } else {
            tipView.setCompoundDrawables(null, null, null, null);
        }
        tipView.setText(text);
        tipView.setVisibility(View.VISIBLE);
        tipShowing = true;
        layoutTipView(text);
        // The hide runs only while the fragment is attached, and it uses GONE, whereas hideTip
        // uses INVISIBLE.
        previewActivity.mTipHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || getContext() == null) return;
                tipView.setVisibility(View.GONE);
                tipShowing = false;
            }
        }, 3000);
    }

    @Override
    public final void onChronometerTick(Chronometer chronometer) {
    }

    /**
     * Routes taps to switching cameras, taking a picture, or opening the film or normal theme
     * panel from the theme button or filter icon. A fast repeat on those two is ignored. The click
     * tracker is called exactly once on every path, including the early return.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.switchCameraButton) {
            previewActivity.switchCamera(false);
        } else if (v.getId() == R.id.takeButton) {
            previewActivity.takePicture();
        } else if (v.getId() != R.id.beautyButton
                && (v.getId() == R.id.switchThemeButton || v.getId() == R.id.filterIconView)) {
            if (ClickUtils.isFastClick(v.getId())) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (SkinUtils.isFilmSkinEnabled()) {
                previewActivity.mThemeController.showFilmThemePanel();
            } else {
                previewActivity.mThemeController.showThemePanel();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The skin's views read the activity while they are built (initView runs before initData).
        previewActivity = (PreviewActivity) getActivity();
        ConcurrentHashMap cache = SpUtils.CACHE;
        // spUtils is the named preference store from SPGlobal; toggleSmallWindow writes the
        // small-window scale through it.
        spUtils = SPGlobal.getNameSPUtils();
        // A fragment recreated from saved state removes itself at once, allowing state loss,
        // instead of being kept.
        if (savedInstanceState != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Also removes the zoom callback and restores scaleOneView's text size, then empties both
     * handlers once more for the fragment's teardown.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        clearZoomCallbacks();
        mainHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Detaches the camera listener and empties every handler this fragment posts to, including the
     * activity's tip handler, so posted steps cannot reach views that are being torn down. The
     * last reported lens buttons are forgotten as well.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (cameraView != null && cameraView.getCameraDisplay() != null) {
            cameraView.getCameraDisplay().cameraListener = null;
        }
        lastWideShown = null;
        lastTeleShown = null;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        if (previewActivity != null && previewActivity.mTipHandler != null) {
            previewActivity.mTipHandler.removeCallbacksAndMessages(null);
        }
        if (scaleOneView != null && zoomRunnable != null) {
            scaleOneView.removeCallbacks(zoomRunnable);
        }
    }

    /**
     * Starts a video or live clip on a long press of the shutter; any other view is not consumed.
     * Nothing starts for picture-to-video themes, while recording, before the camera is ready,
     * when the space check fails, or, after the permission check, with 600 MB or less free.
     * Missing camera permissions are requested instead. A film skin in take mode 0 asks once for
     * audio permission when it is missing. The shutter consumes the press even when it bails out.
     */
    @Override
    public final boolean onLongClick(View v) {
        if (v.getId() == R.id.takeButton) {
            PreviewActivity activity = previewActivity;
            if ((activity.mThemeEntity == null || !activity.mThemeEntity.isPicture2VideoMode()) && !activity.mIsRecording) {
                if (!activity.mCameraView.getCameraDisplay().isCameraReady()) {
                    Logger.warn("PreviewActivity", "onTakeBtnLongClick isCameraReady false return", null);
                } else if (FileUtils.isSpaceInsufficient()) {
                    ToastUtils.show(activity.getString(R.string.preview_tips_space_insufficient), Toast.LENGTH_SHORT);
                    Logger.warn("PreviewActivity", "onTakeBtnLongClick isSDSpaceInsufficient return", null);
                } else {
                    Logger.trackEvent("shoot_shootPage_videoShoot_longPress");
                    if (PermissionUtils.hasPermissions(activity, activity.mPermissions)) {
                        // Bytes to MB through two divisions by 1024: 629145600 bytes is exactly
                        // 600 MB and is still refused.
                        long freeSpaceMb = FileUtils.getFreeSpace() / 1024L / 1024L;
                        Logger.debug("PreviewActivity",
                                "mCurrentTakeMode:" + activity.mTakeMode + ",mIsRecording:" + activity.mIsRecording + ", freeSpace = " + freeSpaceMb, null);
                        if (freeSpaceMb <= 600L) {
                            ToastUtils.show(activity.getString(R.string.preview_tips_space_insufficient), Toast.LENGTH_SHORT);
                            Logger.warn("PreviewActivity", "onTakeBtnLongClick isSDSpaceInsufficient return", null);
                        } else {
                            if (SkinUtils.isFilmSkinEnabled()) {
                                BaseSkinFragment skinFragment = activity.mSkinFragment;
                                if ((skinFragment != null ? skinFragment.getTakeMode() : activity.mTakeMode) == 0
                                        && !PermissionUtils.hasPermissions(activity, "android.permission.RECORD_AUDIO")) {
                                    ConcurrentHashMap cache = SpUtils.CACHE;
                                    // The one-time audio request depends on
                                    // "key_request_audio_once"; once that flag reads true,
                                    // recording goes ahead without audio permission.
                                    if (!SPGlobal.getNameSPUtils().getBoolean("key_request_audio_once")) {
                                        activity.requestAudioPermission();
                                        return true;
                                    }
                                }
                            }
                            // The shoot controller gets the long press first. If it does not take
                            // it and the activity is in live mode, the progress ring runs;
                            // otherwise take mode 2 is set on the activity and on the camera's
                            // capture mode.
                            if (!activity.mShootController.onTakeButtonLongClick() && activity.isLiveMode()) {
                                activity.mSkinFragment.startRecordProgress();
                            } else {
                                activity.mTakeMode = 2;
                                activity.mCameraView.getCameraDisplay().settings.setCaptureMode(2);
                            }
                            // Order: the skin hears about the mode, the border and menus switch to
                            // recording, the flag is set, and only then does capture start in the
                            // video directory.
                            activity.mSkinFragment.onTakeModeChanged(activity.mTakeMode);
                            activity.mSkinFragment.setRecordingState(true);
                            activity.mMenuController.onRecordStarted();
                            activity.mIsRecording = true;
                            // The file is named from the current time with a 24-hour hour field,
                            // so 1 PM and 1 AM give different names on the same day.
                            activity.mCameraView.startVideoCapture(new File(activity.mVideoDir,
                                    "KAPI_" + DateFormat.format("yy-MM-dd_HHmmss", new Date().getTime()) + ".mp4"), 0);
                            // During a long-press recording a render is requested on the GL
                            // surface right after capture starts.
                            if (activity.mShootController.getLongPressRecording()) {
                                activity.mCameraView.getCameraDisplay().glSurfaceView.requestRender();
                            }
                        }
                    } else {
                        activity.requestCameraPermissions();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Stops a countdown in either form: a running animated step is cancelled, otherwise the delay
     * handler's pending steps are dropped. Both branches hide the number and clear the activity's
     * counting flag. The delay-handler branch removes every message the handler holds, not only
     * countdown steps.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            countdownView.setVisibility(View.GONE);
            previewActivity.mIsCountingDown = false;
        } else {
            if (delayHandler != null) {
                delayHandler.removeCallbacksAndMessages(null);
                countdownView.setVisibility(View.GONE);
                previewActivity.mIsCountingDown = false;
            }
        }
    }

    /**
     * Hides the scale layout again if the theme panel is open, refreshes which lens labels are
     * visible, then restores the zoom the camera still holds.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cameraScaleLayout != null && previewActivity != null && previewActivity.mThemeController.isThemesFragmentShowing()) {
            if (cameraScaleLayout.getVisibility() != View.GONE) {
                cameraScaleLayout.setVisibility(View.GONE);
                Logger.debug(TAG, "onResume: CameraFuncThemesFragment is showing, hiding layoutCameraScale", null);
            }
        }
        updateLensVisibility();
        // Restore the zoom level the camera still holds
        if (previewActivity != null && cameraView != null) {
            CameraSettings settings = cameraView.getCameraDisplay().settings;
            // A stored zoom of 0 or less is skipped. A positive one is clamped to [0, 1], written
            // to both the pinch detector and the camera, and followed by a label refresh for the
            // current lens, so 1.3 becomes 1.0.
            if (settings != null && settings.hasZoomState) {
                float lastZoom = settings.lastZoom;
                if (Float.compare(lastZoom, 0) <= 0) {
                    androidx.paging.AppHelpers.logDebug("restoreScaleFromCamera skip, lastZoom=", lastZoom, TAG, null);
                } else {
                    float ratio = 1.0f;
                    float clampedZoom = Math.max(0.0f, Math.min(1.0f, lastZoom));
                    if (previewActivity != null && cameraView != null) {
                        int lensType = cameraView.getLensType();
                        if (lensType == 0) {
                            float minZoom = Math.max(1.0f, previewActivity.mMinZoom);
                            ratio = LogMath.lerp(previewActivity.mMaxZoom, minZoom, clampedZoom, minZoom);
                        } else if (lensType == 1) {
                            ratio = previewActivity.mCameraView.getWideScale();
                        } else if (lensType == 2) {
                            ratio = previewActivity.mCameraView.getTeleScale();
                        }
                    }
                    Logger.debug(TAG, "restoreScaleFromCamera lastZoom=" + lastZoom
                            + ", clamped=" + clampedZoom + ", ratio=" + ratio
                            + ", lens=" + cameraView.getLensType(), null);
                    cameraView.getPinchGestureFinder().zoom = clampedZoom;
                    cameraView.setZoom(clampedZoom, null, false);
                    updateWideCameraUI(cameraView.getLensType());
                }
            }
        }
    }

    /**
     * Reads the theme event and log-icon flag from the arguments, which must contain "theme_event"
     * when they exist. It loads the icon, and for a non-default key fetches the theme on the io
     * scheduler and applies it on the main thread. It then polls for the core views, sets the
     * controls to the activity's orientation, wires the selector's long press, empties the
     * activity's extra container, subscribes to the border events and sets the camera's
     * translation ratio.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            themeEvent = (SwitchThemeEvent) bundle.getParcelable("theme_event");
            showLogIcon = bundle.getBoolean("show_log_icon", false);

            themeDir = themeEvent.themeInstallUrl;
            refreshThemeIcon();

            String key = themeEvent.key;
            ThemeEntity currentTheme = previewActivity.mThemeEntity;
            if (currentTheme != null && currentTheme.isPicture2VideoMode()) {
                // Picture-to-video themes keep the fittings icon fully transparent instead of
                // removing it from layout.
                fittingsIcon.setAlpha(0f);
            }
            if (key != null && !"default".equals(key)) {
                com.renvizo.preview.db.Migration1To2 migration = ResourceDataBase.migration1To2;
                ResourceDataBase.DatabaseHolder.instance.getThemeDao().queryTheme(key)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object value) throws Exception {
                                ThemeEntity themeEntity = (ThemeEntity) value;
                                BaseSkinFragment.applyThemeEntity(BaseSkinFragment.this, themeEntity);
                            }
                        }, new LoadErrorConsumer());
            }
        }

        // Polls every 50 ms until noMicIcon, themeIconView and recordingLayout are bound, then
        // marks the view initialized and hides the scale layout if the theme panel is open.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (noMicIcon != null && themeIconView != null && recordingLayout != null) {
                    viewInitialized = true;
                    if (cameraScaleLayout != null) {
                        PreviewActivity activity = previewActivity;
                        if (activity != null && activity.mThemeController.isThemesFragmentShowing() && cameraScaleLayout.getVisibility() != View.GONE) {
                            cameraScaleLayout.setVisibility(View.GONE);
                            Logger.debug(TAG, "onViewCreated: CameraFuncThemesFragment is showing, hiding layoutCameraScale after view init", null);
                        }
                    }
                } else {
                    view.postDelayed(this, 50);
                }
            }
        });

        // Orientation 2 takes the portrait pose, 0 the left landscape pose and every other value
        // the right one. isRotate is false here, so in landscape the theme icon, filter icon and
        // mode selector keep their current rotation.
        int currentOrientation = previewActivity.orientation;
        if (currentOrientation == 2) {
            rotateToPortrait();
        } else if (currentOrientation == 0) {
            Logger.log("devlog switchLeftLand");
            rotateLeftLand(false);
        } else {
            Logger.log("devlog switchRightLand");
            rotateRightLand(false);
        }
        videoPicLayout.setOnLongClickLs(new PicSelectedCallback());

        if (previewActivity != null && previewActivity.mExtraContainer != null) {
            previewActivity.mExtraContainer.removeAllViews();
        }

        LiveDataBus liveDataBus = LiveDataBus.Holder.INSTANCE;
        // Both observers act only on a theme whose key matches this fragment's theme event, and
        // they are tied to the view's lifecycle owner. The switch event also runs the
        // onRecordUiChanged hook after applying the theme.
        liveDataBus.with("border_theme_changed")
                .observe(getViewLifecycleOwner(), new Observer() {
                    @Override
                    public void onChanged(Object value) {
                        ThemeEntity themeEntity = (ThemeEntity) value;
                        if (themeEntity == null || themeEvent == null) return;
                        if (themeEntity.key != null && themeEntity.key.equals(themeEvent.key)) {
                            applyThemeEntity(BaseSkinFragment.this, themeEntity);
                        }
                    }
                });
        liveDataBus.with("border_switch_changed")
                .observe(getViewLifecycleOwner(), new Observer() {
                    @Override
                    public void onChanged(Object value) {
                        ThemeEntity themeEntity = (ThemeEntity) value;
                        Logger.debug(TAG, "BORDER_SWITCH_CHANGED ", null);
                        if (themeEntity == null || themeEvent == null) return;
                        if (themeEntity.key != null && themeEntity.key.equals(themeEvent.key)) {
                            applyThemeEntity(BaseSkinFragment.this, themeEntity);
                            onRecordUiChanged();
                        }
                    }
                });
        // Uses getTranslationRatioForCamera for the current ratio code, which depends on the
        // bounds set in initData.
        previewActivity.mCameraView.setCurrTranslationRatio(getTranslationRatioForCamera(PreviewActivity.sCurrVideoRatio));
    }

    /**
     * Same hide rules and order as the fittings icon; a shown flash icon is selected when the
     * activity's flash is on.
     */
    public final void checkSkinSwitchFlashIconVisibility() {
        if (flashIcon == null || previewActivity == null) {
            Logger.debug(TAG, "checkSkinSwitchFlashIconVisibility: null check failed", null);
            return;
        }
        if (previewActivity.mThemeController.isThemesFragmentShowing()) {
            flashIcon.setVisibility(View.GONE);
            Logger.debug(TAG, "checkSkinSwitchFlashIconVisibility: CameraFuncThemesFragment is showing, keep hidden", null);
            return;
        }
        if (SkinUtils.isFilmSkinEnabled() && !previewActivity.isLiveMode() && !previewActivity.mMenuController.isTopMenuVisible()) {
            flashIcon.setVisibility(View.GONE);
            Logger.debug(TAG, "checkSkinSwitchFlashIconVisibility: top menu not visible and not live mode, hide", null);
            return;
        }
        AiFilterController aiFilterController = previewActivity.mThemeController.mAiFilterController;
        if (aiFilterController != null) {
            AIRecognitionManager recognitionManager = aiFilterController.recognitionManager;
            if (recognitionManager != null) {
                AIRecognitionView recognitionView = recognitionManager.recognitionView;
                if (recognitionView != null && recognitionView.shouldHideTopMenu()) {
                    flashIcon.setVisibility(View.GONE);
                    Logger.debug(TAG, "checkSkinSwitchFlashIconVisibility: AI filter recommending, hide", null);
                    return;
                }
            }
        }
        if (previewActivity.mIsRecording && (!SkinUtils.isFilmSkinEnabled() || !previewActivity.isLiveMode())) {
            flashIcon.setVisibility(View.GONE);
            Logger.debug(TAG, "checkSkinSwitchFlashIconVisibility: isRecording and (not film skin or not live mode), hide", null);
            return;
        }
        if (previewActivity.isFittingDialogShowing()) {
            flashIcon.setVisibility(View.GONE);
            Logger.debug(TAG, "checkSkinSwitchFlashIconVisibility: fitting dialog show, hide", null);
            return;
        }
        flashIcon.setVisibility(View.VISIBLE);
        if (flashIcon != null && previewActivity != null) {
            flashIcon.setSelected(previewActivity.mFlashOn);
        }
    }

    public void onRecordUiChanged() {
    }

    public void onCameraReady() {
    }

    /**
     * Refreshes the lens and zoom labels for a lens type. On a multi-lens device, lens 1 marks the
     * wide label with wideScaleText or the camera's wide scale plus "x" and resets the tele and
     * 1/2/3 labels, while lens 2 marks the tele label formatted with zoomFormat. For lens 0, or a
     * device that is not multi-lens, the main zoom labels are recomputed and the wide and tele
     * labels reset. Nothing happens without an activity or a camera view.
     */
    public final void updateWideCameraUI(int lensType) {
        androidx.paging.AppHelpers.logInfo("updateWideCameraUI lensType = ", lensType, TAG, null);
        if (previewActivity == null || cameraView == null) {
            return;
        }
        updateLensVisibility();
        NumberFormat df = zoomFormat;
        if (lensType != 0 && (previewActivity == null || previewActivity.mIsMultiLens)) {
            if (lensType == 1) {
                clearZoomCallbacks();
                String wideZoom;
                if (TextUtils.isEmpty(wideScaleText)) {
                    wideZoom = previewActivity.mCameraView.getWideScale() + "x";
                } else {
                    wideZoom = wideScaleText;
                }
                setActiveScaleLabel(wideScaleView, wideZoom);
                resetScaleLabels();
                String teleZoom = df.format(previewActivity.mCameraView.getTeleScale()) + "x";
                resetScaleLabel(teleScaleView, teleZoom);
                return;
            }
            clearZoomCallbacks();
            String teleZoom = df.format(previewActivity.mCameraView.getTeleScale()) + "x";
            setActiveScaleLabel(teleScaleView, teleZoom);
            String wideZoom = String.valueOf(previewActivity.mCameraView.getWideScale());
            resetScaleLabel(wideScaleView, wideZoom.substring(1));
            resetScaleLabels();
            return;
        }
        float zoom;
        if (pendingZoom != null) {
            zoom = pendingZoom;
        } else {
            zoom = BaseSkinFragment.currentZoom;
        }

        // Without a pending zoom, the ratio comes from the camera's zoom progress across [max(1,
        // mMinZoom), mMaxZoom] and goes through applyZoom's clamp; an empty range falls back to
        // currentZoom. A pending zoom is shown as it is, without clamping, and is not cleared
        // here.
        if (pendingZoom == null) {
            float boundaryZoom = previewActivity.mMaxZoom;
            float minZoom = Math.max(1.0f, previewActivity.mMinZoom);
            applyZoom(Float.compare(boundaryZoom, minZoom) > 0
                    ? LogMath.lerp(boundaryZoom, minZoom, cameraView.getZoomRatio(), minZoom) : zoom);
        } else {
            clearZoomCallbacks();
            String currentZoomText = df.format(zoom) + "x";
            BaseSkinFragment.currentZoom = zoom;
            zoomText = currentZoomText;
            updateZoomLabels(zoom, currentZoomText);
        }
        String wideZoom = String.valueOf(previewActivity.mCameraView.getWideScale());
        resetScaleLabel(wideScaleView, wideZoom.substring(1));
        String teleZoom = df.format(previewActivity.mCameraView.getTeleScale()) + "x";
        resetScaleLabel(teleScaleView, teleZoom);
    }

    public View getExtraView() {
        return null;
    }

    /**
     * Shows the wide and tele buttons that the camera settings support, then refreshes the labels
     * for the current lens. The visibility is reported as an event only when it differs from the
     * last report, with each shown lens's scale attached.
     */
    public final void updateLensButtons() {
        CameraSettings cameraSettings = cameraView.getCameraDisplay().settings;
        boolean supportWide = cameraSettings.supportWide;
        boolean supportTele = cameraSettings.supportTele;

        if (!supportWide && !supportTele) {
            wideScaleView.setVisibility(View.GONE);
            teleScaleView.setVisibility(View.GONE);
        } else {
            wideScaleView.setVisibility(supportWide ? View.VISIBLE : View.GONE);
            teleScaleView.setVisibility(supportTele ? View.VISIBLE : View.GONE);
        }

        boolean wideVisible = wideScaleView.getVisibility() == View.VISIBLE;
        boolean teleVisible = teleScaleView.getVisibility() == View.VISIBLE;
        // Report only when the shown lens buttons change
        if (!Boolean.valueOf(wideVisible).equals(lastWideShown) || !Boolean.valueOf(teleVisible).equals(lastTeleShown)) {
            lastWideShown = wideVisible;
            lastTeleShown = teleVisible;
            HashMap<String, String> eventValue = new HashMap<>();
            eventValue.put("showWide", String.valueOf(wideVisible));
            eventValue.put("showTele", String.valueOf(teleVisible));
            if (wideVisible && cameraView != null) {
                eventValue.put("wideRatio", String.valueOf(cameraView.getWideScale()));
            }
            if (teleVisible && cameraView != null) {
                eventValue.put("teleRatio", String.valueOf(cameraView.getTeleScale()));
            }
            Logger.trackEventParams("shootPage_lensButton_show", eventValue);
        }
        updateWideCameraUI(cameraView.getLensType());
    }

    public final int getDp5Px() {
        if (dp5Px == -1) {
            dp5Px = DensityUtils.dp2px(getContext(), 5.0f);
        }
        return dp5Px;
    }

    /**
     * Shows the 2 label when isTeleActive says so, and the 3 label only on a multi-lens device
     * without tele support. Without lens switching, both follow the multi-lens flag. Returns early
     * if either label or the activity is missing.
     */
    public final void updateLensVisibility() {
        if (scaleTwoView == null || scaleThreeView == null || previewActivity == null) return;
        if (!isLensSupported()) {
            boolean isShow = previewActivity.mIsMultiLens;
            scaleTwoView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            scaleThreeView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            return;
        }
        boolean supportTele = (cameraView != null && cameraView.getCameraDisplay() != null && cameraView.getCameraDisplay().settings != null && cameraView.getCameraDisplay().settings.supportTele);
        scaleTwoView.setVisibility(isTeleActive() ? View.VISIBLE : View.GONE);
        scaleThreeView.setVisibility(!supportTele && previewActivity.mIsMultiLens ? View.VISIBLE : View.GONE);
    }

    /**
     * Calls the listener at once when the view is already initialized; otherwise the listener is
     * not stored or called later.
     */
    public void setOnViewInitializedListener(OnViewInitializedListener listener) {
        if (viewInitialized && listener != null) {
            listener.onViewInitialized();
        }
    }

    /**
     * Returns a negative pixel shift for a grid of the given ratio: the share of height outside a
     * frame scaled by 9/16, halved, times the camera translation ratio and the display height. For
     * example, ratio 1, translation ratio 1 and height 1920 give (1 − 0.5625) / 2 × 1920 = 420, so
     * −420. The height is the camera view's layout height, or screen width × 16 / 9 when there is
     * no camera view or the height is not positive.
     */
    public final int getGridOffset(float ratio) {
        PreviewActivity activity = previewActivity;
        if (activity == null) {
            Logger.warn(TAG, "getOffsetByRatio2 ui null", null);
            return 0;
        }
        float offsetRatio = ratio * 9 / 16;

        View previewContainer = activity.mCameraView;
        float displayHeight;
        if (cameraView == null) {
            int screenWidth = ScreenUtils.getScreenWidth();
            // Integer arithmetic before widening: a 1080 px width gives 1920.
            displayHeight = screenWidth * 16 / 9;
        } else {
            ViewGroup.LayoutParams layoutParams = cameraView.getLayoutParams();
            displayHeight = layoutParams.height;
            if (displayHeight <= 0) {
                int screenWidth = ScreenUtils.getScreenWidth();
                displayHeight = screenWidth * 16 / 9;
            }
        }

        float offset = (1 - offsetRatio) / 2 * getTranslationRatioForCamera(PreviewActivity.sCurrVideoRatio);
        Logger.debug(TAG, "updateGridTranslate offset = " + offset + ", displayHeight = " + displayHeight + "," + previewContainer.getHeight(), null);
        return -(int) (offset * displayHeight);
    }

    public final int getPreviewMaxHeight() {
        return alignPreviewSize(previewEndY - previewStartY);
    }

    /**
     * Fraction of the frame's top padding inside a 16:9-tall preview that the camera is shifted
     * by, capped at 1. Code 916 returns 0, and outside the film skin code 34 returns 1. Otherwise
     * frame height = previewWidth × the activity's preview ratio, and the result is (tall padding
     * − max-height padding) / tall padding. Example: width 1080, ratio 4/3, max height 1600 give
     * frame 1440, paddings 240 and 80, and (240 − 80) / 240 ≈ 0.67.
     */
    public final float getTranslationRatioForCamera(int videoRatio) {
        if (videoRatio == 916) {
            return 0;
        }

        float pvHeight = previewWidth * 16 / 9;

        if (SkinUtils.isFilmSkinEnabled()) {
            androidx.paging.AppHelpers.logInfo("getTranslationRatioForCamera: ", videoRatio, TAG, null);
        } else if (videoRatio == 34) {
            return 1;
        }

        int frameHeight;
        if (previewActivity == null) {
            frameHeight = previewWidth;
        } else {
            frameHeight = (int) (previewActivity.getPreviewRatio(videoRatio) * (float) previewWidth);
        }

        int maxPadding = (getPreviewMaxHeight() - frameHeight) / 2;
        float paddingV = (pvHeight - frameHeight) / 2;
        // previewStartY cancels out, so the offset is simply paddingV − maxPadding.
        int offset = (int) (previewStartY + paddingV - (maxPadding + previewStartY));
        Logger.debug(TAG, "offset = " + offset + ", paddingV = " + paddingV, null);
        if (Float.compare(paddingV, 0) == 0) {
            return 0;
        }
        float pvRatio = offset / paddingV;
        // Results of 1 or more are capped at 1; a negative offset gives a negative ratio, which
        // passes through unchanged.
        return !(pvRatio >= 1) ? pvRatio : 1;
    }

    /**
     * Caps the scale at 1, stores it as the activity's small-window scale, and updates the focal
     * label text and position. On the fallback formula 0.657 shows "35mm", since 23 / 0.657
     * truncates to 35.
     */
    public final void setScaleDisplay(float scale) {
        if (scale > 1f) {
            scale = 1f;
        }
        previewActivity.mSmallWindowScale = scale;
        focalLengthText.setText(computeFocalLength(scale) + "mm");
        updateScaleIndicator(scale);
    }

    public void onThemeLoaded() {
    }

    public final void hideTip() {
        if (tipView != null && tipShowing) {
            tipView.setVisibility(View.INVISIBLE);
            tipShowing = false;
        }
    }

    /** The small window (second, zoomed preview) is switched on or off. */
    public void setSmallWindowEnabled(boolean enabled) {
        smallWindowOn = enabled;
        // The flag is stored even before smallWindowView is bound; only the visibility change
        // waits for the view.
        if (smallWindowView != null) {
            setSmallWindowVisible(enabled);
        }
    }

    /** The theme went back to none: the try-filter label and any tip go. */
    public void onThemeReset() {
        if (tryFilterLayout != null) {
            tryFilterLayout.setVisibility(View.GONE);
        }
        hideTip();
    }

    /** Hooks the skins fill in: the preview stopped or started, layout and decoration updates. */
    public void onPreviewStop() {
    }

    public void onPreviewStart() {
    }

    public void refreshCommunityEntry() {
    }

    public void resetPreviewLayout() {
    }

    public void showUiAfterPrepared() {
    }

    public void onBorderChanged() {
    }

    public void updateVideoDecoration() {
    }

    public void onZoomChanged() {
    }

    public void onViewReady() {
    }

    /** The skin has laid out its views over the camera. */
    public void onSkinReady() {
    }

    /** The camera switched between front and back. */
    public void onCameraSwitched() {
        onLensUiUpdated();
    }

    /** A live photo or video recording began. */
    public void onRecordingStart() {
        // Border and recording state are set first, then the recording UI replaces the shooting
        // controls.
        setRecordingState(true);
        hideCameraUi();
    }

    /** A live photo's capture ended. */
    public void onLiveCaptureEnd() {
        resetRecordProgress();
    }

    /** Hides the focus marker and any lock mark. */
    public void resetFocusView() {
        if (cameraView != null) {
            cameraView.hideFocusMarker();
        }
        if (mLockView != null) {
            mLockView.setVisibility(View.GONE);
        }
    }

    /** Shows the lock mark while exposure or focus is locked. */
    public void updateFocusView() {
        if (mLockView != null && cameraView != null) {
            // Any non-zero lock status from the camera view shows the mark.
            mLockView.setVisibility(cameraView.getLockStatus() != 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void updateWatermark(String watermark) {
        this.watermark = watermark;
    }

    /** Top of the preview area on screen for a ratio, below the skin's top bar. */
    public int getPreviewTop(int ratio) {
        // For any ratio, this is the top bar's bottom edge in its parent's coordinates, or 0 when
        // the skin has no top bar.
        return topBarView != null ? topBarView.getBottom() : 0;
    }

    /**
     * Subclasses supply theme switching, take-mode changes, hiding and showing the shoot UI, and
     * the current take mode; onLongClick reads getTakeMode through the activity's current skin
     * fragment.
     */
    public abstract void onSwitchTheme(String type, CameraConfigEntity config);

    public abstract void onTakeModeChanged(int takeMode);

    public abstract void onShootUiHide();

    public abstract void onShootUiShow();

    public abstract int getTakeMode();

    /**
     * Callback for setOnViewInitializedListener, called only when the view is already initialized
     * at registration.
     */
    public interface OnViewInitializedListener {
        void onViewInitialized();
    }
}
