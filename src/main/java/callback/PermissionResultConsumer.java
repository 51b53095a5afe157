package callback;

import android.widget.TextView;

import com.renvizo.preview.dialog.AuthPromptDialog;
import com.tbruyelle.rxpermissions2.Permission;

import io.reactivex.functions.Consumer;

/**
 * Takes each answer of the permission prompt: the row that asked shows whether all of its
 * permissions are now held.
 */
public final class PermissionResultConsumer implements Consumer<Permission> {
    public final AuthPromptDialog dialog;
    public final TextView view;
    public final String[] permissions;

    public PermissionResultConsumer(AuthPromptDialog dialog, TextView view, String[] permissions) {
        this.dialog = dialog;
        this.view = view;
        this.permissions = permissions;
    }

    @Override
    public void accept(Permission permission) {
        dialog.refreshAuthState(view, permissions);
    }
}
