/*
 * Shows a two-tab subscription paywall (PRO and AI_PRO) and starts purchases through the host
 * activity. Each tab's plan row, continue button, agreement links, hero video and benefits image
 * are rebuilt from shared fields. refreshPlans filters the host and exposed plans by currentTier,
 * picks selectedPlan and redraws the row, then calls updateContinueButton, loadBenefitsImage and
 * refreshPlansDialog in that order. The chosen product id is kept per tier in tierSelections, so
 * switching tabs restores each tab's choice, and it is saved in the instance state. onCreate
 * restores tier, agreement and selections, initView wires the listeners and draws once, and
 * setPlans or setOfferMode later trigger redraws.
 */
package com.renvizo.paywall.mainland;

import mainlandpaywall.ScrollRestoreCallback;
import mainlandpaywall.PlanClickListener;
import mainlandpaywall.PlanScrollRunnable;
import mainlandpaywall.NavScrollListener;
import mainlandpaywall.FreePlanFilter;
import mainlandpaywall.FreePlanRemovePredicate;
import mainlandpaywall.PlanCodeMatcher;
import mainlandpaywall.ConfirmCallback;
import mainlandpaywall.AgreeClickListener;
import mainlandpaywall.ContentSwipeLeftHandler;
import mainlandpaywall.ContentSwipeRightHandler;
import mainlandpaywall.PlanRules;
import mainlandpaywall.HeroMediaCallback;
import mainlandpaywall.CollageCropListener;
import mainlandpaywall.PaywallClickListener;
import mainlandpaywall.PaywallActionListener;
import mainlandpaywall.BenefitsSwipeLeftHandler;
import mainlandpaywall.BenefitsSwipeRightHandler;
import mainlandpaywall.AgreeCheckListener;
import mainlandpaywall.SubscribeSuccessCallback;
import mainlandpaywall.SubscribeErrorCallback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.TypefaceSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.OneShotPreDrawListener;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renvizo.base.platform.paywall.PaywallEntryContext;
import com.renvizo.base.platform.paywall.PaywallEntryContext.Tier;
import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.common.utils.ClickThrottleUtils;
import com.renvizo.common.utils.FontUtils;
import com.renvizo.network.TokenRequest;
import com.renvizo.network.apipro.ApiProContract;
import com.renvizo.network.apipro.ApiProPointsManager;
import com.renvizo.paywall.common.dialog.CommonSubscribePlansBottomDialog;
import com.renvizo.paywall.common.ui.CommonPaywallFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.SerialDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import commonutil.AppContextHolder;

import analytics.Analytics;

import dialog.TipDialog;

import paywall.PaywallHost;
import paywallhost.PlanFilter;
import paywall.PayTracker;

import pricing.PayUtils;
import pricing.PriceFormatter;

import paywallplan.SubscribePlan;

import config.AgreementLinks;

import paywallview.AiProMaterialPreloader;
import drawable.ContinueButtonBackground;
import paywallview.HeroPlayerHolder;
import paywallview.HeroPlayerListener;
import paywallview.SwipeTouchListener;

/**
 * Tab switches go through switchTier, which resets the media flags before redrawing. Plan choices
 * become purchases only in onPlanPurchase, after the agreement, availability and tier checks pass.
 */
public final class MainlandAiProPaywallFragment extends CommonPaywallFragment {
    /**
     * The same key is read from the arguments for the starting tab and from the saved state for
     * the tab in view.
     */
    private static final String KEY_TIER = "tier";
    /**
     * Keeps the one-time points-pack preselection flag across recreation, so a pack already chosen
     * is not preselected again.
     */
    private static final String KEY_POINTS_PACK_PENDING = "points_pack_pending";

    /**
     * Set in initView and cleared in onDestroyView. Most view methods return early while it
     * is null, and async callbacks compare against it to drop stale results.
     */
    public View rootView;

    public PaywallEntryContext entryContext;
    /**
     * Starts from the entry context and is cleared once refreshPlans has picked an AI_PRO plan in
     * points-pack mode.
     */
    public boolean pointsPackPending;
    /**
     * Agreement dialog opened from a plan click. onPlanPurchase checks it to avoid stacking
     * dialogs, and onDestroyView dismisses it.
     */
    public TipDialog pendingDialog;
    /**
     * Tab requested by the arguments. Reported as default_tab and not changed by tab switches.
     */
    public Tier initialTier = Tier.PRO;
    public Tier currentTier = Tier.PRO;
    /**
     * All plans for the current tab after FreePlanFilter removal. Used by the plans dialog, the
     * "all" button and getDisplayPlans.
     */
    public List<SubscribePlan> allPlans = Collections.emptyList();

    /**
     * Last chosen product id for each tab. updateContinueButton writes it and onSaveInstanceState
     * stores it under "selection_" plus the tier name.
     */
    public final EnumMap<Tier, String> tierSelections = new EnumMap<>(Tier.class);
    /**
     * Holds the last list passed to setPlans. It is merged with the host plans for each tab in
     * refreshPlans.
     */
    public final ArrayList<SubscribePlan> exposedPlans = new ArrayList<>();
    /**
     * Media urls keyed by tier. An empty or missing entry makes updateHeroVideo and
     * loadBenefitsImage show the static fallback.
     */
    public final EnumMap<Tier, String> videoUrls = new EnumMap<>(Tier.class);
    public final EnumMap<Tier, String> imageUrls = new EnumMap<>(Tier.class);
    /**
     * Created lazily by updateHeroVideo for the current view and released and nulled in
     * onDestroyView.
     */
    public HeroPlayerHolder heroPlayer;
    /**
     * Becomes true on the first setPlans call and drives the loading and empty views in
     * refreshPlans.
     */
    public boolean plansLoading;
    public boolean agreedToTerms;
    /**
     * Comes from setOfferMode and drives the renewal, title and free-trial text. onPlanPurchase and
     * refreshPlans ask TokenRequest.isMember() directly instead.
     */
    public boolean isMember;
    /**
     * The four media flags are reset on each tab load and reported together as
     * material_load_status in getExtraParams.
     */
    public boolean videoFallback;
    public boolean imageFallback;
    public boolean videoLoaded;
    public boolean imageLoaded;
    /**
     * Copied into videoFallback or imageFallback when the current tab has no media url.
     */
    public boolean fallbackEnabled;
    public CommonSubscribePlansBottomDialog plansDialog;
    /**
     * Plans drawn in the horizontal row: a subset of allPlans, replaced by a copy of allPlans when
     * the filters leave it empty.
     */
    public List<SubscribePlan> visiblePlans = Collections.emptyList();
    /**
     * Re-picked by pickDefaultPlan on every refreshPlans. updateContinueButton copies its id back
     * into tierSelections.
     */
    public SubscribePlan selectedPlan;
    /**
     * Holds the token refresh started in onResume. Each set call disposes the previous disposable,
     * so set(null) cancels a refresh in flight.
     */
    public final SerialDisposable subscription = new SerialDisposable();
    /**
     * Scroll restore prepared by a swipe tab switch. setBenefitsExpanded(true) runs it before the
     * next draw, and a collapse or a new switch discards it.
     */
    public ScrollRestoreCallback pendingScrollRestore;

    /**
     * Only points packs are restricted: they need a member whose ApiPro tier is AI_PRO. A
     * non-member, or a member on any other tier, gets false for a points pack and true for every
     * other plan.
     */
    public static boolean isPlanAvailable(SubscribePlan plan, boolean isMember, ApiProContract.Tier tier) {
        return !plan.isPointsPack() || isMember && tier == ApiProContract.Tier.AI_PRO;
    }

    /**
     * Precedence: an exact productId match, then the last recommended plan, then the first monthly
     * plan for PRO, then the first plan. For [A yearly, B monthly] with nothing recommended, PRO
     * gets B and AI_PRO gets A. For [A, B recommended, C recommended] both tiers get C.
     */
    @Nullable
    public static SubscribePlan pickDefaultPlan(@Nullable List<SubscribePlan> plans,
            @Nullable String selectedId, @NonNull Tier tier) {
        SubscribePlan backup = null;
        SubscribePlan month = null;
        // Null entries are skipped, so a null, empty or all-null list gives null.
        if (plans == null) {
            return null;
        }
        for (SubscribePlan plan : plans) {
            if (plan == null) {
                continue;
            }
            // A match returns at once, even if a recommended plan appears later in the list.
            if (selectedId != null && selectedId.equals(plan.productId)) {
                return plan;
            }
            // The first plan seeds backup, and every recommended plan replaces it, so the last
            // recommended plan wins.
            if (backup == null || plan.recommended) {
                backup = plan;
            }
            // A plan counts as monthly when its renewal text is the next-month text, and only the
            // first such plan is kept.
            if (month == null && PayUtils.renewTextRes(plan)
                    == com.renvizo.paywall.common.R.string.paywall_mainland_renew_next_month_cancel_anytime) {
                month = plan;
            }
        }
        if (backup != null && backup.recommended) {
            return backup;
        }
        // The monthly preference applies only to PRO. AI_PRO with no recommended plan falls back
        // to the first plan.
        return tier == Tier.PRO && month != null ? month : backup;
    }

    /**
     * The label gets a medium typeface span and a clickable span over the same range. Clicks only
     * work because updateAgreementText sets LinkMovementMethod on the target TextView.
     */
    public final void appendLink(@NonNull SpannableStringBuilder builder, @StringRes final int labelRes,
            @NonNull final String url) {
        int start = builder.length();
        builder.append(getString(labelRes));
        builder.setSpan(new TypefaceSpan("sans-serif-medium"), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Fragment fragment = MainlandAiProPaywallFragment.this;
                // The span can outlive the fragment's attachment. Without this check,
                // requireActivity and getString would throw after detach.
                if (fragment.isAdded()) {
                    widget.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    // Opens the in-app web view route with the same label as the page title.
                    ARouter.getInstance().build("/main/webView")
                            .withString("web_title", fragment.getString(labelRes))
                            .withString("web_url", url)
                            .navigation(fragment.requireActivity());
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                // Links are drawn white without underline. Only the medium typeface sets them
                // apart from the surrounding text.
                paint.setColor(Color.WHITE);
                paint.setUnderlineText(false);
            }
        }, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * fromPlanClick is true for plan-item or dialog taps and false for the continue button. The
     * two paths differ in throttling, how a missing agreement is handled, and dismissing the plans
     * dialog.
     */
    public final void onPlanPurchase(@Nullable final SubscribePlan subscribePlan, boolean fromPlanClick) {
        final PaywallHost mHostController = getPaywallHost2();
        // Nothing is done without a view, plan or host, or while the host reports a purchase
        // already running, so repeated taps start at most one purchase.
        if (rootView == null || subscribePlan == null || mHostController == null || mHostController.isPaying()) {
            return;
        }
        // The fast-click throttle only guards the continue button. Plan taps skip it.
        if (!fromPlanClick && ClickThrottleUtils.isFastClick()) {
            return;
        }
        boolean member = TokenRequest.isMember();
        // Membership and ApiPro tier are read live rather than from isMember. A points pack that
        // is no longer allowed triggers a redraw that removes it, and nothing is bought.
        if (!isPlanAvailable(subscribePlan, member, ApiProPointsManager.Holder.INSTANCE.getTier())) {
            refreshPlans();
            return;
        }
        // Without agreement, the continue button shakes the checkbox and focuses it. A plan tap
        // opens the agreement dialog with a listener for this plan instead.
        if (!agreedToTerms) {
            if (!fromPlanClick) {
                View av = rootView.findViewById(R.id.mainland_ai_pro_agree);
                av.startAnimation(AnimationUtils.loadAnimation(requireContext(), com.renvizo.base.R.anim.preview_no_agree));
                av.requestFocus();
                return;
            }
            // Only one agreement dialog is kept open, so repeated plan taps do not stack dialogs.
            if (pendingDialog != null
                    && pendingDialog.isShowing()) {
                return;
            }
            PlanClickListener listener = new PlanClickListener(this, subscribePlan, 1);
            pendingDialog = createAgreementConfirmDialog(subscribePlan, listener);
            if (pendingDialog != null) {
                pendingDialog.show();
            }
            return;
        }
        SubscribeBean subscribe = mHostController.getSubscribeBean(subscribePlan.productId);
        // The plan must still be known to the host, belong to the current tab and have a price.
        // Otherwise the tap is ignored without feedback.
        if (subscribe == null || PlanFilter.tierOf(subscribe, mHostController.getCachedPlans()) != currentTier
                || TextUtils.isEmpty(subscribePlan.price)) {
            return;
        }
        // A purchase started from a plan click closes the plans dialog before handing off to the
        // host.
        if (fromPlanClick && plansDialog != null) {
            plansDialog.dismiss();
        }
        mHostController.startPurchase(subscribePlan.productId, false, fromPlanClick);
    }

    /**
     * Always drops the minimum-height lock that switchTier set. On expand, a pending restore runs
     * once just before the next draw, after the new image is laid out. On collapse, the restore is
     * discarded.
     */
    public final void setBenefitsExpanded(boolean expanded) {
        // Has no null check of its own. Callers reach it only while rootView is set, either
        // checked directly or through the stale-result guard.
        View benefitsSection = rootView.findViewById(R.id.mainland_ai_pro_benefits_section);
        benefitsSection.setMinimumHeight(0);
        ScrollRestoreCallback restore = pendingScrollRestore;
        if (!expanded) {
            this.pendingScrollRestore = null;
            return;
        }
        if (restore != null) {
            PlanClickListener listener = new PlanClickListener(this, restore, 0);
            OneShotPreDrawListener.add(benefitsSection, listener);
        }
    }

    @Nullable
    public final PaywallHost getPaywallHost2() {
        // A missing activity fails instanceof, so a detached fragment also yields null.
        if (getActivity() instanceof PaywallHost) {
            return (PaywallHost) getActivity();
        }
        return null;
    }

    public final void refreshPlansDialog() {
        // Only a showing dialog is updated. A closed one is refreshed when it is next shown
        // elsewhere.
        if (plansDialog == null || !plansDialog.isShowing()) {
            return;
        }
        plansDialog.enableFreeTrial = isMember;
        // Re-renders the dialog's action views for its own selection so they reflect the new
        // free-trial flag.
        plansDialog.updateActionViews(plansDialog.selectedPlan);
        List<SubscribePlan> plans = allPlans;
        PaywallHost host = getPaywallHost2();
        String selectedId = selectedPlan == null ? null : selectedPlan.productId;
        if (host != null) {
            plansDialog.host = host;
        }
        // Passes a fresh list, so the dialog's list changes never alter allPlans. A null allPlans
        // becomes an empty list.
        plansDialog.updatePlans(selectedId, plans == null ? new ArrayList<>() : new ArrayList<>(plans));
    }

    public final void updateLifetimeBonus() {
        if (rootView == null) {
            return;
        }
        Long bonus;
        // The grant check and the bonus read happen under the same lock, so the bonus shown
        // matches the grant state at that moment.
        synchronized (TokenRequest.LOCK) {
            if (TokenRequest.isActive(TokenRequest.lifetimeGrant)) {
                bonus = TokenRequest.lifetimeBonus;
            } else {
                bonus = null;
            }
        }
        // The badge appears only on the AI_PRO tab with an active lifetime grant. An inactive
        // grant on AI_PRO hides it and clears the amount text.
        boolean show = currentTier == Tier.AI_PRO && bonus != null;
        String text = bonus == null ? "" : String.valueOf(bonus);
        rootView.findViewById(R.id.mainland_ai_pro_lifetime_bonus).setVisibility(show ? View.VISIBLE : View.GONE);
        TextView amount = rootView.findViewById(R.id.mainland_ai_pro_lifetime_bonus_amount);
        // Text and layout params are changed only when they differ, which avoids extra layout
        // passes on repeated refreshes.
        if (!TextUtils.equals(amount.getText(), text)) {
            amount.setText(text);
        }
        View heading = rootView.findViewById(R.id.mainland_ai_pro_plan_heading);
        ViewGroup.LayoutParams lp = heading.getLayoutParams();
        // The plan heading shrinks from 70dp to 60dp while the bonus badge is shown.
        int height = getResources().getDimensionPixelSize(show ? R.dimen.common_60dp : R.dimen.common_70dp);
        if (lp.height != height) {
            lp.height = height;
            heading.setLayoutParams(lp);
        }
    }

    public final void updateAgreementText() {
        if (rootView == null) {
            return;
        }
        // Builds: agree prefix, pay-agreement link, separator, user-agreement link, separator,
        // privacy link.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.mainland_ai_pro_agree));
        // The first link's label depends on the selected plan's auto-renew state, so
        // updateContinueButton rebuilds this text on every selection change.
        boolean autoRenew = PayUtils.isAutoRenew(selectedPlan, isMember);
        appendLink(builder, autoRenew ? com.renvizo.paywall.common.R.string.paywall_mainland_auto_renew_service_agreement
                : com.renvizo.base.R.string.preview_pay_agreement2, AgreementLinks.payAgreementUrl);
        builder.append(getString(com.renvizo.paywall.common.R.string.paywall_mainland_agreement_separator));
        appendLink(builder, com.renvizo.base.R.string.preview_user_agreement, AgreementLinks.userAgreementUrl);
        builder.append(getString(com.renvizo.paywall.common.R.string.paywall_mainland_agreement_separator));
        appendLink(builder, com.renvizo.base.R.string.preview_privacy_policy, AgreementLinks.privacyPolicyUrl);
        TextView text = rootView.findViewById(R.id.mainland_ai_pro_agreements);
        text.setText(builder);
        // Without LinkMovementMethod the ClickableSpan onClick handlers would never be called.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void loadBenefitsImage() {
        // root, capturedTier and url are captured for this request. A callback whose values no
        // longer match the fragment is ignored.
        final View root = rootView;
        if (root == null) {
            return;
        }
        imageLoaded = false;
        imageFallback = false;
        final Tier capturedTier = currentTier;
        final ImageView image = root.findViewById(R.id.mainland_ai_pro_benefits);
        final View table = rootView.findViewById(R.id.mainland_ai_pro_benefits_table);
        final View compare = rootView.findViewById(R.id.mainland_ai_pro_compare);
        Glide.with(this).clear(image);
        // Clears the old tab's image and hides the table and compare views until the new image
        // arrives, so the previous tab's benefits are never shown.
        image.setImageDrawable(null);
        table.setVisibility(View.GONE);
        compare.setVisibility(View.GONE);
        final String url = imageUrls.get(currentTier);
        // No url for this tab: the fallback flag follows fallbackEnabled and the benefits section
        // collapses, which also drops any pending scroll restore.
        if (TextUtils.isEmpty(url)) {
            imageFallback = fallbackEnabled;
            setBenefitsExpanded(false);
            return;
        }
        Glide.with(this)
                .load(url)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                    Target<Drawable> target, boolean isFirstResource) {
                        // Ignore results that arrive after the view or tab changed
                        if (rootView == root && currentTier == capturedTier
                                && TextUtils.equals(url, imageUrls.get(currentTier))) {
                            imageFallback = true;
                            setBenefitsExpanded(false);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                    Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (rootView == root && currentTier == capturedTier
                                && TextUtils.equals(url, imageUrls.get(currentTier))) {
                            // Marks the image loaded, reveals the table and compare views, and
                            // expands the section. Expanding applies any scroll restore saved by a
                            // swipe tab switch.
                            imageLoaded = true;
                            imageFallback = true;
                            table.setVisibility(View.VISIBLE);
                            compare.setVisibility(View.VISIBLE);
                            setBenefitsExpanded(true);
                        }
                        return false;
                    }
                })
                .into(image);
    }

    /**
     * Main redraw path. It rebuilds allPlans and visiblePlans, chooses selectedPlan, re-inflates
     * the plan row, sets tab decorations, then refreshes the continue button, benefits image and
     * plans dialog. It also runs from onResume, setPlans and switchTier.
     */
    public final void refreshPlans() {
        if (rootView == null) {
            return;
        }
        updateLifetimeBonus();
        PaywallHost host = getPaywallHost2();
        List<SubscribePlan> hostPlans = host == null ? Collections.emptyList() : host.getCachedPlans();
        // Exposed and host plans are each filtered to the current tab, then merged twice: once for
        // the full list and once for the row.
        allPlans = AppContextHolder.mergeAll(PlanFilter.filterByTier(currentTier, exposedPlans, hostPlans),
                PlanFilter.filterByTier(currentTier, hostPlans, hostPlans));
        visiblePlans = AppContextHolder.mergeVisible(PlanFilter.filterByTier(currentTier, exposedPlans, hostPlans),
                PlanFilter.filterByTier(currentTier, hostPlans, hostPlans));
        boolean member = TokenRequest.isMember();
        ApiProContract.Tier tier = ApiProPointsManager.Holder.INSTANCE.getTier();
        // The full list and the row use different removal rules for the same live membership and
        // ApiPro tier.
        allPlans.removeIf(new FreePlanFilter(tier, member));
        visiblePlans.removeIf(new FreePlanRemovePredicate(tier, member));
        // Keeps the row from going empty when the row filter removes everything the full list
        // still has.
        if (visiblePlans.isEmpty()) {
            visiblePlans = new ArrayList<>(allPlans);
        }
        // Points-pack entry on the AI_PRO tab. While the flag is pending, preferredId is null, so
        // the first available points pack is chosen. After that, the remembered AI_PRO choice is
        // honored if it is still available.
        if (entryContext != null && entryContext.pointsPackPending && currentTier == Tier.AI_PRO && host != null) {
            String preferredId = pointsPackPending ? null : tierSelections.get(currentTier);
            SubscribePlan preferred = null;
            ArrayList<SubscribePlan> auto = new ArrayList<>();
            if (allPlans != null) {
                for (SubscribePlan p : allPlans) {
                    // Plans without a price, or whose host subscription fails
                    // PlanRules.isAvailable, can never be preselected.
                    if (p == null || TextUtils.isEmpty(p.price) || !PlanRules.isAvailable(host.getSubscribeBean(p.productId))) {
                        continue;
                    }
                    if (preferredId != null && preferredId.equals(p.productId)) {
                        preferred = p;
                        break;
                    }
                    // The first points pack is kept but the loop goes on, so a later match with
                    // preferredId still replaces it.
                    if (preferred == null && p.isPointsPack()) {
                        preferred = p;
                    }
                    auto.add(p);
                }
            }
            if (preferred == null) {
                // With no match and no points pack, the priced and available plans are ranked by
                // pickDefaultPlan. AI_PRO gets the last recommended plan or else the first.
                preferred = pickDefaultPlan(auto, null, Tier.AI_PRO);
            }
            // The pending flag is cleared only after a real pick, so the preselection runs once.
            // With no candidate, the tab's stored choice is dropped.
            if (preferred != null) {
                tierSelections.put(currentTier, preferred.productId);
                pointsPackPending = false;
            } else {
                tierSelections.remove(currentTier);
            }
        }
        String selectedId = tierSelections.get(currentTier);
        PaywallEntryContext initial_entry_context = entryContext;
        // Queue-upgrade entry opened on AI_PRO. If the remembered choice is missing from allPlans,
        // the first non-points plan with periodType 3 or a yearly period is selected instead.
        if (allPlans != null && initial_entry_context != null && "ai_edit_queue_upgrade".equals(initial_entry_context.scene)
                && initial_entry_context.tier == Tier.AI_PRO && currentTier == Tier.AI_PRO) {
            boolean selectedIsDualVisible = false;
            for (SubscribePlan plan : allPlans) {
                if (plan != null && selectedId != null && selectedId.equals(plan.productId)) {
                    selectedIsDualVisible = true;
                    break;
                }
            }
            if (!selectedIsDualVisible) {
                SubscribePlan quickPlan = null;
                for (SubscribePlan plan : allPlans) {
                    if (plan == null || plan.isPointsPack()) {
                        continue;
                    }
                    if (plan.periodType == 3 || plan.isYearly()) {
                        quickPlan = plan;
                        break;
                    }
                }
                if (quickPlan != null) {
                    selectedId = quickPlan.productId;
                }
            }
        }
        // A remembered plan that exists in allPlans but was filtered out of the row is appended to
        // a copy of the row, so the selection is always visible.
        if (selectedId != null
                && visiblePlans.stream().noneMatch(new PlanCodeMatcher(selectedId, 0))) {
            for (SubscribePlan plan : allPlans) {
                if (selectedId.equals(plan.productId)) {
                    visiblePlans = new ArrayList<>(visiblePlans);
                    visiblePlans.add(plan);
                    break;
                }
            }
        }
        // With selectedId set and present in the row, that plan is chosen. Otherwise the
        // recommended, monthly or first rule applies. A remembered id "p2" in [p1, p2] gives p2
        // even if p1 is recommended.
        selectedPlan = pickDefaultPlan(visiblePlans, selectedId, currentTier);
        ViewGroup plans = rootView.findViewById(R.id.mainland_ai_pro_plans);
        // Rows are re-inflated on every refresh. Click listeners and tags are therefore rebuilt
        // here and nowhere else.
        plans.removeAllViews();
        for (SubscribePlan plan : visiblePlans) {
            View item = getLayoutInflater().inflate(R.layout.mainland_item_ai_pro_plan, plans, false);
            FontUtils.setWeight((TextView) item.findViewById(R.id.mainland_plan_name), 600);
            FontUtils.setWeight((TextView) item.findViewById(R.id.mainland_plan_price), 600);
            ((TextView) item.findViewById(R.id.mainland_plan_name)).setText(plan.name);
            String price = plan.price == null ? "" : plan.price;
            SpannableStringBuilder priceBui = new SpannableStringBuilder(price);
            // Every currency symbol character gets a 16dp size span. For "¥18", only "¥" is shrunk
            // and the digits keep the layout's size.
            Pattern pattern = Pattern.compile("\\p{Sc}");
            Matcher m = pattern.matcher(priceBui);
            while (m.find()) {
                priceBui.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.common_16dp))
                        , m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ((TextView) item.findViewById(R.id.mainland_plan_price)).setText(priceBui);
            TextView original = item.findViewById(R.id.mainland_plan_original);
            // Points packs show bonusText in solid white without strikethrough. Other plans show
            // originalPrice struck through in translucent white.
            original.setText(plan.isPointsPack() ? plan.bonusText : plan.originalPrice);
            original.setPaintFlags(plan.isPointsPack()
                    ? original.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG
                    : original.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            original.setTextColor(plan.isPointsPack() ? 0xFFFFFFFF : Color.parseColor("#99FFFFFF"));
            // INVISIBLE keeps the line's space in the layout, unlike GONE, so items with and
            // without an original price keep the same height.
            original.setVisibility(TextUtils.isEmpty(original.getText())
                    ? View.INVISIBLE : View.VISIBLE);
            // Points packs and lifetime plans get no renewal text and so no per-week price.
            // Monthly renewals use 30 and yearly renewals 365 when deriving the weekly figure.
            int renewText = plan.isPointsPack() || plan.isLifetime() ? 0 : PayUtils.renewTextRes(plan);
            String weeklyPrice = null;
            if (renewText == com.renvizo.paywall.common.R.string.paywall_mainland_renew_next_month_cancel_anytime) {
                weeklyPrice = PriceFormatter.perUnitPrice(30, 2, plan.price);
            } else if (renewText == com.renvizo.paywall.common.R.string.paywall_mainland_renew_next_year_cancel_anytime) {
                weeklyPrice = PriceFormatter.perUnitPrice(365, 2, plan.price);
            }
            ((TextView) item.findViewById(R.id.mainland_plan_description))
                    .setText(plan.isPointsPack() || plan.isLifetime() ? plan.description : TextUtils.isEmpty(weeklyPrice) ? ""
                            : getString(R.string.mainland_ai_pro_weekly_price, weeklyPrice));
            TextView tag = item.findViewById(R.id.mainland_plan_tag);
            FontUtils.setWeight(tag, 500);
            // The tag view is only made visible here, so plans without a tag leave it in its
            // inflated state.
            if (!TextUtils.isEmpty(plan.tag)) {
                tag.setVisibility(View.VISIBLE);
                tag.setText(plan.tag);
            }
            // The product id stored as the view tag is how updateContinueButton finds the selected
            // item.
            item.setTag(plan.productId);
            item.setContentDescription(TextUtils.concat(plan.name, " ", plan.price, " ", plan.summary));
            item.setOnClickListener(new ConfirmCallback(this, plan, 0));
            plans.addView(item);
        }
        boolean aiPro = currentTier == Tier.AI_PRO;
        // The tab decorations (benefit views, logos, hero image, continue background) all switch
        // on the same aiPro flag.
        rootView.findViewById(R.id.mainland_ai_pro_benefits_pro).setVisibility(aiPro ? View.INVISIBLE : View.VISIBLE);
        rootView.findViewById(R.id.mainland_ai_pro_benefits_ai).setVisibility(aiPro ? View.VISIBLE : View.INVISIBLE);
        ImageView proLogo = rootView.findViewById(R.id.mainland_ai_pro_tab_pro_logo);
        ImageView aiLogo = rootView.findViewById(R.id.mainland_ai_pro_tab_ai_logo);
        proLogo.setSelected(!aiPro);
        aiLogo.setSelected(aiPro);
        proLogo.setImageResource(aiPro ? R.drawable.paywall_ai_pro_nav_pro_unselected_vector : R.drawable.paywall_ai_pro_nav_pro_selected_vector);
        aiLogo.setImageResource(aiPro ? R.drawable.paywall_ai_pro_nav_ai_selected_vector : R.drawable.paywall_ai_pro_nav_ai_unselected_vector);
        ((ImageView) rootView.findViewById(R.id.mainland_ai_pro_hero)).setImageResource(aiPro ? R.drawable.mainland_ai_pro_hero : R.drawable.mainland_pro_hero);
        View continueView = rootView.findViewById(R.id.mainland_ai_pro_continue);
        continueView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        continueView.setBackground(aiPro ? new ContinueButtonBackground(getResources()) : new ContinueButtonBackground(getResources(), 0xFFFFECCA, 0xFFFFC07A));
        rootView.findViewById(R.id.mainland_ai_pro_loading).setVisibility(plansLoading ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.mainland_ai_pro_empty).setVisibility(plansLoading && visiblePlans.isEmpty() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.mainland_ai_pro_plan_scroll).setVisibility(visiblePlans.isEmpty() ? View.GONE : View.VISIBLE);
        // Must run after selectedPlan is chosen, because updateContinueButton reads it and stores
        // it in tierSelections.
        updateContinueButton();
        loadBenefitsImage();
        refreshPlansDialog();
    }

    public final void updateContinueButton() {
        if (rootView == null) {
            return;
        }
        updateAgreementText();
        PaywallHost host = getPaywallHost2();
        // The button is enabled only for a selected plan with a price that the host still knows.
        // Otherwise it is dimmed and shows the plain continue label.
        boolean enabled = selectedPlan != null && !TextUtils.isEmpty(selectedPlan.price) && host != null
                && host.getSubscribeBean(selectedPlan.productId) != null;
        if (selectedPlan != null) {
            // This is the only place a tab's choice is recorded after a redraw, which keeps
            // tierSelections in step with selectedPlan.
            tierSelections.put(currentTier, selectedPlan.productId);
        }
        ViewGroup plans = rootView.findViewById(R.id.mainland_ai_pro_plans);
        for (int i = 0; i < plans.getChildCount(); i++) {
            View item = plans.getChildAt(i);
            // Items are matched through the productId tag set in refreshPlans. Unselected
            // descriptions are dimmed to 60 percent alpha.
            boolean selected = selectedPlan != null && TextUtils.equals((String) item.getTag(), selectedPlan.productId);
            item.setSelected(selected);
            item.findViewById(R.id.mainland_plan_description).setAlpha(selected ? 1F : 0.60F);
            if (selected) {
                HorizontalScrollView scroll = rootView.findViewById(R.id.mainland_ai_pro_plan_scroll);
                if (scroll != null) {
                    // The scroll for the selected item is scheduled before the next draw, when the
                    // re-inflated items have their positions.
                    PlanScrollRunnable runnable = new PlanScrollRunnable(0,
                            this, item, plans, scroll);
                    OneShotPreDrawListener.add(plans, runnable);
                }
            }
            item.findViewById(R.id.mainland_plan_body).setBackgroundResource(
                    selected ? currentTier == Tier.AI_PRO
                            ? R.drawable.mainland_ai_pro_plan_selected
                            : R.drawable.mainland_pro_plan_selected
                            : R.drawable.mainland_ai_pro_plan);
        }
        View continueView = rootView.findViewById(R.id.mainland_ai_pro_continue);
        View all = rootView.findViewById(R.id.mainland_ai_pro_all);
        // The "all plans" entry is hidden only when the tab has no plans at all.
        all.setVisibility(allPlans.isEmpty() ? View.GONE : View.VISIBLE);
        continueView.setEnabled(enabled);
        continueView.setAlpha(enabled ? 1F : 0.45F);
        TextView titleView = rootView.findViewById(R.id.mainland_ai_pro_continue_title);
        CharSequence titleText;
        if (enabled) {
            Context context = requireContext();
            SubscribePlan plan = selectedPlan;
            String title;
            if (!isMember || currentTier != Tier.PRO
                    || TextUtils.isEmpty(title = PayUtils.memberTitle(requireContext(), plan, allPlans))) {
                if (plan.isLifetime()) {
                    title = getString(com.renvizo.paywall.common.R.string.paywall_mainland_lifetime_purchase_with_price,
                            plan.price);
                } else if (PayUtils.isOneTimePurchase(plan, isMember)) {
                    if (TextUtils.isEmpty(plan.price)) {
                        title = getString(com.renvizo.paywall.common.R.string.paywall_buy_now);
                    } else {
                        title = getString(com.renvizo.paywall.common.R.string.paywall_buy_now_with_price, plan.price);
                    }
                } else {
                    int periodRes = PayUtils.getPeriodRes(plan.periodType);
                    if (periodRes == 0) {
                        title = getString(R.string.mainland_ai_pro_continue_price, plan.price);
                    } else {
                        title = getString(R.string.mainland_ai_pro_continue_price_period, plan.price,
                                getString(periodRes));
                    }
                }
            }
            // Every title variant goes through the same styling before display.
            titleText = PriceFormatter.formatPrice(context, title);
        } else {
            titleText = getString(R.string.mainland_ai_pro_continue);
        }
        titleView.setText(titleText);
        TextView subtitleView = rootView.findViewById(R.id.mainland_ai_pro_continue_subtitle);
        String subtitle;
        if (enabled) {
            SubscribePlan plan = selectedPlan;
            // Members on PRO with a lifetime plan may get a member subtitle. Everyone else, or an
            // empty member subtitle, falls through to the renewal text chain.
            if (!isMember || currentTier != Tier.PRO || !plan.isLifetime()
                    || TextUtils.isEmpty(subtitle = PayUtils.memberSubtitle(requireContext(), plan, allPlans))) {
                int renewText;
                // Points packs and a null plan end with renewText 0, which gives an empty subtitle
                // that is hidden below.
                if (plan != null && !plan.isPointsPack()) {
                    if (plan.isLifetime()) {
                        renewText = com.renvizo.paywall.common.R.string.paywall_lifetime_valid_forever;
                    } else if (PayUtils.isOneTimePurchase(plan, isMember)) {
                        renewText = com.renvizo.paywall.common.R.string.paywall_one_time_purchase;
                    } else if (plan.isWeekly()) {
                        renewText = com.renvizo.paywall.common.R.string.paywall_billed_weekly_cancel_anytime;
                    } else {
                        int renewal = 0;
                        // Renewal-date text applies only to members with a non-empty renewal date
                        // and a yearly or monthly renewal. Other plans fall back to billed
                        // annually or billed monthly.
                        if (isMember && !PayUtils.renewDate(plan).isEmpty()) {
                            int renewRes = PayUtils.renewTextRes(plan);
                            if (renewRes == com.renvizo.paywall.common.R.string.paywall_mainland_renew_next_year_cancel_anytime) {
                                renewal = R.string.mainland_ai_pro_renewal_year;
                            } else if (renewRes == com.renvizo.paywall.common.R.string.paywall_mainland_renew_next_month_cancel_anytime) {
                                renewal = R.string.mainland_ai_pro_renewal_month;
                            }
                        }
                        if (renewal != 0) {
                            renewText = renewal;
                        } else if (plan.isYearly()) {
                            renewText = com.renvizo.paywall.common.R.string.paywall_billed_annually_cancel_anytime;
                        } else {
                            renewText = com.renvizo.paywall.common.R.string.paywall_billed_monthly_cancel_anytime;
                        }
                    }
                } else {
                    renewText = 0;
                }
                // Only the two renewal-date strings take an argument, the renewal date.
                if (renewText == R.string.mainland_ai_pro_renewal_month
                        || renewText == R.string.mainland_ai_pro_renewal_year) {
                    subtitle = getString(renewText, PayUtils.renewDate(plan));
                } else if (renewText != 0) {
                    subtitle = getString(renewText);
                } else {
                    subtitle = "";
                }
            }
        } else {
            subtitle = "";
        }
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitleView.getText())
                ? View.GONE : View.VISIBLE);
        // The description reads "title, subtitle", or just the title when the subtitle is empty.
        continueView.setContentDescription(TextUtils.concat(((TextView) rootView.findViewById(
                R.id.mainland_ai_pro_continue_title)).getText(), TextUtils.isEmpty(
                        subtitleView.getText()) ? "" : ", ", subtitleView.getText()));
    }

    /**
     * Shows the current tab's video over the static hero image, or falls back to the image when
     * there is no url. The single player lives in heroPlayer and is reused across tabs.
     */
    public final void updateHeroVideo() {
        View root = rootView;
        if (root == null) {
            return;
        }
        videoLoaded = false;
        videoFallback = false;
        final Tier capturedTier = currentTier;
        final String url = videoUrls.get(capturedTier);
        // No url: videoFallback follows fallbackEnabled, and control falls through to the
        // image-only branch at the end.
        if (TextUtils.isEmpty(url)) {
            videoFallback = fallbackEnabled;
        }
        if (heroPlayer == null) {
            // The holder is built once per view from the PlayerView and the hero image, and is
            // reset in onDestroyView.
            heroPlayer = new HeroPlayerHolder(
                    (PlayerView) rootView.findViewById(R.id.mainland_ai_pro_video),
                    rootView.findViewById(R.id.mainland_ai_pro_hero));
        }
        HeroPlayerHolder holder = heroPlayer;
        boolean resumed = isResumed();
        HeroMediaCallback callback = new HeroMediaCallback(this, root, capturedTier, url);
        View heroImage = holder.heroImage;
        PlayerView playerView = holder.playerView;
        if (url != null && !url.isEmpty()) {
            holder.callback = callback;
            holder.active = true;
            // The same url with a ready player is not reloaded. The views are switched,
            // play-when-ready follows the resumed state, and success is reported at once.
            if (url.equals(holder.currentUrl) && holder.player != null && holder.ready) {
                playerView.setVisibility(View.VISIBLE);
                heroImage.setVisibility(View.GONE);
                holder.player.setPlayWhenReady(resumed);
                holder.notifyResult(true);
                return;
            }
            // The generation lets the listener ignore events from a previously loaded video
            int generation = ++holder.generation;
            holder.currentUrl = url;
            holder.ready = false;
            playerView.setVisibility(View.VISIBLE);
            // Both views stay visible while the new media prepares, so the hero image still shows
            // until the video is ready.
            heroImage.setVisibility(View.VISIBLE);
            // The player is created once, set to loop one item, muted, and given a media source
            // factory backed by the preloader's data source.
            if (holder.player == null) {
                ExoPlayer.Builder builder = new ExoPlayer.Builder(playerView.getContext().getApplicationContext());
                Context applicationContext = playerView.getContext().getApplicationContext();
                holder.player = builder.setMediaSourceFactory(new DefaultMediaSourceFactory(
                        AiProMaterialPreloader.dataSourceFactory(applicationContext))).build();
                holder.player.setRepeatMode(Player.REPEAT_MODE_ONE);
                holder.player.setVolume(0.0F);
                playerView.setPlayer(holder.player);
            }
            // The old listener is removed before the new one is added, so only the newest
            // generation's listener receives events.
            HeroPlayerListener previous = holder.listener;
            if (previous != null) {
                holder.player.removeListener(previous);
            }
            HeroPlayerListener listener = holder.listener = new HeroPlayerListener(holder, generation);
            holder.player.addListener(listener);
            holder.player.setMediaItem(MediaItem.fromUri(url));
            holder.player.prepare();
            // Playback starts only if the fragment is resumed. Otherwise onResume starts it when
            // the player view is visible.
            holder.player.setPlayWhenReady(resumed);
            return;
        }
        // Without a url, the callback and active flag are cleared, the player is paused rather
        // than released, and only the hero image shows.
        holder.callback = null;
        holder.active = false;
        Player player = holder.player;
        if (player != null) {
            player.pause();
        }
        playerView.setVisibility(View.GONE);
        heroImage.setVisibility(View.VISIBLE);
    }

    /**
     * Same-tab calls do nothing. Otherwise it swaps currentTier, redraws plans and media, and logs
     * the tab change.
     */
    public final void switchTier(@NonNull Tier target, boolean fromSwipe) {
        if (currentTier == target) {
            return;
        }
        pendingScrollRestore = null;
        View contentBody = rootView;
        if (contentBody != null) {
            View benefits = contentBody.findViewById(R.id.mainland_ai_pro_benefits_section);
            benefits.setMinimumHeight(0);
            // On a swipe with a loaded image, the benefits section is locked at its current height
            // and the scroll offset is recorded. Example: scrollY 900 and benefits top 600 give an
            // offset of 300 and lock the section at its height until the new image expands it.
            if (fromSwipe && imageLoaded && benefits.getHeight() > 0) {
                NestedScrollView scroll = rootView.findViewById(R.id.mainland_ai_pro_content_scroll);
                int previousScrollY = scroll.getScrollY();
                int benefitsTopBeforeSwitch = previousScrollY - benefits.getTop();
                int lockedHeight = benefits.getHeight();
                benefits.setMinimumHeight(lockedHeight);
                pendingScrollRestore = new ScrollRestoreCallback(previousScrollY, scroll, benefits, benefitsTopBeforeSwitch, 0);
            }
        }
        // The old tab is captured before currentTier changes, for the from_tab parameter.
        Tier fromTier = currentTier;
        currentTier = target;
        // Cleared here so analytics do not report the old tab's loaded media while the new tab
        // loads.
        videoLoaded = false;
        imageLoaded = false;
        if (rootView != null) {
            rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
        // Plans are redrawn before the video. Both read currentTier, which is already updated.
        refreshPlans();
        updateHeroVideo();
        Map<String, Object> params = getExtraParams();
        // Tab names are lowercased with Locale.US so the values stay stable under any device
        // locale.
        params.put("from_tab", fromTier.name().toLowerCase(Locale.US));
        params.put("to_tab", currentTier.name().toLowerCase(Locale.US));
        Analytics.track("buy_page_tab_select", params);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.mainland_fragment_ai_pro_paywall;
    }

    @Override
    public final void initView(@NonNull View view, LayoutInflater inflater) {
        Bundle arguments = getArguments();
        homePageEnter = arguments != null && arguments.getBoolean("key_home_page_enter", false);
        rootView = view;
        FontUtils.setWeight((TextView) view.findViewById(R.id.mainland_ai_pro_choose_plan), 600);
        FontUtils.setWeight((TextView) view.findViewById(R.id.mainland_ai_pro_compare), 600);
        FontUtils.setWeight((TextView) view.findViewById(R.id.mainland_ai_pro_continue_title), 600);
        FontUtils.setWeight((TextView) view.findViewById(R.id.mainland_ai_pro_lifetime_bonus_title), 600);
        FontUtils.setWeight((TextView) view.findViewById(R.id.mainland_ai_pro_lifetime_bonus_message), 600);
        FontUtils.setWeight((TextView) view.findViewById(R.id.mainland_ai_pro_lifetime_bonus_amount), 600);
        view.findViewById(com.renvizo.paywall.common.R.id.img_close).setOnClickListener(new PaywallClickListener(this, 3));
        view.findViewById(R.id.mainland_ai_pro_tab_pro).setOnClickListener(new PaywallActionListener(this, 0));
        view.findViewById(R.id.mainland_ai_pro_tab_ai).setOnClickListener(new PaywallClickListener(this, 0));
        // One swipe listener is shared by both benefit images, so swipes act the same on either
        // tab.
        SwipeTouchListener pageSwipe = new SwipeTouchListener(requireContext(),
                new BenefitsSwipeLeftHandler(this, 0),
                new BenefitsSwipeRightHandler(this, 0),
                true);
        view.findViewById(R.id.mainland_ai_pro_benefits_pro).setOnTouchListener(pageSwipe);
        view.findViewById(R.id.mainland_ai_pro_benefits_ai).setOnTouchListener(pageSwipe);
        view.findViewById(R.id.mainland_ai_pro_benefits_pro).setOnClickListener(new PaywallActionListener(this, 1));
        view.findViewById(R.id.mainland_ai_pro_benefits_ai).setOnClickListener(new PaywallClickListener(this, 1));
        view.findViewById(R.id.mainland_ai_pro_continue).setOnClickListener(new PaywallActionListener(this, 2));
        view.findViewById(R.id.mainland_ai_pro_all).setOnClickListener(new PaywallClickListener(this, 2));
        CheckBox agree = view.findViewById(R.id.mainland_ai_pro_agree);
        // Restoring the checked state before the listener is attached keeps the restore from
        // counting as a user change.
        agree.setChecked(agreedToTerms);
        AgreeCheckListener listener = new AgreeCheckListener(this);
        agree.setOnCheckedChangeListener(listener);
        agree.setOnClickListener(new AgreeClickListener(0));
        view.findViewById(R.id.mainland_ai_pro_content_scroll)
                .setOnTouchListener(new SwipeTouchListener(requireContext(),
                        new ContentSwipeLeftHandler(this),
                        new ContentSwipeRightHandler(this, 0), false));
        NestedScrollView content = view.findViewById(R.id.mainland_ai_pro_content_scroll);
        View navigation = view.findViewById(R.id.mainland_ai_pro_navigation);
        navigation.setBackgroundResource(com.renvizo.common.R.color.common_bg_ui);
        // Mutating first makes the alpha change apply only to this view's background and not to
        // other users of the same color drawable.
        Drawable navBackground = navigation.getBackground().mutate();
        navBackground.setAlpha(0);
        NavScrollListener navScrollListener = new NavScrollListener(navBackground, 0, content, navigation);
        content.setOnScrollChangeListener(new CollageCropListener(navScrollListener, 1));
        // Runs the nav listener once before the first draw so the bar starts with the right alpha
        // for the initial scroll position.
        OneShotPreDrawListener.add(navigation, navScrollListener);
        updateAgreementText();
        refreshPlans();
        updateHeroVideo();
    }

    @NonNull
    @Override
    public final ArrayList getDisplayPlans() {
        // Returns a copy, so callers cannot change allPlans.
        return new ArrayList<>(allPlans);
    }

    @NonNull
    @Override
    public final Map<String, Object> getExtraParams() {
        ApiProPointsManager state = ApiProPointsManager.Holder.INSTANCE;
        PaywallEntryContext context = entryContext;
        Tier defaultTier = initialTier;
        Tier selectedTier = currentTier;
        SubscribePlan plan = selectedPlan;
        Locale locale = Locale.US;
        String effectiveTier = state.getTier().name().toLowerCase(locale);
        long availablePoints = state.getTokenExpiry();
        // Signed-in users without a source store are tagged "unknown". Everyone else gets an empty
        // value through putIfNotEmpty.
        String sourceStore = TokenRequest.isSignedIn() && !TokenRequest.hasSourceStore() ? "unknown" : "";
        // Set only when both fallback flags are true: "complete" when both media loaded, else
        // "partial_hidden". Otherwise it stays null and goes through putIfNotEmpty.
        String materialStatus = videoFallback && imageFallback
                ? videoLoaded && imageLoaded ? "complete" : "partial_hidden" : null;
        HashMap<String, Object> map = new HashMap<>();
        map.put("default_tab", defaultTier.name().toLowerCase(locale));
        map.put("selected_tab", selectedTier.name().toLowerCase(locale));
        map.put("membership_tier", selectedTier.name().toLowerCase(locale));
        map.put("selected_plan", PayTracker.planLabel(plan));
        PayTracker.putIfNotEmpty("material_load_status", materialStatus, map);
        map.put("effective_tier", effectiveTier == null ? "" : effectiveTier);
        PayTracker.putIfNotEmpty("source_store", sourceStore, map);
        // Negative values from getTokenExpiry leave available_points out of the map.
        if (availablePoints >= 0L) {
            map.put("available_points", availablePoints);
        }
        // Entry fields are added only when onCreate could parse an entry context from the
        // arguments.
        if (context != null) {
            PayTracker.putEntry(context.source, context.scene, map);
            map.put("ai_mode_session_id", context.sessionId);
            map.put("entry_capability", context.capability);
            PayTracker.putIfNotEmpty("resource_type", context.resourceType, map);
        }
        PaywallHost host = getPaywallHost2();
        if (host != null) {
            map.put("paywall_session_id", host.getSessionId());
            map.put("enter", host.getTrackSource());
        }
        return map;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Any value other than the AI_PRO name, including a missing one, opens on PRO.
            initialTier = Tier.AI_PRO.name()
                    .equals(arguments.getString(KEY_TIER)) ? Tier.AI_PRO : Tier.PRO;
            // Arguments that fromArguments rejects with IllegalArgumentException leave
            // entryContext null and pointsPackPending false.
            try {
                entryContext = PaywallEntryContext.fromArguments(arguments);
                pointsPackPending = entryContext.pointsPackPending;
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Saved state takes priority. On a first launch, the tab, the "agreed" flag and the
        // selection keys are read from the arguments instead.
        Bundle savedInstance = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (savedInstanceState != null) {
            // The saved flag overrides the one just taken from the entry context, so an
            // already-used preselection is not repeated after recreation.
            pointsPackPending = savedInstanceState.getBoolean(KEY_POINTS_PACK_PENDING);
        }
        if (savedInstance == null) {
            return;
        }
        currentTier = Tier.AI_PRO.name()
                .equals(savedInstance.getString(KEY_TIER)) ? Tier.AI_PRO : Tier.PRO;
        agreedToTerms = savedInstance.getBoolean("agreed");
        // Absent keys store null for that tier, which refreshPlans treats as no remembered choice.
        for (Tier tier : Tier.values()) {
            tierSelections.put(tier, savedInstance.getString(
                    "selection_" + tier.name()));
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown order: drop the scroll restore, cancel the token refresh, detach and release
        // the player, dismiss the dialogs, clear the image, and only then null rootView.
        pendingScrollRestore = null;
        subscription.set(null);
        // Detach player from PlayerView before it is torn down.
        if (rootView != null) {
            ((PlayerView) rootView.findViewById(R.id.mainland_ai_pro_video)).setPlayer(null);
        }
        HeroPlayerHolder holder = heroPlayer;
        if (holder != null) {
            // Bumping the generation makes events still queued from the old listener be ignored.
            holder.generation++;
            holder.playerView.setPlayer(null);
            Player player = holder.player;
            if (player != null) {
                HeroPlayerListener listener = holder.listener;
                if (listener != null) {
                    player.removeListener(listener);
                }
                holder.player.release();
                holder.player = null;
            }
            holder.listener = null;
            holder.callback = null;
            holder.active = false;
            holder.ready = false;
            // The url is reset so a new view never takes the same-url shortcut with a released
            // player.
            holder.currentUrl = "";
            heroPlayer = null;
        }
        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }
        if (rootView != null) {
            Glide.with(this).clear((ImageView) rootView.findViewById(R.id.mainland_ai_pro_benefits));
        }
        if (plansDialog != null) {
            plansDialog.dismiss();
            plansDialog = null;
        }
        // Nulling rootView makes in-flight image callbacks fail their rootView == root check.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The refresh is cancelled when the page leaves the foreground and started again in
        // onResume if still needed.
        subscription.set(null);
        if (heroPlayer != null) {
            Player player = heroPlayer.player;
            if (player != null) {
                player.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws first so membership or plan changes made while paused are shown. Then any
        // earlier refresh is cancelled before a new one may start.
        refreshPlans();
        subscription.set(null);
        TokenRequest.TokenSession session =
                TokenRequest.currentSession();
        updateLifetimeBonus();
        if (session.needsRefresh()) {
            // Results are handled on the main thread because the callbacks work with this
            // fragment.
            subscription.set(TokenRequest.refresh(session.key, session, true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SubscribeSuccessCallback(this, session, 0),
                            new SubscribeErrorCallback(this, session, 0)));
        }
        // Resumes only when the player view is visible, which the url branch of updateHeroVideo
        // ensures.
        if (heroPlayer != null && heroPlayer.player != null
                && heroPlayer.playerView.getVisibility() == View.VISIBLE) {
            heroPlayer.player.play();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys that onCreate reads from saved state, including a null selection
        // for a tier without a choice.
        outState.putString(KEY_TIER, currentTier.name());
        outState.putBoolean("agreed", agreedToTerms);
        outState.putBoolean(KEY_POINTS_PACK_PENDING, pointsPackPending);
        for (Tier tier : Tier.values()) {
            outState.putString("selection_" + tier.name(),
                    tierSelections.get(tier));
        }
    }

    @Override
    public final void loadBackground(@Nullable String backgroundUrl) {
    }

    @Override
    public final SubscribePlan setPlans(@Nullable ArrayList paywallPlans) {
        plansLoading = true;
        exposedPlans.clear();
        if (paywallPlans != null) {
            exposedPlans.addAll(paywallPlans);
        }
        refreshPlans();
        return selectedPlan;
    }

    @Override
    public final void setOfferMode(boolean mainland) {
        super.setOfferMode(mainland);
        isMember = mainland;
        updateAgreementText();
        updateContinueButton();
        refreshPlansDialog();
    }
}
