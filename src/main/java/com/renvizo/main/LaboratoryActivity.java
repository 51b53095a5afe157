/*
 * Builds a developer settings screen from an XML preference resource and connects each entry
 * either to a shared-preference store or to an action. Switches are seeded from their stored
 * values in onCreate and write back through change listeners. Several stores are involved: the
 * package-named appSpUtils, the "preview" store, the "laboratory" override store, the SPGlobal
 * stores and the ConfigHolder store. Click entries open test screens, open dialogs that hand their
 * results to helper listener classes, or copy identifiers to the clipboard, with lookups moved off
 * the main thread through RxJava Singles. Static helpers compute the effective wide/telescopic
 * flag and format summaries, and onResume reapplies full-screen window flags each time the screen
 * is shown.
 */
package com.renvizo.main;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.DeviceIdUtils;
import com.renvizo.common.utils.HardwareKeyUtils;
import com.renvizo.common.utils.SchedulerTransformer;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.main.service.Test401Api;
import com.renvizo.network.NetworkConfig;
import com.renvizo.network.NetworkHolder;
import com.renvizo.preview.darkroom.DarkRoomActivity;
import com.renvizo.preview.test.BorderTestActivity;
import com.sensetime.login.KLoginUtils;

import handlers.ApiErrorHandler;
import handlers.ApiSuccessHandler;
import logging.Logger;
import push.PushClient;
import push.manager.PushManager;
import state.AppState;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class LaboratoryActivity extends PreferenceActivity {
    public static final int ZERO_VALUE = 0;
    /**
     * Holds the 401 test request subscription, so disposing it cancels a request still in flight;
     * once disposed, RxJava disposes anything added later immediately.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    private static final String TAG = "LaboratoryActivity";


    /**
     * Store named "preview"; it holds the designer mode and capture flags.
     */
    public final SpUtils previewSpUtils = SpUtils.getInstance("preview");
    /**
     * Package-named store, assigned in onCreate, so it is null until onCreate runs; it holds most
     * switch values and the camera engine type.
     */
    public SpUtils appSpUtils;
    /**
     * Engine type for the open engine dialog; it is reset to the stored value every time the
     * dialog is opened.
     */
    public int engineType = 0;
    /**
     * Set back to true every time the engine dialog is opened.
     */
    public boolean engineSelectionPending = true;
    private static final String PREF_ITEM_WIDE_TELESCOPIC = "item_wide_telescopic_lens_control";
    private static final String PREF_ITEM_RESET_WIDE_TELESCOPIC = "item_reset_wide_telescopic_lens_control";
    /**
     * Override store: while it contains the lens-control key, its value wins over the value kept
     * in the SPGlobal package store.
     */
    private static final String LABORATORY_SP_NAME = "laboratory";
    private static final String LABORATORY_SP_WIDE_TELESCOPIC_LENS_CONTROL = "laboratory_sp_wide_telescopic_lens_control";

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the 401 request is added to disposables, so this is what cancels it.
        disposables.dispose();
    }

    @Override
    public final void onContentChanged() {
        super.onContentChanged();
        // onContentChanged runs once the content view, and with it the list view, exists, so the
        // list can be pushed 60 dp down here while its left, right and bottom padding are kept.
        View listview = getListView();
        int paddingTop = DensityUtils.dp2px(this, 60.0F);
        listview.setPadding(listview.getPaddingLeft(), paddingTop, listview.getPaddingRight(), listview.getPaddingBottom());
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before any listener below reads appSpUtils.
        appSpUtils = SpUtils.getInstance(getPackageName());
        AppUtils.getChannel(AppUtils.getAppContext());

        // Every findPreference key below must be defined in this resource. The entries used
        // without a null check (force refresh, capture, soft encoder, camera shake, git_hash)
        // throw if their key is missing.
        addPreferencesFromResource(R.xml.main_laboratory_preference_product);

        SwitchPreference switchPreference = (SwitchPreference) findPreference("item_force_refresh");
        switchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true lets the switch take the new state; the same holds for every
                // change listener on this screen.
                appSpUtils.putBoolean("key_force_refresh_api", (boolean) newValue);
                return true;
            }
        });
        // Seeded from the stored value, which is false when never set.
        switchPreference.setChecked(appSpUtils.preferences.getBoolean("key_force_refresh_api", false));


        final SwitchPreference wideTelescopicPref = (SwitchPreference) findPreference(PREF_ITEM_WIDE_TELESCOPIC);
        Preference resetWidePref = findPreference(PREF_ITEM_RESET_WIDE_TELESCOPIC);
        if (wideTelescopicPref != null) {
            // Shows the effective value, with the override taking precedence, not the raw stored
            // override.
            wideTelescopicPref.setChecked(isWideTelescopicLensEnabled());
            updateWideTelescopicSummary(wideTelescopicPref);
            wideTelescopicPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean val = (boolean) newValue;
                    SpUtils.getInstance(LABORATORY_SP_NAME)
                            .putBoolean(LABORATORY_SP_WIDE_TELESCOPIC_LENS_CONTROL, val);
                    updateWideTelescopicSummary(wideTelescopicPref);
                    ToastUtils.show("已覆盖广角/长焦新入口开关，重进相机页后生效", Toast.LENGTH_SHORT);
                    return true;
                }
            });
        }
        if (resetWidePref != null) {
            resetWidePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Removing the key, rather than writing false, is what makes
                    // isWideTelescopicLensEnabled fall back to the package-store value.
                    SpUtils.getInstance(LABORATORY_SP_NAME)
                            .remove(LABORATORY_SP_WIDE_TELESCOPIC_LENS_CONTROL);
                    if (wideTelescopicPref != null) {
                        // setChecked does not call the change listener, so syncing the switch here
                        // writes no new override.
                        wideTelescopicPref.setChecked(isWideTelescopicLensEnabled());
                        updateWideTelescopicSummary(wideTelescopicPref);
                    }
                    ToastUtils.show("已恢复跟随接口，重进相机页后按当前接口值生效", Toast.LENGTH_SHORT);
                    return true;
                }
            });
        }

        SwitchPreference changeEnvironment = (SwitchPreference) findPreference("item_change_environment");
        if (changeEnvironment != null) {
            // Defaults to checked when the ConfigHolder store has no value.
            changeEnvironment.setChecked(
                    ((SpUtils) ConfigHolder.getInstance().store).preferences.getBoolean("change_official_environment", true));
            changeEnvironment.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference pref, Object newVal) {
                    final LaboratoryActivity activity = LaboratoryActivity.this;
                    // The switch flips as soon as true is returned. ChangeEnvironmentSource runs
                    // later on an io thread, and its success or error handler then runs on the
                    // main thread.
                    Single.create(new ChangeEnvironmentSource(activity, newVal))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ChangeEnvironmentSuccess(activity, newVal), new ChangeEnvironmentError());
                    return true;
                }
            });
        }

        SwitchPreference preview = (SwitchPreference) findPreference("item_preview");
        if (preview != null) {
            preview.setChecked(appSpUtils.preferences.getBoolean("enable_beta_preview", false));
            preview.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    appSpUtils.putBoolean("enable_beta_preview", (boolean) newValue);
                    // Besides storing the flag, this also raises the static
                    // NetworkConfig.needRefresh flag.
                    NetworkConfig.needRefresh = true;
                    return true;
                }
            });
        }

        // 相机引擎选择项，点击弹出单选对话框
        Preference item_camera_engine = findPreference("item_camera_engine");
        if (item_camera_engine != null) {
            updateCameraEngineSummary(item_camera_engine);
            item_camera_engine.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    LaboratoryActivity activity = LaboratoryActivity.this;
                    // Reads the stored engine type, which is 0 when unset, and resets engineType
                    // and engineSelectionPending, so each dialog starts from the stored choice and
                    // not from state left by an earlier dialog.
                    int current = appSpUtils.preferences.getInt("key_camera_engine_type", 0);
                    engineType = current;
                    engineSelectionPending = true;
                    // Label order matches the stored type values 0, 1 and 2 used in the switch
                    // below.
                    final String[] engineLabels = new String[]{
                            "CameraX（默认）",
                            "Camera1",
                            "Camera2"
                    };

                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.main_dialog_camera_engine, null);
                    RadioGroup rgEngine = (RadioGroup) dialogView.findViewById(R.id.rg_engine);
                    RadioGroup rgSwitchMode = (RadioGroup) dialogView.findViewById(R.id.rg_switch_mode);
                    // A stored value other than 0, 1 or 2 leaves no engine button checked, while
                    // updateCameraEngineSummary shows such a value as CameraX.
                    switch (current) {
                        case 0:
                            rgEngine.check(R.id.rb_camerax);
                            break;
                        case 1:
                            rgEngine.check(R.id.rb_camera1);
                            break;
                        case 2:
                            rgEngine.check(R.id.rb_camera2);
                            break;
                    }
                    // Switch mode starts at restart on every opening; it is not read from storage.
                    rgSwitchMode.check(R.id.rb_restart);

                    // Listeners are attached only after the check() calls above, so presetting the
                    // buttons does not fire them.
                    rgEngine.setOnCheckedChangeListener(new EngineRadioListener(activity));
                    rgSwitchMode.setOnCheckedChangeListener(new SwitchModeListener(activity));

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("选择相机引擎");
                    builder.setView(dialogView);
                    // EngineDialogConfirm receives the activity and the labels; the cancel button
                    // has no listener and only dismisses the dialog.
                    builder.setPositiveButton("确定", new EngineDialogConfirm(activity, engineLabels));
                    builder.setNegativeButton("取消", null);
                    builder.show();
                    return true;
                }
            });
        }

        SwitchPreference designerMode = (SwitchPreference) findPreference("item_designer_mode");
        if (designerMode != null) {
            designerMode.setChecked(previewSpUtils.preferences.getBoolean("enable_designer_mode", false));
            designerMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference pref, Object newVal) {
                    // Mirrored into the static AppState.designerMode so the running process sees
                    // the change without rereading the store.
                    Boolean enabled = (Boolean) newVal;
                    previewSpUtils.putBoolean("enable_designer_mode", enabled);
                    AppState.designerMode = enabled;
                    return true;
                }
            });
        }

        SwitchPreference enableCapture = (SwitchPreference) findPreference("item_enable_capture");
        // The capture flag lives in the "preview" store, while the soft encoder flag below lives
        // in the package store.
        enableCapture.setChecked(previewSpUtils.preferences.getBoolean("enable_capture_take", false));
        enableCapture.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                previewSpUtils.putBoolean("enable_capture_take", (boolean) newValue);
                return true;
            }
        });

        SwitchPreference enableSoftEncoder = (SwitchPreference) findPreference("item_enable_soft_encoder");
        enableSoftEncoder.setChecked(appSpUtils.preferences.getBoolean("key_soft_encoder", false));
        enableSoftEncoder.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                appSpUtils.putBoolean("key_soft_encoder", (boolean) newValue);
                return true;
            }
        });

        Preference showUi = findPreference("item_show_ui");
        if (showUi != null) {
            showUi.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Context context = LaboratoryActivity.this;
                    context.startActivity(new Intent(context, ShowUIActivity.class));
                    return true;
                }
            });
        }

        Preference darkroomTest = findPreference("item_darkroom_test");
        if (darkroomTest != null) {
            darkroomTest.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Context context = LaboratoryActivity.this;
                    try {
                        // 让编译器接受下方对 ClassNotFoundException 的捕获
                        if (false) {
                            throw (ClassNotFoundException) null;
                        }
                        DarkRoomActivity.Companion companion = DarkRoomActivity.Companion;
                        context.startActivity(new Intent(context, DarkRoomActivity.class));
                    } catch (ClassNotFoundException e) {
                        Logger.error(TAG, "DarkRoomActivity not found", e);
                        ToastUtils.show("滤镜测试页面不可用", Toast.LENGTH_SHORT);
                    }
                    return true;
                }
            });
        }

        SwitchPreference item_void_camera_shake = (SwitchPreference) findPreference("item_void_camera_shake");
        // Stored as an int, where 1 means checked and any other value unchecked, with 0 when
        // unset. The preference key item_void_camera_shake differs from the store key
        // item_avoid_camera_shake.
        item_void_camera_shake.setChecked(appSpUtils.preferences.getInt("item_avoid_camera_shake", 0) == 1);
        item_void_camera_shake.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // putInt takes the value first and the key second.
                appSpUtils.putInt("item_avoid_camera_shake", (boolean) newValue ? 1 : 0);
                // commit runs before RestartDelayRunnable is posted, so the value is written
                // before that runnable runs 400 ms later on the main looper.
                appSpUtils.commit();
                new Handler(Looper.getMainLooper()).postDelayed(new RestartDelayRunnable(LaboratoryActivity.this), 400L);
                return true;
            }
        });

        ArrayList key = HardwareKeyUtils.getSignatureKeys(AppUtils.getAppContext());
        StringBuilder sb = new StringBuilder();
        sb.append("key = ");
        // The title shows N when there is no signing key or the first key equals the fixed value
        // below, and Y otherwise. For example, a list whose first entry is that value gives "key =
        // N, 渠道:<channel>, git:1403aeba6".
        if (key == null || key.isEmpty() || "9A:23:B1:34:4A:C1:0D:E7:EE:C3:C6:C7:F0:18:30:C6".equals(key.get(0))) {
            sb.append("N");
        } else {
            sb.append("Y");
        }
        sb.append(", 渠道:").append(AppUtils.getChannel(this))
                .append(", git:1403aeba6");
        StringBuilder builder = sb;
        Preference pref = findPreference("git_hash");
        // The git_hash preference must exist, because its title is set without a null check.
        pref.setTitle(builder.toString());

        Preference etCounty = findPreference("item_set_county");
        if (etCounty != null) {
            etCounty.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Request code 18 ties this launch to onActivityResult, which closes this
                    // screen when EditCountyActivity returns.
                    startActivityForResult(new Intent(LaboratoryActivity.this, EditCountyActivity.class), 18);
                    return true;
                }
            });
        }

        Preference deviceIdCopy = findPreference("item_deviceId_copy");
        if (deviceIdCopy != null) {
            // When the id is not available yet, DeviceIdSource reads it again on an io thread and
            // DeviceIdTitleUpdater sets the title on the main thread; otherwise the title is set
            // right away.
            String deviceId = DeviceIdUtils.getDeviceId();
            if (deviceId == null) {
                Single.create(new DeviceIdSource())
                        .compose(SchedulerTransformer.ioMain)
                        .subscribe(new DeviceIdTitleUpdater(deviceIdCopy));
            } else {
                deviceIdCopy.setTitle("deviceId获取（点击可复制）");
            }

            deviceIdCopy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The id is read again on each click, since it may have become available after
                    // onCreate.
                    String id = DeviceIdUtils.getDeviceId();
                    if (id == null) {
                        // DeviceIdFallbackSource passes a null id to onSuccess, which RxJava 2
                        // turns into a NullPointerException error. That case therefore reaches the
                        // error consumer below and shows the failure toast.
                        Single.create(new DeviceIdFallbackSource())
                                .compose(SchedulerTransformer.ioMain)
                                .subscribe(new Consumer() {
                                    public void accept(Object value) throws Exception {
                                        LaboratoryActivity.copyDeviceId(LaboratoryActivity.this, (String) value);
                                    }
                                }, new Consumer<Throwable>() {
                                    // 取不到 deviceId 时提示失败
                                    public void accept(Throwable throwable) throws Exception {
                                        LaboratoryActivity.copyDeviceId(LaboratoryActivity.this, null);
                                    }
                                });
                    } else {
                        LaboratoryActivity.copyDeviceId(LaboratoryActivity.this, id);
                    }
                    return true;
                }
            });
        }

        Preference deviceToken = findPreference("item_device_token");
        if (deviceToken != null) {
            deviceToken.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Context context = LaboratoryActivity.this;
                    ArrayList clients = PushManager.INSTANCE.clients;
                    String token;
                    // Only the first push client is asked; an empty client list gives an empty
                    // token.
                    if (AppUtils.isEmpty(clients)) {
                        token = "";
                    } else {
                        token = ((PushClient) clients.get(0)).getDeviceToken();
                    }
                    // TextUtils.isEmpty treats a null token and an empty token alike, and both
                    // show the failure toast.
                    if (TextUtils.isEmpty(token)) {
                        ToastUtils.show("获取deviceToken失败", Toast.LENGTH_LONG);
                    } else {
                        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                                .setPrimaryClip(ClipData.newPlainText("deviceToken", token));
                        ToastUtils.show("deviceToken已复制到剪贴板", Toast.LENGTH_SHORT);
                    }
                    return true;
                }
            });
        }

        Preference test401 = findPreference("item_test_401");
        if (test401 != null) {
            test401.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    LaboratoryActivity activity = LaboratoryActivity.this;
                    Logger.info(TAG, "开始测试401功能");
                    // Without a login the request is never sent.
                    if (!KLoginUtils.isLogin()) {
                        ToastUtils.show("请先登录后再测试401功能", Toast.LENGTH_LONG);
                    } else {
                        ToastUtils.show("发起401测试请求，请查看日志", Toast.LENGTH_SHORT);
                        // The request runs on an io thread, and its handlers run on the main
                        // thread.
                        Disposable disposable = NetworkHolder.ServiceFactory.INSTANCE.create(Test401Api.class).test401()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ApiSuccessHandler(1), new ApiErrorHandler(1));
                        activity.disposables.add(disposable);
                    }
                    return true;
                }
            });
        }

        Preference borderTest = findPreference("item_border_test");
        if (borderTest != null) {
            borderTest.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Context context = LaboratoryActivity.this;
                    try {
                        // 让编译器接受下方对 ClassNotFoundException 的捕获
                        if (false) {
                            throw (ClassNotFoundException) null;
                        }
                        BorderTestActivity.Companion companion = BorderTestActivity.Companion;
                        context.startActivity(new Intent(context, BorderTestActivity.class));
                    } catch (ClassNotFoundException e) {
                        Logger.error(TAG, "BorderTestActivity not found", e);
                        ToastUtils.show("边框测试页面不可用", Toast.LENGTH_SHORT);
                    }
                    return true;
                }
            });
        }

        Preference simulateFreeDays = findPreference("item_simulate_free_days");
        if (simulateFreeDays != null) {
            updateSimulateFreeDaysSummary(simulateFreeDays);
            simulateFreeDays.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    LaboratoryActivity activity = LaboratoryActivity.this;
                    // Reads the current flag and day count, which are false and 0 when unset, to
                    // prefill the dialog.
                    SpUtils spUtils = SPGlobal.getNameSPUtils();
                    boolean enabled = spUtils.preferences.getBoolean("key_lab_simulate_free_days_enabled", false);
                    int days = spUtils.preferences.getInt("key_lab_simulate_free_days", 0);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("模拟免费试用天数");
                    LinearLayout layout = new LinearLayout(LaboratoryActivity.this);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    // These padding values are raw pixels, not dp.
                    layout.setPadding(50, 20, 50, 20);
                    CheckBox checkBox = new CheckBox(LaboratoryActivity.this);
                    checkBox.setText("启用模拟功能");
                    checkBox.setChecked(enabled);
                    layout.addView(checkBox);
                    TextView label = new TextView(LaboratoryActivity.this);
                    label.setText("输入免费试用天数：");
                    label.setPadding(0, 20, 0, 10);
                    layout.addView(label);
                    EditText editText = new EditText(LaboratoryActivity.this);
                    // The number input type limits the keyboard to digits, and the cursor is
                    // placed after the prefilled text.
                    editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                    editText.setText(String.valueOf(days));
                    editText.setSelection(editText.getText().length());
                    layout.addView(editText);
                    TextView tip = new TextView(LaboratoryActivity.this);
                    tip.setText("\n注意：启用后，所有订阅弹窗都会显示设置的天数");
                    tip.setTextSize(12f);
                    tip.setTextColor(0xFFFF6B00);
                    layout.addView(tip);
                    builder.setView(layout);
                    // SimulateDaysConfirm receives the edit text, check box and store, and
                    // SimulateDaysClear receives the store, so both handlers work on the same
                    // store that prefilled the dialog.
                    builder.setPositiveButton("确定", new SimulateDaysConfirm(activity, editText, checkBox, spUtils));
                    builder.setNegativeButton("取消", null);
                    builder.setNeutralButton("清除", new SimulateDaysClear(activity, spUtils));
                    builder.show();
                    return true;
                }
            });
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code closes this screen, including cancel.
        if (requestCode == 18) {
            finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Window window = getWindow();
        // On Android P and later the window may draw into the display cutout on the short edges. A
        // failure in setAttributes is printed and ignored, so the flags below are still set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            try {
                window.setAttributes(attributes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Applied on every resume rather than once, so the full-screen, hidden-navigation look
        // returns when the screen comes back from another activity.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Example: a package value of true with a stored override of false gives false; after the
     * override key is removed, the result is true.
     */
    public static boolean isWideTelescopicLensEnabled() {
        boolean apiValue = SPGlobal.getPackageSPUtils().preferences.getBoolean("key_wide_telescopic_lens_control", false);
        // 实验室设置了覆盖值时优先使用，否则跟随接口下发值
        return SpUtils.getInstance(LABORATORY_SP_NAME).preferences.contains(LABORATORY_SP_WIDE_TELESCOPIC_LENS_CONTROL)
                ? SpUtils.getInstance(LABORATORY_SP_NAME).preferences
                .getBoolean(LABORATORY_SP_WIDE_TELESCOPIC_LENS_CONTROL, apiValue) : apiValue;
    }

    public static void updateWideTelescopicSummary(SwitchPreference pref) {
        if (pref == null) {
            return;
        }
        // A null pref returns before any store is read. Example: an override of false with a
        // package value of true gives "当前生效: 关 | 来源: 实验室覆盖 | 接口值: 开".
        boolean apiValue = SPGlobal.getPackageSPUtils().preferences.getBoolean("key_wide_telescopic_lens_control", false);

        final boolean finalEnabled = isWideTelescopicLensEnabled();
        final boolean labOverride = SpUtils.getInstance(LABORATORY_SP_NAME).preferences
                .contains(LABORATORY_SP_WIDE_TELESCOPIC_LENS_CONTROL);
        final String source = labOverride ? "实验室覆盖" : "接口下发";
        StringBuilder sb = new StringBuilder();
        sb.append("当前生效: ").append(finalEnabled ? "开" : "关")
                .append(" | 来源: ").append(source)
                .append(" | 接口值: ").append(apiValue ? "开" : "关");
        pref.setSummary(sb.toString());
    }

    public final void updateCameraEngineSummary(Preference pref) {
        if (pref == null) {
            return;
        }
        // Any type other than 1 or 2, including unset, is shown as CameraX. For example, 2 gives
        // "当前引擎: Camera2（点击切换）".
        int type = appSpUtils.preferences.getInt("key_camera_engine_type", 0);
        String name;
        switch (type) {
            case 1:
                name = "Camera1";
                break;
            case 2:
                name = "Camera2";
                break;
            default:
                name = "CameraX";
                break;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("当前引擎: ").append(name).append("（点击切换）");
        pref.setSummary(sb.toString());
    }

    /**
     * A null id, from either click path, shows the failure toast and leaves the clipboard
     * unchanged.
     */
    public static void copyDeviceId(LaboratoryActivity activity, String id) {
        if (id != null) {
            ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("deviceId", id));
            ToastUtils.show("deviceId已复制到剪贴板", Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show("获取deviceId失败", Toast.LENGTH_SHORT);
        }
    }

    public static void updateSimulateFreeDaysSummary(Preference preference) {
        if (preference == null) return;
        SpUtils spUtils = SPGlobal.getNameSPUtils();
        // Example: enabled with 7 days stored gives "已启用 | 当前值: 7 天（点击修改）"; with nothing stored it
        // gives "未启用 | 当前值: 0 天（点击修改）".
        boolean enabled = spUtils.preferences.getBoolean("key_lab_simulate_free_days_enabled", false);
        int days = spUtils.preferences.getInt("key_lab_simulate_free_days", 0);
        StringBuilder sb = new StringBuilder();
        sb.append(enabled ? "已启用" : "未启用").append(" | 当前值: ").append(days).append(" 天（点击修改）");
        preference.setSummary(sb.toString());
    }
}
