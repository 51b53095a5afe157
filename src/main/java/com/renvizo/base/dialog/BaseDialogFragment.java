/*
 * Template for the app's dialog fragments. Subclasses supply the layout, size, gravity and
 * outside-touch behavior, and onCreateView applies them to the dialog window before inflating the
 * layout and passing it to initView. Optional hooks cover the window animation, dim amount, touch
 * pass-through, navigation-bar hiding and extra window tweaks through configWindow. show() keeps
 * an already-created dialog from taking focus while it appears and clears that flag on a later
 * main-thread turn. The lifecycle overrides forward visibility changes to the analytics helper.
 */
package com.renvizo.base.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class BaseDialogFragment extends DialogFragment
{
    /**
     * Static and bound to the main looper, so every instance posts its flag clearing onto the UI
     * thread.
     */
    private static final Handler  sUIHandler = new Handler(Looper.getMainLooper());
    protected            ViewGroup            mContentView;


    /**
     * 自定义布局
     */
    public abstract int getLayoutResId();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * 点击外部区域弹框消失
     */
    public abstract boolean isCanceledOnTouchOutside();

    public abstract int getGravity();

    public void initView(View container)
    {

    }

    public int getAnimationResId()
    {
        return 0;
    }

    public float getDimAmount()
    {
        return 0.67f;
    }

    public boolean outSideTouchable()
    {
        return false;
    }

    public boolean isHideNavigationBar()
    {
        return true;
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Title removal comes first because window features must be requested before the dialog's
        // content is set, and DialogFragment sets that content after onCreateView returns.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        requireDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        Window window = requireDialog().getWindow();
        if (window != null)
        {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = getGravity();
            params.width = getWidth();
            params.height = getHeight();
            window.setAttributes(params);
            window.setDimAmount(getDimAmount());

            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's bounds reach the windows
            // behind it.
            if (outSideTouchable())
            {
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            }

            if (isHideNavigationBar())
            {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }

            //自定义window
            configWindow(params);

        }

        // Inflated with attachToRoot false because the dialog attaches the view itself. The
        // layout's root must be a ViewGroup, or the cast throws ClassCastException.
        View contentView = inflater.inflate(getLayoutResId(), container, false);
        mContentView = (ViewGroup) contentView;
        // Runs after the window is configured and before the view is returned, so subclasses bind
        // their views here with the window already sized.
        initView(contentView);
        return contentView;
    }

    //自定义window
    public void configWindow(WindowManager.LayoutParams params){

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The default resource id of 0 means no window animation is applied.
        if (getDialog() != null && getAnimationResId() > 0)
        {
            getDialog().getWindow().setWindowAnimations(getAnimationResId());
        }
    }

    //全屏显示
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag)
    {
        // getDialog() returns null before the first show, so only a re-show of an existing dialog
        // takes the not-focusable path.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            Window window = dialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            super.show(manager, tag);

            // Posted rather than run inline, so the flag is cleared after the show has been issued
            // and the dialog can then receive input.
            sUIHandler.post(new WindowFlagClearer(window));
        }
        else
        {
            super.show(manager, tag);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onPause() {
        super.onPause();
        // Each lifecycle override calls super first and then forwards the event to
        // FragmentTrackHelper for page analytics.
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * 延期取消FLAG_NOT_FOCUSABLE
     */
    public static final class WindowFlagClearer implements Runnable {

        public final Window window;

        public WindowFlagClearer(Window window) {
            this.window = window;
        }

        @Override
        public final void run() {
            // Does nothing when it was constructed with a null window.
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }
}
