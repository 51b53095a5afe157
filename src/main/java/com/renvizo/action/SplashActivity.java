/*
 * Launch screen shown before PreviewActivity. Until the user accepts the policy, it shows a
 * WelcomeDialog fragment and does nothing else. After acceptance it starts the reporting and SDK
 * setup, then checks the remote splash settings in SpUtils preferences: image URL, display type,
 * interval in days, click schema and auto-close seconds. If the image should be shown, it fills
 * adContainer with the image and a skip button and runs a SplashCountDownTimer. It records the
 * show time, and leaves through closeCustomSplash (go to preview) or closeCustomSplashWithoutJump
 * (finish after routing the schema). The customSplashShowing flag keeps either close from running
 * twice.
 */
package com.renvizo.action;

import AppLogger.Logger2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.paging.AppHelpers;


import com.bumptech.glide.Glide;
import com.mob.MobSDK;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.global.EntranceManager;
import com.renvizo.common.global.GraySwitch;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.library_domestic_common.R;
import com.renvizo.main.WelcomeDialog;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.report.KReportAgent;
import com.renvizo.report.KSessionManager;

import dialog.TipDialog;

import java.util.HashMap;

import router.SchemeRouter;

import splash.AgreeListener;
import splash.GotoPreviewTask;
import splash.SplashCountDownTimer;

import state.AppState;

public class SplashActivity extends BaseFullActivity {

    public static final int DEFAULT_CODE = 0;
    private static final String TAG = "SplashActivity";
    /**
     * Set only while the policy is not yet accepted; dismissed in onBackPressed and onDestroy.
     */
    public WelcomeDialog welcomeDialog;
    /**
     * Guards the setup block in onCreate so it runs at most once per instance.
     */
    public boolean initialized;
    /**
     * Set by markAdsCompleted when the user taps the image or the skip button; volatile so threads
     * other than the one writing it see the new value.
     */
    public volatile boolean finished;
    /**
     * Starts true and follows onResume/onPause; gotoPreview and the request-18 result force it
     * back to true.
     */
    public boolean resumed = true;
    public int screenWidth, screenHeight;
    /**
     * Computed as 26% of the screen width, e.g. 1080 px gives 280 px, so adContainer starts at
     * screenHeight minus 280.
     */
    public int bannerHeight;
    public SpUtils spUtils;
    public SpUtils packageSpUtils;

    public FrameLayout adContainer;
    public ImageView splashImageView;
    public TextView skipButton;
    /**
     * True only between showing the custom splash and the first close call; both close methods
     * check and clear it so their cleanup and exit happen once.
     */
    public boolean customSplashShowing = false;
    /**
     * Replaced on each splash show and cancelled and nulled by both close methods and onDestroy.
     */
    public SplashCountDownTimer countDownTimer;

    @Override
    public final boolean disablePushDialog() {
        return true;
    }

    @Override
    public final boolean disableTransitionAnim() {
        return true;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dome_activity_splash;
    }

    @Override
    public final void initView() {
    }

    @Override
    public final void initListener() {
    }

    @Override
    public final void initData() {
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // Same restartState value as the push and transparent activities, set before
        // super.onCreate.
        AppState.getInstance().restartState = 2;
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        spUtils = SPGlobal.getNameSPUtils();
        packageSpUtils = SPGlobal.getPackageSPUtils();

        // 如果是首次进入，设置banner为新用户样式
        if (spUtils.preferences.getBoolean("first_enter", true)) {
            // first_enter defaults to true when absent, so only a fresh install reaches this
            // point; clearing it sets the new-user banner flag just once.
            spUtils.putBoolean("first_enter", false);
            spUtils.putBoolean("key_banner_new_user", true);
        }

        screenWidth = ScreenUtils2.getScreenWidth();
        screenHeight = ScreenUtils2.getScreenHeight();
        bannerHeight = (int) (screenWidth * 0.26f);
        RelativeLayout containerLayout = findViewById(R.id.layout_content);
        adContainer = findViewById(R.id.ad_container);
        // Leaves room for the banner below; changed to MATCH_PARENT when the custom splash takes
        // over the screen.
        adContainer.getLayoutParams().height = screenHeight - bannerHeight;

        if (!initialized) {
            initialized = true;
            boolean agree = spUtils.preferences.getBoolean("user_agree_policy_state", false);
            // Without policy consent, the WelcomeDialog is embedded as a full-size fragment rather
            // than shown as a dialog, and AgreeListener receives this activity to carry on after
            // consent.
            if (!agree) {
                density.DensityUtils.adaptDensity(this, 414, true);
                welcomeDialog = new WelcomeDialog();
                final int fragmentId = R.id.fragment_container;
                View content = findViewById(fragmentId);
                ViewGroup.LayoutParams params = content.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                content.setLayoutParams(params);

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(fragmentId, welcomeDialog, "welcome")
                        .commitAllowingStateLoss();
                welcomeDialog.setAgreeListener(new AgreeListener(SplashActivity.this));
            } else {
                // With consent stored, switches and entrance config are fetched, and reporting and
                // MobSDK are started before any splash decision.
                GraySwitch.fetch();
                EntranceManager.fetch("albums");
                EntranceManager.fetch("largePhoto");
                KReportAgent.setHasAgreePolicy(true);
                KReportAgent.init();
                KSessionManager.init();

                MobSDK.submitPolicyGrantResult(true);
                long timeoutMills = packageSpUtils.preferences.getInt("load_ads_time_out", 3500);
                // Splash settings and the shown markers all live in this same preferences file,
                // which markSplashShown writes too.
                SharedPreferences splashSp = SpUtils.getInstance("").preferences;
                String splashImageUrl = splashSp.getString("splash_screen_image_url", "");
                // With no image URL configured, the splash is skipped and a GotoPreviewTask is
                // posted straight away.
                if (TextUtils.isEmpty(splashImageUrl)) {
                    Logger2.info(TAG, "无开屏数据，直接进入");
                    runOnUiThread(new GotoPreviewTask(this));
                } else {
                    // 判断开屏类型和间隔天数
                    int splashType = splashSp.getInt("splash_screen_type", 2); // 1=仅展示一次，2=每次打开都展示，3=间隔N天展示
                    // Type defaults to 2 (every launch) and the interval to 1 day; a type other
                    // than 1, 2 or 3 leaves shouldShowSplash true.
                    int intervalDays = splashSp.getInt("splash_screen_interval_days", 1);
                    splashSchema = splashSp.getString("splash_screen_schema", "");

                    // 获取自动关闭时间（秒），默认 3 秒
                    int autoCloseDuration =
                            splashSp.getInt("splash_screen_auto_close_duration", 3);

                    // 判断是否应该展示开屏
                    boolean shouldShowSplash = true;
                    SharedPreferences splashPrefs = SpUtils.getInstance("").preferences;
                    // Type 1 shows only while splash_shown_once is false, and that flag is set as
                    // soon as the splash is shown.
                    if (splashType == 1) {
                        // (1) 仅展示一次
                        boolean hasShown = splashPrefs.getBoolean("splash_shown_once", false);
                        AppHelpers.logDebug("开屏类型：仅展示一次，已展示过=", hasShown, TAG);
                        shouldShowSplash = !hasShown;
                    } else if (splashType == 2) {
                        // (2) 每次打开都展示
                        shouldShowSplash = true;
                        Logger2.info(TAG, "开屏类型：每次打开都展示");
                    } else if (splashType == 3) {
                        // (3) 间隔N天展示
                        long lastShownTime = splashPrefs.getLong("splash_last_shown_time", 0);
                        long currentTime = System.currentTimeMillis();
                        // The 24L keeps the product in long arithmetic so large day counts do not
                        // overflow int; e.g. 2 days gives 172,800,000 ms. A missing last-shown
                        // time reads as 0, so the first check always passes.
                        long intervalTime =
                                intervalDays * 24L * 60 * 60 * 1000; // 转换为毫秒
                        shouldShowSplash = (currentTime - lastShownTime) >= intervalTime;
                        Logger2.info(TAG, "开屏类型：间隔" + intervalDays + "天展示，上次展示=" +
                                lastShownTime + "，是否展示=" + shouldShowSplash);
                    }

                    // Returning here skips the timer, the shown markers and the launch event.
                    if (!shouldShowSplash) {
                        // 不满足展示条件，直接进入
                        Logger2.info(TAG, "不满足开屏展示条件，直接进入");
                        runOnUiThread(new GotoPreviewTask(this));
                        return;
                    }

                    // 标记正在显示自定义开屏
                    customSplashShowing = true;

                    // 显示自定义开屏
                    AppHelpers.logDebug("显示自定义开屏: ", splashImageUrl, TAG);
                    // The custom splash covers the whole screen, including the banner area
                    // reserved above.
                    adContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    adContainer.requestLayout();

                    // 创建开屏图片 ImageView
                    splashImageView = new ImageView(this);
                    // CENTER_CROP fills the container, trimming the image edges rather than
                    // leaving bars.
                    splashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    splashImageView.setLayoutParams(imageParams);

                    // 创建右上角蒙层按钮
                    skipButton = new TextView(this);
                    // White 12sp text on a rounded half-transparent pill; the label starts at the
                    // configured seconds, e.g. "跳过 3s".
                    skipButton.setTextColor(Color.WHITE);
                    skipButton.setTextSize(12);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(0x80000000); // 半透明黑色
                    drawable.setCornerRadius(DensityUtils.dp2px(this, 16));
                    skipButton.setBackground(drawable);
                    skipButton.setPadding(
                            DensityUtils.dp2px(this, 16),
                            DensityUtils.dp2px(this, 8),
                            DensityUtils.dp2px(this, 16),
                            DensityUtils.dp2px(this, 8)
                    );

                    // 设置文字
                    skipButton.setText("跳过 " + autoCloseDuration + "s");

                    FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    // Pinned to the top-right corner, 48dp below the top and 16dp from the right
                    // edge.
                    buttonParams.gravity = Gravity.TOP | Gravity.END;
                    buttonParams.topMargin = DensityUtils.dp2px(this, 48);
                    buttonParams.rightMargin = DensityUtils.dp2px(this, 16);
                    skipButton.setLayoutParams(buttonParams);

                    // 将视图添加到容器
                    adContainer.removeAllViews();
                    // Old children are removed first; the button is added after the image so it
                    // draws on top and gets taps in its area.
                    adContainer.addView(splashImageView);
                    adContainer.addView(skipButton);
                    adContainer.setVisibility(View.VISIBLE);

                    // 使用 Glide 加载图片（支持 GIF）
                    Glide.with(this)
                            .load(splashImageUrl)
                            .into(splashImageView);

                    // 设置跳转 Schema 点击事件（点击图片跳转，必须存在才能点击）
                    splashImageView.setOnClickListener(v -> {
                        // With an empty schema, image taps do nothing, and the splash stays until
                        // the timer or the skip button ends it.
                        if (!TextUtils.isEmpty(splashSchema)) {
                            Logger2.info(TAG, "点击开屏，跳转 schema: " + splashSchema);
                            try {
                                // When routing succeeds, the splash is recorded and closed without
                                // starting PreviewActivity; if routing throws, closeCustomSplash
                                // sends the user to preview instead.
                                SchemeRouter.parseScheme(SplashActivity.this, splashSchema);
                                // 跳转后标记已展示并关闭开屏
                                markSplashShown();
                                markAdsCompleted();
                                closeCustomSplashWithoutJump();
                            } catch (Exception e) {
                                Logger2.error(TAG, "parse schema failed: " + e.getMessage(),
                                        null);
                                markSplashShown();
                                markAdsCompleted();
                                closeCustomSplash();
                            }
                        }
                    });

                    // 设置右上角按钮点击事件（点击"跳过 Xs"按钮关闭开屏）
                    skipButton.setOnClickListener(v -> {
                        // Skip records the show, marks completion and goes to preview through
                        // closeCustomSplash.
                        Logger2.info(TAG, "点击跳过按钮，关闭开屏进入 App");
                        // 点击后标记已展示并关闭开屏
                        markSplashShown();
                        markAdsCompleted();
                        closeCustomSplash();
                    });

                    // 标记已展示（无论是否被点击，展示即记录）
                    int shownType = SpUtils.getInstance("").preferences.getInt("splash_screen_type", 2);
                    // Recorded at show time whether or not anything is tapped; markSplashShown
                    // writes the same keys again on a tap, moving the last-shown time forward.
                    SpUtils shownSp = SpUtils.getInstance("");
                    if (shownType == 1) {
                        // (1) 仅展示一次：标记为已展示
                        shownSp.putBoolean("splash_shown_once", true);
                    }
                    // 无论是哪种类型，都保存最后展示时间
                    shownSp.putLong("splash_last_shown_time", System.currentTimeMillis());

                    // 定时器配置（倒计时）
                    long showDuration = autoCloseDuration * 1000L;

                    // 启动 CountDownTimer
                    if (countDownTimer != null) {
                        // Cancels any earlier timer so only one countdown can reach this activity.
                        countDownTimer.cancel();
                    }
                    // Duration in ms, e.g. 3 seconds gives 3000; the timer receives this activity
                    // to act on it.
                    countDownTimer = new SplashCountDownTimer(this, showDuration);
                    countDownTimer.start();

                    // The launch event is reported only when the custom splash is actually shown.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("eventName", "newyear");
                    Logger2.reportEvent("launchPage_show", params);
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public final void onBackPressed() {
        // The embedded welcome fragment is dismissed before the default back handling finishes the
        // activity.
        if (welcomeDialog != null && welcomeDialog.isAdded()) {
            welcomeDialog.dismissAllowingStateLoss();
        }
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The welcome fragment and the timer are released so neither acts on a destroyed activity.
        if (welcomeDialog != null) {
            welcomeDialog.dismiss();
            welcomeDialog = null;
        }

        // 清理 CountDownTimer
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Passes deep_link_data and msg_id on only when the extra is a Uri, with a null msg_id sent as
     * ""; key_offline_push is always passed on, defaulting to false. It finishes with no
     * transition animation.
     */
    public final void gotoPreview() {
        Intent intent = new Intent(this, PreviewActivity.class);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable("deep_link_data");
            String msgId = bundle.getString("msg_id");
            if (parcelable instanceof Uri) {
                intent.putExtra("deep_link_data", (Uri) parcelable);
                intent.putExtra("msg_id", msgId == null ? "" : msgId);
            }
        }
        intent.putExtra("key_offline_push",
                getIntent().getBooleanExtra("key_offline_push", false));
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
        resumed = true;
    }

    public final void closeCustomSplash() {
        // A second call, or a call after closeCustomSplashWithoutJump, returns here, so
        // PreviewActivity is started at most once from this path.
        if (!customSplashShowing) return;
        customSplashShowing = false;
        Logger2.info(TAG, "关闭自定义开屏");

        // 清理定时器
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // 清理广告容器
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
            adContainer.removeAllViews();
        }
        splashImageView = null;
        skipButton = null;

        // 直接跳转到 PreviewActivity
        runOnUiThread(new GotoPreviewTask(this));
    }

    /**
     * 关闭开屏但不跳转
     */
    public final void closeCustomSplashWithoutJump() {
        // Same cleanup as closeCustomSplash but ends with finish instead of opening
        // PreviewActivity; it is used after a schema has already routed elsewhere.
        if (!customSplashShowing) return;
        customSplashShowing = false;
        Logger2.info(TAG, "关闭自定义开屏（不跳转）");

        // 清理定时器
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // 清理广告容器
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
            adContainer.removeAllViews();
        }
        splashImageView = null;
        skipButton = null;

        // 不做跳转，直接结束当前 Activity
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
            @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 18 with RESULT_OK continues to preview; other results leave the screen
        // as it is.
        if (requestCode == 18 && resultCode == RESULT_OK) {
            resumed = true;
            Logger2.info(TAG, "buy vip success skip ads");
            runOnUiThread(new GotoPreviewTask(this));
        }
    }

    /**
     * Read from preferences in onCreate and used by the image click handler.
     */
    public String splashSchema;

    private void markAdsCompleted() {
        // Sets the volatile finished flag; nothing else changes here.
        finished = true;
    }

    private void markSplashShown() {
        // Rereads the type at tap time, so a type-1 splash is marked as shown once, and the
        // last-shown time moves to the moment of the tap.
        SpUtils spUtils = SpUtils.getInstance("");
        int splashType = spUtils.preferences.getInt("splash_screen_type", 2);

        if (splashType == 1) {
            // (1) 仅展示一次：点击后标记为已展示
            spUtils.putBoolean("splash_shown_once", true);
        }
        // 点击后更新最后展示时间
        spUtils.putLong("splash_last_shown_time", System.currentTimeMillis());
    }

    public final void showLowMemoryDialog() {
        // The reported available memory is divided by 1024 twice; below 800 the first message is
        // used, otherwise the alternate one.
        String message =
                getString(FileUtils.getAvailableMemory() / 1024 / 1024 < 800
                        ? com.renvizo.preview.R.string.preview_tips_low_mem1
                        : com.renvizo.preview.R.string.preview_tips_low_mem1a);
        TipDialog.ConfirmDialogBuilder builder = new TipDialog.ConfirmDialogBuilder();
        builder.message = message;
        builder.detailMessage =
                getString(com.renvizo.preview.R.string.preview_tips_low_mem2);
        builder.cancelText = getString(com.renvizo.preview.R.string.common_cancel);
        builder.confirmText = getString(com.renvizo.preview.R.string.common_permission_dialog_goto);
        builder.cancelListener = view -> finish();
        builder.confirmListener = view -> finish();
        TipDialog dialog = builder.build(this);
        // Not cancelable, so only the two buttons close it, and each of them finishes the
        // activity.
        dialog.setCancelable(false);
        dialog.show();
    }
}
