/*
 * Shows a centered, fixed-width confirm/cancel dialog with rounded corners, taking its title, body
 * and button labels from webBean when that field is set before the view is built. Confirm closes
 * the dialog and, if webBean carries a non-empty web URL, routes to the in-app web view screen
 * with that title and URL. Cancel only closes it. Both dismiss overrides post a string event on
 * the default EventBus, but only while an eventListener is assigned. An instance recreated from
 * saved state dismisses itself, and onDestroy disposes the shared disposables.
 */
package com.renvizo.base.dialog;

import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;

import com.renvizo.base.R;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.push.bean.WebBean;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;
import io.reactivex.disposables.CompositeDisposable;
import logging.Logger2;

public class SimpleDialogFragment extends BaseDialogFragment {
    /**
     * Disposed in onDestroy; by RxJava's contract, anything added after that point is disposed at
     * once rather than held.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Must be assigned before initView runs, because it fills the texts there and the confirm
     * click reads it again to decide on navigation.
     */
    public WebBean webBean;

    public void setOnEventListener(OnEventListener onEventListener) {
        eventListener = onEventListener;
    }

    /**
     * Only null-checked here, so assigning any instance turns on the dismiss broadcast.
     */
    public OnEventListener eventListener;

    @Override
    public final void dismiss() {
        super.dismiss();
        // The broadcast goes out after the base dismiss has run; the same gate is repeated in
        // dismissAllowingStateLoss, which the buttons use.
        if (eventListener != null) {
            EventBus.getDefault().post("key_guide_dialog_dismiss");
        }
    }

    @Override
    public final void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        if (eventListener != null) {
            EventBus.getDefault().post("key_guide_dialog_dismiss");
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.preview_fragment_simple;
    }

    @Override
    public final void initView(View view) {
        super.initView(view);
        View contentLayout = view.findViewById(R.id.content_layout);
        // The outline is rebuilt from the view's current size, so the 8dp corner radius follows
        // any resize; clipping to it turns the rounding on.
        contentLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        DensityUtils.dpToPx(getContext(), 8));
            }
        });
        contentLayout.setClipToOutline(true);
        TextView confirmView = view.findViewById(R.id.tv_confirm);
        TextView cancelView = view.findViewById(R.id.tv_cancle);
        TextView textView = view.findViewById(R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tvContent);
        WebBean currentBean = this.webBean;
        // With no bean the layout's own default texts stay in place.
        if (currentBean != null) {
            confirmView.setText(currentBean.mConfirmText);
            cancelView.setText(this.webBean.mCancelText);
            textView.setText(currentBean.getTitle());
            tvContent.setText(this.webBean.getContent());
        }
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A too-fast repeat tap is still reported to click tracking but neither closes the
                // dialog nor navigates.
                if (ClickUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                dismissAllowingStateLoss();
                if (webBean != null) {
                    // A null or empty URL makes confirm behave like cancel.
                    if (!TextUtils.isEmpty(webBean.mWebUrl)) {
                        ARouter.getInstance().build("/main/webView2")
                                .withString("web_title", webBean.getTitle())
                                .withString("web_url", webBean.mWebUrl)
                                .withTransition(R.anim.kapi_slide_right_in, R.anim.kapi_slide_left_out)
                                .navigation(getContext());

                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public final int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public final int getWidth() {
        // A 342dp width is converted to pixels for the current screen density.
        return DensityUtils.dpToPx(getContext(), 342);
    }

    @Override
    public final int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public final boolean isCanceledOnTouchOutside() {
        // Taps outside are ignored, so only the two buttons close the dialog.
        return false;
    }

    @Override
    public final float getDimAmount() {
        return 0.67f;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // webBean is a plain field that this class never writes to the bundle, so a restored
        // instance would have no content and closes itself instead.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger2.info("UnRegisterDialogFragment", "onDestroy");
        // Logs under a fixed tag, then cancels pending subscriptions.
        disposables.dispose();
    }

    public interface OnEventListener {
    }
}
