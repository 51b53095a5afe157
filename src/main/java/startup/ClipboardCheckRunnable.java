package startup;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.renvizo.base.BaseApplication;

import router.SchemeRouter;

/**
 * Once each time the app comes to the foreground, looks for an app link (`kapiaction://…`) that
 * the user copied and opens it. The clipboard can be read only once the window has focus, so it
 * tries again a little later, up to three times.
 */
public final class ClipboardCheckRunnable implements Runnable {
    private static final int MAX_ATTEMPTS = 3;
    private final Activity activity;
    private final int attempt;

    public ClipboardCheckRunnable(Activity activity, int attempt) {
        this.activity = activity;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        if (!BaseApplication.sEnabled || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!activity.hasWindowFocus()) {
            if (attempt < MAX_ATTEMPTS) {
                new Handler(Looper.getMainLooper()).postDelayed(
                        new ClipboardCheckRunnable(activity, attempt + 1), 300);
            }
            return;
        }
        BaseApplication.sEnabled = false;
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        String text = clip.getItemAt(0).getText().toString().trim();
        if (text.startsWith("kapiaction://")) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
            SchemeRouter.route(Uri.parse(text), null, activity, false);
        }
    }
}
