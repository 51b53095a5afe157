package onelogin;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import AppLogger.Logger;

/**
 * One-click login across screens: each screen gets a launcher for the login screen, registered
 * when it is created, through which the login result comes back; the screen in front is tracked.
 */
public final class TypeIdSetPredicate {
    private static final String TAG = "OneLoginUtils";
    private static final TypeIdSetPredicate INSTANCE = new TypeIdSetPredicate();

    public static final Map<ComponentActivity, ActivityResultLauncher> launcherMap = new WeakHashMap<>();

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    public volatile int lastResultCode;

    private TypeIdSetPredicate() {
    }

    public static TypeIdSetPredicate getInstance() {
        return INSTANCE;
    }

    public void trackActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** The result of the login screen, opened through one of the launchers. */
    public void onLoginResult(ActivityResult result) {
        lastResultCode = result.getResultCode();
        Logger.d(TAG, "login result: " + result.getResultCode(), null);
    }
}
