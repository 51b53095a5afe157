package listeners;

import android.app.Activity;
import android.view.View;

import com.renvizo.common.provider.ISubscribePlansProvider;
import com.renvizo.common.utils.ARouterUtils;
import com.renvizo.common.utils.LogUtils;
import com.renvizo.paywall.mainland.dialog.MainlandSubscribeImportDialog;

import java.lang.ref.WeakReference;

/**
 * Taps of the subscribe-import dialog: 0 the subscribe button opens the plans page
 * (/subscribe/subscribePlans), and a purchase that makes the user VIP closes the dialog with its
 * confirm action (the controls rest for a second against a double tap); 1 the close button
 * dismisses it; 2 the play icon plays the shown video with its controls.
 */
public final class PreviewOnClickListener implements View.OnClickListener {
    /** How long the controls stay off after the subscribe button was tapped. */
    public static final long CONTROLS_REST_MS = 1000L;

    private final MainlandSubscribeImportDialog dialog;
    private final int kind;

    public PreviewOnClickListener(MainlandSubscribeImportDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 1) {
            dialog.dismissAllowingStateLoss();
            return;
        }
        if (kind == 2) {
            if (dialog.currentIndex >= 0 && dialog.currentIndex < dialog.items.size()) {
                dialog.startVideoPreview(dialog.items.get(dialog.currentIndex), true);
            }
            return;
        }
        openPlans(dialog);
    }

    /** Opens the plans page; the dialog closes with its confirm action once the user is VIP. */
    public static void openPlans(MainlandSubscribeImportDialog dialog) {
        Activity activity = dialog.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ISubscribePlansProvider provider = ARouterUtils.getServiceProvider(ISubscribePlansProvider.class,
                "/subscribe/subscribePlans");
        if (provider == null) {
            LogUtils.error("MainlandSubscribeImportDialog", "no subscribe plans provider", null);
            return;
        }
        WeakReference<MainlandSubscribeImportDialog> ref = new WeakReference<>(dialog);
        dialog.setControlsEnabled(false);
        dialog.mainHandler.postDelayed(new MainlandSubscribeImportDialog.EnableControlsRunnable(ref), CONTROLS_REST_MS);
        provider.requestAndShowSubscribePlansDialog(activity, new MainlandSubscribeImportDialog.DismissRunnable(ref));
    }
}
