/*
 * A lazily inflated panel adjusts one camera value at a time: exposure, ISO or shutter speed,
 * chosen by a key string. The first VISIBLE inflates a film-skin or regular layout and wires the
 * slider and icons to listeners. Later visibility changes pick the item icon from currKey and, in
 * the film skin, rotate the icons to the activity's orientation. updateView must supply an
 * ItemParam and a CameraConfig before the update methods run, because those methods read
 * cameraConfig and the inflated views without null checks. While setNeedCameraInfo(true) is in
 * force, the camera display pushes exposure info into displayListener, which throttles it, moves
 * the slider and caches the texts returned by the two show-text getters.
 */
package com.renvizo.preview.widget;

import AppLogger.Logger2;
import AppLogger.LogMessageBuilder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import camerainfo.CameraInfo;
import cameraparam.ItemParam;
import cameraparam.ShutterSpeedParam;

import com.renvizo.camera.CameraView;
import com.renvizo.camera.display.BaseCameraDisplay;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.preview.BuildConfig;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.CameraConfig;

public class CameraValueAdjustLayout extends ConstraintLayout {

    public static final int DEFAULT_CODE = 0;
    public boolean inflated;
    public View anchorView;
    public TextView paramValueText;
    /**
     * Compared against "key_exp", "key_iso" and "key_shutter_sp". For the icon, any other value is
     * treated as shutter speed; displayListener ignores any other value.
     */
    public String currKey;
    public TextView titleText;
    public CameraView cameraView;
    public ImageView itemIcon;
    public CameraValueAdjustView adjustView;
    public TextView rightText;
    public CameraEventListener cameraEventListener;
    public ImageView autoIcon;
    public Runnable runOnHidden;
    public ImageView resetIcon;
    /**
     * Default texts are written by displayListener and updateShutterSp. An override, when
     * non-null, takes precedence in the getters, and displayListener clears the override whenever
     * it writes a new default.
     */
    public String shutterSpDefaultText;
    public String isoDefaultText;
    public String shutterSpOverrideText;
    public String isoOverrideText;
    public ItemParam currItem;
    /**
     * Orientation code read from PreviewActivity on each film-skin show.
     */
    public int currOrientation = 2;
    public CameraConfig cameraConfig;
    /**
     * elapsedRealtime of the last exposure update accepted by displayListener.
     */
    public long lastTime;
    public CameraInfo cameraInfo;
    public int seekOffset;

    public CameraValueAdjustLayout(@NonNull Context context) {
        this(context, null);
    }

    public CameraValueAdjustLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrKey(String key) {
        currKey = key;
    }

    /**
     * When an anchor view is set, visibility is judged by the anchor rather than by this layout.
     */
    public final boolean isShowing() {
        if (anchorView != null) {
            return anchorView.getVisibility() == View.VISIBLE;
        } else {
            return getVisibility() == View.VISIBLE;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            if (!inflated) {
                inflated = true;

                if (SkinUtils.isFilmSkinEnabled()) {
                    LayoutInflater.from(getContext())
                            .inflate(R.layout.preview_camera_value_adjust_film, this, true);
                } else {
                    LayoutInflater.from(getContext())
                            .inflate(R.layout.preview_camera_value_adjust, this, true);
                }
                titleText = findViewById(R.id.tvLeft);
                rightText = findViewById(R.id.tvRight);
                autoIcon = findViewById(R.id.ivAuto);
                resetIcon = findViewById(R.id.ivReset);
                paramValueText = findViewById(R.id.tvParamValue);
                itemIcon = findViewById(R.id.ivCameraItem);

                adjustView = findViewById(R.id.adjustCameraView);
                adjustView.setSeekChangeListener(new ValueSeekListener(this));

                autoIcon.setOnClickListener(new AdjustAutoClickListener(this));
                resetIcon.setOnClickListener(new ResetClickListener(this));

                itemIcon.setOnClickListener(new ItemIconClickListener(this));
            }
            // Always true at this point because the block above sets it, so the rotation is
            // applied on every show, not only the first.
            if (inflated) {
                if (SkinUtils.isFilmSkinEnabled()) {
                    int rotation = 0;
                    Context context = getContext();
                    if (context instanceof PreviewActivity) {
                        currOrientation = ((PreviewActivity) context).orientation;
                    }
                    // Example: orientation 0 gives 90 degrees, 1 gives -90, and any other value,
                    // including the default 2, leaves the icons at 0.
                    if (currOrientation == 0) {
                        rotation = 90;
                    } else if (currOrientation == 1) {
                        rotation = -90;
                    }
                    if (itemIcon != null) {
                        itemIcon.setRotation(rotation);
                    }
                    if (autoIcon != null) {
                        autoIcon.setRotation(rotation);
                    }
                    if (resetIcon != null) {
                        resetIcon.setRotation(rotation);
                    }
                }
            }
        }

        // This block also runs when hiding, once the panel has been inflated.
        if (!inflated) {
            super.setVisibility(visibility);
            return;
        }
        // itemIcon was found during inflation, so it is non-null here, including when hiding.
        if ("key_iso".equals(currKey)) {
            if (SkinUtils.isFilmSkinEnabled()) {
                itemIcon.setImageResource(R.drawable.preview_ic_iso_gray);
            } else {
                itemIcon.setImageResource(R.drawable.preview_ic_iso);
            }
            DensityUtils.dpToPx(getContext(), 4.5f);
        } else {
            if (SkinUtils.isFilmSkinEnabled()) {
                itemIcon.setImageResource(R.drawable.preview_ic_shutter_gray);
            } else {
                itemIcon.setImageResource(R.drawable.preview_ic_shutter_sp);
            }
            DensityUtils.dpToPx(getContext(), 10.5f);
        }

        super.setVisibility(visibility);
    }

    public final BaseCameraDisplay.CameraInfoListener displayListener =
            new BaseCameraDisplay.CameraInfoListener() {
                @Override
                public void onExposureInfoChanged(CameraInfo info) {
                    // Updates less than 100 ms apart are dropped; for example, updates at 0, 50
                    // and 120 ms are handled at 0 and 120. The timestamp is stored before the
                    // cameraInfo check, so an update skipped for missing info still starts a new
                    // window.
                    if (SystemClock.elapsedRealtime() - lastTime < 100) {
                        return;
                    }
                    lastTime = SystemClock.elapsedRealtime();

                    if (cameraInfo == null) {
                        return;
                    }
                    if (BuildConfig.DEBUG) {
                        Logger2.log("AdjustLayout", "onExposureInfoChanged: " + cameraView, null);
                    }
                    // Exposure passes checkAuto false, so updateProgress only clamps its value and
                    // never moves the slider. ISO and shutter pass true, so the slider follows the
                    // camera only in ISO-auto mode.
                    if ("key_exp".equals(currKey)) {
                        updateProgress(info.exposure, cameraInfo, false);
                    } else if ("key_iso".equals(currKey)) {
                        updateProgress(info.iso, cameraInfo, true);

                        isoOverrideText = null;
                        isoDefaultText = cameraInfo.formatIso(info.iso);
                    } else if ("key_shutter_sp".equals(currKey)) {
                        updateShutterSp(info.shutterSpeed, true);

                        shutterSpOverrideText = null;
                        shutterSpDefaultText = cameraInfo.formatShutterSpeed(info.shutterSpeed);
                    }
                }
            };

    /**
     * Returns the key of the item last passed to updateView, which is separate from the currKey
     * field set by setCurrKey.
     */
    public String getCurrKey() {
        return currItem == null ? null : currItem.mKey;
    }

    public String getISOShowText() {
        if (isoOverrideText != null) {
            return isoOverrideText;
        }
        return isoDefaultText;
    }

    public String getShutterSpShowText() {
        if (shutterSpOverrideText != null) {
            return shutterSpOverrideText;
        }
        return shutterSpDefaultText;
    }

    /**
     * In the film skin the panel is only logged, not set GONE. In both skins the hide callback
     * runs and camera-info updates are switched off, which requires cameraView to have been set.
     */
    public final void hide() {
        if (SkinUtils.isFilmSkinEnabled()) {
            Logger2.log("AdjustLayout", "hide: " + this, null);
        } else {
            setVisibility(GONE);
        }
        if (runOnHidden != null) {
            runOnHidden.run();
        }
        setNeedCameraInfo(false);
    }

    /**
     * Acts only when the config already reports ISO auto: it tints the auto icon white, sets ISO
     * mode 1, and shows the value text and the slider handle.
     */
    public final void enableIsoAuto() {
        boolean changed = cameraConfig.isISOAuto();
        if (changed) {
            autoIcon.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            cameraConfig.setISOMode(1);
            paramValueText.setVisibility(VISIBLE);
            adjustView.setDrawCircle(true);
            if (cameraEventListener != null) {
                cameraEventListener.getClass();
            }
        }
    }

    public void setCameraEventListener(CameraEventListener cameraEventListener) {
        this.cameraEventListener = cameraEventListener;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    /**
     * Clamps curr into [minValue, maxValue] and maps it linearly to -1..1. Example: min 100, max
     * 3200 and curr 1650 give 1550 / 3100 * 2 - 1 = 0.
     */
    public final void updateProgress(int curr, CameraInfo cameraInfo, boolean checkAuto) {
        boolean auto = cameraConfig.isISOAuto() && checkAuto;
        // updateView may have hidden the value text and handle in auto mode; the first camera
        // report shows them again.
        if (paramValueText.getVisibility() != VISIBLE && auto) {
            paramValueText.setVisibility(VISIBLE);
            adjustView.setDrawCircle(true);
        }
        if (curr > cameraInfo.maxValue) {
            curr = cameraInfo.maxValue;
        } else if (curr < cameraInfo.minValue) {
            curr = cameraInfo.minValue;
        }
        float progress = (float) (curr - cameraInfo.minValue) / (cameraInfo.maxValue - cameraInfo.minValue) * 2 - 1;
        // The slider follows camera reports only in auto mode, so a manually set position is not
        // overwritten.
        if (auto) {
            adjustView.setProgress(progress);
        }
    }

    public final void updateShutterSp(long curr, boolean checkAuto) {
        // A zero value is ignored before the division below.
        if (curr == 0) {
            return;
        }
        final Context context = getContext();
        if (!(context instanceof PreviewActivity)) {
            return;
        }

        final PreviewActivity activity = (PreviewActivity) context;

        final ShutterSpeedParam param = activity.shutterSpeedParam;
        if (param == null) {
            return;
        }

        boolean auto = cameraConfig.isISOAuto() && checkAuto;
        if (auto && paramValueText.getVisibility() != VISIBLE) {
            paramValueText.setVisibility(VISIBLE);
            adjustView.setDrawCircle(true);
        }
        // Integer division: curr 10,000,000 gives 100, and curr 3,000,000 gives 333 after
        // truncation. The result is then clamped to the param range.
        long tempValue = 1000000000L / curr;
        if (tempValue < param.minValue) {
            tempValue = param.minValue;
        } else if (tempValue > param.maxValue) {
            tempValue = param.maxValue;
        }
        final float progress =
                ((float) tempValue - param.minValue) / (param.maxValue - param.minValue) * 2 - 1;
        if (auto) {
            adjustView.setProgress(progress);
        }
        // Unlike updateProgress, this writes the clamped value back into the activity's
        // ShutterSpeedParam and rebuilds the default text, even when not in auto mode.
        param.currValue = tempValue;
        shutterSpDefaultText = param.formatProgress(progress);
    }

    /**
     * The item and config are stored before the titleText check, so a call made before inflation
     * still records them for the update methods. Exposure always gets a manual slider with a reset
     * icon. ISO and shutter get the auto icon, tinted with the theme colour in auto mode and white
     * otherwise.
     */
    public final void updateView(ItemParam item, CameraConfig cameraConfig, boolean autoValue) {
        currItem = item;
        this.cameraConfig = cameraConfig;
        if (titleText == null) {
            return;
        }

        cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("updateView mKey =  "), item.mKey, "AdjustLayout");
        titleText.setText(item.getLeftText());
        rightText.setText(item.getRightText());
        if ("key_exp".equals(item.mKey)) {
            autoIcon.setVisibility(GONE);
            resetIcon.setVisibility(VISIBLE);
            adjustView.setAutoMode(false);
            paramValueText.setVisibility(VISIBLE);
            adjustView.setDrawCircle(true);
            paramValueText.setText(String.valueOf(item.mCurrValue));
            adjustView.setProgress(item.getProgress());
        } else {
            autoIcon.setVisibility(VISIBLE);
            resetIcon.setVisibility(GONE);
            Logger2.log(
                    "AdjustLayout",
                    "updateView mCurrValue = " + item.mCurrValue + ",isISOAuto = " + cameraConfig.isISOAuto(),
                    null);
            if (cameraConfig.isISOAuto()) {
                adjustView.setAutoMode(true);
                autoIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.common_theme_color)));
                // autoValue hides the handle and value text; a later camera report shows them
                // again through updateProgress or updateShutterSp.
                if (autoValue) {
                    adjustView.setDrawCircle(false);
                    paramValueText.setVisibility(GONE);
                }
            } else {
                adjustView.setAutoMode(false);
                paramValueText.setVisibility(VISIBLE);
                adjustView.setDrawCircle(true);
                autoIcon.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                LogMessageBuilder.appendAndLog(new StringBuilder("itemParam.mCurrValue = "), item.mCurrValue, "AdjustLayout", null);
                paramValueText.setText(String.valueOf(item.mCurrValue));
                adjustView.setProgress(item.getProgress());
            }
        }
    }

    public void setCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    /** Told when the user sets a manual camera value on the panels. */
    public interface CameraEventListener {
        default void onIsoChanged(long iso, boolean isTouchEvent) {
        }

        default void onShutterChanged(long shutterSpeed, boolean isTouchEvent) {
        }

        default void onExposureChanged(int exposure, boolean isTouchEvent) {
        }
    }

    /**
     * Registers displayListener on the camera display while info is needed and clears it
     * otherwise. cameraView must already be set, or this call throws.
     */
    public void setNeedCameraInfo(boolean needCameraInfo) {
        final BaseCameraDisplay display = cameraView.getCameraDisplay();
        display.setNeedCameraInfo(needCameraInfo);
        if (needCameraInfo) {
            display.cameraInfoListener = displayListener;
        } else {
            display.cameraInfoListener = null;
        }
    }

    public void setRunOnHidden(Runnable runOnHidden) {
        this.runOnHidden = runOnHidden;
    }

    public void setCurrOrientation(int currOrientation) {
        this.currOrientation = currOrientation;
    }

    /** Turns the panel's icons with the device (ROTATION in degrees), animated over 250 ms or at once. */
    public void updateIconRotation(int rotation, boolean anim) {
        // Null icons are skipped, so before inflation this call has no effect.
        for (View icon : new View[]{itemIcon, autoIcon, resetIcon}) {
            if (icon == null) {
                continue;
            }
            if (anim) {
                icon.animate().rotation(rotation).setDuration(250).start();
            } else {
                icon.setRotation(rotation);
            }
        }
    }

    public final Handler handler = new Handler();
}
