/*
 * Builds the settings screen: a login and VIP header card, media save switches kept in shared
 * preferences through spUtils, and rows that open other pages. initView looks up the header views
 * and fills them via updateLoginUI, and initListener then wires switches, rows and bus observers
 * using the fields initView set. Login and VIP display always flows through updateLoginUI into
 * updateVipUI, re-run on bus events, activity results and the VIP expiry poll in loadVipInfoRetry.
 * Permission requests started by the two save switches return through onRequestPermissionsResult,
 * and Rx subscriptions and delayed handlers are released in onDestroy.
 */
package com.renvizo.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.CommonLoadingDialog;
import com.renvizo.common.global.GraySwitch;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.PermissionUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.StoreUtils;
import com.renvizo.common.utils.TipsPopupWindow;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.main.dialog.UnRegisterDialogFragment;
import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.HttpResponse;
import com.sensetime.login.KLoginUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import listener.DialogActionListener;
import listener.DialogClickListener;
import log.Logger2;
import permission.PermissionStatement;
import widget.PermissionDialog;
import widget.TipDialog;

/**
 * 设置界面
 */
@Route(path = "/main/Setting")
public class SettingActivity extends BaseFullActivity {

    private static final String TAG = "SettingActivity";

    /**
     * Every Rx subscription started here is added (user info fetch, random user load, VIP
     * polling), so disposing it in onDestroy stops callbacks from touching views after
     * destruction.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Formats epoch-millisecond expiry times with the month unpadded and the day padded to two
     * digits.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.M.dd");
    /**
     * Pending messages on this handler are cleared whenever dismissLoading runs.
     */
    public final Handler dismissHandler = new Handler();
    /**
     * Carries the 800 ms delayed VIP retry runnables posted by loadVipInfoRetry; cleared in
     * onDestroy.
     */
    public final Handler vipInfoHandler = new Handler();
    /**
     * Carries the 2500 ms long-press runnable for the about row; cleared on finger up, cancel and
     * onDestroy.
     */
    public final Handler aboutTouchHandler = new Handler();
    /**
     * Time of the previous title tap, 0 until the first tap; compared against a 400 ms window.
     */
    public long lastClickTime;
    /**
     * Consecutive fast title taps; reset to 0 when a gap exceeds 400 ms or once the lab row is
     * revealed.
     */
    public long labClickCount;
    /**
     * When true, the next vip_info_update event shows a result toast and clears this flag.
     */
    public boolean restoreVipRequested;

    /**
     * Both rows are shown only while a phone token exists, see updateLoginUI.
     */
    public ViewGroup logoutLayout;
    public ViewGroup unregisterLayout;
    /**
     * Dismissed by dismissLoading only when it is non-null and added.
     */
    public CommonLoadingDialog loadingDialog;

    @Override
    public final String getUIName() {
        return "setting_settingPage_stay";
    }

    @Override
    public final int getLayoutId() {
        return R.layout.main_activity_setting;
    }

    @Override
    public final String getEnterEventName() {
        return "setting_settingPage_enter_time";
    }

    @Override
    public final String getLeaveEventName() {
        return "setting_settingPage_leave_time";
    }

    /**
     * Looks up the header views, sets the circular avatar clip, and fills the header once; when
     * the community gray switch is on it hides the login and VIP cards and pulls the following
     * rows upward.
     */
    @Override
    public final void initView() {
        logoutLayout = (ViewGroup) findViewById(R.id.layout_main_logout);
        unregisterLayout = (ViewGroup) findViewById(R.id.layout_main_unregiter);
        ViewGroup vipRestoreLayout = (ViewGroup) findViewById(R.id.layout_restore_vip);
        vipLayout = (ViewGroup) findViewById(R.id.main_to_vip);
        loginGoView = findViewById(R.id.ivLoginGo);
        vipTitleView = (TextView) findViewById(R.id.tvVipTitle);
        vipDescView = (TextView) findViewById(R.id.tvVipDesc);
        vipIconView = (ImageView) findViewById(R.id.ivVip);
        goIconView = findViewById(R.id.ivGo);
        lookView = (TextView) findViewById(R.id.tvLook);

        // Assigned before updateLoginUI because that call can reach showRandomUser, whose index
        // lookup reads spUtils.
        spUtils = SPGlobal.getNameSPUtils();
        loginTipsView = findViewById(R.id.tvLoginTips);
        loginImageView = findViewById(R.id.ivLogin);
        loginImageView.setClipToOutline(true);
        loginImageView.setOutlineProvider(new CircleOutlineProvider());
        // Runs only after every header field above is assigned, since updateLoginUI and
        // updateVipUI write to all of them.
        updateLoginUI();

        if (GraySwitch.getEnableCommunity()) {
            findViewById(R.id.contentLogin).setVisibility(View.GONE);
            if (GraySwitch.getEnableCommunity()) {
                findViewById(R.id.main_to_vip).setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams layoutParams = vipLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.topMargin = 0;
            }
            ViewGroup.LayoutParams scrollLineLayoutParams = findViewById(R.id.scrollLine).getLayoutParams();
            if (scrollLineLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) scrollLineLayoutParams;
                // 21.23 dp is converted to pixels so the scroll line keeps the same spacing on
                // every screen density.
                marginLayoutParams.topMargin = DensityUtils.dp2px(this, 21.23f);
            }
            // With no stored H5 URL the survey row is hidden, and the capture setting row gets the
            // same 21.23 dp top margin in its place.
            if (TextUtils.isEmpty(spUtils.getString("key_h5_url")) && GraySwitch.getEnableCommunity()) {
                findViewById(R.id.main_survey).setVisibility(View.GONE);
                ViewGroup.LayoutParams captureSettingLayoutParams = findViewById(R.id.ivCaptureSetting).getLayoutParams();
                if (captureSettingLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) captureSettingLayoutParams;
                    marginLayoutParams.topMargin = DensityUtils.dp2px(this, 21.23f);
                }
            }
        }
    }

    /**
     * Wires every interactive row, switch and bus observer, sets the initial switch states from
     * preferences, and starts a user info fetch when a phone token exists.
     */
    @Override
    public final void initListener() {
        // Both the tip text and the login card call requireLogin, which ignores rapid repeats and
        // does nothing when already logged in.
        loginTipsView.setOnClickListener(v -> requireLogin(this));
        findViewById(R.id.contentLogin).setOnClickListener(v -> requireLogin(this));

        // Assigned here, before the first updateSaveTipsVisibility call further down reads it.
        saveTipsView = findViewById(R.id.tvSaveTips);
        findViewById(R.id.ivSaveOriginTips).setOnClickListener(v -> {
            String tips = getString(R.string.common_auto_save_origin_tips);
            showTipsPopup(this, v, tips);
        });
        autoSaveOriginLayout = findViewById(R.id.main_rl_auto_save_origin);
        autoSaveMediaSwitch = findViewById(R.id.main_auto_save_media);
        // autoSaveTouched is set on ACTION_DOWN by the touch listener below, so only a user tap
        // runs the permission checks; programmatic setChecked calls, such as the initial state or
        // a granted permission, skip straight to storing the value.
        autoSaveMediaSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && autoSaveTouched) {
                autoSaveTouched = false;
                // Android 13 and later check the media image and video permissions; older versions
                // check external storage read and write.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!PermissionUtils.hasPermissions(this, Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO)) {
                        // Turning the switch back off re-enters this listener with isChecked false
                        // and the flag already cleared, so that nested call stores false and shows
                        // the save tips.
                        autoSaveMediaSwitch.setChecked(false);
                        Logger2.info(TAG, "no file permission");
                        // When the system reports a rationale should be shown (an earlier denial),
                        // the deny dialog is opened instead of requesting again; otherwise a
                        // statement is shown and the request goes out with code 19, which
                        // onRequestPermissionsResult maps back to this switch.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                            showFilePermissionDenyDialog();
                        } else {
                            Logger2.info(TAG, "requestPermission");
                            showPermissionStatement2(false, new PermissionStatement(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    getString(R.string.base_tips_storage_permission),
                                    getString(R.string.base_tips_storage_permission_desc), 18));
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                                    Manifest.permission.READ_MEDIA_VIDEO}, 19);
                        }
                        // Returning skips the store below; the nested off call already stored
                        // false.
                        return;
                    }
                } else {
                    if (!PermissionUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        autoSaveMediaSwitch.setChecked(false);
                        Logger2.info(TAG, "no file permission");
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showFilePermissionDenyDialog();
                        } else {
                            Logger2.info(TAG, "requestPermission");
                            showPermissionStatement2(false, new PermissionStatement(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    getString(R.string.base_tips_storage_permission),
                                    getString(R.string.base_tips_storage_permission_desc), 18));
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 19);
                        }
                        return;
                    }
                }
            } else if (autoSaveTouched) {
                autoSaveTouched = false;
                return;
            }
            // Reached for programmatic changes and for a user turning it on with permission
            // already held.
            spUtils.putBoolean("key_auto_save_media", isChecked);
            updateSaveTipsVisibility(isChecked);
            if (!isChecked) {
                Logger2.trackEvent("setting_settingPage_auto_save_media_off");
            } else {
                Logger2.trackEvent("setting_settingPage_auto_save_media_on");
            }
        });
        String content1 = getResources().getString(R.string.common_open_media_permission);
        String content2 = getResources().getString(R.string.common_open_cant_find);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(content1);
        // If content2 does not occur in content1, start is -1 and setSpan throws; the catch below
        // then falls back to the unstyled text.
        int start = ssb.toString().indexOf(content2);

        try {
            ssb.setSpan(new SaveTipsClickableSpan(this), start, start + content2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            saveTipsView.setText(ssb);
            saveTipsView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Throwable throwable) {
            Logger2.error(TAG, "setSpan error", throwable);
            saveTipsView.setText(content1);
        }
        // Returning true while the switch is on consumes the touch, so the switch does not flip
        // and the confirmation decides instead; when off, returning false lets the toggle happen
        // with the flag set for the change listener.
        autoSaveMediaSwitch.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                autoSaveTouched = true;
                if (autoSaveMediaSwitch.isChecked()) {
                    // Ask for confirmation before turning auto save off
                    TipDialog.ConfirmDialogBuilder builder = new TipDialog.ConfirmDialogBuilder();
                    builder.title = getString(R.string.main_title_close_autosave);
                    builder.message = getString(R.string.main_content_close_autosave);
                    builder.dialogStyle = 3;
                    builder.cancelBtnText = getString(R.string.common_permission_dialog_goto);
                    builder.confirmBtnText = getString(R.string.common_cancel);
                    builder.cancelListener = new SettingActionListener(this, 2);
                    builder.confirmListener = new DialogActionListener(1);
                    builder.create(this).show();
                    return true;
                }
            }
            return false;
        });
        saveOriginSwitch = findViewById(R.id.main_save_origin);
        // Turning off, or any change made in code, is stored directly; only a user tap turning it
        // on checks permissions, using request code 4097 so the result is routed back to this
        // switch.
        saveOriginSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked || !saveOriginTouched) {
                spUtils.putBoolean("enable_save_origin", isChecked);
            } else {
                saveOriginTouched = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!PermissionUtils.hasPermissions(this, Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO)) {
                        // This setChecked(false) re-enters the listener with the flag cleared, so
                        // the nested call stores false.
                        saveOriginSwitch.setChecked(false);
                        Logger2.info(TAG, "no file permission");
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                            showFilePermissionDenyDialog();
                        } else {
                            Logger2.info(TAG, "requestPermission");
                            showPermissionStatement2(false, new PermissionStatement(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    getString(R.string.base_tips_storage_permission),
                                    getString(R.string.base_tips_storage_permission_desc), 18));
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                                    Manifest.permission.READ_MEDIA_VIDEO}, 4097);
                        }
                    } else {
                        spUtils.putBoolean("enable_save_origin", isChecked);
                    }
                } else {
                    if (!PermissionUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        saveOriginSwitch.setChecked(false);
                        Logger2.info(TAG, "no file permission");
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showFilePermissionDenyDialog();
                        } else {
                            Logger2.info(TAG, "requestPermission");
                            showPermissionStatement2(false, new PermissionStatement(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    getString(R.string.base_tips_storage_permission),
                                    getString(R.string.base_tips_storage_permission_desc), 18));
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4097);
                        }
                    } else {
                        spUtils.putBoolean("enable_save_origin", isChecked);
                    }
                }
            }
            // Tracking runs on every invocation, including nested ones triggered by
            // setChecked(false) above.
            if (isChecked) {
                Logger2.trackEvent("Save_original_on");
            } else {
                Logger2.trackEvent("Save_original_off");
            }
        });
        // The switch starts on only when the preference (default true) is on and the file
        // permission is currently held; for example preference true with the permission revoked
        // shows the switch off and the tips visible.
        boolean autoSave = spUtils.preferences.getBoolean("key_auto_save_media", true);
        boolean hasFilePermission;
        if (!autoSave) {
            hasFilePermission = false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                hasFilePermission = PermissionUtils.hasPermissions(this, Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO);
            } else {
                hasFilePermission = PermissionUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        updateSaveTipsVisibility(hasFilePermission);
        // setChecked fires the change listener only if the state actually changes; with
        // autoSaveTouched false it simply stores and tracks the value.
        autoSaveMediaSwitch.setChecked(hasFilePermission);
        saveOriginSwitch.setChecked(spUtils.preferences.getBoolean("enable_save_origin", false));
        // Only marks the change as user-initiated; never consumes the event.
        saveOriginSwitch.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                saveOriginTouched = true;
            }
            return false;
        });
        Switch saveLive = findViewById(R.id.main_save_live);
        // Initial state is applied before the listener is attached, so opening the page neither
        // re-stores nor tracks it.
        saveLive.setChecked(spUtils.preferences.getBoolean("enable_save_live", true));
        saveLive.setOnCheckedChangeListener((buttonView, isChecked) -> {
            spUtils.putBoolean("enable_save_live", isChecked);
            if (isChecked) {
                Logger2.trackEvent("save_live_on");
            } else {
                Logger2.trackEvent("save_live_off");
            }
        });
        findViewById(R.id.ivSaveLiveTips).setOnClickListener(v -> {
            String tips = getString(R.string.common_auto_save_live_tips);
            showTipsPopup(this, v, tips);
        });

        // Five quick taps on the title unlock the laboratory entry
        findViewById(R.id.tvSetting).setOnClickListener(v -> {
            // The first tap only records the time; each later tap within 400 ms adds one, so the
            // count reaches 5 on the sixth tap of an unbroken run, e.g. taps at 0, 300, 600, 900,
            // 1200, 1500 ms reveal the row.
            long currentTime = System.currentTimeMillis();
            if (lastClickTime != 0) {
                if ((currentTime - lastClickTime) < 400) {
                    labClickCount++;
                    if (labClickCount >= 5) {
                        ToastUtils.show(getString(R.string.main_tips_lab_open), Toast.LENGTH_SHORT);
                        labClickCount = 0;
                        findViewById(R.id.main_rl_laboratory).setVisibility(View.VISIBLE);
                    }
                } else {
                    labClickCount = 0;
                }
            }
            lastClickTime = currentTime;
        });

        Switch swMirror = findViewById(R.id.main_sw_mirror);
        // As with the live switch, the value is applied before the listener so no flip event is
        // tracked on open.
        swMirror.setChecked(spUtils.preferences.getBoolean("key_sw_mirror", true));
        swMirror.setOnCheckedChangeListener((buttonView, isChecked) -> {
            spUtils.putBoolean("key_sw_mirror", isChecked);
            HashMap<String, Object> param = new HashMap<>();
            param.put("on", isChecked);
            Logger2.trackEventParams("setting_settingPage_front_capture_flip", param);
        });

        Switch swShutterSound = findViewById(R.id.swShutterSound);
        swShutterSound.setChecked(spUtils.preferences.getBoolean("key_shutter_sound", false));
        swShutterSound.setOnCheckedChangeListener((v, isChecked) -> {
            spUtils.putBoolean("key_shutter_sound", isChecked);
            if (isChecked) {
                Logger2.trackEvent("shutter_voice_on");
            } else {
                Logger2.trackEvent("shutter_voice_off");
            }
        });
        findViewById(R.id.main_btn_back).setOnClickListener(new SettingClickListener(this, 0));
        View viewAbout = findViewById(R.id.main_rl_about);
        viewAbout.setOnClickListener(new SettingNavigationListener(this, 0));
        // Holding the about entry for 2.5 seconds triggers a hidden action
        viewAbout.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Clearing first ensures only one pending runnable exists even after repeated
                    // presses; returning false keeps the click listener working.
                    aboutTouchHandler.removeCallbacksAndMessages(null);
                    aboutTouchHandler.postDelayed(new AboutLongPressRunnable(this), 2500);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    aboutTouchHandler.removeCallbacksAndMessages(null);
                    break;
                default:
                    break;
            }
            return false;
        });
        findViewById(R.id.main_rl_feedback).setOnClickListener(new SettingActionListener(this, 1));
        View laboratory = findViewById(R.id.main_rl_laboratory);
        // Starts hidden every time the page opens; only the title tap sequence above shows it.
        laboratory.setVisibility(View.GONE);
        laboratory.setOnClickListener(new SettingClickListener(this, 1));
        View contactUsView = findViewById(R.id.main_rl_contact_us);
        TextView tvGmail = contactUsView.findViewById(R.id.tvGmail);
        tvGmail.setVisibility(View.GONE);
        // The row and its mail text are hidden, though its click listener is still attached.
        contactUsView.setVisibility(View.GONE);
        contactUsView.setOnClickListener(new SettingNavigationListener(this, 1));
        findViewById(R.id.main_recent_delete_layout).setOnClickListener(v -> {
            // Fast-click guard prevents opening the recycle page twice from a double tap.
            if (ClickUtils.isFastClick()) {
                return;
            }
            Logger2.trackEvent("settingPage_recent_delete");
            ARouter.getInstance().build("/edit/RECYCLE")
                    .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in,
                            com.renvizo.base.R.anim.kapi_slide_left_out)
                    .navigation(SettingActivity.this);
        });

        TextView tvGoodComment = findViewById(R.id.tvGoodComment);
        View rateView = findViewById(R.id.main_rl_rate);
        ScrollView scrollView = findViewById(R.id.scrollView);
        View goodCommentView = findViewById(R.id.viewGoodComment);
        Intent intent = getIntent();
        // When the caller asks for it, a highlight is sized to the rate row after layout and the
        // rate text is swapped.
        boolean showGoodComment = intent.getBooleanExtra("need_show_good_comment", false);
        if (showGoodComment) {
            goodCommentView.setVisibility(View.VISIBLE);
            tvGoodComment.setText(getString(R.string.main_rate_app2));
            // The listener is never unregistered; its handled flag makes only the first layout
            // pass act.
            rateView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new GoodCommentLayoutListener(goodCommentView, rateView, scrollView));
        }
        rateView.setOnClickListener(v -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            Context context = SettingActivity.this;
            // Opening the store also hides the highlight and restores the normal rate text, so it
            // shows at most until the first tap.
            StoreUtils.openAppStore(context, null);
            goodCommentView.setVisibility(View.GONE);
            String rateApp = context.getString(R.string.main_rate_app);
            tvGoodComment.setText(rateApp);
            Logger2.trackEvent("setting_settingPage_good_comment");
        });

        View survey = findViewById(R.id.main_survey);
        String h5Url = spUtils.getString("key_h5_url");
        if (TextUtils.isEmpty(h5Url)) {
            survey.setVisibility(View.GONE);
        } else {
            survey.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Corners are 12.8 dp converted to pixels; the outline is recomputed from the
                    // current size.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtils.dp2px(SettingActivity.this, 12.8f));
                }
            });
            survey.setClipToOutline(true);
            // The id is read once at setup and stored under a separate key when the page is opened
            // from here.
            String h5Id = spUtils.preferences.getString("key_h5_id", "");
            String imageUrl = spUtils.preferences.getString("key_main_h5_setting_image", "");
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageView ivH5 = findViewById(R.id.ivH5);
                Glide.with(this).load(imageUrl).into(ivH5);
            }
            survey.setOnClickListener(v -> {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                Postcard postcard = ARouter.getInstance().build("/main/h5WebView");
                postcard.withString("web_title", spUtils.getString("key_h5_title"))
                        .withString("web_url", h5Url)
                        .withString("shared_text", spUtils.getString("shared_text"))
                        .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in,
                                com.renvizo.base.R.anim.kapi_slide_left_out)
                        .navigation(SettingActivity.this);
                spUtils.putString("setting_key_h5_id", h5Id);
                HashMap<String, Object> params = new HashMap<>();
                params.put("h5_source", "setting");
                Logger2.trackEventParams("h5_activity_h5_page_enter", params);
            });
        }
        View guideView = findViewById(R.id.main_rl_guide);

        if (GraySwitch.getEnableCommunity()) {
            Logger2.debug(TAG, "enable community", null);
        }
        guideView.setOnClickListener(v -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            ARouter.getInstance().build("/preview/Preview").withBoolean("key_h5_content", true)
                    .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in,
                            com.renvizo.base.R.anim.kapi_slide_left_out)
                    .navigation(SettingActivity.this);
        });
        vipLayout.setOnClickListener(v -> {
            // The guard is keyed to this view id rather than the shared default key.
            if (ClickUtils.isFastClickFor(R.id.main_to_vip)) {
                return;
            }
            // A forever VIP has nothing to buy, so the tap does nothing and is not tracked.
            if (TokenRequest.isVipForever()) {
                return;
            }
            try {
                // Request code 19 makes onActivityResult refresh the header and start expiry
                // polling when the purchase page returns OK.
                ARouter.getInstance().build("/preview/VIP_BUY").withString("key_from", "setting")
                        .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in,
                                com.renvizo.base.R.anim.kapi_slide_left_out)
                        .navigation(SettingActivity.this, 19);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TokenRequest.isVip()) {
                Logger2.trackEvent("setting_user_subscribe_click_vip");
            } else {
                Logger2.trackEvent("setting_user_subscribe_click");
            }
        });
        logoutLayout.setOnClickListener(v -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            TipDialog.ConfirmDialogBuilder builder = new TipDialog.ConfirmDialogBuilder();
            builder.title = getString(R.string.main_unlogin_title);
            builder.message = "";
            builder.dialogStyle = 1;
            builder.cancelBtnText = getString(R.string.common_cancel);
            builder.confirmBtnText = getString(R.string.common_permission_dialog_goto);
            builder.cancelListener = new DialogClickListener(3);
            // The confirm button is wired to SettingActionListener with selector 3.
            builder.confirmListener = new SettingActionListener(this, 3);
            builder.create(this).show();
        });
        unregisterLayout.setOnClickListener(v -> {
            if (!ClickUtils.isFastClick()) {
                UnRegisterDialogFragment fragment = new UnRegisterDialogFragment();
                // The fragment reports the user's choice through this callback.
                fragment.callback = new UnregisterConfirmListener(this);
                fragment.show(getSupportFragmentManager(), "unresigter");
            }
        });
        // Observers are bound to this activity's lifecycle, so they stop delivering once it is
        // destroyed.
        LiveDataBus bus = LiveDataBus.Holder.INSTANCE;
        bus.with("event_token_expired").observe(this, s -> updateLoginUI());
        bus.with("vip_time_update").observe(this, s -> {
            Long time = (Long) s;
            // Non-positive times are ignored so the last shown expiry date stays.
            if (time > 0) {
                if (vipDescView != null) {
                    vipDescView.setText(String.format(getString(R.string.main_tips_vip_time), dateFormat.format(time)));
                }
            }
        });
        bus.with("vip_info_update").observe(this, s -> {
            Integer state = (Integer) s;
            if (restoreVipRequested) {
                String tip = getString(R.string.common_restore_vip_no_subs);
                // 1 means restored, 0 no subscription, -1 failed; any other value keeps the
                // no-subscription text.
                switch (state) {
                    case 1:
                        tip = getString(R.string.common_restore_vip_success);
                        break;
                    case 0:
                        tip = getString(R.string.common_restore_vip_no_subs);
                        break;
                    case -1:
                        tip = getString(R.string.common_restore_vip_failed);
                        break;
                    default:
                        break;
                }
                restoreVipRequested = false;
                ToastUtils.show(tip, Toast.LENGTH_LONG);
            }
            // A failure (-1) leaves the header as it is; 0 and above refresh it.
            if (state >= 0) {
                updateLoginUI();
            }
        });
        View faqLayout = findViewById(R.id.layoutFaq);
        // Hidden rows keep their listener, but a hidden view receives no taps.
        if (!AppUtils.isFaqEnabled()) {
            faqLayout.setVisibility(View.GONE);
        }
        faqLayout.setOnClickListener(v -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            startActivity(new Intent(SettingActivity.this, FaqDetailActivity.class));
            Logger2.trackEvent("settingPage_common_problem");
        });

        // Only a logged-in phone user has server info to fetch; the disposable is tracked for
        // onDestroy.
        if (!TextUtils.isEmpty(TokenRequest.getPhoneToken())) {
            Disposable disposable = TokenRequest.getUserInfo()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new UserInfoConsumer(this), new UserInfoErrorConsumer());
            disposables.add(disposable);
        }
    }

    @Override
    public final void initData() {

    }

    public boolean autoSaveTouched, saveOriginTouched;
    public SpUtils spUtils;
    public TextView loginTipsView;
    public ImageView loginImageView;
    public View autoSaveOriginLayout;
    public Switch autoSaveMediaSwitch, saveOriginSwitch;
    public ViewGroup vipLayout;
    public View loginGoView;
    public TextView vipTitleView;
    public TextView vipDescView;
    public ImageView vipIconView;
    public View goIconView;
    public TextView lookView;
    public TipsPopupWindow tipsPopup;
    public TextView saveTipsView;

    /**
     * Static entry point for both login views; does nothing for rapid repeats or when already
     * logged in, otherwise starts login and registers a LoginResumeAction to run when the activity
     * resumes.
     */
    public static void requireLogin(SettingActivity activity) {
        // Integer.MAX_VALUE serves as one shared guard key for every login entry point.
        if (ClickUtils.isFastClickFor(Integer.MAX_VALUE)) {
            return;
        }
        if (!TokenRequest.isLoggedIn()) {
            KLoginUtils.login(activity);
            KLoginUtils.postResumeAction(activity, new LoginResumeAction(activity));
        }
    }

    /**
     * One entry of the bundled user list; Gson fills the fields from the avatar and name keys, and
     * the avatar is a file name under the asset folder user/.
     */
    public static final class UserInfo implements Serializable {
        @SerializedName("avatar")
        public String mAvatarUrl;
        @SerializedName("name")
        public String mName;
    }

    /**
     * Loads the bundled user list on an IO thread, picks a stored or new random entry, and on the
     * main thread shows that user's name and avatar in the header.
     */
    public final void showRandomUser() {
        Disposable disposable = Single.create(new SingleOnSubscribe<UserInfo>() {
            @Override
            public void subscribe(SingleEmitter<UserInfo> emitter) throws Exception {
                String userJson = FileUtils.readAssetFile("user/user.json");
                Gson gson = new Gson();
                List<UserInfo> userInfoList = gson.fromJson(userJson, new TypeToken<List<UserInfo>>() {
                }.getType());
                // An empty or missing list ends the Single with an error instead of indexing into
                // it.
                if (AppUtils.isEmpty(userInfoList)) {
                    throw new IllegalArgumentException("用户列表为空");
                }
                int userIndex = getUserIndex(userInfoList);
                UserInfo byRandom = userInfoList.get(userIndex);
                emitter.onSuccess(byRandom);
            }

            // Picks a random user once and remembers the index
            private int getUserIndex(List<UserInfo> userInfoList) {
                int index = spUtils.preferences.getInt("key_user_index", -1);
                if (index == -1) {
                    Random random = new Random();
                    // nextInt(size) returns 0 to size minus 1, e.g. 0 to 4 for five users.
                    int randomIndex = random.nextInt(userInfoList.size());
                    if (randomIndex >= userInfoList.size()) {
                        randomIndex = 0;
                    }
                    spUtils.putInt("key_user_index", randomIndex);
                    return randomIndex;
                } else if (index >= userInfoList.size()) {
                    return 0;
                } else {
                    return index;
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfo>() {
                    @Override
                    public void accept(UserInfo byRandom) throws Exception {
                        // The load is asynchronous, so results arriving while the activity is
                        // finishing or destroyed are dropped.
                        if (!SettingActivity.this.isFinishing() && !SettingActivity.this.isDestroyed()) {
                            loginTipsView.setText(byRandom.mName);
                            // Builds an asset URL so Glide reads the avatar from the APK's assets.
                            String url = "file:///android_asset/user/" + byRandom.mAvatarUrl;
                            Glide.with(SettingActivity.this).load(url).into(loginImageView);
                        }
                    }
                });
        disposables.add(disposable);
    }

    /**
     * The presence of a phone token decides the logout and unregister rows and the go arrow; every
     * path ends in updateVipUI, which sets the titles and avatar.
     */
    public final void updateLoginUI() {
        if (!TextUtils.isEmpty(TokenRequest.getPhoneToken())) {
            logoutLayout.setVisibility(View.VISIBLE);
            unregisterLayout.setVisibility(View.VISIBLE);
            loginGoView.setVisibility(View.GONE);
        } else {
            // The logged-out icon is set here; a logged-in avatar comes later from showRandomUser.
            loginImageView.setImageResource(R.drawable.main_ic_unlogin);
            logoutLayout.setVisibility(View.GONE);
            unregisterLayout.setVisibility(View.GONE);
            loginGoView.setVisibility(View.VISIBLE);
        }
        updateVipUI();
    }

    /**
     * With permission the tips line is hidden and the next row gets the standard item margin;
     * without it the tips show and the row moves to 6 dp so it sits just under them. requestLayout
     * applies the in-place change to the margin.
     */
    public final void updateSaveTipsVisibility(boolean hasFilePermission) {
        if (hasFilePermission) {
            saveTipsView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = autoSaveOriginLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.main_setting_item_margin_top);
                autoSaveOriginLayout.requestLayout();
            }
        } else {
            saveTipsView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = autoSaveOriginLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.topMargin = DensityUtils.dp2px(this, 6f);
                autoSaveOriginLayout.requestLayout();
            }
        }
    }

    /**
     * On the first layout pass, once the rate row has been measured, sizes the highlight to the
     * rate row's height, shows it, and scrolls down by that height so it comes into view.
     */
    private static class GoodCommentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View goodCommentView;
        private final View rateView;
        private final ScrollView scrollView;
        private boolean handled;

        public GoodCommentLayoutListener(View goodCommentView, View rateView, ScrollView scrollView) {
            this.goodCommentView = goodCommentView;
            this.rateView = rateView;
            this.scrollView = scrollView;
        }

        @Override
        public void onGlobalLayout() {
            if (!handled) {
                handled = true;
                ViewGroup.LayoutParams goodParams = goodCommentView.getLayoutParams();
                goodParams.height = rateView.getMeasuredHeight();
                goodCommentView.setLayoutParams(goodParams);
                goodCommentView.setVisibility(View.VISIBLE);
                scrollView.scrollBy(0, goodParams.height);
            }
        }
    }

    /**
     * Clips a view to a rounded rectangle whose radius is half its height: a 96 by 96 view becomes
     * a circle of radius 48, a wider view a pill.
     */
    private static class CircleOutlineProvider extends ViewOutlineProvider {
        public CircleOutlineProvider() {
        }

        @Override
        public void getOutline(View view, Outline outline) {
            final int radius = view.getHeight() / 2;
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }
    }

    /**
     * Failures of the VIP poll are logged only; no further retry is scheduled.
     */
    private static class VipInfoErrorConsumer implements Consumer<Throwable> {
        @Override
        public void accept(Throwable throwable) throws Exception {
            Logger2.error(TAG, "getUserInfo failed", throwable);
        }
    }

    /**
     * Polls user info until the stored expiry time changes or the user is a forever VIP, then
     * refreshes the VIP card; onActivityResult starts it at 0 and the guard stops it at attempt 4.
     */
    public final void loadVipInfoRetry(int num) {
        if (num >= 4) {
            return;
        }
        // Snapshot taken before the request so the reply can be compared with it.
        final long expireTimeBefore = TokenRequest.spUtils.preferences.getLong("key_expire_time", 0L);
        Disposable disposable = TokenRequest.getUserInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResponse>() {
                    @Override
                    public void accept(HttpResponse response) throws Exception {
                        long expireTimeAfter = TokenRequest.spUtils.preferences.getLong("key_expire_time", 0L);
                        // Unchanged expiry means the purchase is not yet reflected, so a
                        // VipInfoRetryRunnable is posted 800 ms later with the current attempt
                        // number.
                        if (expireTimeAfter == expireTimeBefore && !TokenRequest.isVipForever()) {
                            vipInfoHandler.postDelayed(new VipInfoRetryRunnable(SettingActivity.this, num), 800);
                        } else {
                            Logger2.debug(TAG, "loadVipInfoRecur num = " + num, null);
                            updateVipUI();
                        }
                    }
                }, new VipInfoErrorConsumer());
        disposables.add(disposable);
    }

    /**
     * Shows a tip bubble anchored to v; taps within 300 ms are ignored and the popup is created
     * once per activity and reused.
     */
    public static void showTipsPopup(SettingActivity activity, View v, String content) {
        if (ClickUtils.isFastClickWithin(300L)) {
            return;
        }
        if (activity.tipsPopup == null) {
            activity.tipsPopup = new TipsPopupWindow(activity.getWindow());
        }
        activity.tipsPopup.show(activity, v, content, -2, null, -1);
    }

    /**
     * Picks one of three states: forever VIP, timed VIP showing the stored expiry, or non-VIP with
     * a login-dependent title; any VIP or logged-in user also gets the bundled random user shown.
     */
    public final void updateVipUI() {
        Logger2.info(TAG, "updateVipUI");
        if (TokenRequest.isVip()) {
            showRandomUser();
            vipIconView.setVisibility(View.VISIBLE);
            lookView.setVisibility(View.GONE);
            goIconView.setVisibility(View.GONE);
            if (TokenRequest.isVipForever()) {
                vipTitleView.setText(getString(R.string.main_tips_kaipi_vip));
                vipDescView.setText(getString(R.string.main_tips_forever_vip));
                vipDescView.setTextColor(Color.parseColor("#4E4E53"));
                vipLayout.setBackgroundResource(R.drawable.main_bg_forever_vip);
                vipIconView.setImageResource(R.drawable.main_ic_vip_forever);
            } else {
                vipTitleView.setText(getString(R.string.main_tips_kaipi_vip));
                long vipExpireTime = TokenRequest.spUtils.preferences.getLong("key_expire_time", 0L);
                Logger2.debug(TAG, "vipExpireTime12 = " + vipExpireTime, null);
                // An expiry of 0 means none is stored, so "--" is shown instead of a date.
                if (vipExpireTime > 0) {
                    vipDescView.setText(String.format(getString(R.string.main_tips_vip_time), dateFormat.format(vipExpireTime)));
                } else {
                    vipDescView.setText(String.format(getString(R.string.main_tips_vip_time), "--"));
                }
                vipLayout.setBackgroundResource(R.drawable.main_bg_vip);
                vipIconView.setImageResource(R.drawable.main_ic_vip);
            }
        } else {
            vipIconView.setVisibility(View.GONE);
            lookView.setVisibility(View.VISIBLE);
            goIconView.setVisibility(View.VISIBLE);
            vipLayout.setBackgroundResource(R.drawable.main_bg_user_normal);
            vipDescView.setText(getString(R.string.main_tips_unlock_vip));
            vipDescView.setTextColor(Color.parseColor("#616A5A"));
            // Logged-in non-VIP users still get the random user name; logged-out users see the
            // login prompt instead.
            if (!TextUtils.isEmpty(TokenRequest.getPhoneToken())) {
                showRandomUser();
                vipTitleView.setText(getString(R.string.main_tips_to_vip));
            } else {
                loginTipsView.setText(getString(R.string.main_click_login));
                vipTitleView.setText(getString(R.string.main_tips_to_kaipi_vip));
            }
        }
    }

    /**
     * Only OK results act: 19 comes back from the VIP purchase page and also starts expiry
     * polling; 20 only refreshes the header.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 19) {
                updateLoginUI();
                loadVipInfoRetry(0);
            } else if (requestCode == 20) {
                updateLoginUI();
            }
        }
    }

    /**
     * Disposing subscriptions and clearing handlers keeps queued callbacks and delayed runnables
     * from reaching views after destruction.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        vipInfoHandler.removeCallbacksAndMessages(null);
        aboutTouchHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Pending dismiss messages are dropped before dismissing so none fire afterwards.
     */
    public final void dismissLoading() {
        dismissHandler.removeCallbacksAndMessages(null);
        if (loadingDialog != null && loadingDialog.isAdded()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs the dismissal only when the activity is leaving for good.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (isFinishing()) {
            dismissLoading();
        }
    }

    /**
     * Handles the two save switch request codes; only the first grant result is checked, so for
     * code 4097 the first media permission decides it. A grant re-checks the matching switch,
     * whose listener then stores true because its touch flag is already cleared. An empty result
     * array changes nothing.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger2.debug(TAG, "onRequestPermissionsResult requestCode = " + requestCode, null);
        if (requestCode == 19 || requestCode == 4097) {
            // Clears the statement flag and hides mCameraStatementView for both codes, granted or
            // not.
            mShowStatement = false;
            if (grantResults.length != 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showFilePermissionDenyDialog();
                } else {
                    if (requestCode == 4097) {
                        saveOriginSwitch.setChecked(true);
                    } else {
                        autoSaveMediaSwitch.setChecked(true);
                    }
                }
            }
            Logger2.debug(TAG, "onRequestPermissionsResult mCameraStatementView = " + mCameraStatementView, null);
            if (mCameraStatementView != null) {
                mCameraStatementView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Opens the no-file-permission dialog; the open button is wired to SettingActionListener with
     * selector 0 and the close button to DialogClickListener with selector 2.
     */
    @Override
    public final void showFilePermissionDenyDialog() {
        Logger2.debug(TAG, "showFilePermissionDenyDialog ", null);
        PermissionDialog.Builder dialog = new PermissionDialog.Builder();
        dialog.title = getString(com.renvizo.base.R.string.base_tips_no_file_permission);
        dialog.message = getString(com.renvizo.base.R.string.base_tips_no_file_permission_detail);
        dialog.openText = getString(com.renvizo.base.R.string.base_goto_open);
        dialog.closeText = getString(com.renvizo.base.R.string.common_close);
        dialog.leftListener = new DialogClickListener(2);
        dialog.rightListener = new SettingActionListener(this, 0);
        dialog.create(this).show();
    }
}
