package splash;

import com.mob.MobSDK;
import com.renvizo.action.SplashActivity;
import com.renvizo.common.global.EntranceManager;
import com.renvizo.common.global.GraySwitch;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.main.WelcomeDialog;
import com.renvizo.report.KReportAgent;
import com.renvizo.report.KSessionManager;

import java.util.ArrayList;

import appcallback.AppRegistry;
import appcallback.ApplicationCallbacks;

/**
 * The user agreed to the policy on the first start: the answer is stored, the SDKs that wait for
 * it start, and the app goes on to the camera screen.
 */
public final class AgreeListener implements WelcomeDialog.AgreeListener {
    private final SplashActivity activity;

    public AgreeListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAgree() {
        SPGlobal.getNameSPUtils().putBoolean("user_agree_policy_state", true);
        KReportAgent.setHasAgreePolicy(true);
        ArrayList<ApplicationCallbacks> items = AppRegistry.Holder.INSTANCE.items;
        if (!items.isEmpty()) {
            items.get(0).safelyInitSDK();
            items.get(0).initSDKInMainProcess();
        }
        MobSDK.submitPolicyGrantResult(true);
        GraySwitch.fetch();
        EntranceManager.fetch("albums");
        EntranceManager.fetch("largePhoto");
        KReportAgent.init();
        KSessionManager.init();
        activity.runOnUiThread(new GotoPreviewTask(activity));
    }
}
