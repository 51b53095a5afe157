/*
 * Shows the about screen: the app version, links to the agreement, privacy, SDK-list and
 * privacy-settings pages, and an update check. Tapping the update row sends a request through an
 * AppUpdateRepository. The repository's LiveData result then decides between an "already up to
 * date" toast and an update dialog. Tapping the version text once reveals the account and device
 * identifiers below it. initView must run before initListener and initData, because both use the
 * TextViews it finds.
 */
package com.renvizo.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SpanUtils;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.base.dialog.AppUpdateDialogFragment;
import com.renvizo.common.utils.AppVersionUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.DeviceIdUtils;
import com.renvizo.common.utils.NetworkUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.AppUpdateRepository;
import com.sensetime.login.KLoginUtils;
import com.umeng.commonsdk.UMConfigure;

import appkit.AppLogger;
import clicks.IndexedClickListener;
import logformat.LogAppender;

/*
 * File: AboutActivity.java
 * Description: 关于页面
 */
@SuppressLint("SetTextI18n")
public class AboutActivity extends BaseFullActivity {

    /**
     * Kept between update results so that a second result does not stack another dialog over one
     * that is still added.
     */
    public AppUpdateDialogFragment updateDialog;
    public TextView versionText;
    public TextView deviceIdsText;
    /**
     * Created in initListener; the check-update click depends on it being set there.
     */
    public AppUpdateRepository updateChecker;

    @Override
    public final void initView() {
        versionText = findViewById(R.id.main_tv_versioncode);
        deviceIdsText = findViewById(R.id.main_tv_device_ids);

        findViewById(R.id.main_rl_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Drops a repeated tap so a quick double tap does not open two privacy screens.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                startActivity(new Intent(AboutActivity.this, PrivacyActivity.class));
            }
        });

    }

    @Override
    public final int getLayoutId() {
        return R.layout.main_activity_about;
    }

    @Override
    public final void initListener() {
        findViewById(R.id.main_btn_back).setOnClickListener(new AboutClickListener(this, 0));

        findViewById(R.id.main_rl_user_agreement).setOnClickListener(new IndexedClickListener(this, 4));
        findViewById(R.id.main_rl_privacy_policy).setOnClickListener(new androidx.navigation.IndexedClickListener(this, 7));
        findViewById(R.id.main_rl_sdk_list).setOnClickListener(new AboutClickListener(this, 1));

        updateChecker = new AppUpdateRepository();
        updateChecker.showLoading = true;
        // Bound to this activity's lifecycle, so results are delivered only while the screen is
        // active and the observer is removed when it is destroyed.
        updateChecker.updateBeanLiveData.observe(this, updateBean -> {
            int versionCode = com.renvizo.common.utils.AppVersionUtils.getVersionCode(AboutActivity.this);
            // A result with no channel is logged and ignored: no toast and no dialog.
            if (updateBean.mChannel == null) {
                AppLogger.warn("AboutActivity", "updateBean mChannel == null", null);
                return;
            }
            LogAppender.appendAndLog(new StringBuilder("mTargetVersion = "), updateBean.mTargetVersion, "AboutActivity");
            //最新版本是否与当前版本一样，一样提示|已经是最新版本
            if (versionCode >= updateBean.mTargetVersion) {
                ToastUtils.show(getString(R.string.main_tips_already_update), Toast.LENGTH_SHORT);
            } else {
                //判断dialog是否已显示，type 0无需更新
                if ((updateDialog != null && updateDialog.isAdded()) || updateBean.getType() == 0 ) {
                    return;
                }
                updateDialog = new AppUpdateDialogFragment();
                updateDialog.updateBean = updateBean;
                updateDialog.show(getSupportFragmentManager(), "appupdate");
            }
        });
        /* 检查版本更新 */
        findViewById(R.id.main_rl_checkupdate).setOnClickListener(v -> {
            // The network check comes before the request, so an offline tap shows a toast and
            // never calls checkUpdate.
            if (ClickUtils.isFastClick()) {
                return;
            }
            boolean connected = NetworkUtils.isNetworkConnected();
            if (!connected) {
                ToastUtils.show(getString(R.string.preview_no_net), Toast.LENGTH_SHORT);
                return;
            }
           updateChecker.checkUpdate();
        });

        View lLogo = findViewById(R.id.ivLogo);
        // The 8 dp radius is converted to pixels for the current screen density before the logo's
        // corners are rounded.
        AppLogger.roundCorners(DensityUtils.dpToPx(this, 8f), lLogo);

        versionText.setOnClickListener(new com.blankj.utilcode.util.ClickUtils.OnMultiClickListener(5) {
            @Override
            public final void onBeforeTriggerClick(View v, int i) {
                androidx.paging.AppHelpers.logInfo("before click: ", i, "AboutActivity", null);
            }

            @Override
            public final void onTriggerClick(View v) {
                // Once the identifiers are visible, later taps only log and return, so the text is
                // built once per screen instance.
                if (deviceIdsText.getVisibility() == View.VISIBLE) {
                    AppLogger.info("AboutActivity", "ids has build: " + v, null);
                    return;
                }
                deviceIdsText.setVisibility(View.VISIBLE);
                deviceIdsText.setText("");

                int textColor = getColor(R.color.common_white_50);
                SpanUtils utils = SpanUtils.with(deviceIdsText);
                // Each identifier is added only when it is non-empty, so missing ones are skipped
                // entirely. Every later identifier gets an extra line break before its
                // label, which the first one present does not get.
                String userId = KLoginUtils.getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    String value = "UserId:\n" + userId;
                    utils.append(value);
                    // The click object is built with the same label-and-value string that is shown
                    // for this entry.
                    utils.setClickSpan(textColor, false, new CopyTextClickListener(AboutActivity.this, value));
                }
                String deviceId = DeviceIdUtils.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    String value = "DeviceId:\n" + deviceId;
                    utils.appendLine();
                    utils.append(value);
                    utils.setClickSpan(textColor, false, new CopyTextClickListener(AboutActivity.this, value));
                }
                String deviceToken = DeviceIdUtils.getDeviceToken();
                if (!TextUtils.isEmpty(deviceToken)) {
                    String value = "DeviceToken:\n" + deviceToken;
                    utils.appendLine();
                    utils.append(value);
                    utils.setClickSpan(textColor, false, new CopyTextClickListener(AboutActivity.this, value));
                }
                String umid = UMConfigure.getUMIDString(AboutActivity.this);
                if (!TextUtils.isEmpty(umid)) {
                    String value = "umid:\n" + umid;
                    utils.appendLine();
                    utils.append(value);
                    utils.setClickSpan(textColor, false, new CopyTextClickListener(AboutActivity.this, value));
                }
                // create() applies the built text to the target TextView.
                android.text.SpannableStringBuilder text = utils.create();
                AppLogger.info("AboutActivity", "showDeviceIds: " + text, null);
            }
        });
    }

    @Override
    public final void initData() {
        String version = com.renvizo.common.utils.AppVersionUtils.getVersionName();
        // Displays the version name with a prefix, for example "1.2.0" becomes "V 1.2.0".
        versionText.setText("V " + version);
    }

}
