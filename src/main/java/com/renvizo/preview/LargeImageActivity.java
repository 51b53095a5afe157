/*
 * Full-screen preview screen that hosts a MediaControlFragment (tag "control") and a
 * MediaPreviewFragment (tag "preview"). It loads every media entity from ResourceDataBase on an IO
 * thread, hands the list to both fragments and jumps the pager to the last item. A drag layout
 * animates in from the origin rectangle given in the intent, swallows touches while a drag runs,
 * and finishes the activity when its close animation ends. Tab changes in the control fragment
 * hide or show the preview fragment, and page changes in the preview fragment drive the control
 * fragment's icon list and theme. An optional save-success tip arrives over a LiveDataBus channel,
 * is held in pendingTipRes, and is shown only while the activity is resumed.
 */
package com.renvizo.preview;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.base.dialog.SaveMediaTipsDialog;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.preview.adapter.MediaIconAdapter;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.fragment.ClipPreviewFragment;
import com.renvizo.preview.fragment.LikeCommentDialogTask;
import com.renvizo.preview.fragment.MediaControlFragment;
import com.renvizo.preview.fragment.MediaPreviewFragment;
import com.renvizo.preview.fragment.PicturePreviewFragment;
import com.renvizo.preview.fragment.ThemeLoadedConsumer;
import com.renvizo.preview.fragment.VideoPreviewFragment;
import com.renvizo.preview.widget.drag.QDragRelativeLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dragclose.DragCloseListener;
import event.AlbumRefreshEvent;
import logger.AppLogger;

/**
 * 大图模式 Activity
 * <p>支持 target_tab 参数显示不同的模式
 */
@Route(path = "/preview/largeImage")
public class LargeImageActivity extends BaseFullActivity {

    // UI 组件
    public QDragRelativeLayout dragLayout;
    /**
     * Created in onCreate. The drag listener reads its currentTab, and every other callback
     * null-checks it before use.
     */
    public MediaControlFragment controlFragment;
    /**
     * Created in onCreate and added under the "preview" tag. The tab listener re-adds this same
     * instance when the manager no longer holds a fragment with that tag.
     */
    public MediaPreviewFragment previewFragment;
    /**
     * Container for the preview fragment. It is also passed to dragLayout.setupFromImageView along
     * with the origin rectangle.
     */
    public FrameLayout previewFrame;

    // 放大动画参数
    public int originX;
    /**
     * Like originX, originWidth and originHeight, this comes from a from* intent extra in onCreate
     * and defaults to 0 when the extra is absent.
     */
    public int originY;
    public int originWidth;
    public int originHeight;
    /** 拖拽手势期间拦截触摸 */
    public boolean touchBlocked;

    /**
     * Main-looper handler for delayed tip display and permission callbacks. onDestroy removes all
     * of its callbacks and messages, so none of them run after destruction.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public SpUtils packageHelper;
    /**
     * Holds the media-list query. loadMediaResources clears it before each reload, which disposes
     * any earlier query still running, so only the newest result reaches the fragments.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Registered in onCreate with this activity as lifecycle owner.
     */
    public BackPressCallback backCallback;

    /**
     * Forever-observer on the show_preview_save_success channel. Non-null means it is registered.
     * It is removed once a tip is shown or the activity is destroyed.
     */
    public Observer<Object> saveTipObserver;
    /**
     * True while a save-success tip is expected, as requested by the extra_show_save_success_tip
     * extra. registerSaveTipObserver does nothing while this is false.
     */
    public boolean awaitingSaveTip;
    /**
     * Set after a tip is shown, so later channel values are ignored. onNewIntent resets it when a
     * new tip is requested.
     */
    public boolean saveTipShown;
    /**
     * String resource id received from the channel and not yet shown. Null means nothing is
     * pending.
     */
    public Integer pendingTipRes;

    public static Boolean sCachedFlag;
    public boolean enterAnimEnabled = true;

    /**
     * While touchBlocked is set, every event is consumed without being dispatched. onDragStart
     * sets the flag and onDragEnd clears it, so child views get no touches during a drag-to-close
     * gesture.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchBlocked) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reports RESULT_OK to the caller on every finish, including a finish caused by an empty
     * database or by the drag close animation.
     */
    @Override
    public final void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.preview_activity_large_image;
    }

    @Override
    public final void initView() {
        packageHelper = SpUtils.getInstance(getPackageName());
    }

    @Override
    public final void initListener() {
    }

    /**
     * Shows the pending tip dialog with the done icon when a tip is pending and the activity is
     * not going away. It then marks the tip shown, stops waiting, unregisters the channel observer
     * and clears the pending id.
     */
    public final void showPendingSaveTip() {
        if (pendingTipRes == null || isFinishing() || isDestroyed()) {
            return;
        }
        int tipRes = pendingTipRes;
        if (!isFinishing() && !isDestroyed()) {
            SaveMediaTipsDialog.show2(getSupportFragmentManager(), getString(tipRes), R.drawable.base_ic_done, null);
            saveTipShown = true;
            awaitingSaveTip = false;
            if (saveTipObserver != null) {
                LiveDataBus.InstanceHolder.INSTANCE
                          .getChannel("show_preview_save_success")
                          .removeObserver(saveTipObserver);
                // Nulling the field lets registerSaveTipObserver register again after a later
                // onNewIntent.
                saveTipObserver = null;
            }
        }
        // Clearing the id stops onResume from showing the same tip a second time.
        pendingTipRes = null;
    }


    /**
     * Re-runs the pending-tip check on the main thread later. If the activity is destroyed first,
     * onDestroy's removeCallbacksAndMessages cancels it.
     */
    public final void scheduleDelayedShow() {
        // 延迟 800ms 执行
        mainHandler.postDelayed(this::showPendingSaveTip, 800);
    }

    /**
     * Queries all media on the IO scheduler and delivers the list on the main thread. A null list
     * is treated the same as an empty one.
     */
    public final void loadMediaResources() {
        disposables.clear();
        Disposable disposable = ResourceDataBase.DatabaseHolder.instance
                                                .getFitDao()
                                                .getAllMedia()
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(mediaResources -> {
                                                    if (mediaResources == null || mediaResources.isEmpty()) {
                                                        // 数据库为空，直接退出
                                                        finish();
                                                        return;
                                                    }

                                                    // 定位到最后一张
                                                    int targetPosition = 0;
                                                    // Always selects the last entry, overwriting the
                                                    // initial 0. With 5 items, targetPosition is 4.
                                                    targetPosition = mediaResources.size() - 1;
                                                    AppLogger.log("LargeImageActivity",
                                                            "检测到新图片，数量：" + mediaResources.size() + "，跳转到位置：" + targetPosition,
                                                            null);

                                                    previewFragment.onDataReady(mediaResources);
                                                    controlFragment.updateMediaList(mediaResources);
                                                    // The list reaches both fragments before the pager
                                                    // moves. Passing false jumps straight to the page
                                                    // without smooth scrolling.
                                                    previewFragment.binding.viewPager.setCurrentItem(targetPosition, false);
                                                });

        disposables.add(disposable);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request 8195 is handled. A null data intent counts as not carrying
        // the flag, so the activity closes.
        if (resultCode == RESULT_OK && requestCode == 8195) {
            // 未携带跳转到预览页的标记时退出
            boolean navigatedFromMain = data != null && data.getBooleanExtra("navigated_to_preview",
                    false);
            if (!navigatedFromMain) {
                finish();
            }
        }
    }

    /**
     * 订阅相册刷新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumRefreshEvent(AlbumRefreshEvent event) {
        AppLogger.log("LargeImageActivity",
                "LargeImageActivity收到相册刷新EventBus事件，来源: " + event.source + ", 图片路径: " +
                        event.imagePath, null);

        loadMediaResources(); //刷新

        // 通知 MediaControlFragment 导入完成
        if (controlFragment != null && controlFragment.isAdded()) {
            controlFragment.onImportFinish(false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.trace("LargeImageActivity", "onCreate");
        backCallback = new BackPressCallback(this);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        // 读取起始图片的位置和大小信息
        originX = getIntent().getIntExtra("fromX", 0);
        originY = getIntent().getIntExtra("fromY", 0);
        originWidth = getIntent().getIntExtra("fromWidth", 0);
        originHeight = getIntent().getIntExtra("fromHeight", 0);

        dragLayout = findViewById(R.id.drag_layout);
        previewFrame = findViewById(R.id.frameMediaPreview);

        // 步骤1: 配置拖拽关闭监听器
        dragLayout.setOnDragCloseListener(new DragCloseListener() {
            // Asks the page currently shown in the preview fragment whether scaling is allowed.
            // Picture and video pages answer for themselves. Any other page type, or a missing
            // preview fragment, yields false.
            @Override
            public boolean isScaleAllowed() {
                boolean isScaleAllowed = false;
                FragmentManager fragmentManager = getSupportFragmentManager();
                MediaPreviewFragment fragment =
                        (MediaPreviewFragment) fragmentManager.findFragmentByTag("preview");
                if (fragment != null) {
                    ClipPreviewFragment currentFragment = fragment.findCurrentFragment();
                    if (currentFragment instanceof PicturePreviewFragment) {
                        isScaleAllowed = ((PicturePreviewFragment) currentFragment).isScaleAllowed();
                    } else if (currentFragment instanceof VideoPreviewFragment) {
                        isScaleAllowed = ((VideoPreviewFragment) currentFragment).isScaleAllowed();
                    }
                }
                return isScaleAllowed;
            }

            @Override
            public boolean isDragEnabled() {
                return controlFragment != null && controlFragment.currentTab == 2;
            }

            @Override
            public void onDragStart() {
                // Cleared again in onDragEnd.
                touchBlocked = true;
            }

            @Override
            public void onDragEnd() {
                touchBlocked = false;
            }

            @Override
            public void onDragCancel() {
            }

            @Override
            public void onCloseAnimationEnd() {
                // The activity finishes first. overridePendingTransition(0, 0) then suppresses the
                // system exit animation, because the drag layout has already animated the close.
                LargeImageActivity.this.finish();
                AppLogger.print("fanpeihua onCloseAnimationEnd");
                overridePendingTransition(0, 0);
            }
        });

        // 步骤2: 设置放大动画参数
        AppLogger.print("fanpeihua LargeImageActivity fromX:" + originX + " fromY:" + originY);
        // Uses the origin rectangle for the enlarge animation. All four values are 0 when the
        // extras are missing.
        dragLayout.setupFromImageView(
                originX,
                originY,
                originWidth,
                originHeight,
                previewFrame,
                false
        );

        // 步骤3: 初始化 MediaControlFragment
        controlFragment = new MediaControlFragment();
        // Tab 2 hides the preview fragment if it is visible. Tab 1 shows it, or re-adds
        // previewFragment under "preview" when none is found. Other tab values change nothing.
        // commitAllowingStateLoss lets the switch commit even after the activity state has been
        // saved.
        controlFragment.tabListener = new MediaControlFragment.TabSwitchListener() {
            @Override
            public void onTabChanged(int tabType) {
                if (tabType == 2) {
                    FragmentManager fm = getSupportFragmentManager();
                    Fragment p = fm.findFragmentByTag("preview");
                    if (p != null && p.isVisible()) {
                        fm.beginTransaction()
                                .hide(p).commitAllowingStateLoss();
                    }
                } else if (tabType == 1) {
                    FragmentManager fm = getSupportFragmentManager();
                    Fragment p = fm.findFragmentByTag("preview");
                    if (p != null) {
                        if (!p.isVisible()) {
                            fm.beginTransaction()
                                    .show(p).commitAllowingStateLoss();
                        }
                    } else {
                        fm.beginTransaction()
                                .replace(R.id.frameMediaPreview, previewFragment, "preview")
                                .commitAllowingStateLoss();

                    }
                }
            }
        };

        // 步骤4: 初始化 MediaPreviewFragment
        previewFragment = new MediaPreviewFragment();
        // Keeps the control fragment in step with the pager: it updates the theme, marks the
        // matching icon, scrolls the bottom list to that icon and refreshes button visibility.
        // Nothing happens while the control fragment is detached.
        previewFragment.pageSelectListener = new MediaPreviewFragment.PageSelectListener() {
            @Override
            public void onItemSelected(int position, @NonNull MediaEntity mediaEntity) {
                // 通知 MediaControlFragment 选择项变化
                if (controlFragment != null && controlFragment.isAdded()) {
                    MediaControlFragment control = controlFragment;
                    control.updateTheme(mediaEntity);
                    MediaIconAdapter adapter = control.iconAdapter;
                    // The icon list is offset by 4 from the pager position. Page 0 selects icon 4
                    // and page 3 selects icon 7.
                    int selected = adapter.selectedPosition = position + 4;
                    adapter.notifyDataSetChanged();
                    control.updateButtonsVisibility();
                    RecyclerView rvBottom = control.binding.rvIconList;
                    rvBottom.smoothScrollToPosition(selected);
                    // Only media with a theme key reach this branch. If the control fragment's
                    // theme list is still empty, themes are loaded from the database and applied
                    // by ThemeLoadedConsumer, with the subscription held in the control fragment's
                    // disposables. Otherwise the theme is applied directly.
                    if (!TextUtils.isEmpty(mediaEntity.getThemeKey())) {
                        if (control.themeDatabase.isEmpty()) {
                            Disposable disposable = ResourceDataBase.DatabaseHolder.instance
                                    .getThemeDao()
                                    .getAllThemes()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ThemeLoadedConsumer(control, mediaEntity));
                            control.disposables.add(disposable);
                        } else {
                            control.updateTheme(mediaEntity);
                        }
                    }
                }
            }
        };

        //获取显示哪个tab
        int targetTab = getIntent().getIntExtra("target_tab", 1);
        controlFragment.currentTab = targetTab;
        // 步骤5: 将片段添加到界面
        Bundle bundle = new Bundle();
        bundle.putInt("key_from", 4);
        previewFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameControl, controlFragment, "control");
        transaction.replace(R.id.frameMediaPreview, previewFragment, "preview");
        // Both fragments are placed in a single transaction. commitAllowingStateLoss commits even
        // when state has already been saved.
        transaction.commitAllowingStateLoss();

        // 步骤6: 加载数据库中的媒体资源
        loadMediaResources();


        // 主线程消息队列空闲时执行
        Looper.myQueue().addIdleHandler(new VoiceClickListener(this)
        );

        // 注册 EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A tip is awaited only when the launching intent asks for one, and only then is the
        // channel observer registered.
        awaitingSaveTip = getIntent().getBooleanExtra("extra_show_save_success_tip", false);
        if (awaitingSaveTip) {
            registerSaveTipObserver();
        }
    }

    @Override
    public final boolean enableDurationReport() {
        return true;
    }

    @Override
    public final void initData() {
    }

    /**
     * Tears down every async path that could call back into this activity: handler posts for tip
     * display and permission results, the EventBus subscription, the forever observer (which is
     * not bound to a lifecycle), and the media query.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        // 取消 EventBus 注册
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (saveTipObserver != null) {
            LiveDataBus.InstanceHolder.INSTANCE
                      .getChannel("show_preview_save_success")
                      .removeObserver(saveTipObserver);
            saveTipObserver = null;
        }
        disposables.clear();
        ToastUtils.cancel();
    }

    /**
     * Runs when this existing instance receives a new launch. It reloads the list, which jumps to
     * the last item. It tells the control fragment the import finished, passing true. It sets
     * disablePlay on an attached preview fragment. If the new intent requests a tip, it re-arms
     * the observer with saveTipShown reset.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        loadMediaResources(); //刷新

        // 通知 MediaControlFragment 导入完成
        if (controlFragment != null && controlFragment.isAdded()) {
            controlFragment.onImportFinish(true);
        }

        if (previewFragment != null && previewFragment.isAdded()) {
            previewFragment.disablePlay = true;
        }

        if (intent.getBooleanExtra("extra_show_save_success_tip", false)) {
            awaitingSaveTip = true;
            saveTipShown = false;
            registerSaveTipObserver();
        }
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLogger.log("LargeImageActivity",
                "mCameraStatementView = " + (mCameraStatementView == null) + ",requestCode " +
                        requestCode, null);
        // On request 19, an empty result means the request was cancelled and a denial opens the
        // deny dialog. On request 4097, the result is forwarded to the control fragment after 500
        // ms when granted or 300 ms when denied. The statement view is hidden afterwards for every
        // request code.
        if (requestCode == 19) {
            if (mShowStatement) {
                mShowStatement = false;
            }
            if (grantResults.length == 0) {
                // 请求被取消
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户允许

            } else {
                showFilePermissionDenyDialog();
            }
        } else if (requestCode == 4097) {
            // 通知权限申请结果处理
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppLogger.log("LargeImageActivity", "通知权限获取成功", null);
                if (controlFragment != null) {
                    // Posting through mainHandler lets onDestroy cancel the callback if the
                    // activity dies first.
                    mainHandler.postDelayed(() -> controlFragment.onNotifyPermissionGranted(), 500);
                }
            } else {
                AppLogger.log("LargeImageActivity", "通知权限被拒绝", null);
                if (controlFragment != null) {
                    mainHandler.postDelayed(() -> controlFragment.onNotifyPermissionDenied(), 300);
                }
            }
        }
        if (mCameraStatementView != null) {
            mCameraStatementView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Shows a tip that arrived while the activity was not resumed.
        showPendingSaveTip();
    }

    /**
     * Registers at most one observer, and only while a tip is awaited. observeForever keeps it
     * active in every lifecycle state, which is why showPendingSaveTip and onDestroy remove it
     * explicitly.
     */
    public final void registerSaveTipObserver() {
        if (!awaitingSaveTip) {
            return;
        }
        if (saveTipObserver != null) {
            return;
        }
        saveTipObserver = tipRes -> {
            if (tipRes == null || saveTipShown) {
                return;
            }
            AppLogger.log("LargeImageActivity", "LargeImageActivity received save success tip: " + tipRes, null);
            // Channel values are cast to Integer resource ids. The value is shown at once if the
            // activity is resumed; otherwise onResume shows it.
            pendingTipRes = (Integer) tipRes;
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                showPendingSaveTip();
            }
        };
        LiveDataBus.InstanceHolder.INSTANCE
                  .getChannel("show_preview_save_success")
                  .observeForever(saveTipObserver);
    }

    /**
     * 延迟 500ms 后在控制页执行带确认回调的任务，确认时运行 runnable
     *
     * @param runnable 确认时执行的任务
     */
    public final void runAfterAnimation(Runnable runnable) {
        // The runnable runs only when the dialog is confirmed. The task is posted on the control
        // fragment's root view 500 ms later. Nothing is scheduled if the control fragment is not
        // attached to an activity.
        MediaControlFragment control = controlFragment;
        DismissRunnableListener listener = new DismissRunnableListener(runnable);
        FragmentActivity activity = control.getActivity();
        if (activity != null) {
            control.binding.getRoot().postDelayed(new LikeCommentDialogTask(control, listener, activity), 500L);
        }
    }

}
