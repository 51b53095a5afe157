/*
 * Full-screen activity whose only UI is a photo-picking dialog. launch packs options into Intent
 * extras, and onCreate copies them into fields. initView shows a CustomMaterialPickDialogFragment
 * carrying the same options as Bundle arguments, and that dialog builds a
 * CustomMaterialPickFragment from them. In single-select mode a tap on a photo first goes to
 * PickerRegistry, then to the static confirm callback, then to openImportEditor; after the last
 * two it reports a confirm event and finishes. The static callback reference is shared by all
 * instances, and each instance clears it on finishing only if it is still the one captured at
 * creation.
 */
package com.renvizo.preview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.preview.adapter.MaterialPickAdapter;
import com.renvizo.preview.fragment.MaterialPickDialogFragment;
import com.renvizo.preview.fragment.MaterialPickFragment;

import albumloader.ImportModeState;
import util.LogHelper;
import util.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/edit/PhotoSelection")
public class PhotoSelectionActivity extends BaseFullActivity {
    private static final String TAG = "PhotoSelectionActivity";
    /**
     * Static, so it is shared by every instance and outlives any single activity. The weak
     * reference lets the callback be collected, so get() may return null, which the tap handler
     * treats as having no callback.
     */
    public static WeakReference<ConfirmCallback> confirmCallbackRef;

    /**
     * Snapshot of confirmCallbackRef taken in onCreate. onDestroy compares it by reference so that
     * an older instance finishing does not clear a callback stored for a newer one.
     */
    private WeakReference<ConfirmCallback> ownCallbackRef;

    // 参数常量
    private static final String EXTRA_TITLE = "extra_title";
    /**
     * Keys shared by launch and onCreate; if a key is changed in only one of them, onCreate
     * silently uses its fallback value.
     */
    private static final String EXTRA_SHOW_INTRODUCE = "extra_show_introduce";
    private static final String EXTRA_FILTER_MODE = "extra_filter_mode";
    private static final String EXTRA_SOURCE = "extra_source";

    private static final String EXTRA_TARGET_ACTION = "extra_target_action";
    private static final String EXTRA_MAX_SELECT_COUNT = "extra_max_select_count";
    private static final String EXTRA_H5_URL = "extra_h5_url";
    private static final String EXTRA_FROM_VALUE = "extra_from_value";
    private static final String EXTRA_ENTRANCE_ID = "extra_entrance_id";
    private static final String EXTRA_CALLER_ID = "extra_caller_id";

    // 默认目标动作
    private static final int DEFAULT_TARGET_ACTION = 1999;

    // 默认最大选择数量
    private static final int MAX_STATIC_IMAGE_COUNT = 12;

    /**
     * Kept so initView can reuse a dialog that the FragmentManager restored, and so onDestroy can
     * dismiss it.
     */
    public CustomMaterialPickDialogFragment pickDialog;

    // 从Intent获取的参数
    public String title;
    /**
     * Copies of the launch extras, set in onCreate and handed unchanged to the dialog in initView.
     */
    public boolean showIntroduce;
    public int filterMode;
    public int source;
    public int targetAction;

    public int maxSelectCount;
    public String h5Url;
    public String fromValue;
    public String entranceId;
    public String callerId;

    /**
     * 定义确认回调接口
     */
    public interface ConfirmCallback {
        /**
         * Called without arguments when a single photo is tapped and no registry listener took it,
         * so the callee gets no photo from here.
         */
        void onConfirm();
    }

    /**
     * 启动方法
     *
     * @param context        上下文
     * @param showIntroduce  是否显示介绍
     * @param targetAction   目标动作
     * @param h5Url          h5地址
     * @param fromValue      来源标识
     * @param entranceId     入口ID
     * @param callerId       调用者标识
     */
    public static void launch(Context context, boolean showIntroduce, int targetAction, @Nullable String h5Url, @Nullable String fromValue, 
                             @Nullable String entranceId, @Nullable String callerId) {
        // Title, filter mode 2, source 100 and max select count 1 are fixed here, and only the
        // remaining options come from the caller. A count of 1 is what makes
        // CustomMaterialPickFragment run in single-select mode.
        Intent intent = new Intent(context, PhotoSelectionActivity.class);
        intent.putExtra(EXTRA_TITLE, "选择照片");
        intent.putExtra(EXTRA_SHOW_INTRODUCE, showIntroduce);
        intent.putExtra(EXTRA_FILTER_MODE, 2);
        intent.putExtra(EXTRA_SOURCE, 100);

        intent.putExtra(EXTRA_TARGET_ACTION, targetAction);
        intent.putExtra(EXTRA_MAX_SELECT_COUNT, 1);
        intent.putExtra(EXTRA_H5_URL, h5Url);
        intent.putExtra(EXTRA_FROM_VALUE, fromValue);
        intent.putExtra(EXTRA_ENTRANCE_ID, entranceId);
        intent.putExtra(EXTRA_CALLER_ID, callerId);

        context.startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // 从Intent获取参数
        Intent intent = getIntent();
        // The extras are read before super.onCreate, so the fields are already set for anything
        // the base class runs during its own creation. Missing extras fall back to null, false,
        // -1, 0 or DEFAULT_TARGET_ACTION.
        title = intent.getStringExtra(EXTRA_TITLE);
        showIntroduce = intent.getBooleanExtra(EXTRA_SHOW_INTRODUCE, false);
        filterMode = intent.getIntExtra(EXTRA_FILTER_MODE, -1);
        source = intent.getIntExtra(EXTRA_SOURCE, 0);

        targetAction = intent.getIntExtra(EXTRA_TARGET_ACTION, DEFAULT_TARGET_ACTION);
        
        // The literal 12 here matches MAX_STATIC_IMAGE_COUNT. An activity started without launch
        // therefore allows multi-select by default.
        maxSelectCount = intent.getIntExtra(EXTRA_MAX_SELECT_COUNT, 12);
        h5Url = intent.getStringExtra(EXTRA_H5_URL);
        fromValue = intent.getStringExtra(EXTRA_FROM_VALUE);
        entranceId = intent.getStringExtra(EXTRA_ENTRANCE_ID);
        callerId = intent.getStringExtra(EXTRA_CALLER_ID);
        // This reference is compared with the static one in onDestroy.
        ownCallbackRef = confirmCallbackRef;

        super.onCreate(savedInstanceState);

        // 设置系统栏颜色
        try {
            Window window = getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the bar colours below to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.BLACK);
            window.setStatusBarColor(Color.BLACK);
        } catch (Exception ignored) {
            // 忽略异常，使用默认样式
        }

        // 设置入场动画
        overridePendingTransition(R.anim.preview_anim_show, 0);

        // 记录参数
        Logger2.info(TAG, "onCreate - title: " + title +
                ", showIntroduce: " + showIntroduce +
                ", filterMode: " + filterMode +
                ", source: " + source, null);
    }

    @Override
    public final void finish() {
        // The exit animation is set right after super.finish(), which is where
        // overridePendingTransition applies to the closing activity.
        super.finish();
        // 设置出场动画
        overridePendingTransition(0, R.anim.preview_anim_hide);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.preview_activity_photo_selection;
    }

    @Override
    public final void initView() {
        // 检查对话框状态
        if (pickDialog == null) {
            // After recreation the FragmentManager may already hold the dialog under this tag.
            // Reusing it avoids showing a second copy, and the close listener is set again so that
            // closing finishes this activity instance.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("photo_selection_dialog");
            if (restored instanceof CustomMaterialPickDialogFragment) {
                pickDialog = (CustomMaterialPickDialogFragment) restored;
                pickDialog.onCloseListener = this::finish;
            }
        }
        // A new dialog is built when none was found or the found one is no longer added. Its
        // options go in as arguments, so they survive the dialog's own recreation.
        if (pickDialog == null || !pickDialog.isAdded()) {
            // 使用自定义的MaterialPickDialogFragment，传入参数
            pickDialog = CustomMaterialPickDialogFragment.newInstance(
                title,
                filterMode,
                source,
                targetAction,
                maxSelectCount,
                h5Url,
                fromValue,
                entranceId,
                callerId
            );

            pickDialog.onCloseListener = this::finish;

            // 显示对话框
            FragmentManager fragmentManager = getSupportFragmentManager();

            // 防止Activity已销毁导致的崩溃
            if (!isFinishing() && !isDestroyed()) {
                // The tag must match the lookup above, so that a restored dialog is found the next
                // time initView runs.
                pickDialog.show(fragmentManager, "photo_selection_dialog");
            }
        }

        // 如果需要显示介绍，延迟后显示
        if (showIntroduce) {
            findViewById(android.R.id.content).postDelayed(() -> {
                // 显示介绍逻辑
            }, 100);
        }
    }

    @Override
    public final void initData() {
        // 不需要额外的数据初始化，所有数据都通过Intent传递
    }

    @Override
    public final void initListener() {
        // 不需要额外的监听器初始化
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // 确保对话框被正确关闭
        if (pickDialog != null && pickDialog.isAdded()) {
            pickDialog.dismissAllowingStateLoss();
        }

        // 解除回调引用，防止内存泄漏
        if (isFinishing() && confirmCallbackRef == ownCallbackRef) {
            confirmCallbackRef = null;
        }
    }

    @Override
    public final String getUIName() {
        return "import_Page";
    }

    @Override
    public final boolean enableDurationReport() {
        return true;
    }

    @Override
    public final String getEnterEventName() {
        return "";
    }

    @Override
    public final Map<String, Object> getEnterEventParams() {
        return null;
    }

    @Override
    public final String getLeaveEventName() {
        return "";
    }

    @Override
    public final Map<String, Object> getLeaveEventParams() {
        return null;
    }

    /**
     * 自定义的MaterialPickDialogFragment，用于处理参数传递
     */
    public static class CustomMaterialPickDialogFragment extends MaterialPickDialogFragment {

        /**
         * Relies on onCreate having filled the fields from the arguments; before that the strings
         * are null and the ints are 0. The values are passed on in a fresh argument Bundle.
         */
        @NonNull
        @Override
        public final MaterialPickFragment createPickFragment() {
            // 使用自定义的MaterialPickFragment，传入参数
            return CustomMaterialPickFragment.newInstance(customTitle, filterMode, targetAction, maxSelectCount, 
                                                        h5Url, fromValue, entranceId, callerId);
        }

        /**
         * TextUtils.isEmpty treats null and "" the same, so both use the fixed default label.
         */
        @Override
        public final String getFromName() {
            // 如果有来源标识，使用它，否则使用默认值
            if (!TextUtils.isEmpty(fromValue)) {
                return fromValue;
            } else {
                return "滤镜修图"; // 默认
            }
        }

        // 参数字段
        public String customTitle;
        /**
         * Filled only from the argument Bundle in onCreate. onDestroy nulls the strings but leaves
         * these ints as they are.
         */
        public int filterMode;
        public int targetAction;

        public int maxSelectCount;
        public String h5Url;
        public String fromValue;
        public String entranceId;
        public String callerId;

        /**
         * Options go into the argument Bundle rather than into fields, because the framework keeps
         * arguments when it recreates a fragment while plain fields are reset. The keys must match
         * those read in onCreate.
         */
        public static CustomMaterialPickDialogFragment newInstance(String title, int filterMode, int source,
                                                                 int targetAction, int maxSelectCount, 
                                                                 String h5Url, String fromValue, 
                                                                 String entranceId, String callerId) {
            CustomMaterialPickDialogFragment fragment = new CustomMaterialPickDialogFragment();
            Bundle args = new Bundle();
            args.putString("key_custom_title", title);
            args.putInt("key_filter_mode", filterMode);
            args.putInt("key_source", source);
            args.putInt("key_target_action", targetAction);

            args.putInt("key_max_select_count", maxSelectCount);
            args.putString("key_h5_url", h5Url);
            args.putString("key_from_value", fromValue);
            args.putString("key_entrance_id", entranceId);
            args.putString("key_caller_id", callerId);

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With no arguments the fields keep Java defaults (null and 0), not the fallbacks used
            // below.
            Bundle args = getArguments();
            if (args != null) {
                customTitle = args.getString("key_custom_title");
                filterMode = args.getInt("key_filter_mode", -1);

                targetAction = args.getInt("key_target_action", DEFAULT_TARGET_ACTION);

                maxSelectCount = args.getInt("key_max_select_count", MAX_STATIC_IMAGE_COUNT);
                h5Url = args.getString("key_h5_url");
                fromValue = args.getString("key_from_value");
                entranceId = args.getString("key_entrance_id");
                callerId = args.getString("key_caller_id");
            }
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
            // 清理引用，防止内存泄漏
            customTitle = null;

            h5Url = null;
            fromValue = null;
            entranceId = null;
            callerId = null;
        }
    }

    /**
     * 自定义的MaterialPickFragment，用于处理参数传递
     */
    public static class CustomMaterialPickFragment extends MaterialPickFragment {
        public static final int DEFAULT_VALUE = 0;

        /**
         * Uses the same keys as the dialog's Bundle but has no source key; initView reads them
         * back.
         */
        public static MaterialPickFragment newInstance(String title, int filterMode, int targetAction,
                                                       int maxSelectCount, String h5Url, String fromValue,
                                                       String entranceId, String callerId) {
            MaterialPickFragment fragment = new CustomMaterialPickFragment();
            Bundle args = new Bundle();
            args.putString("key_custom_title", title);
            args.putInt("key_filter_mode", filterMode);
            args.putInt("key_target_action", targetAction);

            args.putInt("key_max_select_count", maxSelectCount);
            args.putString("key_h5_url", h5Url);
            args.putString("key_from_value", fromValue);
            args.putString("key_entrance_id", entranceId);
            args.putString("key_caller_id", callerId);

            fragment.setArguments(args);
            return fragment;
        }

        // 提取源参数到Fragment
        public String albumTitle;
        public int filterMode;
        public int targetAction;

        /**
         * True only when the max select count is exactly 1. It controls both the panel hiding in
         * initView and the tap handler set in onViewCreated.
         */
        public boolean singleSelect;

        /**
         * Caller id passed to PickerRegistry.dispatch when a photo is tapped.
         */
        public String callerId2;

        @Override
        public final void initView(View view, LayoutInflater inflater) {
            // Arguments are read before super.initView. The adapter settings are applied after it,
            // and each use of the adapter is null-checked in case it is still unset.
            Bundle args = getArguments();
            if (args != null) {
                albumTitle = args.getString("key_custom_title");
                filterMode = args.getInt("key_filter_mode", -1);
                targetAction = args.getInt("key_target_action", 1999);

                // Example: launch passes 1, so singleSelect is true; without the argument the
                // fallback 12 gives multi-select.
                int maxSelectCount = args.getInt("key_max_select_count", 12);
                singleSelect = (maxSelectCount == 1);
                String h5Url = args.getString("key_h5_url");
                String fromValue = args.getString("key_from_value");
                String entranceId = args.getString("key_entrance_id");
                callerId2 = args.getString("key_caller_id");
            }

            // 调用父类方法初始化
            super.initView(view, inflater);

            // 设置专辑标题
            if (!TextUtils.isEmpty(albumTitle)) {
                // Only a non-empty title replaces the text of the current-album view.
                TextView titleView = view.findViewById(com.renvizo.preview.R.id.tvCurrAlbum);
                if (titleView != null) {
                    titleView.setText(albumTitle);
                }
            }

            // 根据过滤模式加载不同类型媒体
            switch (filterMode) {
                case 1:
                    if (adapter != null) {
                        adapter.selectedMediaType = 0;
                    }
                    ImportModeState.setMode(0);
                    break;

                case 2:
                    if (adapter != null) {
                        // With launch's fixed filter mode 2, a targetAction of 1002 makes
                        // hideVideos true, while the default 1999 leaves it false.
                        adapter.selectedMediaType = 0;
                        // 特殊处理targetAction为1001,1002,1003和1004时隐藏视频
                        adapter.hideVideos = (targetAction == 1001 || 
                                            targetAction == 1002 || 
                                            targetAction == 1003 || 
                                            targetAction == 1004);
                    }
                    // These fields are reached through the class, not an instance, so clearing
                    // them affects every reader of ImportModeState.
                    ImportModeState.items.clear();
                    ImportModeState.enabled = false;
                    break;

                case 3:
                    if (adapter != null) {
                        adapter.selectedMediaType = 1;
                    }
                    ImportModeState.setMode(1);
                    break;
                default:
                    // 处理其他情况或无效模式
                    ImportModeState.setMode(-1);
                    break;
            }

            // 如果是单选模式，修改adapter的maxSelect为1
            if (singleSelect) {
                if (adapter != null) {
                    adapter.maxSelect = 1; // 直接设置最大选择数为1
                }
                // 隐藏选择面板
                View rootView = view;
                if (rootView != null) {
                    View selectPanel = rootView.findViewById(com.renvizo.preview.R.id.layoutSelectPanel);
                    if (selectPanel != null) {
                        selectPanel.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // 如果是单选模式，则设置单击监听器
            if (singleSelect && adapter != null) {
                adapter.listener = new MaterialPickAdapter.OnSelectListener() {
                    @Override
                    public void onItemClick(int position) {
                        try {
                            List<Photo> photos = adapter.photos;
                            // A position outside the current photo list is dropped without any
                            // action or log.
                            if (position >= 0 && position < photos.size()) {
                                // 记录选择的媒体
                                Logger2.info(PhotoSelectionActivity.TAG, "Single selection: " + photos.get(position).path +
                                        ", targetAction: " + targetAction, null);

                                // A page waiting under a "picker:<key>" caller id takes the photo; its
                                // listener finishes the picker through the dismissal it is handed.
                                if (PickerRegistry.INSTANCE.dispatch(callerId2, photos.get(position), false,
                                        () -> { if (getActivity() != null) getActivity().finish(); })) {
                                    // When dispatch reports that it handled the photo, the
                                    // callback, editor, event report and finish below are all
                                    // skipped.
                                    return;
                                }
                                // 优先使用回调
                                ConfirmCallback callback = confirmCallbackRef != null ? 
                                    confirmCallbackRef.get() : null;

                                // A callback that has been collected counts as absent, so the
                                // editor fallback runs instead.
                                if (callback != null) {
                                    callback.onConfirm();
                                } else {
                                    // 备用方案
                                    openImportEditor(photos.get(position));
                                }
                                // The confirm event is reported on both the callback path and the
                                // editor path, always with a photo count of 1.
                                HashMap<String, Object> paramsConfirm = new HashMap<>(2);
                                paramsConfirm.put("phototype", "photo");
                                paramsConfirm.put("photonum", 1);
                                Logger2.reportEvent("import_Page_confirm_click", paramsConfirm);
                                // 关闭当前Activity
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                          }
                        } catch (Exception e) {
                            // Any exception in the handler is logged and swallowed; if it happens
                            // before finish, the picker stays open.
                            LogHelper.logError(e, new StringBuilder("Error handling single selection: "),
                                    PhotoSelectionActivity.TAG, e);
                        }
                    }

                    @Override
                    public void onCountChanged(int count) {
                        // 单选模式不需要处理数量变化
                    }
                };
            }
        }

        /**
         * Wraps the one photo in a list for the editor's list extra. Only targetAction values 1001
         * to 1004 start ImportEditActivityV2. With the default 1999 and no callback, a tap
         * therefore only reports the event and finishes.
         */
        public final void openImportEditor(Photo photo) {
            ArrayList<Photo> imagePathList = new ArrayList<>(1);
            imagePathList.add(photo);

            switch (targetAction) {
                case 1001:
                    // 跳转ImportEditActivityV2
                    Intent intent = new Intent(getActivity(), ImportEditActivityV2.class);
                    intent.putParcelableArrayListExtra("mediaList", imagePathList);
                    intent.putExtra("caller_id", "PhotoSelectionActivity");
                    intent.putExtra("key_target_filter", "");
                    // tab_position works out to 4 here, 2 for 1002, 5 for 1003 and 6 for 1004.
                    // Only 1002 and 1004 pass a non-empty target filter.
                    intent.putExtra("tab_position", 1 + 3);
                    intent.putExtra("is_overwrite", false);
                    startActivity(intent);
                    break;
                case 1002:
                    // 跳转ImportEditActivityV2
                    Intent intent1 = new Intent(getActivity(), ImportEditActivityV2.class);
                    intent1.putParcelableArrayListExtra("mediaList", imagePathList);
                    intent1.putExtra("caller_id", "PhotoSelectionActivity");
                    intent1.putExtra("key_target_filter", "effect_light_leakage");
                    intent1.putExtra("tab_position", 2);
                    intent1.putExtra("is_overwrite", false);
                    startActivity(intent1);
                    break;
                case 1003:
                    // 跳转ImportEditActivityV2
                    Intent intent2 = new Intent(getActivity(), ImportEditActivityV2.class);
                    intent2.putParcelableArrayListExtra("mediaList", imagePathList);
                    intent2.putExtra("caller_id", "PhotoSelectionActivity");
                    intent2.putExtra("key_target_filter", "");
                    intent2.putExtra("tab_position", 1 + 4);
                    intent2.putExtra("is_overwrite", false);
                    startActivity(intent2);

                    break;
                case 1004:
                    // 跳转ImportEditActivityV2
                    Intent intent3 = new Intent(getActivity(), ImportEditActivityV2.class);
                    intent3.putParcelableArrayListExtra("mediaList", imagePathList);
                    intent3.putExtra("caller_id", "PhotoSelectionActivity");
                    intent3.putExtra("key_target_filter", "effect_light_leakage");
                    intent3.putExtra("tab_position", 1 + 5);
                    intent3.putExtra("is_overwrite", false);
                    startActivity(intent3);
                    break;
                default:
                    // 未知的targetAction
                    break;

            }
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
            // 清理引用，防止内存泄漏
            albumTitle = null;
            callerId2 = null;
        }
    }
}
