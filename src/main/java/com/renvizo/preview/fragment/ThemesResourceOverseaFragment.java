/*
 * Shows a full-screen bottom-sheet dialog for theme resources, backed by a ThemesViewModel
 * obtained in onCreateView, where the float-view flag is forced on and the gif and live-photo
 * switches off before the layout is inflated. On phones onStart stretches the root to screen width
 * and centres it, while pads keep their layout params. Activity results and dismissal lead only to
 * logging, an extra read and analytics events. Teardown is spread over the lifecycle: onPause,
 * onDestroyView, onDestroy and onDetach each clear their own handler or subscription, and
 * onDestroy also disposes Rx work, cancels download tasks and detaches the download observer. A
 * fragment recreated from saved state dismisses itself at once and ignores download updates.
 */
package com.renvizo.preview.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.DeviceUtils;
import com.renvizo.common.utils.LogUtils;
import com.renvizo.common.utils.ScreenUtils;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.R;
import com.renvizo.preview.adapter.ThemesOverseasListAdapter;
import com.renvizo.preview.bean.ThemeDownloadBean;
import com.renvizo.preview.utils.FloatViewController;
import com.renvizo.preview.utils.SubscriptionDataManager;
import com.renvizo.preview.viewmodel.ThemesViewModel;
import com.renvizo.preview.widget.CustomRelativeLayout;

import download.FittingTask;

import io.reactivex.disposables.CompositeDisposable;

import logging.LogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemesResourceOverseaFragment extends BottomSheetDialogFragment implements ThemesOverseasListAdapter.OnItemClickListener {
    private static final String TAG = "ThemesResourceFragment";
    private static final int MSG_INIT_VIEW = 16;
    private View sampleLayout;
    private ThemesViewModel viewModel;

    /**
     * Cancelled and cleared in onDestroyView, so whatever it is tied to ends with the view rather
     * than with the fragment.
     */
    private SubscriptionDataManager.Cancelable subscription;

    /**
     * Always true; onCreateView copies it into the view model's floatView flag and into the view
     * model's FloatViewController.
     */
    private final boolean modelFlag = true;

    private final List<Object> hotFilterInfos = new ArrayList<>();
    private final List<Object> recommendFilterInfos = new ArrayList<>();
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Maps a download bean's mKey to its list position; downloadObserver drops any update whose
     * key has no entry here.
     */
    private final HashMap<String, Integer> positionByKey = new HashMap<>();

    /**
     * Cleared in onDetach, while pauseHandler is cleared in onPause and messageHandler and
     * mainHandler in onDestroy, so anything posted to each is dropped at its own lifecycle point.
     */
    private final Handler detachHandler = new Handler();

    /**
     * Disposed in onDestroy; once disposed, a CompositeDisposable also disposes anything added to
     * it later right away.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Non-null only when the fragment is recreated from saved state. It is set before
     * super.onCreate and checked by downloadObserver, so updates are ignored for an instance that
     * is already dismissing itself.
     */
    private Bundle savedState;

    private View rootView;

    private final Handler pauseHandler = new Handler();

    private final Handler messageHandler = new Handler(msg -> {
        if (msg.what == MSG_INIT_VIEW) {
            throw new NullPointerException();
        }
        return true;
    });

    public ThemesResourceOverseaFragment() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.google.android.gms.internal.mlkit_vision_segmentation_bundled.InsetsAndLogHelpers.logTwoNumbers(requestCode, resultCode,
                "onActivityResult requestCode = ", ", resultCode = ", TAG);
        // With RESULT_OK only request code 276 does anything, reading the select_key extra when
        // data is present; code 52 leaves the chain with no action.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != 52) {
                if (requestCode == 276) {
                    if (data == null) {
                        return;
                    }
                    data.getStringExtra("select_key");
                }
                return;
            }
        } else if (requestCode == 52) {
            if (getChildFragmentManager().findFragmentByTag("sort_tag") instanceof SortDeviceFragment
                    && !TokenRequest.isVip()) {
                HashMap<String, Object> paramMap = new HashMap<>();
                androidx.paging.AppHelpers.putTwo(0, paramMap, "user_type", 0, "sort_result");
                analytics.Analytics.track("shoot_effect_AllEffects_sort", paramMap);
                return;
            }
        } else if (requestCode == 276) {
            LogUtils.info(TAG,
                    "AllFiltersActivity RESULT_CANCELED\uff0c\u5237\u65b0\u6570\u636e\u4ee5\u66f4\u65b0\u7ea2\u70b9\u6807\u7b7e\u72b6\u6001");
        }
    }

    /**
     * A tap on a theme row of the oversea list. The list this fragment fills is lost with its
     * decompiled onViewCreated, so the tap is only logged.
     */
    @Override
    public void onItemClick(int position) {
        LogUtils.info(TAG, "onItemClick position = " + position);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
        // A restored instance is closed instead of rebuilt, and setStyle is skipped.
        // dismissAllowingStateLoss does not throw even if the fragment manager's state has already
        // been saved.
        if (null != savedInstanceState) {
            LogUtils.info(TAG,"onCreate savedInstanceState non null return");
            dismissAllowingStateLoss();
            return;
        }
        // setStyle must run before the dialog is built in onCreateDialog, which is why it sits in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.preview_Dialog_FullScreen);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SPGlobal.getNameSPUtils();
        // viewModel is assigned only here, so onDestroy null-checks it for instances whose view
        // was never created.
        viewModel = ViewModelProviders.of(this).get(ThemesViewModel.class);
        // Keeps the view model flag and its FloatViewController, when one exists, on the same
        // value, which is always true.
        boolean floatView = viewModel.floatView = modelFlag;
        FloatViewController floatViewController = viewModel.floatViewController;
        if (floatViewController != null) {
            floatViewController.floatView = floatView;
        }
        viewModel.gifSwitch = false;
        viewModel.livePhotoFloatSwitch = false;
        rootView = inflater.inflate(R.layout.preview_fragment_themes_resouce_overseas, container, false);
        View viewGr = rootView.findViewById(R.id.viewGr);
        viewGr.setVisibility(View.GONE);
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CustomRelativeLayout layoutMask = (CustomRelativeLayout) view.findViewById(R.id.layoutMask);
        ImageView ivFittingBack = (ImageView) view.findViewById(R.id.ivFittingBack);
        TextView tvDate = (TextView) view.findViewById(R.id.tvCurrWaterDate);
        ImageView ivGoWater = (ImageView) view.findViewById(R.id.ivGoWater);
        TextView tvFitting = (TextView) view.findViewById(R.id.tvFitting);
        ImageView ivSample = (ImageView) view.findViewById(R.id.ivSample);
        TextView tvSample = (TextView) view.findViewById(R.id.tvSample);
        sampleLayout = view.findViewById(R.id.layoutSample);
        throw new NullPointerException();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        analytics.Analytics.report("shoot_effectPage_cancelBackground_click");
    }

    @Override
    public void onStart() {
        rootView.getParent();
        // On phones the root is forced to the full screen width and centred horizontally. Only
        // FrameLayout and RelativeLayout params are adjusted; any other parent type keeps its
        // params, and pads skip this step entirely.
        if (!DeviceUtils.isPad()) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
                // Width is written through layoutParams and gravity through the cast, which are
                // the same object, then setLayoutParams reapplies them and requests a new layout.
                layoutParams.width = ScreenUtils.getScreenWidth();
                params.gravity = Gravity.CENTER_HORIZONTAL;
                rootView.setLayoutParams(params);
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                layoutParams.width = ScreenUtils.getScreenWidth();
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rootView.setLayoutParams(params);
            }
        }
        // The params are changed before super.onStart, which is where the dialog is shown.
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        com.tencent.mm.opensdk.channel.LogUtilsHelpers.logInfo("onResume vip = ", TokenRequest.isVip(), TAG, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending callback and message, so nothing posted here runs
        // while the fragment is paused.
        pauseHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.info(TAG,"onDestroy");
        disposables.dispose();
        mainHandler.removeCallbacksAndMessages(null);
        // Every remaining download task is cancelled; null entries are skipped.
        for (Map.Entry<String, FittingTask> entry : downloadTasks.entrySet()) {
            FittingTask task = entry.getValue();
            if (task != null) {
                task.cancel();
            }
        }
        if (viewModel != null) {
            viewModel.downloadLiveData.removeObserver(downloadObserver);
        }

        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        // Cancelled before super.onDestroyView and then nulled, so a repeated call does nothing.
        if (subscription != null) {
            subscription.cancel();
            subscription = null;
        }
        super.onDestroyView();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        detachHandler.removeCallbacksAndMessages(null);
        LogUtils.info(TAG,"onDetach");

    }

    /**
     * Handles download progress for one theme. Updates are ignored when the fragment was restored
     * from saved state or when mKey has no position in positionByKey; otherwise the status picks
     * the branch, and any status outside 0 to 2 ends at the progress log with the position and
     * mProgress.
     */
    private final Observer<ThemeDownloadBean> downloadObserver = themeDownloadBean -> {
        if (savedState != null) {
            LogUtils.verbose(TAG, "handleThemeResUpdate mSaveState non null return", null);
            return;
        }
        Integer integer = positionByKey.get(themeDownloadBean.mKey);
        if (integer == null) {
            return;
        }
        switch (themeDownloadBean.mDownloadStatus) {
            case 0:
                throw new NullPointerException();
            case 1:
                LogUtils.debug(TAG, "isFreeAdapter " + themeDownloadBean.isFreeAdapter(), null);
                throw new NullPointerException();
            case 2:
                throw new NullPointerException();
            default:
                break;
        }
        LogHelper.logAppended(new StringBuilder("getDownloadBeanLiveData pos = ").append(integer).append(" mProgress = "),
                TAG, themeDownloadBean.mProgress);
    };

    /**
     * Bound to the main looper regardless of which thread builds the fragment; its queue is
     * emptied in onDestroy.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Synchronized map from key to download task; onDestroy cancels each task still in it.
     */
    Map<String, FittingTask> downloadTasks = Collections.synchronizedMap(new HashMap<>());

}
