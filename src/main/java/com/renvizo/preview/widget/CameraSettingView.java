/*
 * Builds a settings panel lazily. The first call that makes it visible inflates the layout, finds
 * the mode, grid, ISO and shutter-speed views and attaches click listeners. Every later visibility
 * change refreshes those views from the hosting PreviewActivity and from the values stored through
 * the setters. The setters only store state, so values must be set before the next setVisibility
 * call to be shown.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;

/**
 * 相机设置界面
 */
public class CameraSettingView extends LinearLayout {

    /**
     * When true, the ISO and shutter-speed texts show the stored values; when false, they are
     * blanked on each visibility change.
     */
    public boolean aeDisabled;
    /**
     * Set on the first VISIBLE and never cleared, so the layout is inflated at most once.
     */
    public boolean inflated;
    /**
     * Only stored here; nothing in this class runs it.
     */
    public Runnable runOnHidden;
    public ImageView modeIcon;
    public TextView fullModeText;
    public ImageView gridIcon;
    public String isoValue;
    public String shutterSpValue;
    public TextView isoText;
    public TextView shutterSpText;

    public CameraSettingView(Context context) {
        super(context);
    }

    public CameraSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE && !inflated) {
            inflated = true;
            // With attachToRoot set to true, the layout's children are added directly to this
            // LinearLayout, so the findViewById calls below can reach them.
            LayoutInflater.from(getContext())
                    .inflate(R.layout.preview_layout_camera_setting, this, true);

            findViewById(R.id.layoutGrid).setOnClickListener(new GridClickListener(this));

            findViewById(R.id.layoutZoomMode).setOnClickListener(new ZoomModeClickListener(this));

            fullModeText = findViewById(R.id.tvFullMode);

            modeIcon = findViewById(R.id.ivMode);

            gridIcon = findViewById(R.id.ivGrid);

            isoText = findViewById(R.id.tvISO);

            shutterSpText = findViewById(R.id.tvShutterSp);

            findViewById(R.id.layoutShutter).setOnClickListener(new ShutterClickListener(this));

            findViewById(R.id.layoutISO).setOnClickListener(new IsoClickListener(this));

            findViewById(R.id.layoutMore).setOnClickListener(new MoreClickListener(this));
        }
        // Before the first VISIBLE the child views are still null, so only the visibility is
        // applied until the layout has been inflated.
        if (!inflated) {
            super.setVisibility(visibility);
            return;
        }
        final Context context = getContext();
        // The mode and grid views are refreshed only when the context is PreviewActivity;
        // otherwise they keep their last state.
        if (context instanceof PreviewActivity) {
            final PreviewActivity activity = (PreviewActivity) context;

            // In small-window mode the entry offers full screen; otherwise it offers the border
            // mode. The icon follows the same choice.
            if (activity.isSmallWindowMode()) {
                fullModeText.setText(activity.getString(R.string.common_full_screen));
                modeIcon.setImageResource(R.drawable.preview_ic_zoom_mode);
            } else {
                fullModeText.setText(activity.getString(R.string.common_line_border));
                modeIcon.setImageResource(R.drawable.preview_ic_small_mode);
            }
            // The icon shows the state a tap would switch to: the grid icon while the grid is off,
            // the grid-off icon while it is on.
            if (!activity.gridEnabled) {
                gridIcon.setImageResource(R.drawable.preview_ic_grid);
            } else {
                gridIcon.setImageResource(R.drawable.preview_ic_grid_off);
            }
        }

        if (aeDisabled) {
            shutterSpText.setText(shutterSpValue);
            isoText.setText(isoValue);
        } else {
            shutterSpText.setText("");
            isoText.setText("");
        }

        // Hiding also passes through the refresh above, and visibility is applied only after the
        // texts and icons have been updated.
        super.setVisibility(visibility);
    }

    public void setAEDisabled(boolean aeDisabled) {
        this.aeDisabled = aeDisabled;
    }

    public void setRunOnHidden(Runnable runOnHidden) {
        this.runOnHidden = runOnHidden;
    }

    public void setISOValue(String isoValue) {
        this.isoValue = isoValue;
    }

    public void setShutterSpValue(String shutterSpValue) {
        this.shutterSpValue = shutterSpValue;
    }
}
