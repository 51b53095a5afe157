package com.renvizo.preview.dialog;

import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.utils.border.FittingConfig;

/** The border of an edit tap is loaded: its editor opens over the photo edit sheet. */
public final class BorderEditFittingListener implements PhotoEditDialogFragment.FittingDownloadCallback {
    public final PhotoEditDialogFragment fragment;
    public final BorderEntity entity;

    public BorderEditFittingListener(PhotoEditDialogFragment fragment, BorderEntity entity) {
        this.fragment = fragment;
        this.entity = entity;
    }

    @Override
    public void onFittingDownloaded(FittingConfig fittingConfig) {
        if (!fragment.isDestroyed && fittingConfig != null) {
            fragment.showBorderEdit(entity.getTypeId(), entity.getName(), fittingConfig);
        }
    }
}
