/*
 * Handles incoming deep links, then leaves. A kapiaction link is routed through SchemeRouter when
 * the policy is agreed; otherwise the app's launch activity is restarted in a fresh task with the
 * link in the deep_link_data extra. A kapi link whose host is the package name and whose path is
 * /enablePreview turns on the beta preview and forced API refresh flags. Any kapi link then
 * relaunches the app in a fresh task.
 */
package com.renvizo.action;

import AppLogger.LogUtils;
import AppLogger.Logger;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.paging.AppHelpers;

import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.common.utils.WindowUtils;
import com.renvizo.network.NetworkConfig;

import router.SchemeRouter;

import java.util.concurrent.ConcurrentHashMap;

import state.AppState;

public class BridgeActivity extends Activity {
    private static final String TAG = "BridgeActivity";
    private static final String SP_KEY_USER_AGREE_POLICY_STATE = "user_agree_policy_state";
    private Handler mToastHandler = new Handler();

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate.
        AppState.getInstance().restartState = 2;
        super.onCreate(savedInstanceState);
        WindowUtils.applyWindowPolicy(this);
        Logger.i(TAG, "onCreate");
        final Intent intent = getIntent();
        Uri uri = intent.getData();
        Logger.d(TAG, "data2 = " + uri, null);
        if (uri != null) {
            String scheme = uri.getScheme();
            AppHelpers.logInfo("scheme = ", scheme, TAG, null);
            if ("kapiaction".equals(scheme)) {
                ConcurrentHashMap spInstances = SpUtils.instances;
                // The agreement flag defaults to false, so a missing value sends the link to the
                // launch activity instead of the router.
                boolean hasAgreed = SPGlobal.getNameSPUtils().sharedPreferences
                        .getBoolean(SP_KEY_USER_AGREE_POLICY_STATE, false);
                LogUtils.logWithFlag("deeplink data userAgree = ", hasAgreed, TAG, null);
                if (hasAgreed) {
                    SchemeRouter.route(uri, null, this, true);
                    finish();
                } else {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    if (launchIntent != null) {
                        // NEW_TASK with CLEAR_TASK removes the existing task, so the launch
                        // activity starts fresh with the link in its extras.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        launchIntent.putExtra("deep_link_data", uri);
                        startActivity(launchIntent);
                    }
                }
            } else if ("kapi".equals(scheme)) {
                String host = uri.getHost();
                Logger.d(TAG, "host = " + host, null);
                if (getPackageName().equals(host)) {
                    String path = uri.getPath();
                    AppHelpers.logInfo("path = ", path, TAG, null);
                    if ("/enablePreview".equals(path)) {//启用体验版
                        SpUtils spUtils = SpUtils.getInstance(getPackageName());
                        spUtils.putBoolean("enable_beta_preview", true);
                        spUtils.putBoolean("key_force_refresh_api", true);
                        NetworkConfig.environment = -1;
                        ToastUtils.showToast(getString(R.string.tip_enable_preview), 0);
                    }
                }
                // Runs for any kapi link, whether or not the host and path matched.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(launchIntent);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy", null);
    }
}
