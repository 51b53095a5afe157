package loginmanager;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Map;

import onelogin.TypeIdSetPredicate;

/**
 * The login-screen launchers of the screens (the same map the application fills as each screen is
 * created, see TypeIdSetPredicate) and whether the last login was backed out of.
 */
public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    /** No login result yet in this attempt. */
    private static final int NO_RESULT = Integer.MIN_VALUE;

    public static final Map<ComponentActivity, ActivityResultLauncher> launchers = TypeIdSetPredicate.launcherMap;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Gives ACTIVITY a launcher for the login screen when the application has not given it one. */
    public void registerLauncher(ComponentActivity activity) {
        if (launchers.containsKey(activity)) {
            return;
        }
        TypeIdSetPredicate oneLogin = TypeIdSetPredicate.getInstance();
        ActivityResultLauncher<Intent> launcher = activity.getActivityResultRegistry().register(
                "one_login_" + System.identityHashCode(activity),
                new ActivityResultContracts.StartActivityForResult(),
                new androidx.camera.core.impl.LoginResultCallback(oneLogin, 14));
        launchers.put(activity, launcher);
    }

    /** True when the last login screen closed by going back (result CANCELED). */
    public boolean getBackPressed() {
        return TypeIdSetPredicate.getInstance().lastResultCode == Activity.RESULT_CANCELED;
    }

    public void setBackPressed(boolean backPressed) {
        TypeIdSetPredicate.getInstance().lastResultCode = backPressed ? Activity.RESULT_CANCELED : NO_RESULT;
    }
}
