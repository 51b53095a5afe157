/*
 * A bottom-sheet dialog that embeds a MaterialPickFragment as its content. onCreateView styles the
 * dialog window and, for a BaseActivity host, checks media or storage read permission. If the
 * permission is missing, it requests it or shows a deny dialog, then dismisses itself. Otherwise
 * it calls listener.onShow, logs start events and attaches the child fragment. onStart, which
 * needs rootView from onCreateView, widens and expands the sheet and installs the back-key
 * handler. onDismiss and onDestroy log end and duration events only while hasPermission is true,
 * and onDismiss always notifies listener and onCloseListener.
 */
package com.renvizo.preview.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renvizo.base.activity.BaseActivity;
import com.renvizo.common.utils.DeviceUtils;
import com.renvizo.common.utils.PermissionUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.preview.R;

import java.util.ArrayList;
import java.util.HashMap;

import logging.AppLogger;
import permission.PermissionStatement;

@Route(path = "/edit/PICK")
public class MaterialPickDialogFragment extends BottomSheetDialogFragment {

    /**
     * Created by createPickFragment in onCreateView; stays null when permission is missing,
     * because no child is attached then.
     */
    public MaterialPickFragment pickFragment;
    public static final int DEFAULT_MODE = 0;
    /**
     * Inflated on every onCreateView, with or without permission; onStart reads its layout params
     * and parent, so it must already be set.
     */
    public View rootView;
    /**
     * Must be assigned before the sheet is shown, since onCreateView reads it; gets onShow only
     * when content is attached, but onHidden on every dismiss.
     */
    public PickStateListener listener;
    /** Run once the sheet is closed (a host that only shows the sheet finishes with it). */
    public Runnable onCloseListener;
    /**
     * Reset to true at the start of each onCreateView and cleared when permissions are missing; it
     * gates the analytics in onDismiss and onDestroy so a sheet that never showed content logs no
     * end time or duration.
     */
    public boolean hasPermission;
    /**
     * Wall-clock milliseconds taken when content is attached; onDestroy subtracts it from the
     * current time, e.g. start 1000 and destroy at 4500 log a duration of 3500.
     */
    public long startTime;

    /**
     * Arguments: from_import_add is always true, the media list goes in as a Serializable
     * ArrayList, and the mode is an int under IMPORT_MODE.
     */
    public static MaterialPickDialogFragment newInstance(ArrayList mediaList, int importMode) {
        MaterialPickDialogFragment fragment = new MaterialPickDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_import_add", true);
        bundle.putSerializable("import_media_list", mediaList);
        bundle.putInt("IMPORT_MODE", importMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Hook for subclasses to supply a different child; called once per onCreateView, and only when
     * permission is held.
     */
    public MaterialPickFragment createPickFragment() {
        return new MaterialPickFragment();
    }

    /**
     * Sent as the "from" value of every analytics event here; subclasses can override it to tag
     * their events separately.
     */
    public String getFromName() {
        return "滤镜修图";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Dims what lies behind the sheet to 0.75, drops the title, and lets the content
                // lay out under the status bar with the navigation bar tinted common_bg_ui.
                window.setDimAmount(0.75f);
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(getResources().getColor(R.color.common_bg_ui));
            }
        }

        FragmentActivity activity = getActivity();
        // Granted is assumed; only a BaseActivity host is checked, so any other host always goes
        // on to show content.
        hasPermission = true;

        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            // From API 33 the granular READ_MEDIA_IMAGES and READ_MEDIA_VIDEO permissions are
            // required; older releases check read and write external storage instead.
            if (Build.VERSION.SDK_INT >= 33) {
                if (!PermissionUtils.hasPermissions(activity, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)) {
                    AppLogger.logDebug("MaterialPickDialogFragment","requestPermission");
                    hasPermission = false;
                    // If a rationale is due, meaning the user denied before, only the deny dialog
                    // is shown; otherwise the permissions are requested with code 19 and an
                    // explanatory statement is shown alongside.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES)) {
                        //拒绝了
                        baseActivity.showFilePermissionDenyDialog();
                    } else {
                        // Requested through the activity, so the result reaches the activity's
                        // permission callback, not this fragment.
                        baseActivity.requestPermissions(new String[]{
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO,
                        }, 19);
                        baseActivity.showPermissionStatement2(false, new PermissionStatement(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.base_tips_storage_permission), getString(R.string.base_tips_storage_permission_desc), 18));
                    }
                }
            } else if (!PermissionUtils.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                hasPermission = false;
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    //拒绝了
                    baseActivity.showFilePermissionDenyDialog();
                } else {
                    baseActivity.requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    }, 19);
                    baseActivity.showPermissionStatement2(false, new PermissionStatement(getString(R.string.base_tips_storage_permission), getString(R.string.base_tips_storage_permission_desc)));
                }
            }
        }
        rootView = inflater.inflate(R.layout.preview_dialog_pick, container, false);
        if (!hasPermission) {
            // Closes straight away: no child, no onShow and no start events, yet onDismiss still
            // calls listener.onHidden and onCloseListener.
            dismissAllowingStateLoss();
        } else {
            if (listener != null) {
                listener.onShow();
            }
            HashMap<String, Object> sendData = new HashMap<>();
            sendData.put("from", getFromName());
            AppLogger.trackEvent("import_page_show", sendData);
            pickFragment = createPickFragment();

            // commitAllowingStateLoss lets the child be attached without throwing when the host
            // state was already saved.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.contentLayout, pickFragment)
                    .commitAllowingStateLoss();

            HashMap<String, Object> data = new HashMap<>();
            data.put("from", getFromName());
            AppLogger.trackEvent("import_Page_beginTime", data);
            startTime = System.currentTimeMillis();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Duration is logged only when content was shown, since startTime is set only on that
        // path.
        if (hasPermission) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("from", getFromName());
            data.put("kapi_page_duration", System.currentTimeMillis() - startTime);
            AppLogger.trackEvent("import_Page", data);
        }

    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The end event depends on permission, but the listener and close runnable run on every
        // dismiss.
        if (hasPermission) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("from", getFromName());
            AppLogger.trackEvent("import_Page_endTime", data);
        }
        if (listener != null) {
            listener.onHidden();
        }
        if (onCloseListener != null) {
            onCloseListener.run();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Phones stretch the root to full screen width and center it; tablets keep the layout
        // width. Only FrameLayout and RelativeLayout params are changed.
        if (!DeviceUtils.isTablet()) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                layoutParams.width = ScreenUtils2.getScreenWidth();
                frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                rootView.setLayoutParams(frameLayoutParams);
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                layoutParams.width = ScreenUtils2.getScreenWidth();
                relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rootView.setLayoutParams(relativeLayoutParams);
            }
        }

        // Screen height minus the top-margin dimension, e.g. 2400 px minus 200 px gives a peek
        // height of 2200.
        int peekHeight = (int) (ScreenUtils2.getScreenHeight() - getResources().getDimension(R.dimen.common_pick_margin_top));
        ViewParent parent = rootView.getParent();
        // Only the Material sheet container, a FrameLayout inside a CoordinatorLayout, is
        // configured: it opens expanded, skips the collapsed state so a drag down hides it, stops
        // 48dp from the top, and has a transparent background so only rootView's own background
        // shows.
        if (parent instanceof FrameLayout) {
            FrameLayout view = (FrameLayout) parent;
            if (view.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(view);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setPeekHeight(peekHeight);
                bottomSheetBehavior.setSkipCollapsed(true);
                int topOffset = (int) getResources().getDimension(R.dimen.common_48dp);
                bottomSheetBehavior.setExpandedOffset(topOffset);
                CoordinatorLayout.LayoutParams parentParams = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Reinstalled on each onStart; the dialog holds this listener for its lifetime.
            dialog.setOnKeyListener(new PickDialogKeyListener(this));
            // The Material sheet container is given MATCH_PARENT height and has nested scrolling
            // turned off, so it fills the space below the expanded offset.
            View framelayout = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (framelayout != null) {
                ViewCompat.setNestedScrollingEnabled(framelayout, false);
                ViewGroup.LayoutParams layoutParams = framelayout.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    framelayout.setLayoutParams(layoutParams);
                }
            }
        }
    }

    @Override
    public final int getTheme() {
        return R.style.preview_TransparentBottomSheetDialogTheme;
    }


    /** The back key closes the sheet (the fragment is held weakly). */
    public static final class PickDialogKeyListener implements DialogInterface.OnKeyListener {
        /**
         * Weak, so the dialog holding this listener does not keep the fragment strongly reachable.
         */
        public final java.lang.ref.WeakReference<MaterialPickDialogFragment> fragmentRef;

        public PickDialogKeyListener(MaterialPickDialogFragment fragment) {
            this.fragmentRef = new java.lang.ref.WeakReference<>(fragment);
        }

        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
            // Every other key event, including the back key's down action, returns false and goes
            // to the dialog's default handling.
            if (keyCode != android.view.KeyEvent.KEYCODE_BACK || event.getAction() != android.view.KeyEvent.ACTION_UP) {
                return false;
            }
            MaterialPickDialogFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.dismissAllowingStateLoss();
            }
            // Consumed even when the fragment was already collected, so the default back handling
            // does not also run.
            return true;
        }
    }

    /**
     * Implemented by the host to learn when the sheet's content appears and when the sheet closes.
     */
    public interface PickStateListener {
        void onShow();

        void onHidden();
    }
}
