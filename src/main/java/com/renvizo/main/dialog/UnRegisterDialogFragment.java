/*
 * Confirms account unregistration in a centered, fixed-size dialog. The user must first tap the
 * agreement icon, which flips the agreed flag. Confirm then checks connectivity and sends the
 * unRegister request, whose outcome goes to UnregisterSuccessConsumer or UnregisterErrorConsumer,
 * each given this fragment. The agreement sentence holds a link that opens the unregister
 * agreement page in the in-app web view. The request's subscription is kept in disposables and
 * released in onDestroy, and a dialog restored from saved state is dismissed at once.
 */
package com.renvizo.main.dialog;

import AppLogger.Logger2;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;

import com.alibaba.android.arouter.facade.Postcard;
import com.renvizo.base.dialog.BaseDialogFragment;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.NetworkUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.main.R;
import com.renvizo.network.TokenRequest;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import config.AppState;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import unregister.UnregisterErrorConsumer;
import unregister.UnregisterSuccessConsumer;

public class UnRegisterDialogFragment extends BaseDialogFragment {
    public Runnable callback;
    /**
     * This flag is false until the agreement icon is tapped, and each tap flips it. While it is
     * false, confirm only shakes the agreement row.
     */
    public boolean agreed;
    /**
     * The target of the shake animation when confirm is pressed without agreement.
     */
    public ViewGroup agreementLayout;
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public final int getWidth() {
        return DensityUtils.dpToPx(getContext(), 312);
    }

    @Override
    public final int getHeight() {
        return DensityUtils.dpToPx(getContext(), 184.6f);
    }

    @Override
    public final float getDimAmount() {
        return 0.67f;
    }

    @Override
    public final int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public final boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.main_layout_unregister;
    }

    @Override
    public final void initView(View view) {
        super.initView(view);
        view.findViewById(R.id.content_layout);
        agreementLayout = view.findViewById(R.id.layoutAgreement);
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Taps flagged by ClickUtils.isFastClick stop here, before the agreement and
                // network checks. Tracking is still recorded on this exit and on every other one.
                if (ClickUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if(!agreed){
                    Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.main_no_agree);
                    agreementLayout.startAnimation(shake);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Without a connection, only a toast is shown; no request is made and the dialog
                // stays open.
                if(!NetworkUtils.isNetworkConnected()){
                    ToastUtils.show(getString(R.string.preview_no_net), Toast.LENGTH_SHORT);
                }else {
                    // The request runs on the IO scheduler, and its result is observed on the main
                    // thread, so both consumers run there.
                    Disposable dis = TokenRequest.getUserApi().unRegister()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new UnregisterSuccessConsumer(UnRegisterDialogFragment.this),new UnregisterErrorConsumer(UnRegisterDialogFragment.this));
                    // The subscription is tracked in the composite that onDestroy disposes.
                    disposables.add(dis);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Do nothing, let the popup window disappear
                dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView agreeTextView = view.findViewById(R.id.tvPrivacy);
        SpannableStringBuilder spb = new SpannableStringBuilder();
        String prefix = getString(R.string.main_agree_unregister);
        String fileName = getString(R.string.main_agree_unregister2);

        spb.append(prefix);
        // Finds the linked phrase inside the full sentence so that only that substring becomes
        // clickable. For example, a phrase that starts at index 12 and is 8 characters long gives
        // a span from 12 to 20.
        int start = prefix.indexOf(fileName);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                // Jump to user agreement
                Postcard postcard = ARouter.getInstance().build("/main/webView");
                // Opens the /main/webView route with a title and AppState.unregisterAgreementUrl,
                // using a slide-in-from-right transition.
                postcard.withString("web_title", getString(R.string.main_agree_unregister_pri))
                        .withString("web_url", AppState.unregisterAgreementUrl)
                        .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in,
                                com.renvizo.base.R.anim.kapi_slide_left_out)
                        .navigation(getContext());
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Skipping super leaves out the default link styling, so the phrase gets the theme
                // color but no underline.
                ds.setColor(getResources().getColor(R.color.common_theme_color));
            }
        };

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps any text inserted at either edge outside the link.
        spb.setSpan(clickSpan, start, start + fileName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreeTextView.setText(spb);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the link text
        // would not react.
        agreeTextView.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView agreeIcon = view.findViewById(R.id.ivAgree);
        agreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                agreed = !agreed;
                if(agreed){
                    // The checked state drops the tint so the checked drawable shows its own
                    // colors, and the unchecked state reapplies the second-title tint.
                    agreeIcon.setImageTintList(null);
                    agreeIcon.setImageResource(com.renvizo.common.R.drawable.common_user_checked);
                }else{
                    agreeIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.common_dialog_sencond_title_color)));
                    agreeIcon.setImageResource(com.renvizo.common.R.drawable.common_user_unchecked);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Starts with the unchecked tint to match agreed being false; the image itself is whatever
        // the layout sets.
        agreeIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.common_dialog_sencond_title_color)));
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Dismiss the dialog when it is being recreated
            dismissAllowingStateLoss();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger2.info("UnRegisterDialogFragment", "onDestroy");
        // Disposing cancels a pending unRegister request so its consumers are not called after the
        // fragment is destroyed.
        disposables.dispose();
    }
}
