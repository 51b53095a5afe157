/*
 * A lazily inflated white-balance panel. The first VISIBLE inflates a film-skin or regular layout
 * and wires the colour slider and the auto, warm, cold and colour-adjust icons to listeners.
 * super.setVisibility runs first, and hiding does no extra work. updateValueAdjustView turns the
 * stored CameraConfig values into slider positions and a temperature-and-tint label, which
 * getShowText reads back. It acts only after setCameraConfig has been called and the panel has
 * been inflated.
 */
package com.renvizo.preview.widget;

import AppLogger.Logger2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renvizo.common.utils.SkinUtils;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.CameraConfig;

public class ColorTemperatureAdjustLayout extends ConstraintLayout {

    public TextView valueText;

    /**
     * Label values written by updateValueAdjustView and formatted by updateText.
     */
    public int colorTemperature;
    public int colorTint;
    public ColorValueAdjustView colorAdjustView;
    public boolean inflated;
    public View anchorView;
    public ImageView autoIcon;
    public ImageView warmIcon;
    public ImageView coldIcon;
    public Runnable runOnHidden;
    public ImageView colorAdjustIcon;
    public ColorTemperatureEventListener eventListener;
    /**
     * Orientation code read from PreviewActivity on each film-skin show: 0 rotates the icons 90
     * degrees, 1 rotates them -90, and any other value leaves them at 0.
     */
    public int currOrientation = 2;
    public CameraConfig cameraConfig;

    public ColorTemperatureAdjustLayout(Context context) {
        this(context, null);
    }

    public ColorTemperatureAdjustLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final boolean isShowing() {
        // When an anchor view is set, visibility is judged by the anchor rather than by this
        // panel.
        if (anchorView != null) {
            return anchorView.getVisibility() == View.VISIBLE;
        }
        return getVisibility() == View.VISIBLE;
    }

    /**
     * In the film skin the panel is only logged, not set GONE; the hide callback runs either way.
     */
    public final void hide() {
        if (SkinUtils.isFilmSkinEnabled()) {
            Logger2.log("ColorTemperatureAdjustLayout", "hide: " + this, null);
        } else {
            setVisibility(GONE);
        }
        if (runOnHidden != null) {
            runOnHidden.run();
        }
    }

    public void setEventListener(ColorTemperatureEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public final void updateText() {
        // Example: 5000 K and tint -10 give "5000K  -10", with two spaces. valueText is null until
        // the panel is inflated.
        valueText.setText(colorTemperature + "K" + "  " + colorTint);
    }

    /**
     * Returns null until the panel is inflated.
     */
    public String getShowText() {
        if (valueText == null) {
            return null;
        }
        return valueText.getText().toString();
    }

    @Override
    public void setVisibility(int visibility) {
        // Applied before inflation, unlike the other adjust panels, and hiding takes no further
        // steps.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            if (!inflated) {
                inflated = true;

                if (SkinUtils.isFilmSkinEnabled()) {
                    LayoutInflater.from(getContext())
                            .inflate(R.layout.preview_color_temprature_adjust_film, this, true);
                } else {
                    LayoutInflater.from(getContext())
                            .inflate(R.layout.preview_color_temprature_adjust, this, true);
                }
                colorAdjustView = findViewById(R.id.colorAdjustView);
                valueText = findViewById(R.id.tvValue);
                autoIcon = findViewById(R.id.ivAuto);
                warmIcon = findViewById(R.id.ivWarm);
                coldIcon = findViewById(R.id.ivCold);
                colorAdjustIcon = findViewById(R.id.ivColorAdjust);

                findViewById(R.id.layoutFunc).setOnClickListener(new FuncClickListener());

                colorAdjustIcon.setOnClickListener(new ColorAdjustClickListener(this));

                colorAdjustView.setSeekListener(new ColorSeekListener(this));

                autoIcon.setOnClickListener(new ColorAutoClickListener(this));

                warmIcon.setOnClickListener(new WarmClickListener(this));

                coldIcon.setOnClickListener(new ColdClickListener(this));
            }

            // Always true at this point, so the film-skin rotation is refreshed on every show.
            if (inflated) {
                if (SkinUtils.isFilmSkinEnabled()) {
                    int rotation = 0;
                    Context context = getContext();
                    if (context instanceof PreviewActivity) {
                        currOrientation = ((PreviewActivity) context).orientation;
                    }
                    if (currOrientation == 0) {
                        rotation = 90;
                    } else if (currOrientation == 1) {
                        rotation = -90;
                    }

                    if (colorAdjustIcon != null) {
                        colorAdjustIcon.setRotation(rotation);
                    }
                    if (coldIcon != null) {
                        coldIcon.setRotation(rotation);
                    }
                    if (warmIcon != null) {
                        warmIcon.setRotation(rotation);
                    }
                    if (autoIcon != null) {
                        autoIcon.setRotation(rotation);
                    }
                }
            }
        }
    }

    /**
     * Returns 0, the slider middle, before inflation.
     */
    public float getSeWenProgress() {
        if (colorAdjustView == null) {
            return 0;
        }
        return colorAdjustView.getSeWenProgress();
    }

    public float getSenDiaoProgress() {
        if (colorAdjustView == null) {
            return 0;
        }
        return colorAdjustView.getSenDiaoProgress();
    }

    public void setRunnableOnHidden(Runnable runnableOnHidden) {
        this.runOnHidden = runnableOnHidden;
    }

    public void setCurrOrientation(int currOrientation) {
        this.currOrientation = currOrientation;
    }

    public void setCameraConfig(CameraConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
    }

    /**
     * Shows the config's white balance: its stored temperature and tone (0..1, -1 unset = the
     * middle) on the sliders (-1..1) and as text (2500..10000 K, -50..50).
     */
    public void updateValueAdjustView() {
        if (cameraConfig == null || colorAdjustView == null) {
            return;
        }
        // Stored values of 0..1 become slider positions by v * 2 - 1. Example: temperature 0.2
        // gives slider -0.6 and label 0.2 * 7500 + 2500 = 4000 K. A default tone of 0.5 gives
        // slider 0 and tint 0. Casts truncate toward zero: tone 0.333 gives 33.3 - 50 = -16.7,
        // which becomes -16.
        float temperature = cameraConfig.isColorTempDefault() ? 0.5f : cameraConfig.getColorTemperatureValue();
        float tone = cameraConfig.isToneDefault() ? 0.5f : cameraConfig.getToneValue();
        colorAdjustView.setColorMode(cameraConfig.getColorMode());
        colorAdjustView.setSeWenProgress(temperature * 2f - 1f);
        colorAdjustView.setSeDiaoProgress(tone * 2f - 1f);
        colorTemperature = (int) (temperature * 7500f + 2500f);
        colorTint = (int) (tone * 100f - 50f);
        updateText();
    }

    /** Turns the panel's icons with the device (ROTATION in degrees), animated over 250 ms or at once. */
    public void updateRotation(int rotation, boolean anim) {
        // Null icons are skipped, so before inflation this call has no effect.
        for (View icon : new View[]{colorAdjustIcon, coldIcon, warmIcon, autoIcon}) {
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

    /** Told when the white balance is changed on this panel. */
    public interface ColorTemperatureEventListener {
        void onAutoWhiteBalanceChanged(int colorMode, boolean isTouchEvent);

        void onWhiteBalanceOffsetChanged(int offset);

        void onColorModeListChanged(int colorMode, boolean isTouchEvent);

        void onTemperatureChanged(int temperature, boolean isTouchEvent, boolean isByColorSeek);

        void onToneChanged(int tone, boolean isTouchEvent, boolean isByColorSeek);
    }

    /** Told when the colour pad of the film-skin colour/exposure panel moves (values -1..1). */
    public interface ColorTempListener {
        void onAdjustStart();

        void onTemperatureChanged(float seWen, float seDiao, boolean fromUser);

        void onTintChanged(float seDiao, float seWen, boolean fromUser);
    }
}
