/*
 * Resets the sheet's container parent to minDialogHeight when posted. It does nothing once the
 * sheet is destroyed or has no container yet.
 */
package com.renvizo.preview.dialog;

import android.view.ViewGroup;

/** After the first layout the photo edit sheet takes its collapsed height. */
public final class DialogLayoutRunnable implements Runnable {
    public final PhotoEditDialogFragment fragment;

    public DialogLayoutRunnable(PhotoEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isDestroyed || fragment.containerParent == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = fragment.containerParent.getLayoutParams();
        // Writes the params only when the height actually differs, which avoids a needless
        // relayout. For example, a height of 900 with a minimum of 600 is set to 600; a height
        // already at 600 is left untouched.
        if (layoutParams != null && layoutParams.height != fragment.minDialogHeight) {
            layoutParams.height = fragment.minDialogHeight;
            fragment.containerParent.setLayoutParams(layoutParams);
        }
    }
}
