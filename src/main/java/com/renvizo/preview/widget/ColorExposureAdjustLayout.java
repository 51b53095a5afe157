/*
 * Panel for adjusting color temperature, tint and exposure. Its child views are inflated the first
 * time it is made visible. The tone pad, auto button, exposure slider and reset button are wired
 * to listener holders built around this layout. The update methods refresh the auto-button tint
 * and the value labels. While the film skin is on, each show also rotates the two icon buttons to
 * the device orientation read from PreviewActivity.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renvizo.common.utils.SkinUtils;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.CameraConfig;

public class ColorExposureAdjustLayout extends ConstraintLayout {
    public static final int DEFAULT_FLAGS = 0;

    public CameraConfig cameraConfig;
    /**
     * These views stay null until the first visible call inflates the layout, which is why the
     * methods below check for null.
     */
    public ColorTempTonePadView tonePad;
    public ImageView autoButton;
    public TextView colorTempText;
    public TextView tintText;
    public CameraValueAdjustView exposureView;
    public TextView exposureText;
    public ImageView resetButton;
    public CameraValueAdjustLayout.CameraEventListener cameraListener;
    public ColorTemperatureAdjustLayout.ColorTempListener colorListener;
    public boolean initialized;
    public formatter.ColorTempFormatter colorTempFormatter;

    public Runnable hiddenCallback;

    public ColorExposureAdjustLayout(Context context) {
        this(context, null);
    }

    public ColorExposureAdjustLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public final void updateAutoTint(boolean on) {
        if (autoButton != null) {
            // Nothing changes until the button exists. The two colors swap between button and
            // labels: when on, the button takes 0xFFFFFF31 and the labels turn white; when off, it
            // is the reverse.
            autoButton.setImageTintList(on ? ColorStateList.valueOf(0xFFFFFF31) : ColorStateList.valueOf(0xFFFFFFFF));
            int textColor = on ? 0xFFFFFFFF : 0xFFFFFF31;
            if (colorTempText != null) {
                colorTempText.setTextColor(textColor);
            }
            if (tintText != null) {
                tintText.setTextColor(textColor);
            }
        }
    }

    // 更新色温/色调文字
    public final void updateTempTintText(float temp, float tint) {
        if (colorTempText == null) return;
        // 色温显示为K值: 2500 ~ 10000
        int kelvin = (int) (2500 + (temp + 1) * (10000 - 2500) / 2.0f);
        colorTempText.setText(kelvin + "k");
        // Maps tint from -1..1 to -50..50, and the int cast truncates toward zero. For example,
        // tint -0.99 gives -49.5, shown as -49.
        int tintDisplay = (int) ((tint + 1) * (50 - (-50)) / 2.0f + (-50));
        // tintText is inflated together with colorTempText, so the single null check above covers
        // both.
        tintText.setText(String.valueOf(tintDisplay));
    }

    // 更新曝光文字
    public final void updateExposureText() {
        if (exposureText != null && colorTempFormatter != null) {
            // The formatter's level is doubled and shifted to center on zero, so level 0.75 is
            // formatted as 0.5 and level 0.5 as 0.
            float mapped = colorTempFormatter.level * 2.0f - 1.0f;
            exposureText.setText(colorTempFormatter.format(mapped));
        }
    }


    public void setCameraEventListener(CameraValueAdjustLayout.CameraEventListener listener) {
        cameraListener = listener;
    }

    public void setColorEventListener(ColorTemperatureAdjustLayout.ColorTempListener listener) {
        colorListener = listener;
    }

    public void setRunnableOnHidden(Runnable onHiddenCallback) {
        this.hiddenCallback = onHiddenCallback;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding runs the stored hide callback, if any, after the superclass call.
        if (visibility != View.VISIBLE) {
            if (hiddenCallback != null) {
                hiddenCallback.run();
            }
            return;
        }
        // Inflation happens once. Later visible calls skip it and only redo the rotation.
        if (!initialized) {

            initialized = true;

            LayoutInflater.from(getContext()).inflate(R.layout.preview_color_exposure_panel_film, this, true);
            tonePad = findViewById(R.id.colorTempTonePad);
            autoButton = findViewById(R.id.ivColorAuto);
            exposureView = findViewById(R.id.exposureAdjustView);
            resetButton = findViewById(R.id.ivExpReset);
            colorTempText = findViewById(R.id.tvSeWenValue);
            tintText = findViewById(R.id.tvSeDiaoValue);
            exposureText = findViewById(R.id.tvExpValue);
            tonePad.setOnChangeListener(new ColorAdjustHolder(ColorExposureAdjustLayout.this));

            autoButton.setOnClickListener(new AutoButtonClickListener(ColorExposureAdjustLayout.this, 1));

            //曝光
            exposureView.setDrawDefaultMark(true);
            exposureView.setSeekChangeListener(new ExposureSeekListener(ColorExposureAdjustLayout.this));


            resetButton.setOnClickListener(new CloudCancelClickListener(ColorExposureAdjustLayout.this, 1));

        }
        if (initialized && SkinUtils.isFilmSkinEnabled()) {
            // Uses the last stored orientation, initially 2, when the context is not a
            // PreviewActivity.
            int orientation = this.orientation;
            if (this.getContext() instanceof PreviewActivity) {
                orientation = ((PreviewActivity) this.getContext()).orientation;
                this.orientation = orientation;
            }

            int rotation = 0;
            // Orientation 0 rotates the icons by 90 degrees and 1 by -90. Any other value leaves
            // them at 0.
            if (orientation == 0) {
                rotation = 90;
            }  else if (orientation == 1) {
                rotation = -90;
            }
            if (autoButton != null) {
                autoButton.setRotation(rotation);
            }
            if (resetButton != null) {
                resetButton.setRotation(rotation);
            }

        }
    }

    /**
     * Last device orientation copied from PreviewActivity. The default of 2 leaves the icons
     * unrotated.
     */
    public int orientation = 2;

}
