/*
 * Fills in and fades in the color temperature panel after the controller switches to it. It points
 * the adjust layout at the activity's current CameraConfig and tints the auto, warm and cold icons
 * to mark the selected color mode. It converts the stored temperature and tone into slider
 * progress and displayed numbers, then animates alpha from 0 to 1. With the film skin enabled it
 * also queues ColorTempRefreshRunnable to re-apply the values after the panel is shown.
 */
package com.renvizo.preview;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;

import com.renvizo.common.utils.SkinUtils;
import com.renvizo.preview.bean.CameraConfig;
import com.renvizo.preview.widget.ColorTemperatureAdjustLayout;

import logging.AppLogger;

public final class ColorTempShowRunnable implements Runnable {
    public final ColorTempClickListener clickListener;

    public ColorTempShowRunnable(ColorTempClickListener clickListener) {
        super();
        this.clickListener = clickListener;
    }

    @Override
    public final void run() {
        clickListener.panelController.mColorTemperatureAdjustLayout.setVisibility(View.VISIBLE);
        PreviewPanelController controller = clickListener.panelController;
        // Alpha starts at 0 so the animation at the end fades the panel in instead of showing it
        // at once.
        controller.mColorTemperatureAdjustLayout.setAlpha(0.0F);
        ColorTemperatureAdjustLayout layout = controller.mColorTemperatureAdjustLayout;
        CameraConfig config = controller.mPreviewActivity.getCameraConfig();
        layout.cameraConfig = config;
        // All of the config reading depends on autoIcon being present; without it the panel only
        // fades in.
        if (layout.autoIcon != null) {
            int colorMode = config.getColorMode();
            ColorStateList white = ColorStateList.valueOf(Color.WHITE);
            Resources resources = layout.getResources();
            int themeColorRes = R.color.common_theme_color_new;
            ColorStateList themeColor = ColorStateList.valueOf(resources.getColor(themeColorRes));
            // Highlight the icon of the selected color mode with the theme color
            if (colorMode != 0) {
                // Mode 1 highlights the warm icon and mode 2 the cold icon, while mode 3 leaves
                // all three white; each of these modes shows the adjust view.
                if (colorMode != 1) {
                    if (colorMode != 2) {
                        if (colorMode == 3) {
                            layout.colorAdjustView.setVisibility(View.VISIBLE);
                            layout.autoIcon.setImageTintList(white);
                            layout.coldIcon.setImageTintList(white);
                            layout.warmIcon.setImageTintList(white);
                            layout.autoIcon.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                        }
                    } else {
                        layout.colorAdjustView.setVisibility(View.VISIBLE);
                        layout.autoIcon.setImageTintList(white);
                        layout.warmIcon.setImageTintList(white);
                        layout.coldIcon.setImageTintList(themeColor);
                    }
                } else {
                    layout.colorAdjustView.setVisibility(View.VISIBLE);
                    layout.autoIcon.setImageTintList(white);
                    layout.coldIcon.setImageTintList(white);
                    layout.warmIcon.setImageTintList(themeColor);
                }
            } else {
                // Mode 0 highlights the auto icon and hides the adjust view unless the film skin
                // is enabled.
                layout.autoIcon.setImageTintList(ColorStateList.valueOf(layout.getResources().getColor(themeColorRes)));
                if (!SkinUtils.isFilmSkinEnabled()) {
                    layout.colorAdjustView.setVisibility(View.GONE);
                }
                layout.warmIcon.setImageTintList(white);
                layout.coldIcon.setImageTintList(white);
                layout.autoIcon.setImageTintList(themeColor);
            }
            layout.colorAdjustView.setColorMode(colorMode);
            AppLogger.log("ColorTemperatureAdjustLayout",
                    "mColorValueAdjustView colorMode = " + colorMode + ",getColorTemperatureValue = "
                    + layout.cameraConfig.getColorTemperatureValue(), null);
            // Stored values are in [0, 1]; the adjust view expects [-1, 1]
            if (layout.cameraConfig.getColorTemperatureValue() >= 0.0F) {
                // A negative stored value skips this update and leaves the previous progress; for
                // example, 0.75 maps to 0.5 and 0 maps to -1.
                layout.colorAdjustView.setSeWenProgress(layout.cameraConfig.getColorTemperatureValue() * 2.0F - 1.0F);
            }
            if (layout.cameraConfig.getToneValue() >= 0.0F) {
                layout.colorAdjustView.setSeDiaoProgress(config.getToneValue() * 2.0F - 1.0F);
            }
            // Outside auto mode the displayed temperature spans 2500 to 10000 and the tint -50 to
            // 50. For example, a stored 0.5 gives 6250 and 0, and 0.2 gives 4000 and -30; the int
            // cast truncates toward zero.
            if (!layout.cameraConfig.isColorModeAuto()) {
                layout.colorTemperature = (int) (layout.cameraConfig.getColorTemperatureValue() * 7500.0F + 2500.0F);
                layout.colorTint = (int) (layout.cameraConfig.getToneValue() * 100.0F + -50.0F);
                layout.updateText();
            } else if (SkinUtils.isFilmSkinEnabled()) {
                if (layout.cameraConfig.getColorTemperatureValue() >= 0.0F && layout.cameraConfig.getToneValue() >= 0.0F) {
                    layout.colorTemperature = (int) (layout.cameraConfig.getColorTemperatureValue() * 7500.0F + 2500.0F);
                    layout.colorTint = (int) (layout.cameraConfig.getToneValue() * 100.0F + -50.0F);
                    layout.colorAdjustView.setVisibility(View.VISIBLE);
                    layout.updateText();
                } else {
                    layout.colorTemperature = 6250;
                    layout.colorTint = 0;
                    layout.colorAdjustView.setVisibility(View.VISIBLE);
                    layout.updateText();
                }
            }
        }
        // The 240 ms fade runs whether or not the config was applied above.
        controller.mColorTemperatureAdjustLayout.animate().alpha(1.0F).setDuration(240L).start();
        if (SkinUtils.isFilmSkinEnabled()) {
            controller.runAfterPanelShown(new ColorTempRefreshRunnable(this));
        }
    }
}
