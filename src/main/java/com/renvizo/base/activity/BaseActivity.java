/*
 * Common base for the app's screens. onCreate adjusts the window and sets the content view from
 * getLayoutId, or from initLayoutView when that returns -1. It then calls initView, initListener
 * and initData in that order and registers with EventBus, and onDestroy undoes the registration.
 * While the activity is resumed, push events open at most one dialog under the "push" tag. A
 * permission statement banner is inflated into the decor view and slides down after a 200 ms
 * delay. Launches and finish get a slide transition unless disableTransitionAnim returns true.
 */
package com.renvizo.base.activity;

import logging.Logger2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renvizo.action.SplashActivity;
import com.renvizo.base.R;
import com.renvizo.base.dialog.BaseDialogFragment;
import com.renvizo.base.dialog.BasePushDialogFragment;
import com.renvizo.base.dialog.H5PushDialogFragment;
import com.renvizo.base.dialog.NewsPushDialog;
import com.renvizo.base.dialog.RecommendPushDialog;
import com.renvizo.base.dialog.SimpleDialogFragment;
import com.renvizo.base.dialog.UpdatePushDialog;
import com.renvizo.common.utils.AppVersionUtils;
import com.renvizo.common.utils.DeviceUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.push.bean.PushBean;
import com.renvizo.push.bean.PushEvent;
import com.renvizo.push.bean.RecommendBean;
import com.renvizo.push.bean.WebBean;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Map;

import appcallback.AppRegistry;
import appcallback.ApplicationCallbacks;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import state.AppState;

import permission.PermissionStatement;

import router.SchemeRouter;

import dialog.DialogBuilder;

import density.DensityUtils;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";
    /**
     * Banner inflated on first use and added once to the decor view, then reused by every later
     * showPermissionStatement2 call.
     */
    protected View mCameraStatementView;
    /**
     * Current update or news dialog; its destroyCallback sets this back to null when the dialog is
     * destroyed.
     */
    protected BasePushDialogFragment mPushDialog;
    protected RecommendPushDialog mRecommendPushDialog;
    /**
     * Message toasted if the next launch through startActivityForResult throws; it is cleared
     * after every attempt, so it applies to one launch only.
     */
    protected String mJumpErrorTips;
    protected SpUtils mPushSp;
    /**
     * True while the banner is wanted; delayed and layout callbacks check it, so clearing it
     * cancels a slide-in that has not started yet.
     */
    protected boolean mShowStatement = false;
    ValueAnimator mStatementAnimator;
    SpUtils mNameSPUtils;
    /**
     * True between onResume and onPause; onPushEvent ignores events while it is false.
     */
    public boolean mShowing;
    /**
     * When true, type 4 (web) push events are dropped before any dialog is touched.
     */
    public boolean mDisablePushDialog;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * activity; pending statement callbacks are removed before each new schedule and again in
     * onDestroy.
     */
    private final Handler mPermissionHandler = new Handler();

    /**
     * Overridable hooks with fixed defaults; subclasses change the answer by overriding.
     */
    public boolean needCheckValid() {
        return false;
    }

    public boolean isQuickCaptureExpandStatus() {
        return true;
    }

    public boolean supportQuickCapture() {
        return false;
    }

    public boolean disablePushDialog() {
        return false;
    }

    /**
     * Slides the banner down from just above its resting place: translationY runs from minus the
     * view's height to 0 over 300 ms. For a 120 px banner the values go from -120 to 0.
     */
    private void doAnimReal() {
        // A running animation is ended first so that two animators never write translationY at the
        // same time.
        if (mStatementAnimator != null && mStatementAnimator.isRunning()) {
            mStatementAnimator.end();
        }
        mStatementAnimator = ValueAnimator.ofInt(-mCameraStatementView.getHeight(), 0);
        mStatementAnimator.setDuration(300);
        mStatementAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mStatementAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            mCameraStatementView.setTranslationY(value);
        });
        mStatementAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mCameraStatementView.setVisibility(View.VISIBLE);
            }
        });
        // The view is made visible before start so the slide itself can be seen; the end listener
        // only confirms this state.
        mCameraStatementView.setVisibility(View.VISIBLE);
        mStatementAnimator.start();
    }

    private void doStatementAnim() {
        // Repeated calls collapse into one pending slide-in, because any earlier callback is
        // dropped first.
        mPermissionHandler.removeCallbacksAndMessages(null);
        mPermissionHandler.postDelayed(() -> {
            // Re-checked after the delay, so a permission result arriving within those 200 ms
            // prevents the animation.
            if (mShowStatement) {
                animateStatementIn(this);
            }
        }, 200);
    }

    /**
     * Return -1 to have onCreate use initLayoutView instead of a layout resource.
     */
    public abstract int getLayoutId();

    public View initLayoutView() {
        return null;
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    /**
     * Opens the VIP purchase route, passing the caller's origin under key_from, with the
     * right-to-left slide transition.
     */
    public void goBuyVip(String from) {
        ARouter.getInstance()
                .build("/preview/VIP_BUY")
                .withString("key_from", from)
                .withTransition(R.anim.kapi_slide_right_in, R.anim.kapi_slide_left_out)
                .navigation(this);
    }

    /**
     * Opens the preview route with its filter list hidden.
     */
    public void handleGoCameraUI() {
        ARouter.getInstance()
                .build("/preview/Preview")
                .withBoolean("hide_filter_list", true)
                .withTransition(R.anim.kapi_slide_right_in, R.anim.kapi_slide_left_out)
                .navigation(this);
    }

    /**
     * ViewModelProviders.of(this) is scoped to this activity, so repeated calls with the same
     * class return the same instance for the activity's lifetime.
     */
    public <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        return ViewModelProviders.of(this).get(modelClass);
    }

    public void adjustWindow() {
        DeviceUtils.adjustWindow(this);
    }

    public void updateDensity() {
        DensityUtils.adaptDensity(this, 414, true);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On Android 8.0 translucent or floating activities keep their orientation
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloatingWindow()) {
            Logger2.warn(TAG, "ignore requestedOrientation for Android 8.0 translucent activity: " + getClass().getSimpleName(), null);
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Index 0 of the returned array is windowIsTranslucent and index 1 is windowIsFloating,
     * matching the order in which they are requested. Either one being true counts.
     */
    private boolean isTranslucentOrFloatingWindow() {
        TypedArray ta = obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent,
                android.R.attr.windowIsFloating
        });
        try {
            return ta.getBoolean(0, false) || ta.getBoolean(1, false);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            ta.recycle();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In non-fullscreen mode the whole window adjustment runs again; in fullscreen mode only
        // the density is re-adapted.
        if (!DeviceUtils.isFullScreen()) {
            Logger2.info(TAG, "onConfigurationChanged adjustWindow");
            adjustWindow();
        } else {
            updateDensity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window is adjusted before super.onCreate, and any exception thrown by super is only
        // printed so that setup continues.
        adjustWindow();
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Read before the init hooks run; the restart check below uses this value.
        int restartState = AppState.getInstance().restartState;
        int layoutId = getLayoutId();
        if (layoutId != -1) {
            setContentView(layoutId);
        } else {
            setContentView(initLayoutView());
        }
        initView();
        initListener();
        initData();
        // A non-null state bundle means the system is recreating the activity. With restartState
        // still -1, the app is relaunched from SplashActivity in a fresh task. The init hooks
        // above have already run by this point.
        if (savedInstanceState != null && restartState == -1) {
            Logger2.info(TAG, "restart app");
            // Moving restartState off -1 keeps other activities recreated in the same process from
            // triggering the same relaunch.
            AppState.getInstance().restartState = 2;
            Intent intent = new Intent();
            try {
                intent.setClass(this, Class.forName(SplashActivity.class.getName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("disableVideo", true);
                intent.putExtra("key_disable_ads", true);
                startActivity(intent);
                finish();
                // Returning here skips EventBus registration, so the finishing activity never
                // receives push events. If the class lookup fails, control falls through and the
                // activity is registered as usual.
                return;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The isRegistered check prevents a second register call for the same subscriber, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Handles push event types as follows: 1 opens an update dialog, 2 a news dialog, 3 a
     * recommend dialog, 4 a web dialog, and 5 routes a clicked push's scheme. The stored push
     * message is cleared at the end for any type, including unknown ones, but not when the method
     * returns early.
     */
    @Subscribe
    public void onPushEvent(PushEvent pushEvent) {
        Logger2.debug(TAG, "onPushEvent mShowing: " + mShowing + ",getSimpleName:" + this.getClass().getSimpleName(), null);
        if (!mShowing) {
            return;
        }
        int type = pushEvent.mCustomInfo.getType();
        if (type == 1
                || type == 2) {
            if (mPushDialog != null && mPushDialog.isAdded()) {
                mPushDialog.dismiss();
            }
            // Any other dialog under the "push" tag is dismissed as well, so only one push dialog
            // is on screen at a time.
            BaseDialogFragment dialog = (BaseDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("push");
            if (dialog != null && dialog.isAdded()) {
                dialog.dismiss();
            }
            if (type == 1) {
                mPushDialog = new UpdatePushDialog();
            } else {
                mPushDialog = new NewsPushDialog();
            }
            mPushDialog.setPushBean(pushEvent.mPushBean);
            mPushDialog.destroyCallback = () -> mPushDialog = null;
            mPushDialog.show(getSupportFragmentManager(), "push");
        } else if (type == 3) {
            BaseDialogFragment dialog = (BaseDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("push");
            if (dialog != null && dialog.isAdded()) {
                dialog.dismiss();
            }
            // Type 3 events must carry a RecommendBean; any other bean makes this cast throw.
            RecommendBean pushBean = (RecommendBean) pushEvent.mPushBean;
            RecommendPushDialog pushDialog = new RecommendPushDialog();
            pushDialog.recommendBean = pushBean;
            mRecommendPushDialog = pushDialog;
            pushDialog.show(getSupportFragmentManager(), "push");
        } else if (type == 4) {
            if (mDisablePushDialog) {
                Logger2.info(TAG, "mAppUpdateShowing true");
                return;
            }
            // An activity launched with the key_offline_push extra shows no web push dialog, and
            // the stored message is left in place.
            if (getIntent().getBooleanExtra("key_offline_push", false)) {
                Logger2.debug(TAG, "offline pus return", null);
                return;
            }
            BaseDialogFragment dialog = (BaseDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("push");
            if (dialog != null && dialog.isAdded()) {
                dialog.dismiss();
            }
            WebBean pushBean = (WebBean) pushEvent.mPushBean;
            // A web bean without media content gets the simple dialog under the "push" tag; one
            // with media content gets the H5 dialog under its own "H5Push" tag.
            if (pushBean.getMediaContent() == null) {
                SimpleDialogFragment simpleDialog = new SimpleDialogFragment();
                simpleDialog.webBean = pushBean;
                simpleDialog.show(getSupportFragmentManager(), "push");
                simpleDialog.setOnEventListener(new SimpleDialogListener());
            } else {
                H5PushDialogFragment h5PushDialog = new H5PushDialogFragment();

                h5PushDialog.content = pushBean.getMediaContent();
                h5PushDialog.show(getSupportFragmentManager(), "H5Push");
                h5PushDialog.setOnEventListener(new PushDialogDismissListener());
            }
        } else if (type == 5) {
            PushBean pushBean = pushEvent.mPushBean;
            // Routing happens only for a push that came from a click and has a non-empty scheme;
            // the final true is passed through to SchemeRouter.
            if (pushBean != null && pushBean.isFromPushClick()) {
                Logger2.debug(TAG, "pushBean getScheme = " + pushBean.getScheme()
                        + ",isFromPushClick = " + pushBean.isFromPushClick(), null);
                if (!TextUtils.isEmpty(pushBean.getScheme())) {
                    Uri uri = Uri.parse(pushBean.getScheme());
                    SchemeRouter.route(uri, pushBean.getMsgId(), this, true);
                }
            }
        }
        // Clears the same "push_msg_sp" keys that checkPushMsg reads; a time of -1 is what it
        // treats as "nothing stored".
        SpUtils spUtils = SpUtils.get("push_msg_sp");
        spUtils.putString("key_push_msg", "");
        spUtils.putLong("key_push_msg_time", -1L);
    }

    @Override
    public void onResume() {
        // The flag is set before super.onResume, so events that arrive during resume are already
        // accepted; onPause clears it only after super.onPause returns.
        mShowing = true;
        super.onResume();
        Logger2.debug(TAG, "onResume:" + getClass().getSimpleName(), null);
    }

    @Override
    public void onPause() {
        super.onPause();
        mShowing = false;
        Logger2.debug(TAG, "onPause:" + this.getClass().getSimpleName(), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.debug(TAG, "onDestroy:" + this, null);
        // Pending delayed slide-ins and the animator are stopped so they cannot touch the banner
        // of a destroyed activity.
        mPermissionHandler.removeCallbacksAndMessages(null);
        if (mStatementAnimator != null) {
            mStatementAnimator.cancel();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition override must come right after super.finish to affect this exit.
        if (disableTransitionAnim()) {
            return;
        }
        overridePendingTransition(R.anim.kapi_slide_left_in, R.anim.kapi_slide_right_out);
    }

    /**
     * Activity.startActivity also goes through this overload, so plain launches get the same
     * transition and failure handling.
     */
    @Override
    public void startActivityForResult(@NonNull Intent intent, int requestCode,
                                       @Nullable Bundle options) {
        try {
            super.startActivityForResult(intent, requestCode, options);
            // The slide transition is applied only when the launch did not throw.
            if (!disableTransitionAnim()) {
                overridePendingTransition(R.anim.kapi_slide_right_in, R.anim.kapi_slide_left_out);
            }
            mJumpErrorTips = null;
        } catch (Exception e) {
            // A failed launch is swallowed; the user sees mJumpErrorTips only if a caller set it
            // just before launching.
            if (!TextUtils.isEmpty(mJumpErrorTips)) {
                ToastUtils.show(mJumpErrorTips, Toast.LENGTH_SHORT);
            }
            mJumpErrorTips = null;
            e.printStackTrace();
        }
    }

    public boolean disableTransitionAnim() {
        // Compares Build.BRAND to a single brand string, ignoring case; on a match, the launch and
        // finish transitions are skipped.
        return "huawei".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Shows the banner with the statement's title plus a fixed suffix and its description, and
     * shows the tvOpen view only when showClose is true. If the decor view is not a ViewGroup,
     * nothing is shown even though mShowStatement stays true.
     */
    public void showPermissionStatement2(boolean showClose, PermissionStatement statement) {
        mShowStatement = true;
        if (mCameraStatementView == null) {
            View rootView = getWindow().getDecorView();
            if (rootView instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) rootView;
                // Inflated once into the decor view and kept invisible until the slide-in starts.
                View permissionLayout = getLayoutInflater().inflate(R.layout.base_layout_fresh_guide_new, container, false);
                permissionLayout.setVisibility(View.INVISIBLE);
                mCameraStatementView = permissionLayout;
                container.addView(mCameraStatementView);
            }
        }
        if (mCameraStatementView == null) {
            return;
        }
        TextView tvName = mCameraStatementView.findViewById(R.id.tvName);
        TextView tvDesc = mCameraStatementView.findViewById(R.id.tvDesc);
        View close = mCameraStatementView.findViewById(R.id.tvOpen);
        tvName.setText(statement.title + getString(R.string.base_tips_use));
        tvDesc.setText(statement.description);
        close.setVisibility(!showClose ? View.GONE : View.VISIBLE);
        // A measured height means the slide-in can be scheduled now; otherwise the code waits for
        // the next layout pass.
        if (mCameraStatementView.getHeight() > 0) {
            doStatementAnim();
        } else {
            // The banner stays invisible until it is measured, because doAnimReal needs its height
            // to start from minus that height.
            mCameraStatementView.setVisibility(View.INVISIBLE);
            mCameraStatementView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so it fires once per
                    // showPermissionStatement2 call. It schedules the slide-in only if the banner
                    // is still wanted and now has a height.
                    mCameraStatementView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (mShowStatement && mCameraStatementView.getHeight() > 0) {
                        BaseActivity.scheduleStatementAnim(BaseActivity.this);
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 19 the banner is hidden and the flag cleared, which also cancels a
        // slide-in still waiting in the handler.
        if (requestCode == 19) {
            mShowStatement = false;
            if (mCameraStatementView != null) {
                mCameraStatementView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static trampolines (this one and the ones below) let lambdas and listeners reach the private
     * instance methods.
     */
    public static void animateStatementIn(BaseActivity activity) {
        activity.doAnimReal();
    }

    public static void onFilePermissionCloseClick(View view) {
        BaseActivity.onFilePermissionCloseClick$$sensorsAnalyticsAspect(view);
    }

    public static void onFilePermissionOpenClick(BaseActivity activity, View view) {
        activity.openAppSettings(view);
    }

    /**
     * Only records the click with the analytics helper; it does nothing else.
     */
    @SensorsDataInstrumented
    private static void onFilePermissionCloseClick$$sensorsAnalyticsAspect(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void openAppSettings(View view) {
        AppVersionUtils.openAppSettings(this);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public static void scheduleStatementAnim(BaseActivity activity) {
        activity.doStatementAnim();
    }

    public void showFilePermissionDenyDialog() {
        // A finishing or destroyed activity can no longer host a dialog, so the call is ignored.
        if (isFinishing() || isDestroyed()) {
            Logger2.debug(TAG, "showFilePermissionDenyDialog return for activity dead", null);
            return;
        }
        Logger2.debug(TAG, "showFilePermissionDenyDialog ", null);
        DialogBuilder.Builder builder = new DialogBuilder.Builder();
        builder.title = getString(R.string.base_tips_no_file_permission);
        builder.message = getString(R.string.base_tips_no_file_permission_detail);
        builder.positiveText = getString(R.string.base_goto_open);
        builder.negativeText = getString(R.string.common_close);
        // The positive button opens app settings; the negative button only records the click.
        builder.positiveListener = view -> BaseActivity.onFilePermissionOpenClick(BaseActivity.this, view);
        builder.negativeListener = view -> BaseActivity.onFilePermissionCloseClick(view);
        builder.create(this)
                .show();
    }

    public void checkPushMsg() {
        // The preferences are loaded on first use and kept for later calls.
        if (mPushSp == null) {
            mPushSp = SpUtils.get("push_msg_sp");
        }
        long time = mPushSp.mPreferences.getLong("key_push_msg_time", -1L);
        Logger2.debug(TAG, "checkPushMsg time =" + (time), null);
        // A stored message older than 5 minutes (300000 ms) is handed to the push check, which
        // posts it for the push dialogs; -1 means nothing stored.
        if (time != -1 && System.currentTimeMillis() - time > 5 * 60 * 1000) {
            // Only the first registered callback is consulted; with none registered, nothing
            // happens. Example: stored time 1,000,000 and current time 1,360,000 give a gap of
            // 360,000 ms, which is over 300,000, so the check runs.
            ArrayList<ApplicationCallbacks> items = AppRegistry.Holder.INSTANCE.items;
            if (!items.isEmpty()) {
                items.get(0).checkPushMsg(null, false);
            }
        }
    }

    /**
     * Default analytics hooks return an empty name, null parameters and false; subclasses override
     * them to report.
     */
    public String getEnterEventName() {
        return "";
    }

    public Map<String, Object> getEnterEventParams() {
        return null;
    }

    public String getLeaveEventName() {
        return "";
    }

    public Map<String, Object> getLeaveEventParams() {
        return null;
    }

    public String getUIName() {
        return "";
    }

    public boolean enableDurationReport() {
        return false;
    }

    /**
     * No-op by default; subclasses that support theme downloads override it.
     */
    public void downloadTheme(String vipId, Runnable runnable, boolean disableAd) {

    }
}
