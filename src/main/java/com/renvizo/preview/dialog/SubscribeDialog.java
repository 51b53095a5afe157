/*
 * Subscription prompt dialog: initView records when it opened, lays out a rounded card with a
 * looping banner of VIP filters and two fixed rights entries with highlighted text, and wires a
 * subscribe button and a close button. Both buttons log how long the dialog was open. The filter
 * list is fetched from a remote config on an IO thread and handed to VipFilterSuccessConsumer on
 * the main thread, and the subscription is held in a CompositeDisposable that is disposed in
 * onDestroy. The banner's auto-loop is stopped in onPause and restarted in onResume.
 */
package com.renvizo.preview.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.renvizo.base.activity.BaseActivity;
import com.renvizo.base.dialog.BaseDialogFragment;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.network.bean.VipFilterBean;
import com.renvizo.network.bean.VipRights;
import com.renvizo.network.NetworkHolder;
import com.renvizo.network.service.ConfigService;
import com.renvizo.preview.R;
import com.renvizo.preview.adapter.DialogVipInfoAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.indicator.base.IIndicator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import logging.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubscribeDialog extends BaseDialogFragment {
    /**
     * Holds the config request so onDestroy can cancel it.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public ViewGroup vipRightsContainer;
    public BannerViewPager<VipFilterBean> bannerViewPager;
    /**
     * Set at the start of initView; both button handlers subtract it from the current time to
     * report reminder_duration in milliseconds.
     */
    public long openTimeMillis;
    public List<VipFilterBean> vipFilters;

    @Override
    public final int getLayoutResId() {
        return R.layout.preview_dialog_subscribe;
    }

    @Override
    public final boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public final int getGravity() {
        return Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public final int getWidth() {
        // 337.59 dp is converted to pixels; the height matches the parent, so the card's vertical
        // position comes from the translation set in initView.
        return DensityUtils.dp2px(getContext(), 337.59f);
    }

    @Override
    public final int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }


    @Override
    public final void initView(View contentView) {
        // Taken before anything else so the reported duration covers the whole time the dialog is
        // shown.
        openTimeMillis = System.currentTimeMillis();
        super.initView(contentView);
        vipRightsContainer = contentView.findViewById(R.id.layoutVipRights);
        bannerViewPager = contentView.findViewById(R.id.bvp);
        ViewGroup mainContent = contentView.findViewById(R.id.mainContent);
        // Shifts the main content down by 35% of the space left after a 555 dp block. For example,
        // a 2000 px screen at 3x density leaves 2000 - 1665 = 335 px, so the shift is about 117
        // px; a screen shorter than the block gives a negative, upward shift.
        mainContent.setTranslationY((ScreenUtils2.getScreenHeight() - DensityUtils.dp2px(getContext(), 555f)) * 0.35f);
        View content = contentView.findViewById(R.id.content);
        // Clipping to the outline is what makes the children follow the 12.8 dp rounded corners
        // drawn by the provider below.
        content.setClipToOutline(true);
        content.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtils.dp2px(getContext(), 12.8f));
            }
        });
        DialogVipInfoAdapter adapter = new DialogVipInfoAdapter();
        bannerViewPager.adapter = adapter;
        bannerViewPager.bannerManager.getBannerOptions().b = true;
        bannerViewPager.bannerManager.getBannerOptions().c = true;
        if (bannerViewPager.bannerManager.getBannerOptions().c) {
            bannerViewPager.bannerManager.getBannerOptions().b = true;
        }
        bannerViewPager.bannerManager.getBannerOptions().m = true;
        // Banner pages advance every 3000 ms while the loop runs.
        bannerViewPager.bannerManager.getBannerOptions().interval = 3000;
        bannerViewPager.bannerManager.getBannerOptions().j = 8;
        bannerViewPager.bannerManager.getBannerOptions().indicatorOptions.setSlideMode(4);
        bannerViewPager.bannerManager.getBannerOptions().indicatorOptions.setIndicatorStyle(2);
        final Context context = getContext();
        // The indicator slider's height, gap and widths are given in dp and converted with the
        // same context; setSliderWidth gets 4.2 dp and 12.8 dp, and setSliderColor gets two
        // colors.
        bannerViewPager.bannerManager.getBannerOptions().indicatorOptions.setSliderHeight(DensityUtils.dp2px(context, 4.2f));
        bannerViewPager.bannerManager.getBannerOptions().indicatorOptions.setSliderGap(DensityUtils.dp2px(context, 4.2f));
        bannerViewPager.bannerManager.getBannerOptions().indicatorOptions.setSliderWidth(DensityUtils.dp2px(context, 4.2f), DensityUtils.dp2px(context, 12.8f));
        bannerViewPager.bannerManager.getBannerOptions().indicatorOptions.setSliderColor(Color.parseColor("#90ffffff"), context.getResources().getColor(R.color.common_white));
        IIndicator indicator = mContentView.findViewById(R.id.indicator_view);
        // The indicator is attached only if the found view is a View; otherwise no indicator view
        // is attached.
        if (indicator instanceof View) {
            bannerViewPager.c = true;
            bannerViewPager.indicatorView = indicator;
        }

        // The rights list is fixed in code: two entries, each with its full text and the part to
        // highlight.
        final ArrayList<VipRights> vipRightsList = new ArrayList<>();
        vipRightsList.add(new VipRights("Unlock All Vintage Cameras", "Unlock All"));
        vipRightsList.add(new VipRights("Personalize Cameras Display", "Personalize"));

        LayoutInflater layoutInflater = getLayoutInflater();
        for (VipRights vipRights : vipRightsList) {
            // Inflating against the container without attaching gives the item layout params of
            // the container's type, which the margin cast below relies on.
            View itemView = layoutInflater.inflate(R.layout.common_dialog_vip_rights, vipRightsContainer, false);
            TextView tvRights = itemView.findViewById(R.id.tvRights);
            String originText = vipRights.getOriginText();
            String lightText = vipRights.getLightText();
            // The plain text set here is replaced by the spanned text a few lines below.
            tvRights.setText(originText);

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = DensityUtils.dp2px(getContext(), 4.34f);
            }

            final SpannableStringBuilder spannable = new SpannableStringBuilder();
            spannable.append(originText);
            // Both fixed entries begin with their highlight text, so start is 0 and the spans
            // cover [0, 10) for "Unlock All" and [0, 11) for "Personalize".
            final int start = originText.indexOf(vipRights.getLightText());
            spannable.setSpan(new VipRightsClickSpan(this),
                    start,
                    start + lightText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRights.setText(spannable);
            // LinkMovementMethod lets taps on the span reach VipRightsClickSpan.
            tvRights.setMovementMethod(LinkMovementMethod.getInstance());
            vipRightsContainer.addView(itemView);
        }

        contentView.findViewById(R.id.tvSubs).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A fast repeat click only reports the tap and returns.
                if (ClickUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                Context dialogContext = SubscribeDialog.this.getContext();
                // The purchase flow starts only when the dialog's context is a BaseActivity;
                // otherwise the tap is tracked but the dialog stays open.
                if (dialogContext instanceof BaseActivity) {
                    final BaseActivity activity = (BaseActivity) dialogContext;
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("reminder_duration", System.currentTimeMillis() - openTimeMillis);
                    AppLogger.trackWithProperties("reminder_sub_click", properties);
                    activity.goBuyVip("filter_high");
                    SubscribeDialog.this.dismissAllowingStateLoss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        contentView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("reminder_duration", System.currentTimeMillis() - openTimeMillis);
                // Closing reports reminder_close with the same duration property as the subscribe
                // click, then dismisses whatever the context is.
                AppLogger.trackWithProperties("reminder_close", properties);
                SubscribeDialog.this.dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Requests the android_vip_filters config, maps it with VipFilterListMapper on the IO
        // thread and delivers the list to VipFilterSuccessConsumer on the main thread; failures go
        // to VipFilterErrorConsumer.
        final Disposable subscribe = NetworkHolder.INSTANCE
                .create(ConfigService.class)
                .requestConfig("android_vip_filters", "android_vip_filters")
                .map(new VipFilterListMapper())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VipFilterSuccessConsumer(SubscribeDialog.this),
                        new VipFilterErrorConsumer());
        // Added to disposables so that disposing in onDestroy stops a reply from reaching the
        // dialog after it is destroyed.
        disposables.add(subscribe);
        AppLogger.track("reminder_view");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The null check covers a pause or resume before initView has assigned the banner.
        if (bannerViewPager != null) {
            bannerViewPager.stopLoop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerViewPager != null) {
            bannerViewPager.startLoop();
        }
    }
}
