/*
 * Exposure adjustment panel that builds its children lazily. The first setVisibility call inflates
 * a film-skin or standard layout, looks up the icons, value text and ruler, and attaches the click
 * and seek listeners. Every setVisibility call then re-applies skin-specific styling before the
 * visibility itself changes. In film skin that styling also rotates the controls to the host
 * orientation. The view fields stay null, and resetExposure does nothing, until that first call,
 * so setVisibility must run before the panel is used.
 */
package com.renvizo.preview.widget;

import logging.Logger2;
import listener.ExpValueListener;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;

public class ExpAdjustLayout extends FrameLayout {
    /**
     * Runs first in hide, under either skin; it is set through setRunOnHidden.
     */
    public Runnable hideCallback;
    public FocusDistanceRuler distanceRuler;
    public TextView currExpText;
    public ExpValueListener expValueListener;
    public CameraValueAdjustLayout.CameraEventListener cameraEventListener;
    /**
     * Orientation code used when the host is not a PreviewActivity; the default 2 maps to no
     * rotation in setVisibility.
     */
    public int currOrientation = 2;
    public ImageView expIcon;
    public ImageView resetIcon;
    /**
     * Half the screen width, refreshed only on the non-film path of setVisibility.
     */
    public int centerX;
    /**
     * Set only by resetExposure in film skin; nothing here clears it.
     */
    public boolean isReset = false;
    /**
     * Guards the one-time inflation in setVisibility, so repeated calls never add a second copy of
     * the layout.
     */
    public boolean inflated;
    public View anchorView;

    public ExpAdjustLayout(@NonNull Context context) {
        super(context);
    }

    public ExpAdjustLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraEventListener(CameraValueAdjustLayout.CameraEventListener cameraEventListener) {
        this.cameraEventListener = cameraEventListener;
    }

    /**
     * When an anchor view is set, its visibility stands in for this panel's own.
     */
    public final boolean isContentVisible() {
        if (anchorView != null) {
            return anchorView.getVisibility() == VISIBLE;
        }
        return getVisibility() == VISIBLE;
    }

    public final void hide() {
        if (hideCallback != null) {
            hideCallback.run();
        }
        // In film skin the panel is only logged here, not hidden, although the callback above has
        // already run.
        if (SkinUtils.isFilmSkinEnabled()) {
            Logger2.log("ExpAdjustLayout", "hide: " + this, null);
        } else {
            setVisibility(GONE);
        }
    }

    public final void resetExposure() {
        // The ruler is null until setVisibility has inflated the layout, so a reset before that is
        // ignored.
        if (distanceRuler == null) {
            return;
        }
        // Moves the ruler to the middle of its range and shows a zero value to match.
        distanceRuler.updateProgress(0.5f);
        currExpText.setText("0.0");
        if (SkinUtils.isFilmSkinEnabled()) {
            // Only the film skin swaps the reset icon and records the reset state.
            resetIcon.setImageResource(R.drawable.preview_ic_reset_gray);
            isReset = true;
        }
    }

    public void setCurrOrientation(int currOrientation) {
        this.currOrientation = currOrientation;
    }

    @Override
    public void setVisibility(int visibility) {
        // The skin in force on the first call decides the inflated layout for the life of the
        // view; later skin changes do not re-inflate.
        if (!inflated) {
            if (SkinUtils.isFilmSkinEnabled()) {
                LayoutInflater.from(getContext()).inflate(R.layout.preview_layout_exp_adjust_film, this, true);
            } else {
                LayoutInflater.from(getContext()).inflate(R.layout.preview_layout_exp_adjust, this, true);
            }
            inflated = true;
            expIcon = findViewById(R.id.ivExp);
            resetIcon = findViewById(R.id.ivResetExp);
            View vLine = findViewById(R.id.v_line);
            if (vLine != null) {
                vLine.setBackgroundTintList(ColorStateList.valueOf(getContext().getColor(R.color.common_theme_color)));
            }
            expIcon.setOnClickListener(new ExpAdjustClickListener(this));
            distanceRuler = findViewById(R.id.focusDistanceRuler);
            currExpText = findViewById(R.id.tvCurrExp);
            distanceRuler.setUseLayoutWidth(true);
            if (SkinUtils.isFilmSkinEnabled()) {
                distanceRuler.setUseLayoutHeight(true);
                distanceRuler.setPaintModulo(2);
                distanceRuler.setLineSpacing((int) DensityUtils.dpToPxFloat(getContext(), 8.4f));
            }
            distanceRuler.setSeekChangedListener(new ExpSeekListener(this));
            resetIcon.setOnClickListener(new ResetClickListener(this));
        }
        // Rotation is applied only when showing in film skin; hiding leaves the last rotation in
        // place.
        if (visibility == VISIBLE && inflated && SkinUtils.isFilmSkinEnabled()) {
            int orientation = currOrientation;
            // The activity's orientation overrides the stored value and is written back, so a
            // later call from a non-activity context reuses it.
            if (getContext() instanceof PreviewActivity) {
                orientation = ((PreviewActivity) getContext()).orientation;
                currOrientation = orientation;
            }
            // Rotate the controls to follow the device orientation
            int degrees = 0;
            // Orientation 0 rotates the controls 90 degrees and 1 rotates them -90; any other
            // value, including the default 2, leaves them upright.
            if (orientation == 0) {
                degrees = 90;
            } else if (orientation == 1) {
                degrees = -90;
            }
            if (expIcon != null) {
                expIcon.setRotation(degrees);
            }
            if (resetIcon != null) {
                resetIcon.setRotation(degrees);
            }
            if (currExpText != null) {
                currExpText.setRotation(degrees);
                // Rotated value text is lifted 5dp; upright text has the offset cleared, so
                // turning back to 0 undoes the shift.
                if (degrees != 0) {
                    currExpText.setTranslationY(-DensityUtils.dpToPxFloat(getContext(), 5f));
                } else {
                    currExpText.setTranslationY(0f);
                }
            }
        }
        // Runs on every call, shown or hidden: film skin restores full opacity, zeroes the icons'
        // horizontal offsets and resets the ruler width from the film dimension.
        if (SkinUtils.isFilmSkinEnabled()) {
            setAlpha(1f);
            if (expIcon != null) {
                expIcon.setTranslationX(0);
            }
            if (resetIcon != null) {
                resetIcon.setTranslationX(0);
            }
            if (distanceRuler != null) {
                ViewGroup.LayoutParams lp = distanceRuler.getLayoutParams();
                if (lp != null) {
                    lp.width = (int) (getResources().getDimension(R.dimen.preview_exp_adjust_width_film));
                    distanceRuler.requestLayout();
                }
            }
        } else {
            // The standard skin starts at 20% opacity with its vertical pivot 23.4dp from the top,
            // and hands further work to a runnable posted to the view's message queue.
            setAlpha(0.2f);
            centerX = ScreenUtils2.getScreenWidth() / 2;
            setPivotY(DensityUtils.dpToPx(getContext(), 23.4f));

            post(new PostLayoutRunnable(this));
        }
        // The platform visibility changes last, so children are already inflated and styled when
        // the panel appears.
        super.setVisibility(visibility);
    }

    public void setRunOnHidden(Runnable runnable) {
        this.hideCallback = runnable;
    }
}
