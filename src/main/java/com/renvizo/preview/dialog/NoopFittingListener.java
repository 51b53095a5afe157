/*
 * A fitting-download callback that does nothing with the config it receives.
 */
package com.renvizo.preview.dialog;

import com.renvizo.preview.utils.border.FittingConfig;

/** 默认空实现 */
public final class NoopFittingListener implements PhotoEditDialogFragment.FittingDownloadCallback {
    @Override
    public void onFittingDownloaded(FittingConfig config) {
        // no-op
    }
}
