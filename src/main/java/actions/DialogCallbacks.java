package actions;

import androidx.annotation.Nullable;

import com.renvizo.paywall.mainland.dialog.MainlandSubscribeImportDialog;

/**
 * What the subscribe-import dialog's host runs when it closes: onConfirm once a purchase went
 * through (the dialog closes itself), onCancel when the user dismissed it.
 */
public final class DialogCallbacks implements MainlandSubscribeImportDialog.DialogActionListener {
    @Nullable
    public final Runnable onConfirm;
    @Nullable
    public final Runnable onCancel;

    public DialogCallbacks(@Nullable Runnable onConfirm, @Nullable Runnable onCancel) {
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
    }
}
