package com.renvizo.preview.dialog;

import com.renvizo.base.dialog.TimeWaterSetDialogFragmentNew;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.ThemeEntity;

/**
 * The edit dialog's side of the time-watermark panel: the theme whose time mark is edited, the
 * mode and time it had when the panel opened, and the fitting that opened it. A mode tapped in the
 * panel is shown on the preview at once; confirm saves it (TimeWaterSetDialogFragmentNew).
 */
public final class TimeMarkSetListener implements TimeWaterSetDialogFragmentNew.Callback {
    public final PhotoEditDialogFragment dialog;
    public final ThemeEntity theme;
    public final int oldTimeMode;
    public final long oldCustomTimeMills;
    public final BorderEntity fitting;

    public TimeMarkSetListener(PhotoEditDialogFragment dialog, ThemeEntity theme, int oldTimeMode,
                               long oldCustomTimeMills, BorderEntity entity) {
        this.dialog = dialog;
        this.theme = theme;
        this.oldTimeMode = oldTimeMode;
        this.oldCustomTimeMills = oldCustomTimeMills;
        this.fitting = entity;
    }

    public void onTimeModeSelected(int mode) {
        if (dialog.waterMarkPreview != null) {
            dialog.waterMarkPreview.setTimeMark(mode, oldCustomTimeMills);
        }
    }
}
