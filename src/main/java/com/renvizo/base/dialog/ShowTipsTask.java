/*
 * A deferred Runnable that shows a save tip with the text, icon and reason it was built with.
 */
package com.renvizo.base.dialog;

import androidx.fragment.app.FragmentManager;

/**
 * Shows a save tip once the one it replaces has gone.
 */
public final class ShowTipsTask implements Runnable {
    private final FragmentManager manager;
    private final String tips;
    private final int iconRes;
    private final String reason;
    private final int attempt;

    public ShowTipsTask(FragmentManager manager, String tips, int iconRes, String reason, int attempt) {
        this.manager = manager;
        this.tips = tips;
        this.iconRes = iconRes;
        this.reason = reason;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        // A destroyed manager, or one whose state is already saved, cannot commit the dialog, so
        // the tip is dropped rather than shown.
        if (manager.isDestroyed() || manager.isStateSaved()) {
            return;
        }
        SaveMediaTipsDialog.show2(manager, tips, iconRes, reason);
    }
}
