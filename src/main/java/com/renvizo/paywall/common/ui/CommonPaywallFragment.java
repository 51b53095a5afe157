/*
 * Shows a subscription paywall and sends pay and close requests to the hosting activity when that
 * activity implements PaywallHost. initView binds the views, wires the click listeners, shows the
 * agreement row unchecked and builds its linked text. When plans arrive, setPlans merges them with
 * the host's cached plans and hands them to the adapter. It then derives the free-trial state from
 * the adapter's selected plan and refreshes the notices and pay buttons through updateNoticeViews
 * and updatePayButtons. Several fields are shared across these methods: agreementChecked gates
 * every pay click, and offerMode changes both the agreement wording and the button copy.
 */
package com.renvizo.paywall.common.ui;

import callback.CollageCropListener;
import callback.ConfirmCallback;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.ClickThrottleUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.FontUtils;
import com.renvizo.common.utils.LogUtils;
import com.renvizo.common.utils.NetworkUtils;
import com.renvizo.common.widget.recyclerview.itemdecoration.SpaceItemDecoration;
import com.renvizo.network.TokenRequest;
import com.renvizo.paywall.common.R;
import com.renvizo.paywall.common.adapter.SubscribePlanAdapter;
import com.renvizo.paywall.common.dialog.CommonSubscribePlansBottomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import commonutil.AppContextHolder;

import analytics.Analytics;

import dialog.TipDialog;
import dialog.DelayedRunnable;

import paywall.PayTracker;
import paywall.PaywallHost;

import pricing.PayUtils;
import pricing.PriceFormatter;

import paywallplan.SubscribePlan;

import config.AgreementLinks;

import listener.FragmentClickListener;
import listener.ViewClickListener;

/**
 * CommonPaywallFragment - 通用支付墙Fragment
 */
public class CommonPaywallFragment extends BaseFragment {

    private static final String TAG = "CommonPaywallFragment";
    /**
     * Argument key read once in initView; when it is true, the close button starts hidden and
     * appears after a delay.
     */
    private static final String KEY_HOME_PAGE_ENTER = "key_home_page_enter";
    public boolean homePageEnter;
    public boolean freeTrialAvailable;
    /**
     * The initial true is overwritten by setPlans, which copies freeTrialAvailable into it, so the
     * trial toggle starts checked exactly when the default plan offers a trial.
     */
    public boolean freeTrialChecked = true;
    /**
     * onPayClick refuses to pay while this is false; setAgreementChecked keeps it and the check
     * icon in step.
     */
    public boolean agreementChecked;
    /**
     * Selects offer wording: it is passed to the PayUtils checks for auto-renew and one-time
     * purchase, and it enables the offer button texts.
     */
    public boolean offerMode;
    /**
     * Bound to the main looper so delayed UI actions run on the UI thread; onDestroy clears every
     * pending callback on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ImageView closeImage;
    public ImageView backgroundImage;
    public ImageView proLogoImage;
    public ConstraintLayout freeBackgroundLayout;
    public TextView freeTitleText;
    public TextView normalTitleText;
    public TextView freeDescText;
    public TextView normalDescText;
    public ImageView freeCheckImage;
    public ConstraintLayout mainlandNoticeLayout;
    public TextView mainlandNoticeDescText;
    public ConstraintLayout googleNoticeLayout;
    public ConstraintLayout starsContainer;
    public ConstraintLayout descTwoLayout;
    public TextView starsDescText;
    public TextView checkOneText;
    public TextView checkTwoText;
    public TextView checkThreeText;
    public CardView freeButton;
    public TextView freeButtonTitle;
    public TextView freeButtonDesc;
    public CardView normalButton;
    public TextView normalButtonTitle;
    public TextView normalButtonDesc;
    public ConstraintLayout allPlansLayout;
    public View planLoadingView;
    public LinearLayout privacyLayout;
    public ConstraintLayout payAgreementLayout;
    public ImageView payAgreementCheckImage;
    public TextView payAgreementText;
    public RecyclerView skuRecyclerView;
    public SpaceItemDecoration itemDecoration;
    public SubscribePlanAdapter planAdapter;
    /**
     * Merged plan list last given to the adapter; its size decides the all-plans entry and, when
     * it is empty, hides the no-trial notice.
     */
    public ArrayList displayPlans = new ArrayList();
    /**
     * Copy of the plan list exactly as passed to setPlans, before merging with the host's cached
     * plans; null becomes an empty list.
     */
    public ArrayList originalPlans = new ArrayList();
    /**
     * Id of the plan the adapter selected by default after the last setPlans, or null when there
     * is none.
     */
    public String selectedPlanId;
    /**
     * Reference kept so onDestroy can dismiss the dialog if it is still showing and then release
     * it.
     */
    public CommonSubscribePlansBottomDialog plansDialog;

    @Override
    public int getLayoutId() {
        return R.layout.paywall_fragment_pay;
    }

    /**
     * Runs once per created view. Every view lookup is null-checked before use, so layouts that
     * omit a view still work. Listeners are attached before updateNoticeViews, which runs with no
     * plans loaded and therefore hides both the trial background and the no-trial notice.
     */
    @Override
    public void initView(View v, LayoutInflater inflater) {
        Bundle args = getArguments();
        // Missing arguments count as not entering from the home page.
        this.homePageEnter = args != null && args.getBoolean(KEY_HOME_PAGE_ENTER, false);
        this.closeImage = (ImageView) v.findViewById(R.id.img_close);
        this.backgroundImage = (ImageView) v.findViewById(R.id.img_bg);
        this.proLogoImage = (ImageView) v.findViewById(R.id.img_kapi_pro);
        this.freeBackgroundLayout = (ConstraintLayout) v.findViewById(R.id.const_bg_free);
        this.freeTitleText = (TextView) v.findViewById(R.id.tv_free_title);
        this.normalTitleText = (TextView) v.findViewById(R.id.tv_normal_title);
        this.freeDescText = (TextView) v.findViewById(R.id.tv_free_desc);
        this.normalDescText = (TextView) v.findViewById(R.id.tv_normal_desc);
        this.freeCheckImage = (ImageView) v.findViewById(R.id.img_check_free);
        this.mainlandNoticeLayout = (ConstraintLayout) v.findViewById(R.id.const_no_trial_notice_mainland);
        this.mainlandNoticeDescText = (TextView) v.findViewById(R.id.tv_no_trial_notice_mainland_desc);
        this.googleNoticeLayout = (ConstraintLayout) v.findViewById(R.id.const_no_trial_notice_google);
        this.starsContainer = (ConstraintLayout) v.findViewById(R.id.const_stars_container);
        this.descTwoLayout = (ConstraintLayout) v.findViewById(R.id.const_desc_two);
        this.starsDescText = (TextView) v.findViewById(R.id.tv_starts_desc);
        this.checkOneText = (TextView) v.findViewById(R.id.tv_check_one);
        this.checkTwoText = (TextView) v.findViewById(R.id.tv_check_two);
        this.checkThreeText = (TextView) v.findViewById(R.id.tv_check_three);
        this.freeButton = (CardView) v.findViewById(R.id.btn_free);
        this.freeButtonTitle = (TextView) v.findViewById(R.id.btn_free_title);
        this.freeButtonDesc = (TextView) v.findViewById(R.id.btn_free_desc);
        this.normalButton = (CardView) v.findViewById(R.id.btn_normal);
        this.normalButtonTitle = (TextView) v.findViewById(R.id.btn_normal_title);
        this.normalButtonDesc = (TextView) v.findViewById(R.id.btn_normal_desc);
        this.allPlansLayout = (ConstraintLayout) v.findViewById(R.id.const_all_plans);
        this.planLoadingView = v.findViewById(R.id.paywall_plan_loading);
        this.privacyLayout = (LinearLayout) v.findViewById(R.id.layoutPrivacy);
        this.payAgreementLayout = (ConstraintLayout) v.findViewById(R.id.layoutPayAgreement);
        this.payAgreementCheckImage = (ImageView) v.findViewById(R.id.imgPayAgreementCheck);
        this.payAgreementText = (TextView) v.findViewById(R.id.tvPayAgreement);
        this.skuRecyclerView = (RecyclerView) v.findViewById(R.id.rv_sku);
        this.skuRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Default spacing is applied before any plans exist; setPlans may replace it with the
        // two-plan spacing.
        setItemSpacing(R.dimen.paywall_plan_item_spacing);
        this.planAdapter = new SubscribePlanAdapter(getContext(), -1, 0, -1);
        this.planAdapter.setOnPlanClickListener(new CollageCropListener(this, 25));
        this.skuRecyclerView.setAdapter(this.planAdapter);
        // The close button is visible at once unless the page was opened from home and the host
        // does not report a scene entry. In that case it is INVISIBLE, keeping its layout space,
        // and a delayed action is posted 3000 ms later on the main handler; onDestroy removes it
        // if the fragment dies first.
        if (this.closeImage != null) {
            PaywallHost host = getPaywallHost();
            // False when the activity is not a PaywallHost, which makes a home-page entry take the
            // delayed path.
            boolean channelAllowed = host != null && host.isSceneEntry();
            // 从首页进入时，关闭按钮延迟显示
            if (this.homePageEnter && !channelAllowed) {
                this.closeImage.setVisibility(View.INVISIBLE);
                Handler handler = this.handler;
                DelayedRunnable action = new DelayedRunnable(this, 8);
                handler.postDelayed(action, 3000);
            } else {
                this.closeImage.setVisibility(View.VISIBLE);
            }
            this.closeImage.setOnClickListener(new FragmentClickListener(this, 1));
        }
        if (this.freeCheckImage != null) {
            // Widens the tap target of the small trial check icon by 20 on each side before its
            // listener is set.
            com.renvizo.common.utils.ClickThrottleUtils.expandTouchArea(20, this.freeCheckImage);
            this.freeCheckImage.setOnClickListener(new ViewClickListener(this, 0));
        }
        View freeButton = this.freeButton;
        if (freeButton != null) {
            freeButton.setOnClickListener(new FragmentClickListener(this, 2));
        }
        View normalButton = this.normalButton;
        if (normalButton != null) {
            normalButton.setOnClickListener(new ViewClickListener(this, 1));
        }
        View allPlansButton = this.allPlansLayout;
        if (allPlansButton != null) {
            allPlansButton.setOnClickListener(new FragmentClickListener(this, 3));
        }
        // The top margin is replaced only when the logo's params are ConstraintLayout params, so a
        // different parent keeps its XML margin.
        if (this.proLogoImage != null && (this.proLogoImage.getLayoutParams() instanceof ConstraintLayout.LayoutParams)) {
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.proLogoImage.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.common_175dp);
            this.proLogoImage.setLayoutParams(layoutParams);
        }
        TextView starsDesc = this.starsDescText;
        if (starsDesc != null) {
            starsDesc.setText(R.string.paywall_mainland_user_choice);
        }
        applyCheckText(this.checkOneText, R.string.paywall_unlock_premium_filters);
        View twoDesc = this.descTwoLayout;
        if (twoDesc != null) {
            twoDesc.setVisibility(View.VISIBLE);
        }
        applyCheckText(this.checkTwoText, R.string.paywall_save_favorite_filters);
        TextView checkThree = this.checkThreeText;
        // Unlike the first two rows, this call is guarded here as well, although applyCheckText
        // already returns on a null target.
        if (checkThree != null) {
            applyCheckText(checkThree, R.string.paywall_mainland_more_member_features_coming);
        }
        FontUtils.setFontWeight(this.mainlandNoticeDescText, 600);
        FontUtils.setFontWeight(this.freeButtonTitle, 600);
        FontUtils.setFontWeight(this.freeButtonDesc, 600);
        FontUtils.setFontWeight(this.normalButtonTitle, 600);
        FontUtils.setFontWeight(this.normalButtonDesc, 600);
        View privacyLayout = this.privacyLayout;
        // The agreement row replaces the privacy row only when both views exist. It always starts
        // unchecked, so a fresh view cannot pay until the user ticks it.
        if (privacyLayout != null && this.payAgreementLayout != null) {
            privacyLayout.setVisibility(View.GONE);
            this.payAgreementLayout.setVisibility(View.VISIBLE);
            setAgreementChecked(false);
            View agreementLayout = this.payAgreementLayout;
            if (agreementLayout != null) {
                agreementLayout.setOnClickListener(new ViewClickListener(this, 2));
            }
            ImageView checkImg = this.payAgreementCheckImage;
            if (checkImg != null) {
                checkImg.setOnClickListener(new FragmentClickListener(this, 4));
            }
            TextView agreementText = this.payAgreementText;
            if (agreementText != null) {
                // LinkMovementMethod is what lets the ClickableSpans added by buildAgreementText
                // receive taps; without it the links render but do nothing.
                agreementText.setText(buildAgreementText());
                this.payAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
                this.payAgreementText.setHighlightColor(0);
            }
        }
        updateNoticeViews();
    }

    /**
     * Builds prefix + pay agreement + separator + user agreement + separator + privacy policy,
     * then makes the three titles clickable. The pay agreement label and its web title switch to
     * the auto-renew versions when PayUtils.isAutoRenew says the selected plan renews under the
     * current offerMode. With no adapter the plan passed is null. It is rebuilt from initView,
     * setOfferMode and updatePayButtons, so the wording follows the current selection.
     */
    public final SpannableStringBuilder buildAgreementText() {
        boolean mainland = this.offerMode;
        SubscribePlanAdapter adapter = this.planAdapter;
        SubscribePlan selectedPlan = adapter == null ? null : adapter.getSelectedPlan();
        boolean autoRenew = PayUtils.isAutoRenew(selectedPlan, mainland);
        String prefix = getString(R.string.paywall_mainland_pay_agreement_prefix);
        String agreementTitle = getString(autoRenew ?
                R.string.paywall_mainland_auto_renew_service_agreement :
                com.renvizo.base.R.string.preview_pay_agreement2);
        int agreementTitleRes = autoRenew ?
                R.string.paywall_mainland_auto_renew_service_agreement_title :
                com.renvizo.base.R.string.preview_pay_agreement_title;
        int userAgreementRes = com.renvizo.base.R.string.preview_user_agreement;
        String userAgreement = getString(userAgreementRes);
        int privacyPolicyRes = com.renvizo.base.R.string.preview_privacy_policy;
        String privacyPolicy = getString(privacyPolicyRes);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(prefix).append(agreementTitle)
                .append(getString(R.string.paywall_mainland_agreement_separator))
                .append(userAgreement)
                .append(getString(R.string.paywall_mainland_agreement_separator))
                .append(privacyPolicy);
        // Each span lands on the first occurrence of its title, so a title that also appears
        // earlier in the prefix would receive the link there.
        setAgreementLinkSpan(spannableStringBuilder, agreementTitle, agreementTitleRes, AgreementLinks.PAY_AGREEMENT_URL);
        setAgreementLinkSpan(spannableStringBuilder, userAgreement, userAgreementRes, AgreementLinks.USER_AGREEMENT_URL);
        setAgreementLinkSpan(spannableStringBuilder, privacyPolicy, privacyPolicyRes, AgreementLinks.PRIVACY_POLICY_URL);
        return spannableStringBuilder;
    }

    /**
     * Returns a copy, so callers cannot change the list that updateNoticeViews and
     * updatePayButtons read.
     */
    public ArrayList getDisplayPlans() {
        return new ArrayList(this.displayPlans);
    }
    /**
     * Non-final so subclasses can supply extra parameters; this class always returns an empty
     * immutable map.
     */
    public Map<String, Object> getExtraParams() { return Collections.EMPTY_MAP; }



    /**
     * Null when the fragment is detached or the activity does not implement PaywallHost; every
     * caller returns early on null.
     */
    public final PaywallHost getPaywallHost() {
        if (getActivity() instanceof PaywallHost) {
            return (PaywallHost) getActivity();
        }
        return null;
    }

    /**
     * The guards run in order: throttled taps, a missing host and a payment in progress all stop
     * the close, so the page cannot be dismissed mid-payment. Past them, the close is always
     * reported and host.closePaywall is always called.
     */
    public final void onCloseClick() {
        if (ClickThrottleUtils.isFastClick()) {
            return;
        }
        PaywallHost host = getPaywallHost();
        if (host == null || host.isPaying()) {
            return;
        }
        View root = getView();
        if (root != null) {
            root.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
        // For non-scene entries only, this branch checks connectivity and then a once-per-day
        // preference. The key is "retention_popup_shown_", then "HomePagePayment" or "Payment"
        // depending on homePageEnter, then the current day as yyyyMMdd. Each case is logged here.
        if (!host.isSceneEntry()) {
            if (!NetworkUtils.isConnected()) {
                LogUtils.info(TAG, "no network, close paywall without retention dialog");

            } else if (SPGlobal.getNameSPUtils().preferences.getBoolean("retention_popup_shown_" + (this.homePageEnter ? "HomePagePayment" : "Payment") + DateFormat.format("yyyyMMdd", new Date()), false)) {
                // 挽留弹窗每天只显示一次
                LogUtils.info(TAG, "retention dialog already shown today");

            }
        }
        // Scene entries report stay time, in milliseconds since the host's enter time, only when
        // the host asks for it; other entries send the buy_page_close event instead.
        if (host.isSceneEntry()) {
            if (host.shouldTrackStay()) {
                String sceneId = host.getSceneId();
                String checkpointId = host.getCheckpointId();
                long duration = System.currentTimeMillis() - host.getEnterTime();
                PayTracker.trackPageStay(duration, sceneId, checkpointId);
            }
        } else {
            Analytics.onEvent("buy_page_close");
        }
        host.closePaywall();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, including the delayed close-button reveal,
        // so none of them touches views after destruction.
        this.handler.removeCallbacksAndMessages(null);
        Dialog dialog = this.plansDialog;
        if (dialog != null && dialog.isShowing()) {
            this.plansDialog.dismiss();
        }
        // Cleared after the dismiss so a later destroy or a leaked reference does not hold the
        // dialog.
        this.plansDialog = null;
    }

    /**
     * restorePurchase is passed straight through to host.pay. The checks run in order: throttle,
     * haptic tap, agreement, selected plan, host state. An unchecked agreement plays the shake
     * animation on the agreement row and stops there. This needs planAdapter, which initView
     * creates.
     */
    public final void onPayClick(boolean restorePurchase) {
        if (ClickThrottleUtils.isFastClick()) {
            return;
        }
        View root = getView();
        if (root != null) {
            root.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
        if (!this.agreementChecked) {
            // isAdded guards requireContext, which throws when the fragment is detached.
            if (this.payAgreementLayout != null && isAdded()) {
                Animation animation = AnimationUtils.loadAnimation(requireContext(), com.renvizo.base.R.anim.preview_no_agree);
                this.payAgreementLayout.startAnimation(animation);
            }
            return;
        }
        SubscribePlan plan = this.planAdapter.getSelectedPlan();
        if (plan == null) {
            LogUtils.error(TAG, "No selected plan for pay click", null);
            return;
        }
        PaywallHost host = getPaywallHost();
        // A payment already running on the host makes repeated taps no-ops.
        if (host == null || host.isPaying()) {
            return;
        }
        host.pay(plan.id, restorePurchase);
    }


    /**
     * Spans the first occurrence of text within the builder. For example, text of length 6 found
     * at index 10 covers 10 to 16; text not found leaves the builder unchanged. titleRes is
     * resolved only on click, so the web page title follows the current locale.
     */
    public final void setAgreementLinkSpan(SpannableStringBuilder spannableString, String text, int titleRes, String link) {
        int i = spannableString.toString().indexOf(text);
        if (i < 0) {
            return;
        }
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // isAdded is required because getString and requireActivity below need an attached
                // fragment.
                if (ClickThrottleUtils.isFastClick() || !isAdded()) {
                    return;
                }
                View root = getView();
                if (root != null) {
                    root.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
                // Navigates to the "/main/webView" route, passing the localized title as web_title
                // and the link as web_url, with slide-in and slide-out transitions.
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/main/webView").withString("web_title", getString(titleRes)).withString("web_url", link).withTransition(com.renvizo.base.R.anim.kapi_slide_right_in, com.renvizo.base.R.anim.kapi_slide_left_out).navigation(requireActivity());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default link style: white text with no underline.
                ds.setColor(getResources().getColor(com.renvizo.common.R.color.common_white));
                ds.setUnderlineText(false);
            }
        }, i, i + text.length(), 33);
    }

    /**
     * Does nothing for an empty url or a missing view. Glide.with(this) ties the request to this
     * fragment's lifecycle, and the default background drawable shows while the image loads.
     */
    public void loadBackground(String url) {
        if (this.backgroundImage != null && !TextUtils.isEmpty(url)) {
            RequestBuilder<Drawable> options = Glide.with(this).load(url).placeholder(R.drawable.paywall_buy_bg_default);
            options.into(this.backgroundImage);
        }
    }

    /**
     * Single place to change agreement state, so the flag read by onPayClick never disagrees with
     * the icon.
     */
    public final void setAgreementChecked(boolean agreed) {
        this.agreementChecked = agreed;
        ImageView checkImage = this.payAgreementCheckImage;
        if (checkImage != null) {
            checkImage.setImageResource(agreed ? R.drawable.paywall_buy_ic_checked : R.drawable.paywall_buy_ic_unchecked);
        }
    }

    /**
     * Returns the adapter's default selected plan, or null. Layout is tuned by the merged count: 3
     * plans give a 13dp, 70%-white, weight-600 stars line with 16dp titles and 2dp title spacing.
     * Any other count gives 12dp, 80%-white, weight 510, 18dp titles and 4dp spacing. Exactly 2
     * plans use the two-plan item spacing. With 2 or 3 plans the buttons get
     * paywall_plan_button_spacing as their top margin, otherwise 4dp.
     */
    public SubscribePlan setPlans(ArrayList plans) {
        PaywallHost host = getPaywallHost();
        // Without a PaywallHost, null is passed as the cached list.
        List existingPlans = host != null ? host.getCachedPlans() : null;
        this.originalPlans = plans != null ? new ArrayList(plans) : new ArrayList();
        List merged = AppContextHolder.mergeAll(plans, existingPlans);
        this.displayPlans = new ArrayList(merged);
        int size = merged.size();
        boolean showTwoSkus = size == 2;
        boolean showThreeSkus = size == 3;
        if (this.starsDescText != null) {
            this.starsDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(showThreeSkus ? R.dimen.common_13dp : R.dimen.common_12dp));
            this.starsDescText.setTextColor(getResources().getColor(showThreeSkus ? R.color.common_white_70 : R.color.common_white_80));
            FontUtils.setFontWeight(this.starsDescText, showThreeSkus ? 600 : 510);
        }
        setItemSpacing(showTwoSkus ? R.dimen.paywall_plan_item_spacing_two_skus : R.dimen.paywall_plan_item_spacing);
        SubscribePlanAdapter adapter = this.planAdapter;
        // Adapter sizes are set before adapter.setPlans so the items bind with them.
        adapter.planTextSize = getResources().getDimensionPixelSize(showThreeSkus ? R.dimen.common_16dp : R.dimen.common_18dp);
        adapter.itemTopMargin = getResources().getDimensionPixelSize(showThreeSkus ? R.dimen.common_2dp : R.dimen.common_4dp);
        int buttonMarginTop = getResources().getDimensionPixelSize(showTwoSkus || showThreeSkus ? R.dimen.paywall_plan_button_spacing : R.dimen.common_4dp);
        View freeButton = this.freeButton;
        if (freeButton != null && freeButton.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) freeButton.getLayoutParams();
            layoutParams.topMargin = buttonMarginTop;
            freeButton.setLayoutParams(layoutParams);
        }
        View normalButton = this.normalButton;
        if (normalButton != null && normalButton.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) normalButton.getLayoutParams();
            layoutParams.topMargin = buttonMarginTop;
            normalButton.setLayoutParams(layoutParams);
        }
        // The default selection must be read after the adapter receives the list; the trial flags,
        // notices and buttons below all depend on it.
        this.planAdapter.setPlans(merged);
        SubscribePlan defaultPlan = this.planAdapter.getSelectedPlan();
        this.selectedPlanId = defaultPlan != null ? defaultPlan.id : null;
        // A trial counts only when the default plan has not used it and offers more than zero
        // trial days.
        this.freeTrialAvailable = defaultPlan != null && !defaultPlan.isTrialUsed() && defaultPlan.trialDays > 0;
        // Resetting here makes each new plan list start with the trial toggle matching
        // availability.
        this.freeTrialChecked = this.freeTrialAvailable;
        updateNoticeViews();
        updatePayButtons();
        // The loading view is hidden only once a plan list has been applied.
        if (this.planLoadingView != null) {
            this.planLoadingView.setVisibility(View.GONE);
        }
        return defaultPlan;
    }

    /**
     * Removes the previous decoration before adding the new one; otherwise the spacings would add
     * up each time plans change. It does nothing before the RecyclerView is bound.
     */
    public final void setItemSpacing(int paddingRes) {
        if (this.skuRecyclerView == null) {
            return;
        }
        if (this.itemDecoration != null) {
            this.skuRecyclerView.removeItemDecoration(this.itemDecoration);
        }
        this.itemDecoration = new SpaceItemDecoration(getResources().getDimensionPixelSize(paddingRes));
        this.skuRecyclerView.addItemDecoration(this.itemDecoration);
    }

    /**
     * Offer mode changes both the agreement wording and the button copy, so both are refreshed.
     * updatePayButtons is skipped until initView has created the adapter, because it reads the
     * selection.
     */
    public void setOfferMode(boolean enabled) {
        this.offerMode = enabled;
        if (this.payAgreementText != null) {
            this.payAgreementText.setText(buildAgreementText());
        }
        if (this.planAdapter != null) {
            updatePayButtons();
        }
    }

    /**
     * Returns null when the fragment is not attached, so callers must handle null. onConfirm is
     * handed to the positive-button callback.
     */
    public final TipDialog createAgreementConfirmDialog(SubscribePlan plan, Runnable onConfirm) {
        if (!isAdded()) {
            return null;
        }
        boolean autoRenew = PayUtils.isAutoRenew(plan, this.offerMode);
        TipDialog.ConfirmDialogBuilder builder = new TipDialog.ConfirmDialogBuilder();
        builder.style = 3;
        builder.title = getString(R.string.paywall_mainland_agreement_confirm_title);
        builder.message = getString(autoRenew ?
                R.string.paywall_mainland_auto_renew_agreement_confirm_message :
                R.string.paywall_mainland_agreement_confirm_message);
        builder.cancelText = getString(com.renvizo.common.R.string.common_cancel);
        builder.confirmText = getString(R.string.paywall_mainland_agreement_confirm_agree);
        builder.cancelListener = new FragmentClickListener(this, 0);
        builder.confirmListener = new ConfirmCallback(this, onConfirm, 16);
        TipDialog dialog = builder.build(requireContext());
        TextView messageView = dialog.findViewById(com.renvizo.common.R.id.preview_tv_dialog_sencond_title);
        if (messageView != null) {
            // The message is rebuilt as spans: the pay-agreement prefix, if found, is 50% white
            // and the rest of the message is white. For example, a prefix of length 8 at index 0
            // makes 0 to 8 dim and 8 to the end white. Without the prefix, the whole message is
            // white.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(autoRenew ?
                    R.string.paywall_mainland_auto_renew_agreement_confirm_message :
                    R.string.paywall_mainland_agreement_confirm_message));
            String prefix = getString(R.string.paywall_mainland_pay_agreement_prefix);
            int prefixStart = spannableStringBuilder.toString().indexOf(prefix);
            int messageStart = 0;
            if (prefixStart >= 0) {
                messageStart = prefixStart + prefix.length();
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(com.renvizo.common.R.color.common_white_50)), prefixStart, messageStart, 33);
            }
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(com.renvizo.common.R.color.common_white)), messageStart, spannableStringBuilder.length(), 33);
            int agreementTitleRes = autoRenew ?
                    R.string.paywall_mainland_auto_renew_service_agreement_title :
                    com.renvizo.base.R.string.preview_pay_agreement_title;
            // Each of the three titles becomes a link only if it appears in the chosen message
            // text.
            setAgreementLinkSpan(spannableStringBuilder, getString(autoRenew ?
                    R.string.paywall_mainland_auto_renew_service_agreement :
                    com.renvizo.base.R.string.preview_pay_agreement2), agreementTitleRes, AgreementLinks.PAY_AGREEMENT_URL);
            int userAgreementRes = com.renvizo.base.R.string.preview_user_agreement;
            setAgreementLinkSpan(spannableStringBuilder, getString(userAgreementRes), userAgreementRes, AgreementLinks.USER_AGREEMENT_URL);
            int privacyPolicyRes = com.renvizo.base.R.string.preview_privacy_policy;
            setAgreementLinkSpan(spannableStringBuilder, getString(privacyPolicyRes), privacyPolicyRes, AgreementLinks.PRIVACY_POLICY_URL);
            messageView.setText(spannableStringBuilder);
            // Needed for the dialog message links to respond to taps, as on the agreement row.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setHighlightColor(0);
        }
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Null targets are ignored. Text size is passed in raw pixels from the dimension resource, and
     * every check row gets the same color and weight.
     */
    public final void applyCheckText(TextView target, int textRes) {
        if (target == null) {
            return;
        }
        target.setText(textRes);
        target.setTextColor(getResources().getColor(R.color.common_white_80));
        target.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_15dp));
        FontUtils.setFontWeight(target, 600);
    }

    /**
     * The agreement text is rebuilt first, even when the buttons are missing, so it always follows
     * the selection. With no selected plan, the trial, normal and all-plans entries are all
     * hidden. freeTrialAvailable is recomputed from the current selection, so picking another plan
     * can switch between the trial button and the normal button.
     */
    public final void updatePayButtons() {
        if (this.payAgreementText != null) {
            this.payAgreementText.setText(buildAgreementText());
        }
        if (this.freeButton == null || this.normalButton == null || this.allPlansLayout == null) {
            return;
        }
        SubscribePlan plan = this.planAdapter.getSelectedPlan();
        if (plan == null) {
            this.freeButton.setVisibility(View.GONE);
            this.normalButton.setVisibility(View.GONE);
            this.allPlansLayout.setVisibility(View.GONE);
            return;
        }
        this.freeTrialAvailable = !plan.isTrialUsed() && plan.trialDays > 0;
        if (this.freeTrialAvailable && this.freeTrialChecked && plan.trialDays > 0) {
            if (this.freeButtonTitle != null) {
                this.freeButtonTitle.setText(getString(R.string.paywall_try_free_for_days, plan.trialDays));
            }
            if (this.freeButtonDesc != null) {
                this.freeButtonDesc.setText(getString(R.string.paywall_free_trial_enabled, plan.trialDays));
            }
            // The large trial title is rewritten only when it already holds text, which leaves an
            // intentionally empty title empty.
            if (this.freeTitleText != null && !TextUtils.isEmpty(this.freeTitleText.getText())) {
                this.freeTitleText.setText(getString(R.string.paywall_try_free_for_days, plan.trialDays));
            }
            this.freeButton.setVisibility(View.VISIBLE);
            this.normalButton.setVisibility(View.GONE);
        } else {
            if (this.normalButtonTitle != null) {
                Context context = requireContext();

                // One-time purchases always use the buy-now wording. In offer mode the offer title
                // is tried first, and the regular wording is used only when it is empty. Because
                // lifetime plans are caught earlier, the "once" branch below is reached only when
                // periodUnit is explicitly "once". A monthly plan with a price and no unit derives
                // "month" and gets the price-with-period text.
                String priceTip;
                if (PayUtils.isOneTimePurchase(plan, offerMode)) {
                    priceTip = TextUtils.isEmpty(plan.price) ?
                            getString(R.string.paywall_buy_now) :
                            getString(R.string.paywall_buy_now_with_price, plan.price);
                } else if (!offerMode || TextUtils.isEmpty(priceTip = PayUtils.getOfferButtonTitle(getContext(), plan, displayPlans))) {
                    // 优惠文案为空时回退到常规文案
                    if (plan.isLifetime()) {
                        priceTip = TokenRequest.isFreeUser() ?
                                (TextUtils.isEmpty(plan.price) ?
                                        getString(R.string.paywall_mainland_lifetime_purchase) :
                                        getString(R.string.paywall_mainland_lifetime_purchase_with_price, plan.price)) :
                                (TextUtils.isEmpty(plan.price) ?
                                        getString(R.string.paywall_mainland_lifetime_upgrade_subscribe) :
                                        getString(R.string.paywall_mainland_lifetime_upgrade_subscribe_with_price, plan.price));
                    } else if (TextUtils.isEmpty(plan.price)) {
                        priceTip = getString(R.string.paywall_subscribe_now);
                    } else if ("once".equals(!TextUtils.isEmpty(plan.periodUnit) ?
                            plan.periodUnit :
                            (plan.isWeekly() ? "week" : (plan.isYearly() ? "year" : (plan.isLifetime() ? "once" : "month"))))) {
                        priceTip = getString(R.string.paywall_subscribe_now_with_price_only, plan.price);
                    } else {
                        // A period type with no matching resource yields an empty title.
                        int periodRes = PayUtils.getPeriodRes(plan.periodType);
                        priceTip = periodRes == 0 ?
                                "" :
                                getString(R.string.paywall_subscribe_now_with_price, plan.price, getString(periodRes));
                    }
                }

                // Every title variant passes through PriceFormatter with the attached context;
                // requireContext above throws if the fragment is detached.
                this.normalButtonTitle.setText(PriceFormatter.formatPrice(context, priceTip));
            }
            if (this.normalButtonDesc != null) {
                String subTip;
                // Subtitle follows the same precedence: one-time purchase, then the offer
                // description in offer mode, then wording by billing period, where anything not
                // weekly, yearly or lifetime reads as monthly.
                if (PayUtils.isOneTimePurchase(plan, offerMode)) {
                    subTip = getString(R.string.paywall_one_time_purchase);
                } else if (!offerMode || TextUtils.isEmpty(subTip = PayUtils.getOfferButtonDesc(getContext(), plan, displayPlans))) {
                    subTip = plan.isWeekly() ?
                            getString(R.string.paywall_billed_weekly_cancel_anytime) :
                            (plan.isYearly() ?
                                    getString(R.string.paywall_billed_annually_cancel_anytime) :
                                    (plan.isLifetime() ?
                                            getString(R.string.paywall_lifetime_valid_forever) :
                                            getString(R.string.paywall_billed_monthly_cancel_anytime)));
                }
                this.normalButtonDesc.setText(subTip);
            }
            this.freeButton.setVisibility(View.GONE);
            this.normalButton.setVisibility(View.VISIBLE);
        }
        // The all-plans entry shows only when more than one merged plan exists.
        this.allPlansLayout.setVisibility(displayPlans.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The check icon's selected state mirrors freeTrialChecked. The trial title and description
     * swap with the normal pair only when all four views exist, so a partial layout is left
     * unchanged.
     */
    public final void updateFreeTrialViews() {
        if (this.freeCheckImage != null) {
            this.freeCheckImage.setSelected(this.freeTrialChecked);
        }
        if (this.freeTitleText != null && this.freeDescText != null && this.normalTitleText != null && this.normalDescText != null) {
            if (this.freeTrialChecked) {
                this.freeTitleText.setVisibility(View.VISIBLE);
                this.freeDescText.setVisibility(View.VISIBLE);
                this.normalTitleText.setVisibility(View.GONE);
                this.normalDescText.setVisibility(View.GONE);
            } else {
                this.freeTitleText.setVisibility(View.GONE);
                this.freeDescText.setVisibility(View.GONE);
                this.normalTitleText.setVisibility(View.VISIBLE);
                this.normalDescText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The trial background follows freeTrialAvailable. The no-trial notice shows only once plans
     * exist and no trial is offered, and the other notice is always hidden. The starsContainer
     * cast assumes its parent is a ConstraintLayout.
     */
    public final void updateNoticeViews() {
        if (this.freeBackgroundLayout != null) {
            this.freeBackgroundLayout.setVisibility(this.freeTrialAvailable ? View.VISIBLE : View.GONE);
        }
        boolean showMainlandNotice = !this.freeTrialAvailable && !this.displayPlans.isEmpty();
        if (this.googleNoticeLayout != null) {
            this.googleNoticeLayout.setVisibility(View.GONE);
        }
        if (this.mainlandNoticeLayout != null) {
            this.mainlandNoticeLayout.setVisibility(showMainlandNotice ? View.VISIBLE : View.GONE);
        }
        if (this.starsContainer != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.starsContainer.getLayoutParams();
            layoutParams.topMargin = DensityUtils.dp2px(getContext(), 16.0F);
            this.starsContainer.setLayoutParams(layoutParams);
        }
        // Refreshing the trial views here keeps them in step whenever the notices change,
        // including from setPlans.
        updateFreeTrialViews();
    }
}
