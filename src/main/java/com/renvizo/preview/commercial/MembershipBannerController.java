/*
 * Drives a membership promotion banner for a page: it fetches subscribe info and a cached or
 * observed paywall price, decides from the user token and host flags whether the banner shows, and
 * then updates its text, optional icon, visibility, clickability and exposure checks. The host
 * calls onResume to start a cycle, reset to stop it, and destroy at the end. A reset also runs
 * whenever the vip_info_update bus fires. Each subscribe-info load carries a generation number and
 * a user snapshot so its result can be matched against the latest load. All view work runs on the
 * main thread, where Rx results are observed and the handler posts.
 */
package com.renvizo.preview.commercial;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvizo.base.platform.pay.IVipPurchaseService;
import com.renvizo.common.utils.LogUtils;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.network.ApiServiceFactory;
import com.renvizo.network.SubscribeInfoErrorConsumer;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.R;
import com.renvizo.preview.collage.SubscribeInfoConsumer;
import com.renvizo.preview.service.BuyVipService;
import com.renvizo.preview.utils.PriceFormatter;
import com.renvizo.preview.utils.SubscriptionDataManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.schedulers.Schedulers;

import callbacks.TokenSubscribeConsumer;
import analytics.Analytics;

/**
 * 会员 Banner 控制器：负责 Banner 的文案、价格、图标、可见性与点击购买。
 */
public final class MembershipBannerController {

    /**
     * Each placement fixes the request code and source string handed to the purchase service, plus
     * analytics event names; clickEvent is reported after a purchase screen opens.
     */
    public enum Placement {
        PHOTO_LIST(
                17249,
                "album_list_banner",
                "albumPage_vipBanner_exposure",
                "albumPage_vipBanner_click"),
        PHOTO_IMPORT(
                17250,
                "import_picker_banner",
                "import_Page_vipBanner_exposure",
                "import_Page_vipBanner_click"),
        ALL_FILTERS(
                17251,
                "all_filters_banner",
                "filterPage_all_vipBanner_exposure",
                "filterPage_all_vipBanner_click");

        final int purchaseRequestCode;
        final String purchaseSource;
        final String exposureEvent;
        final String clickEvent;

        Placement(
                int purchaseRequestCode,
                String purchaseSource,
                String exposureEvent,
                String clickEvent) {
            this.purchaseRequestCode = purchaseRequestCode;
            this.purchaseSource = purchaseSource;
            this.exposureEvent = exposureEvent;
            this.clickEvent = clickEvent;
        }
    }

    /**
     * Supplies page state read on every visibility and click decision; getActivity and getFragment
     * may return null, and onBannerVisibilityChanged fires only when the shown state actually
     * flips.
     */
    public interface Host {
        boolean isPageResumed();

        @Nullable
        Activity getActivity();

        @Nullable
        Fragment getFragment();

        @NonNull
        LifecycleOwner getLifecycleOwner();

        /**
         * Passed to VisibilityPolicy, and also blocks exposure checks and purchase clicks on its
         * own.
         */
        boolean isSuppressed();

        default void onBannerVisibilityChanged(boolean visible) {
        }
    }

    private static final String TAG = "MembershipBanner";
    private static final String PAYWALL_SCENE_ID = "__paywall_controlled__";
    private static final int TRANSPARENT_YELLOW_WHITE = 0xCCFEE9BD;
    /**
     * Clicks within 500 ms of the last accepted click are ignored; the time is stamped only once a
     * purchase launch is attempted.
     */
    private static final long CLICK_DEBOUNCE_MS = 500;
    /**
     * An alpha below this counts as not visible for exposure, so a partly faded banner is not
     * counted.
     */
    private static final float VISIBLE_ALPHA = 0.999f;
    /**
     * At least half the banner's area must be on screen; e.g. a 1000x200 view with 1000x90 visible
     * gives 0.45 and fails.
     */
    private static final float VISIBLE_AREA_THRESHOLD = 0.5f;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Host host;
    public final Placement placement;
    /**
     * Setting a new Disposable disposes the previous one, so at most one subscribe-info request
     * and one token refresh are live.
     */
    public final SerialDisposable infoDisposable = new SerialDisposable();
    public final SerialDisposable tokenDisposable = new SerialDisposable();
    /**
     * Registered on the bound view's tree observer in bindView and removed in unbindView.
     */
    public final PreDrawListener preDrawListener = new PreDrawListener(this, 1);

    public View bannerView;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;

    /**
     * User snapshot the loaded banner data belongs to; once it fails isVipOrEmpty,
     * loadSubscribeInfo discards title, icon URL and hasData.
     */
    public TokenRequest.TokenBundle infoUserInfo;
    /**
     * User snapshot for which freeUser was decided; onResume clears both once it fails
     * isVipOrEmpty.
     */
    public TokenRequest.TokenBundle paywallUserInfo;

    public String title;
    public boolean hasData;
    public boolean freeUser;
    public boolean needsRefresh;
    /**
     * Last shown state applied to the view; it is compared with the view's real visibility, so a
     * mismatch forces the state to be reapplied.
     */
    public boolean bannerShown;

    public SpannableStringBuilder subtitleText;
    public boolean destroyed;
    public boolean active;
    // 每次重新请求或重置时递增，用于丢弃过期的回调结果
    public long generation;
    public long lastClickTime;
    public String iconUrl;
    public String requestedIconUrl;
    public String shownIconUrl;
    public boolean ignoreVisibility;
    /**
     * Non-null while an exposure runnable is queued on mainHandler, so scheduleShowExposure never
     * queues a second one.
     */
    public ShowExposureRunnable pendingShowRunnable;
    public long showDelayStart;

    /**
     * Price observation handle; cancelled before it is replaced in onResume and on reset or
     * destroy, so only one observer runs.
     */
    public SubscriptionDataManager.Cancelable paywallRequest;

    public MembershipBannerController(
            @NonNull Host host,
            @NonNull Placement placement,
            @NonNull View bannerView) {
        this.host = host;
        this.placement = placement;
        bindView(bannerView);
        // The observation is tied to the host's lifecycle owner, so it stops when that lifecycle
        // ends.
        LiveDataBus.Holder.INSTANCE.with("vip_info_update")
                .observe(host.getLifecycleOwner(), event -> reset());
    }

    /**
     * Starts an active cycle: reloads subscribe info, shows any cached price at once and then
     * observes updates, and settles freeUser from the current token.
     */
    public final void onResume() {
        if (destroyed) {
            return;
        }

        active = true;
        loadSubscribeInfo();

        // Price work needs a live activity; if it is finishing or destroyed, the subtitle keeps
        // its previous text.
        Activity activity = host.getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            SubscriptionDataManager.PriceInfo cachedPrice = SubscriptionDataManager.getCachedPriceInfo(PAYWALL_SCENE_ID);
            if (cachedPrice != null) {
                setSubtitle(cachedPrice);
            }
            if (paywallRequest != null) {
                paywallRequest.cancel();
                paywallRequest = null;
            }
            paywallRequest = SubscriptionDataManager.observe(activity, null, PAYWALL_SCENE_ID, this::setSubtitle);
        }

        // Drops any token refresh left over from an earlier cycle.
        tokenDisposable.set(null);
        TokenRequest.TokenBundle currentToken = TokenRequest.current();
        // A freeUser decision from an earlier cycle is kept only while that user still passes
        // isVipOrEmpty. needsRefresh is false only when a confirmed free user still matches; e.g.
        // freeUser true and matched gives false.
        boolean previousUserMatched = isVipOrEmpty(paywallUserInfo);
        if (!previousUserMatched) {
            paywallUserInfo = null;
            freeUser = false;
        }
        needsRefresh = !freeUser || !previousUserMatched;

        // Blocked or suspended tokens, and tokens with no VIP flag, user id, phone or email, are
        // settled as free at once with no refresh.
        if (TokenRequest.isBlocked() || TokenRequest.isSuspended()) {
            freeUser = true;
            needsRefresh = false;
            paywallUserInfo = currentToken;
            updateVisibility();
        } else if (isEmptyUserInfo(currentToken)) {
            freeUser = true;
            needsRefresh = false;
            paywallUserInfo = currentToken;
            updateVisibility();
        } else {
            updateVisibility();
            // Only VIP tokens are refreshed; the consumers get this controller and the token being
            // refreshed.
            if (currentToken.isVip()) {
                tokenDisposable.set(TokenRequest.refreshToken(currentToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new TokenSubscribeConsumer(this, currentToken, 2),
                                new TokenErrorConsumer(this, 1)));
            }
        }
        updateVisibility();
    }

    /**
     * 重置当前阶段状态：取消进行中的请求与曝光任务，并刷新可见性。
     */
    public final void reset() {
        if (destroyed) {
            return;
        }
        active = false;
        // After the bump, a callback carrying an older generation no longer equals the current
        // one.
        generation++;
        // Setting null disposes the running request but leaves the SerialDisposable usable for the
        // next onResume.
        infoDisposable.set(null);
        tokenDisposable.set(null);
        if (paywallRequest != null) {
            paywallRequest.cancel();
            paywallRequest = null;
        }
        cancelPendingShow();
        updateVisibility();
    }

    /**
     * 销毁控制器：取消请求与回调，清理图标并解绑 View。
     */
    public final void destroy() {
        // The destroyed flag also turns later onResume and bindView calls into no-ops.
        if (destroyed) {
            return;
        }
        destroyed = true;
        active = false;
        generation++;

        // After dispose, unlike set(null) in reset, a SerialDisposable disposes anything later set
        // into it, so no request can outlive the controller.
        infoDisposable.dispose();
        tokenDisposable.dispose();
        if (paywallRequest != null) {
            paywallRequest.cancel();
            paywallRequest = null;
        }
        cancelPendingShow();

        clearIcon();
        unbindView();
    }

    /**
     * Moves the controller to a new banner view: the old view is detached and hidden first, and
     * rebinding the same view does nothing.
     */
    public final void bindView(@NonNull View newView) {
        if (destroyed || bannerView == newView) {
            return;
        }
        unbindView();
        bannerView = newView;
        titleView = newView.findViewById(R.id.memberBannerTitle);
        subtitleView = newView.findViewById(R.id.memberBannerSubtitle);
        // The view starts hidden so it appears only when updateVisibility decides to show it.
        newView.setVisibility(View.GONE);
        newView.setOnClickListener(new BannerClickListener(this, 1));

        bannerView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        updateText();
        // If bannerShown was already true, the view's GONE state no longer matches it, so this
        // call reapplies VISIBLE and queues an exposure check.
        updateVisibility();
    }

    /**
     * Formats the price with the banner's color; a null format result clears the subtitle and
     * hides its view through updateText.
     */
    public final void setSubtitle(SubscriptionDataManager.PriceInfo info) {
        CharSequence priceText = PriceFormatter.format(
                bannerView.getContext(), info, TRANSPARENT_YELLOW_WHITE);
        // Banner 中去掉末尾的中文句号。
        SpannableStringBuilder compact;
        if (priceText == null) {
            compact = null;
        } else {
            compact = new SpannableStringBuilder(priceText);
            // For an empty text lastIndex is -1, and the check skips the delete.
            int lastIndex = compact.length() - 1;
            if (lastIndex >= 0 && compact.charAt(lastIndex) == '。') {
                compact.delete(lastIndex, compact.length());
            }
        }
        subtitleText = compact;
        updateText();
        updateVisibility();
    }

    /**
     * Detaches only the pre-draw listener, the click handler and visibility; bannerView still
     * refers to the old view afterwards.
     */
    public final void unbindView() {
        if (bannerView == null) {
            return;
        }

        ViewTreeObserver observer = bannerView.getViewTreeObserver();
        // Removing a listener from a dead ViewTreeObserver throws, so the removal is skipped in
        // that case.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(preDrawListener);
        }
        bannerView.setOnClickListener(null);
        bannerView.setVisibility(View.GONE);
    }

    public final void cancelPendingShow() {
        if (pendingShowRunnable != null) {
            mainHandler.removeCallbacks(pendingShowRunnable);
            pendingShowRunnable = null;
        }
        showDelayStart = 0;
    }

    /**
     * Fetches banner data for the current user, after discarding data that belonged to a user who
     * no longer passes isVipOrEmpty.
     */
    public final void loadSubscribeInfo() {
        TokenRequest.TokenBundle userInfo = TokenRequest.current();
        if (!isVipOrEmpty(infoUserInfo)) {
            infoUserInfo = null;
            hasData = false;
            title = null;
            iconUrl = null;
            updateText();
        }

        // Each load gets a new generation, which is passed with the user snapshot to
        // SubscribeInfoConsumer so its result can be matched against the latest load.
        long currentGeneration = ++generation;
        infoDisposable.set(null);

        // A user who fails isVipOrEmpty gets no request, because the previous one was already
        // disposed, and visibility is recomputed from the state that remains.
        if (!isVipOrEmpty(userInfo)) {
            updateVisibility();
            return;
        }

        Disposable disposable = ApiServiceFactory.Holder.INSTANCE.create(BuyVipService.class)
                .requestSubscribeInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new SubscribeInfoConsumer(this, currentGeneration, userInfo),
                        new SubscribeInfoErrorConsumer(this, 1));
        infoDisposable.set(disposable);
    }

    /**
     * Recomputes the show state and applies enabled, clickable and icon state on every call, but
     * changes visibility and notifies the host only when the state changed.
     */
    public final void updateVisibility() {
        // An empty title counts as no data even if hasData is set.
        boolean hasBannerData = hasData && !TextUtils.isEmpty(title);
        boolean shouldShow = VisibilityPolicy.shouldShow(
                hasBannerData,
                freeUser,
                needsRefresh,
                TokenRequest.isBlocked(),
                TokenRequest.isSuspended(),
                host.isSuppressed());
        // The banner can be shown but not interactive, e.g. after reset while the page is still
        // resumed, or while the page is paused.
        boolean isInteractive = shouldShow && active && host.isPageResumed();
        bannerView.setEnabled(isInteractive);
        bannerView.setClickable(isInteractive);
        updateIcon(shouldShow, isInteractive);

        // When nothing changed, a shown banner still gets an exposure check, so every call while
        // it is shown may queue one.
        if (bannerShown == shouldShow
                && bannerView.getVisibility() == (shouldShow ? View.VISIBLE : View.GONE)) {
            if (shouldShow) {
                scheduleShowExposure();
            }
            return;
        }

        bannerShown = shouldShow;
        bannerView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        host.onBannerVisibilityChanged(shouldShow);
        if (shouldShow) {
            // Posting to the view runs the exposure check later on the UI thread instead of inside
            // this call.
            bannerView.post(new ShowExposureRunnable(this, 1));
        } else {
            cancelPendingShow();
        }
    }

    /**
     * 控制 Banner 图标的展示与加载。
     * 只在 {@link Placement#ALL_FILTERS} 中展示图标。
     */
    public final void updateIcon(boolean bannerVisible, boolean hostInSync) {
        if (iconView == null) {
            return;
        }
        boolean showIcon = bannerVisible
                && this.placement == MembershipBannerController.Placement.ALL_FILTERS
                && !TextUtils.isEmpty(iconUrl);
        // hostInSync is the caller's interactive flag; the icon is clickable only when it is also
        // shown.
        boolean interactive = hostInSync && showIcon;
        iconView.setEnabled(interactive);
        iconView.setClickable(interactive);

        if (!showIcon) {
            // Glide is bound to the application context, and clearing cancels any load in flight
            // for this view.
            Glide.with(iconView.getContext().getApplicationContext()).clear(iconView);
            iconView.setImageDrawable(null);
            iconView.setVisibility(View.GONE);
            requestedIconUrl = null;
            shownIconUrl = null;
            return;
        }

        if (TextUtils.equals(iconUrl, shownIconUrl)) {
            // 同一张图已显示时直接复用。
            iconView.setVisibility(View.VISIBLE);
            return;
        }

        // A load for this URL is already in flight, so another one is not started.
        if (TextUtils.equals(iconUrl, requestedIconUrl)) {
            return;
        }

        // The URL and view are captured so the listener can tell whether either changed while
        // loading; a late result for an older URL leaves the state alone.
        String url = iconUrl;
        requestedIconUrl = url;
        ImageView targetView = iconView;
        targetView.setVisibility(View.VISIBLE);
        Glide.with(iconView.getContext().getApplicationContext())
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(
                            @NonNull Drawable resource,
                            Object model,
                            Target<Drawable> target,
                            DataSource dataSource,
                            boolean isFirstResource) {
                        if (iconView == targetView && TextUtils.equals(iconUrl, url)) {
                            requestedIconUrl = null;
                            shownIconUrl = url;
                            targetView.setVisibility(View.VISIBLE);
                        }
                        // Returning false lets Glide put the drawable into the target as usual.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(
                            @Nullable GlideException e,
                            Object model,
                            Target<Drawable> target,
                            boolean isFirstResource) {
                        if (iconView == targetView && TextUtils.equals(iconUrl, url)) {
                            // 失败后清空请求记录，同一地址之后可以重试。
                            requestedIconUrl = null;
                            shownIconUrl = null;
                            targetView.setImageDrawable(null);
                            targetView.setVisibility(View.GONE);
                        }
                        return false;
                    }
                })
                .into(targetView);
    }

    /**
     * The content description joins title and subtitle with a space; with no title it is null even
     * when a price exists, and with no subtitle it is the title alone.
     */
    public final void updateText() {
        titleView.setText(title);
        subtitleView.setText(subtitleText);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitleText) ? View.GONE : View.VISIBLE);
        CharSequence description = TextUtils.isEmpty(title) ? null
                : TextUtils.isEmpty(subtitleText) ? title
                : TextUtils.concat(title, " ", subtitleText);
        bannerView.setContentDescription(description);
    }

    /**
     * Queues at most one exposure runnable, and cancels any pending one when visibility is ignored
     * or the banner is not visible enough.
     */
    public final void scheduleShowExposure() {
        if (ignoreVisibility || !isBannerVisible()) {
            cancelPendingShow();
            return;
        }
        if (pendingShowRunnable != null) {
            return;
        }

        pendingShowRunnable = new ShowExposureRunnable(this, 0);
        mainHandler.post(pendingShowRunnable);
    }

    /**
     * Every state gate must pass first, and then at least half the view's area must be on screen.
     */
    public final boolean isBannerVisible() {
        Activity activity = host.getActivity();
        if (!bannerShown || !active || !host.isPageResumed()
                || host.isSuppressed()
                || bannerView.getVisibility() != View.VISIBLE
                || !bannerView.isShown()
                || bannerView.getAlpha() < VISIBLE_ALPHA
                || activity == null
                || !bannerView.hasWindowFocus()) {
            return false;
        }

        if (bannerView.getWidth() <= 0 || bannerView.getHeight() <= 0) {
            return false;
        }

        Rect visibleRect = new Rect();
        if (!bannerView.getGlobalVisibleRect(visibleRect)) {
            return false;
        }

        // Areas are computed as long so that large views cannot overflow int.
        long visibleArea = (long) visibleRect.width() * visibleRect.height();
        long totalArea = (long) bannerView.getWidth() * bannerView.getHeight();
        if (totalArea <= 0) {
            return false;
        }

        // E.g. a 1080x300 view with 1080x160 visible gives 172800/324000, about 0.53, which
        // passes.
        float visibleRatio = Math.min(1f, visibleArea / (float) totalArea);
        return visibleRatio >= VISIBLE_AREA_THRESHOLD;
    }

    /**
     * Opens the purchase flow only when the banner is shown, active and its page resumed; it uses
     * the host fragment if there is one, else the activity.
     */
    public final void openPurchase() {
        if (!active || !host.isPageResumed() || host.isSuppressed()
                || !bannerShown || !bannerView.isShown()) {
            return;
        }

        long now = SystemClock.elapsedRealtime();
        if (lastClickTime > 0 && now - lastClickTime < CLICK_DEBOUNCE_MS) {
            return;
        }

        Activity activity = host.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        IVipPurchaseService purchaseService = IVipPurchaseService.get();
        if (purchaseService == null) {
            LogUtils.warn(TAG, "VIP purchase provider is null, placement=" + placement, null);
            return;
        }

        // The time is stamped before launching, so even a launch that throws blocks another
        // attempt for 500 ms.
        lastClickTime = now;
        try {
            Fragment fragment = host.getFragment();
            if (fragment != null) {
                purchaseService.showInFragment(
                        placement.purchaseRequestCode, fragment, placement.purchaseSource);
            } else {
                purchaseService.launchPurchaseAt(
                        activity, placement.purchaseRequestCode, placement.purchaseSource);
            }
            // Reported only after the launch call returns; a RuntimeException skips the report and
            // is logged instead.
            Analytics.report(placement.clickEvent);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "open purchase failed, placement=" + placement, e);
        }
    }

    /**
     * Detaches the icon for good: with iconView null, every later updateIcon call returns at once.
     */
    public final void clearIcon() {
        if (iconView == null) {
            return;
        }
        Glide.with(iconView.getContext().getApplicationContext()).clear(iconView);
        iconView.setImageDrawable(null);
        iconView.setOnClickListener(null);
        iconView.setVisibility(View.GONE);
        iconView = null;
        requestedIconUrl = null;
        shownIconUrl = null;
    }

    /**
     * True only for a non-null, non-VIP token with no user id, phone or email; null does not count
     * as empty.
     */
    public static boolean isEmptyUserInfo(@Nullable TokenRequest.TokenBundle userInfo) {
        return userInfo != null && !userInfo.isVip()
                && TextUtils.isEmpty(userInfo.userId)
                && TextUtils.isEmpty(userInfo.phone)
                && TextUtils.isEmpty(userInfo.email);
    }

    /**
     * VIP 用户按 {@link TokenRequest#isVipValid} 判断；非 VIP 用户要求自身与当前用户信息都为空。
     */
    public static boolean isVipOrEmpty(@Nullable TokenRequest.TokenBundle userInfo) {
        // A null or invalid token never matches, so callers treat it as a changed user and drop
        // their cached state.
        if (userInfo == null || !TokenRequest.isValid(userInfo)) {
            return false;
        }
        if (userInfo.isVip()) {
            return TokenRequest.isVipValid(userInfo);
        }
        return isEmptyUserInfo(userInfo) && isEmptyUserInfo(TokenRequest.current());
    }
}
