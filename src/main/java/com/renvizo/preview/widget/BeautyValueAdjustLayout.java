/*
 * Beauty parameter slider row whose content is inflated the first time it becomes visible, using
 * the film or the standard layout. Until then nameView, valueView and adjustView are null, so
 * updateView, which sets the name in the film skin and posts an update task for the bean, needs a
 * prior VISIBLE call. rotateViews acts only in the film skin and skips views not yet inflated.
 * Slider events go through BeautySeekListener, which is given this layout, and reach the host
 * through BeautyValueListener.
 */
package com.renvizo.preview.widget;

import AppLogger.Logger2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renvizo.common.utils.SkinUtils;
import com.renvizo.preview.BeautyUpdateTask;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.BeautyParamBean;

public class BeautyValueAdjustLayout extends ConstraintLayout {
    public TextView nameView;
    public TextView valueView;
    public CameraValueAdjustView adjustView;
    public BeautyValueListener listener;
    public BeautyParamBean param;

    public BeautyValueAdjustLayout(@NonNull Context context) {
        this(context, null);
    }

    public BeautyValueAdjustLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBeautyValueListener(BeautyValueListener listener) {
        this.listener = listener;
    }

    /**
     * Set once, so later VISIBLE calls do not inflate a second copy.
     */
    public boolean inflated = false;

    @Override
    public void setVisibility(int visibility) {
        // inflate the content lazily the first time the layout becomes visible
        if (visibility == VISIBLE && !inflated) {
            inflated = true;
            // Attaching to this adds the layout's views as children, so the findViewById calls
            // below find them.
            LayoutInflater.from(getContext())
                    .inflate(SkinUtils.isFilmSkinEnabled() ?
                            R.layout.preview_beauty_value_adjust_film :
                            R.layout.preview_beauty_value_adjust, this, true);
            nameView = findViewById(R.id.tvName);
            ImageView resetBtn = findViewById(R.id.ivReset);
            valueView = findViewById(R.id.tvParamValue);
            adjustView = findViewById(R.id.adjustCameraView);
            adjustView.setSeekChangeListener(new BeautySeekListener(this));
        }
        // Runs after inflation, so the new children are present when the layout becomes visible.
        super.setVisibility(visibility);
    }

    public final void updateView(BeautyParamBean bean) {
        this.param = bean;
        Logger2.logDetail("BeautyValueAdjustLayout", "updateView value = " + bean.getValue(), null);
        if (SkinUtils.isFilmSkinEnabled()) {
            nameView.setText(bean.getName());
        }
        // Posted so the task runs later on the UI queue; the bean is also kept in param.
        post(new BeautyUpdateTask(this, bean, 13));
    }

    public final void rotateViews(int rotation, boolean anim) {
        if (!SkinUtils.isFilmSkinEnabled()) {
            return;
        }
        // With anim, the views turn to the rotation over 250 ms; otherwise they jump there.
        if (anim) {
            if (nameView != null) {
                nameView.animate()
                        .rotation(rotation)
                        .setDuration(250)
                        .start();
            }
            if (valueView != null) {
                valueView.animate()
                        .rotation(rotation)
                        .setDuration(250)
                        .start();
            }
        } else {
            if (nameView != null) {
                nameView.setRotation(rotation);
            }
            if (valueView != null) {
                valueView.setRotation(rotation);
            }
        }
    }

    /**
     * Each callback carries the row index. onFilterIntensityChanged also gives the value, its key
     * and whether the user moved it.
     */
    public interface BeautyValueListener {
        void onFilterIntensityChanged(float value, String key, boolean fromUser, int index);

        void seekBarStartTrackingTouch(int index);

        void seekBarStopTrackingTouch(int index);

        void onChangeStart(int index);
    }
}
