/*
 * Shows subscription plans in a non-draggable, expanded bottom sheet and drives the purchase
 * button from the chosen plan. The constructor inflates the layout, wires the plan list and click
 * handlers, and caps the sheet height. setPlans or updatePlans fills the adapter and picks a
 * starting plan, and each change of selection goes through updateActionViews to rewrite the button
 * texts. onAttachedToWindow makes the window draw edge to edge and pads the sheet for the system
 * insets. onSubscribeClicked looks up a PaywallHost, starts the purchase for the plan and closes
 * the sheet.
 */
package com.renvizo.paywall.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.FontUtils;
import com.renvizo.common.widget.recyclerview.itemdecoration.SpaceItemDecoration;
import com.renvizo.network.TokenRequest;
import com.renvizo.paywall.common.R;
import com.renvizo.paywall.common.adapter.SubscribePlanAdapter;
import com.renvizo.paywall.mainland.MainlandSubscribePlansHelper;
import com.renvizo.preview.dialog.input.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import paywall.PayTracker;
import paywall.PaywallHost;
import drawable.ContinueButtonBackground;
import listener.ClickListenerAdapter;
import pricing.PayUtils;
import pricing.PriceFormatter;
import paywallplan.SubscribePlan;

public class CommonSubscribePlansBottomDialog extends BottomSheetDialog {

    public static final int DEFAULT_FLAGS = 0;

    public final RecyclerView plansRecyclerView;
    public final TextView titleView;
    public final TextView descView;

    public SubscribePlanAdapter planAdapter;
    public ArrayList<SubscribePlan> plans = new ArrayList<>();
    public final boolean isFreeTrialAllowed;
    public final String placement;
    public final boolean aiProStyle;
    public SubscribePlan selectedPlan;
    public SubscribePlanAdapter.PlanClickListener planClickListener;
    public SubscribeListener subscribeListener;

    /**
     * Starts at -1 to mean the sheet's own bottom padding has not been captured yet; once set, it
     * stays fixed across later attaches.
     */
    public int basePaddingBottom = -1;

    public boolean enableFreeTrial;

    public PaywallHost host;

    /**
     * Delegates with bestValueHeight -1 and aiProStyle false, so this path always builds the plain
     * style.
     */
    public CommonSubscribePlansBottomDialog(@NonNull Context context, String placement,
            MainlandSubscribePlansHelper.SubscribeHost host, boolean isFreeTrialAllowed) {
        this(context, placement, host, isFreeTrialAllowed, -1, false);
    }

    public CommonSubscribePlansBottomDialog(@NonNull Context context, String placement, PaywallHost host, boolean isFreeTrialAllowed, int bestValueHeight, boolean aiProStyle) {
        super(context);
        this.placement = placement;
        this.host = host;
        this.isFreeTrialAllowed = isFreeTrialAllowed;
        this.aiProStyle = aiProStyle;

        setContentView(R.layout.paywall_dialog_subscribe_plans_mainland);
        Window view = getWindow();
        if (view != null) {
            view.setBackgroundDrawableResource(android.R.color.transparent);
        }

        titleView = findViewById(R.id.btn_normal_title);
        descView = findViewById(R.id.btn_normal_desc);

        // The same local is used twice: first for the subscribe label, then for the free-trial
        // label. Both labels, the title and the description get weight 600.
        TextView freeTrialButton = findViewById(R.id.tv_subscribe);
        FontUtils.setTextWeight(freeTrialButton, 600);
        freeTrialButton = findViewById(R.id.tv_free_trial);
        FontUtils.setTextWeight(freeTrialButton, 600);
        FontUtils.setTextWeight(titleView, 600);
        FontUtils.setTextWeight(descView, 600);

        View closeView = findViewById(R.id.ivClose);
        if (closeView != null) {
            closeView.setOnClickListener(new ClickListenerAdapter(this, 0));
        }

        plansRecyclerView = findViewById(R.id.recyclerViewPlans);
        if (plansRecyclerView != null) {
            plansRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            int spacing = DensityUtils.dpToPx(getContext(), 16.0F);
            plansRecyclerView.addItemDecoration(new SpaceItemDecoration(spacing));
            // In AI Pro style the adapter gets the 76dp dimension and the AI Pro selected-card
            // drawable. Otherwise it gets -1 and 0, and bestValueHeight is passed through in both
            // cases.
            planAdapter = new SubscribePlanAdapter(getContext(), aiProStyle ? getContext().getResources().getDimensionPixelSize(R.dimen.common_76dp) : -1,
                    aiProStyle ? R.drawable.paywall_bg_subscribe_plan_card_selected_ai_pro : 0, bestValueHeight);
            // Null plans and taps on the plan already selected are ignored, so updateActionViews
            // and the outside planClickListener run only when the selection really changes.
            planAdapter.setOnPlanClickListener((plan, position) -> {
                if (plan == null) {
                    return;
                }

                if (selectedPlan != plan) {
                    selectedPlan = plan;
                    updateActionViews(plan);
                    if (planClickListener != null) {
                        planClickListener.onPlanClick(plan, position);
                    }
                }
            });
            plansRecyclerView.setAdapter(planAdapter);
        }

        View subscribeView = findViewById(R.id.const_subscribe);
        if (subscribeView != null) {
            if (aiProStyle) {
                subscribeView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                subscribeView.setBackground(new ContinueButtonBackground(getContext().getResources()));
            }
            subscribeView.setOnClickListener(new ClickListenerAdapter(this, 1));
        }

        // The sheet opens fully expanded and can't be dragged, so the user can leave it only
        // through the close view or by dismissing the dialog.
        BottomSheetBehavior<FrameLayout> behavior = getBehavior();
        behavior.setDraggable(false);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        View containerView = findViewById(com.google.android.material.R.id.container);
        if (containerView != null) {
            // The height cap is recomputed on every layout of the container, because its height is
            // 0 until it has been laid out.
            containerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateSheetHeight());
        }
        updateSheetHeight();
    }

    public final void onSubscribeClicked(SubscribePlan plan) {
        // A host given to the constructor wins. Otherwise the context chain is unwrapped until an
        // Activity is found, and that Activity is used only if it implements PaywallHost.
        PaywallHost host = this.host;
        if (host == null) {
            {
                Activity act = null;

                Context ctx = getContext();
                while (ctx instanceof ContextWrapper) {
                    if (ctx instanceof Activity) {
                        act = (Activity) ctx;
                        break;
                    }
                    ctx = ((ContextWrapper) ctx).getBaseContext();
                }
                host = act instanceof PaywallHost ? (PaywallHost) act : null;
            }
        }

        // The Activity is looked up again, independently of how the host was found, so that a
        // finishing or destroyed screen never starts a purchase.
        Activity act = null;
        Context ctx = getContext();
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                act = (Activity) ctx;
                break;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }

        if (host == null || (act != null && (act.isFinishing() || act.isDestroyed()))) {
            return;
        }

        // A free trial is requested only when trials are allowed for this dialog and the plan is
        // not purchased, not lifetime, and has at least one trial day. This is the same test
        // updateActionViews uses to show the trial buttons.
        boolean ft = isFreeTrialAllowed && plan != null && !plan.isPurchased() && plan.trialDays > 0 && !plan.isLifetime();
        // The click is tracked only while the host reports no order id.
        if (TextUtils.isEmpty(host.getOrderId())) {
            PayTracker.trackSubscribeClick(plan.productId, plan.name, plan.price, ft, true, false, host.getTrackSource());
        }
        host.startPurchase(plan.productId, ft, true);

        // The sheet is dismissed right after startPurchase returns, whatever the purchase result.
        dismiss();
    }

    public void setOnPlanClickListener(final SubscribePlanAdapter.PlanClickListener listener) {
        this.planClickListener = listener;
    }

    public void setOnSubscribeClickListener(SubscribeListener listener) {
        this.subscribeListener = listener;
    }

    /**
     * A null list becomes an empty list. The input is copied, so later changes by the caller don't
     * reach the adapter, and the copy is passed on with the placement string as the id to prefer.
     */
    public final void setPlans(final List<SubscribePlan> plans) {
        ArrayList<SubscribePlan> newPlans;
        if (plans == null) {
            newPlans = new ArrayList<>();
        } else {
            newPlans = new ArrayList<>(plans);
        }
        updatePlans(this.placement, newPlans);
    }

    public final void updatePlans(String selectedPlanId, ArrayList<SubscribePlan> plans) {
        this.plans = plans;
        // Exactly three plans outside AI Pro style count as compact and use 16dp price text with
        // 2dp spacing. Any other count, or AI Pro style, uses 18dp and 4dp.
        boolean compact = !aiProStyle && plans.size() == 3;
        int priceTextSize = getContext().getResources().getDimensionPixelSize(compact ? R.dimen.common_16dp : R.dimen.common_18dp);
        int priceSpacing = getContext().getResources().getDimensionPixelSize(compact ? R.dimen.common_2dp : R.dimen.common_4dp);
        planAdapter.planTextSize = priceTextSize;
        planAdapter.itemTopMargin = priceSpacing;
        planAdapter.setPlans(plans);

        // Prefer the plan matching the requested id, otherwise the one flagged as default.
        int defaultIndex = 0;
        // The labeled break skips the default-flag scan once an id match is found. For example,
        // with plans [A, B(default), C] and an id equal to C's planId, the index is 2. With no
        // match it is 1 (B), with no default flag it stays 0, and for an empty list it is -1.
        findDefault:
        if (!plans.isEmpty()) {
            if (selectedPlanId != null && selectedPlanId.length() > 0) {
                for (int index = 0; index < plans.size(); index++) {
                    SubscribePlan candidate = plans.get(index);
                    if (candidate != null && (selectedPlanId.equals(candidate.productId) || selectedPlanId.equals(candidate.planId))) {
                        defaultIndex = index;
                        break findDefault;
                    }
                }
            }
            for (int index = 0; index < plans.size(); index++) {
                SubscribePlan candidate = plans.get(index);
                if (candidate != null && candidate.isDefault) {
                    defaultIndex = index;
                    break;
                }
            }
        } else {
            defaultIndex = -1;
        }

        if (defaultIndex >= 0) {
            // The previous and the new row are both notified, so the old card loses its selected
            // look and the new one gains it. The previous row is skipped when it was negative.
            if (defaultIndex < planAdapter.plans.size()) {
                int previousPosition = planAdapter.selectedPosition;
                planAdapter.selectedPosition = defaultIndex;
                if (previousPosition >= 0) {
                    planAdapter.notifyItemChanged(previousPosition);
                }
                planAdapter.notifyItemChanged(planAdapter.selectedPosition);
            }
            selectedPlan = plans.get(defaultIndex);
        } else {
            // Only an empty list reaches this branch, so the selection falls back to whatever the
            // adapter reports.
            selectedPlan = planAdapter.getSelectedPlan();
        }
        updateActionViews(selectedPlan);
    }

    public final void updateActionViews(SubscribePlan plan) {
        final TextView btnSubscribe = findViewById(R.id.tv_subscribe);
        final TextView btnFreeTrial = findViewById(R.id.tv_free_trial);
        // Without both buttons and the title view there is nothing to update, so the method
        // returns without touching any view.
        if (btnSubscribe == null || btnFreeTrial == null || titleView == null) {
            return;
        }

        boolean useFreeTrialButtons = isFreeTrialAllowed && plan != null && !plan.isPurchased() && plan.trialDays > 0 && !plan.isLifetime();
        // In trial mode the two labels show the trial day count and the cancel text, and both the
        // title and the description are hidden.
        if (useFreeTrialButtons) {
            btnSubscribe.setText(getContext().getString(R.string.paywall_try_free_for_days, plan.trialDays));
            btnFreeTrial.setText(getContext().getString(R.string.paywall_cancel_anytime));
            btnSubscribe.setVisibility(View.VISIBLE);
            btnFreeTrial.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            if (descView != null) {
                descView.setVisibility(View.GONE);
            }
            return;
        }

        btnSubscribe.setVisibility(View.GONE);
        btnFreeTrial.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);

        if (plan != null) {
            String title;
            if (PayUtils.isOneTimePurchase(plan, enableFreeTrial)) {
                if (TextUtils.isEmpty(plan.price)) {
                    title = getContext().getString(R.string.paywall_buy_now);
                } else {
                    title = getContext().getString(R.string.paywall_buy_now_with_price, plan.price);
                }
            } else if (aiProStyle || !enableFreeTrial
                    || TextUtils.isEmpty(title = PayUtils.getOfferButtonTitle(getContext(), plan, plans))) {
                if (plan.isLifetime()) {
                    // Lifetime plans use upgrade wording for users who aren't free users and
                    // purchase wording for free users. Each has a variant with the price and one
                    // without.
                    if (!TokenRequest.isFreeUser()) {
                        if (TextUtils.isEmpty(plan.price)) {
                            title = getContext().getString(R.string.paywall_mainland_lifetime_upgrade_subscribe);
                        } else {
                            title = getContext().getString(R.string.paywall_mainland_lifetime_upgrade_subscribe_with_price, plan.price);
                        }
                    } else {
                        if (TextUtils.isEmpty(plan.price)) {
                            title = getContext().getString(R.string.paywall_mainland_lifetime_purchase);
                        } else {
                            title = getContext().getString(R.string.paywall_mainland_lifetime_purchase_with_price, plan.price);
                        }
                    }
                } else if (TextUtils.isEmpty(plan.price)) {
                    title = getContext().getString(R.string.paywall_subscribe_now);
                } else if ("once".equals(!TextUtils.isEmpty(plan.periodUnit) ? plan.periodUnit
                        : plan.isWeekly() ? "week" : plan.isYearly() ? "year" : plan.isLifetime() ? "once" : "month")) {
                    title = getContext().getString(R.string.paywall_subscribe_now_with_price_only, plan.price);
                } else {
                    int periodRes = PayUtils.getPeriodRes(plan.periodType);
                    // If no string resource exists for the plan's periodCode, the title is left
                    // empty rather than being built without a period.
                    if (periodRes == 0) {
                        title = "";
                    } else {
                        title = getContext().getString(R.string.paywall_subscribe_now_with_price, plan.price,
                                getContext().getString(periodRes));
                    }
                }
            }
            titleView.setText(PriceFormatter.formatPrice(getContext(), title));

            if (descView != null) {
                String desc = "";
                // Purchased plans get an empty description, which the visibility check below turns
                // into GONE.
                if (!plan.isPurchased()) {
                    if (PayUtils.isOneTimePurchase(plan, enableFreeTrial)) {
                        desc = getContext().getString(R.string.paywall_one_time_purchase);
                    } else if (enableFreeTrial && aiProStyle && plan.isLifetime()) {
                        desc = getContext().getString(R.string.paywall_lifetime_valid_forever);
                    } else {
                        if (enableFreeTrial) {
                            desc = PayUtils.getOfferButtonDesc(getContext(), plan, plans);
                        }
                        // Without an offer text, describe the billing period.
                        if (TextUtils.isEmpty(desc)) {
                            if (plan.isWeekly()) {
                                desc = getContext().getString(R.string.paywall_billed_weekly_cancel_anytime);
                            } else if (plan.isYearly()) {
                                desc = getContext().getString(R.string.paywall_billed_annually_cancel_anytime);
                            } else if (plan.isLifetime()) {
                                desc = getContext().getString(R.string.paywall_lifetime_valid_forever);
                            } else {
                                desc = getContext().getString(R.string.paywall_billed_monthly_cancel_anytime);
                            }
                        }
                    }
                }
                descView.setText(desc);
                // Visibility follows the text just set, so an empty offer or period text never
                // leaves a blank line.
                descView.setVisibility(TextUtils.isEmpty(descView.getText()) ? View.GONE : View.VISIBLE);
            }
        } else {
            titleView.setText(getContext().getString(R.string.paywall_get_kapi_pro));
            if (descView != null) {
                descView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        final Window window = getWindow();
        View sheetView = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (window == null || sheetView == null) {
            return;
        }

        // The window is set to draw behind the system bars, using the attribute path on API 30 and
        // later and the no-limits flag on older versions. The navigation bar is made transparent
        // so the sheet background shows through.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            compat.WindowInsetsHelper.adjustAttributes(attributes);
            window.setAttributes(attributes);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        window.setNavigationBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(false);
        }
        final WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        insetsController.setAppearanceLightNavigationBars(false);

        final View container = findViewById(com.google.android.material.R.id.container);
        final View coordinator = findViewById(com.google.android.material.R.id.coordinator);
        // The sheet's parent views stop fitting system windows, so the insets are handled only by
        // the listener set on the sheet itself.
        if (container != null) {
            container.setFitsSystemWindows(false);
        }
        if (coordinator != null) {
            coordinator.setFitsSystemWindows(false);
        }

        sheetView.setBackgroundResource(R.drawable.paywall_bg_dialog_subscribe_plans);
        // The padding is captured only on the first attach. Re-attaching then adds insets to the
        // original padding rather than to padding that already includes them.
        if (basePaddingBottom < 0) {
            basePaddingBottom = sheetView.getPaddingBottom();
        }
        final int basePadding = basePaddingBottom;
        ViewCompat.setOnApplyWindowInsetsListener(sheetView, (v, insets) -> {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                    basePadding + insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            return insets;
        });
        // The request dispatches insets now instead of waiting for the next system change, so the
        // padding is correct on first display.
        ViewCompat.requestApplyInsets(sheetView);
    }

    public final void updateSheetHeight() {
        View sheetView = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        View containerView = findViewById(com.google.android.material.R.id.container);
        if (sheetView == null) {
            return;
        }
        // The sheet may take at most 80% of the available height.
        int containerHeight = containerView != null && containerView.getHeight() > 0 ? containerView.getHeight() : getContext().getResources().getDisplayMetrics().heightPixels;
        int targetMaxHeight = containerHeight * 80 / 100;
        // The behavior is updated only when the cap actually changes. Because this method runs on
        // every container layout, calling requestLayout unconditionally would trigger layout again
        // and again.
        if (getBehavior().getMaxHeight() != targetMaxHeight) {
            getBehavior().setMaxHeight(targetMaxHeight);
            sheetView.requestLayout();
        }
    }

    /**
     * Callback type stored by setOnSubscribeClickListener; it receives the plan and a
     * ResultCallback and returns a boolean.
     */
    public interface SubscribeListener {
        boolean onSubscribe(final SubscribePlan plan, ResultCallback runnable);
    }
}
