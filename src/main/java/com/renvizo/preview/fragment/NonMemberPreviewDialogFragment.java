/*
 * Shows a captured image, video or live item to a non-subscriber in a full-screen dialog, together
 * with subscription prompts. initView reads the arguments and fills the price texts and banner
 * from cached preferences. It sizes the media area from videoRatio, then loads the media on the io
 * scheduler and applies the result on the main thread. The purchase buttons start BuyVipActivity
 * with request code 52. Once the user is VIP, onActivityResult, or onResume through
 * checkSubscriptionStatus, saves the item and then dismisses. pendingPermissionAction carries the
 * save-completion callback across the permission request (8193) and the settings screen (8195).
 * disposables, player and rewardedImportController are released in onDestroy.
 */
package com.renvizo.preview.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renvizo.base.dialog.BaseDialogFragment;
import com.renvizo.camera.size.Size;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.PermissionUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.core.VideoUtils;
import com.renvizo.main.provider.FetchErrorConsumer;
import com.renvizo.main.provider.SaveSuccessConsumer;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.BuyVipActivity;
import com.renvizo.preview.ImageSafetyCheck;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.dialog.GestureTouchListener;
import com.renvizo.preview.reward.RewardedImportController;

import applogger.AppLogger;
import callbacks.SaveErrorConsumer;
import widget.CommonDialog;
import listeners.SurfaceLongClickListener;
import listeners.SurfaceTouchListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class NonMemberPreviewDialogFragment extends BaseDialogFragment {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public ImageView closeButton;
    public ImageView mediaContent;      // 普通图片显示
    public ImageView watermark;
    public ConstraintLayout liveLayout;
    public ImageView coverImage;        // 视频封面显示
    public PlayerView playerView;       // 视频播放
    public CardView mediaCard;          // 媒体卡片
    /**
     * Null until assigned; every use here checks for null first, and onDestroy releases it.
     */
    public ExoPlayer player;
    public ConstraintLayout vipBanner;
    /**
     * Source item for the cover, live listeners and both save paths; each save method treats null
     * as nothing to save and returns early.
     */
    public MediaEntity currentMediaEntity;
    public RewardedImportController rewardedImportController;
    /**
     * Checked by saveMediaToAppDatabase so that a repeated call does no second database write.
     */
    public boolean savedToDb = false;
    /**
     * Set to true before the album save starts, so a second call skips straight to its completion
     * callback instead of saving twice.
     */
    public boolean savedToAlbum = false;
    public SpUtils spUtils;
    /**
     * Completion callback parked while a permission prompt or the settings screen is open; each
     * path that takes it sets the field to null, so the callback runs at most once through that
     * path.
     */
    public Runnable pendingPermissionAction = null;
    /**
     * Holds the media load and save subscriptions; onDestroy disposes them, so no consumer runs on
     * a destroyed fragment.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Ratio code written as digits (916, 11, 169 and so on), with 916 as the default;
     * updateMediaSize turns it into a height-to-width factor, and initView uses it to choose
     * margins.
     */
    public int videoRatio = 916;
    /**
     * Copied into saved entities and sent as the value of the unlock-click event; defaults to
     * empty when the argument is missing.
     */
    public String themeName = "";
    /**
     * While true, onResume polls the VIP state through checkSubscriptionStatus;
     * handleSubscriptionSuccess and a failed or detached check reset it.
     */
    public boolean waitingForSubscription = false;
    public CardView rewardAdCard;
    /**
     * Makes showSaveSuccessToast show its message only once per fragment instance.
     */
    public boolean toastShown = false;

    public ConstraintLayout startTrialLayout;
    public LinearLayout viewAllPlans;
    public ImageView bannerTopImage;

    /**
     * 获取视频时长（微秒），无效时返回值不大于0
     */
    public static long getVideoDurationUs(String path) {
        // An empty or null path returns 0 without probing the file.
        if (TextUtils.isEmpty(path)) {
            return 0L;
        }
        // Scales the value from VideoUtils.getDuration by 1000 to reach microseconds, so 2500
        // becomes 2500000; a non-positive result is logged and returned unchanged.
        long duration = VideoUtils.getDuration(path) * 1000L;
        if (duration <= 0L) {
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "resolveVideoDurationUs: duration invalid for " + path, null);
        }
        return duration;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.preview_activity_non_member_preview;
    }

    @Override
    public final boolean isCanceledOnTouchOutside() {
        return true;
    }

    @Override
    public final int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public final int getHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public final int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public final boolean isHideNavigationBar() {
        return false;
    }

    @Override
    public final float getDimAmount() {
        return 0.8f;
    }

    @Override
    public final void initView(View view) {
        super.initView(view);
        // spUtils is set only when a context exists; the price texts, the reward-card check and
        // the album save all read from it later.
        if (getContext() != null) {
            ConcurrentHashMap instances = SpUtils.sInstanceMap;
            spUtils = SPGlobal.getNameSPUtils();
        }

        Bundle args = getArguments();
        // Without arguments there is nothing to preview, so the dialog closes before any view is
        // bound.
        if (args == null) {
            dismissAllowingStateLoss();
            return;
        }

        // Defaults when a key is missing: media_type 0, themeName empty, video_ratio 916, and
        // is_tryable true.
        String mediaPath = args.getString("media_path");
        int mediaType = args.getInt("media_type", 0);
        String themeKey = args.getString("themeKey");
        String subFilterKey = args.getString("subFilterKey");
        String thumbnail_path = args.getString("thumbnail_path");
        themeName = args.getString("themeName", "");
        videoRatio = args.getInt("video_ratio", 916);
        boolean isTryable = args.getBoolean("is_tryable", true);

        closeButton = view.findViewById(R.id.iv_close);
        mediaContent = view.findViewById(R.id.iv_media_content);  // 普通媒体显示
        watermark = view.findViewById(R.id.iv_watermark);
        liveLayout = view.findViewById(R.id.iv_live);
        coverImage = view.findViewById(R.id.iv_cover);  // 视频封面显示
        playerView = view.findViewById(R.id.video_player_view);  // 视频播放
        rewardAdCard = view.findViewById(R.id.const_reward_ad);
        mediaCard = view.findViewById(R.id.media_card);  // 媒体卡片
        vipBanner = view.findViewById(R.id.const_vip_banner);
        startTrialLayout = view.findViewById(R.id.constStartTrial);
        viewAllPlans = view.findViewById(R.id.viewAllPlans);
        bannerTopImage = view.findViewById(R.id.img_banner_top);

        // 🔑 使用ClickUtils扩展"查看全部方案"的点击范围
        ClickUtils.expandTouchArea(DensityUtils.dp2px(20f), viewAllPlans);
        
        closeButton.setOnClickListener(v -> {
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "closeButton click - closing NonMemberPreviewDialogFragment", null);
            dismiss();
        });

        // 统一设置订阅相关文案
        int freeTrialDays = AppUtils.getFreeTrialDays();
        // Prices and the instruction image URL come from preference caches; a missing entry yields
        // an empty string, which later hides the banner image or formats an empty price.
        String weekPrice = spUtils.sharedPreferences.getString("key_week_price_cache", "");
        String freeTrialInstructionImageUrl = spUtils.sharedPreferences.getString("key_free_instructions_cache", "");
        // The trial branch needs both conditions; for example, is_tryable true with 3 trial days
        // enters it, while 0 days or is_tryable false uses the plain unlock label.
        boolean hasFreeTrial = isTryable && freeTrialDays > 0;

        AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "setupSubscriptionTexts: freeDays=" + freeTrialDays + ", weekPrice=" + weekPrice + ", isTryable=" + isTryable + ", hasFreeTrial=" + hasFreeTrial + ", freeInstructions=" + freeTrialInstructionImageUrl, null);

        TextView tvFreeTrial = view.findViewById(R.id.tv_free_trial_text);
        ConstraintLayout btnStartTrial = view.findViewById(R.id.constStartTrial);
        TextView btnStartTrialText = view.findViewById(R.id.tv_start_3_day_free_trial);
        TextView btnSubscription = view.findViewById(R.id.btnSubscription);

        // Both branches build the price line the same way and hide btnSubscription; they differ
        // only in the start-button label.
        if (hasFreeTrial) {
            // 有免费试用的情况 - 显示Start Free Trial按钮，隐藏Subscription按钮
            if (tvFreeTrial != null) {
                // 🔥 显示带删除线的原价和现价的文本
                String originalPrice = spUtils.sharedPreferences.getString("key_week_original_price_cache", "");
                if (!TextUtils.isEmpty(originalPrice)) {
                    // With an original price cached, both prices go into one formatted string, and
                    // spans then mark the original price inside it.
                    String fullText = getString(R.string.preview_then_original_price_week_cancel_anytime, originalPrice, weekPrice);
                    SpannableString spannableString = new SpannableString(fullText);
                    
                    // 找到原价在文本中的位置
                    int originalPriceStart = fullText.indexOf(originalPrice);
                    // The span range starts at the first occurrence of originalPrice; if it begins
                    // at index 5 and is 4 characters long, the span covers 5 to 9.
                    int originalPriceEnd = originalPriceStart + originalPrice.length();
                    
                    // 设置原价为淡化效果 (使用ForegroundColorSpan设置半透明黑色)
                    spannableString.setSpan(
                        new ForegroundColorSpan(0x66000000), 
                        originalPriceStart, 
                        originalPriceEnd, 
                        android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    
                    // 添加删除线效果
                    spannableString.setSpan(
                        new StrikethroughSpan(), 
                        originalPriceStart, 
                        originalPriceEnd, 
                        android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    
                    tvFreeTrial.setText(spannableString);
                    AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "tv_free_trial text set with strikethrough original price: " + fullText, null);
                } else {
                    // 如果没有原价，使用带金额的格式
                    String format = getString(R.string.preview_then_price_week_cancel_anytime, weekPrice);
                    tvFreeTrial.setText(format);
                    AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "tv_free_trial text set to: " + format, null);
                }
            }
            if (btnStartTrial != null) {
                btnStartTrial.setVisibility(View.VISIBLE);
                // Fills the day count into the localized label; if the result still contains the
                // resource name, a built-in English label replaces it, so 3 days gives "Start
                // 3-Day Free Trial".
                String buttonText = getString(R.string.start_n_day_free_trial_new, freeTrialDays);
                
                if (buttonText.contains("start_n_day_free_trial_new")) {
                    buttonText = "Start " + freeTrialDays + "-Day Free Trial";
                }
                
                btnStartTrialText.setText(buttonText);
                AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "btnStartTrial text set to: " + buttonText, null);
                // Dismisses first, then opens the purchase screen with request code 52, then
                // reports the click event.
                btnStartTrial.setOnClickListener((v) -> {
                    // 关闭当前对话框，然后打开订阅页面
                    dismiss();
                    openBuyVip();
                    reportUnlockVipClick();
                });
            }
            // 隐藏Subscription按钮
            if (btnSubscription != null) {
                btnSubscription.setVisibility(View.GONE);
            }
            

            // 🔥 加载图片URL到bannerTopImage
            if (bannerTopImage != null) {
                if (!TextUtils.isEmpty(freeTrialInstructionImageUrl)) {
                    // Glide is bound to this fragment's lifecycle, so the request ends with the
                    // fragment.
                    Glide.with(this)
                            .load(freeTrialInstructionImageUrl)
                            .into(bannerTopImage);
                    bannerTopImage.setVisibility(View.VISIBLE);
                } else {
                    bannerTopImage.setVisibility(View.GONE);
                }
            }
        } else {
            // 无免费试用的情况 - 始终显示唯一按钮，文案不同
            if (tvFreeTrial != null) {
                // 🔥 显示带删除线的原价和现价的文本
                String originalPrice = spUtils.sharedPreferences.getString("key_week_original_price_cache", "");
                if (!TextUtils.isEmpty(originalPrice)) {
                    String fullText = getString(R.string.preview_then_original_price_week_cancel_anytime, originalPrice, weekPrice);
                    SpannableString spannableString = new SpannableString(fullText);
                    
                    // 找到原价在文本中的位置
                    int originalPriceStart = fullText.indexOf(originalPrice);
                    int originalPriceEnd = originalPriceStart + originalPrice.length();
                    
                    // 设置原价为淡化效果 (使用ForegroundColorSpan设置半透明黑色)
                    spannableString.setSpan(
                        new ForegroundColorSpan(0x66000000), 
                        originalPriceStart, 
                        originalPriceEnd, 
                        android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    
                    // 添加删除线效果
                    spannableString.setSpan(
                        new StrikethroughSpan(), 
                        originalPriceStart, 
                        originalPriceEnd, 
                        android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    
                    tvFreeTrial.setText(spannableString);
                    AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "tv_free_trial text set with strikethrough original price: " + fullText, null);
                } else {
                    // 如果没有原价，使用带金额的格式
                    String format = getString(R.string.preview_then_price_week_cancel_anytime, weekPrice);
                    tvFreeTrial.setText(format);
                    AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "tv_free_trial text set to: " + format, null);
                }
            }
            if (btnStartTrial != null) {
                btnStartTrial.setVisibility(View.VISIBLE);
                // With no trial, the same button shows the unlock-and-save label instead of a day
                // count.
                btnStartTrialText.setText(getString(R.string.preview_unlock_pro_mode_amp_save_photo));
                AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "constStartFreeTrial is now visible for non-tryable scenario", null);
                btnStartTrial.setOnClickListener((v) -> {
                    // 关闭当前对话框，然后打开订阅页面
                    dismiss();
                    openBuyVip();
                    reportUnlockVipClick();
                });
            }

            // 隐藏Subscription按钮
            if (btnSubscription != null) {
                btnSubscription.setVisibility(View.GONE);
            }

            // 🔥 加载图片URL到bannerTopImage
            if (bannerTopImage != null) {
                if (!TextUtils.isEmpty(freeTrialInstructionImageUrl)) {
                    Glide.with(this)
                            .load(freeTrialInstructionImageUrl)
                            .into(bannerTopImage);
                    bannerTopImage.setVisibility(View.VISIBLE);
                } else {
                    bannerTopImage.setVisibility(View.GONE);
                }
            }
        }

        // 动态调整按钮vipBanner及相关UI的间距（根据videoRatio）
        Context context = getContext();
        if (context != null) {
            View topBanner = view.findViewById(R.id.vip_banner_container);
            ConstraintLayout btnStartTrialContainer = view.findViewById(R.id.constStartTrial);
            TextView btnSub = view.findViewById(R.id.btnSubscription);
            LinearLayout viewAllContainer = view.findViewById(R.id.viewAllPlans);
            ConstraintLayout rightContainer = view.findViewById(R.id.content_container);
            ImageView bannerImage = view.findViewById(R.id.img_banner_top);

            // The portrait 9:16 layout gets tighter spacing: 20 dp instead of 25 above the banner,
            // 16 instead of 20 above the buttons, 7 instead of 10 above the banner image, and 30
            // dp instead of 0 above the content container.
            boolean isVertical916 = videoRatio == 916;

            int margin20 = DensityUtils.dpToPx(context, 20f);
            int margin25 = DensityUtils.dpToPx(context, 25f);
            int buttonTopMargin = DensityUtils.dpToPx(context, isVertical916 ? 16f : 20f);
            int margin30 = DensityUtils.dpToPx(context, 30f);
            int bannerTopMargin = DensityUtils.dpToPx(context, isVertical916 ? 7f : 10f);

            if (topBanner != null) {
                ViewGroup.LayoutParams lp = topBanner.getLayoutParams();
                // Margins are changed only when the view sits in a ConstraintLayout; a view with
                // any other parameter type keeps its XML margins.
                if (lp instanceof ConstraintLayout.LayoutParams) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) lp;
                    layoutParams.topMargin = isVertical916 ? margin20 : margin25;
                    topBanner.setLayoutParams(layoutParams);
                }
            }
            if (btnStartTrialContainer != null) {
                ViewGroup.LayoutParams lp = btnStartTrialContainer.getLayoutParams();
                if (lp instanceof ConstraintLayout.LayoutParams) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) lp;
                    layoutParams.topMargin = buttonTopMargin;
                    btnStartTrialContainer.setLayoutParams(layoutParams);
                }
            }
            if (btnSub != null) {
                ViewGroup.LayoutParams lp = btnSub.getLayoutParams();
                if (lp instanceof ConstraintLayout.LayoutParams) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) lp;
                    layoutParams.topMargin = buttonTopMargin;
                    btnSub.setLayoutParams(layoutParams);
                }
            }
            if (viewAllContainer != null) {
                ViewGroup.LayoutParams lp = viewAllContainer.getLayoutParams();
                if (lp instanceof ConstraintLayout.LayoutParams) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) lp;
                    layoutParams.topMargin = buttonTopMargin;
                    viewAllContainer.setLayoutParams(layoutParams);
                }
            }
            if (rightContainer != null) {
                ViewGroup.LayoutParams lp = rightContainer.getLayoutParams();
                if (lp instanceof ConstraintLayout.LayoutParams) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) lp;
                    layoutParams.topMargin = isVertical916 ? margin30 : 0;
                    rightContainer.setLayoutParams(layoutParams);
                }
            }
            if (bannerImage != null) {
                ViewGroup.LayoutParams lp = bannerImage.getLayoutParams();
                if (lp instanceof ConstraintLayout.LayoutParams) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) lp;
                    layoutParams.topMargin = bannerTopMargin;
                    if (isVertical916 && btnStartTrialContainer != null) {
                        // 等按钮完成布局后，根据按钮高度计算右边距
                        btnStartTrialContainer.post(() -> {
                            int btnHeight = btnStartTrialContainer.getHeight();
                            layoutParams.rightMargin = btnHeight + DensityUtils.dpToPx(context, 16f);
                            bannerImage.setLayoutParams(layoutParams);
                        });
                    } else {
                        // In layouts other than 9:16, the banner image gets a fixed 27 dp right
                        // margin without waiting for layout.
                        layoutParams.rightMargin = DensityUtils.dpToPx(context, 27f);
                        bannerImage.setLayoutParams(layoutParams);
                    }
                }
            }
        }

        viewAllPlans.setOnClickListener(new ViewAllPlansClickListener(this));

        // 控制奖励广告卡片可见性（当前始终隐藏）
        if (rewardAdCard != null) {
            // The cached flag is read only for the log line; the card is set to GONE whatever its
            // value.
            boolean isRewardedAdVisible = spUtils.sharedPreferences.getBoolean("key_rewarded_ad_visible_cache", true);
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "initViews - constRewardAd check: GOOGLE_PLAY=false, isRewardedAdVisible=" + isRewardedAdVisible, null);
            rewardAdCard.setVisibility(View.GONE);
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "constRewardAd setVisibility GONE", null);
        } else {
            AppLogger.warn(NonMemberPreviewDialogFragment.class.getSimpleName(), "constRewardAd is null", null);
        }

        // 为VIP Banner设置圆角
        applyVipBannerRoundedCorners();


        // The banner, the VIP icon and the start button all run the same dismiss, open-purchase
        // and report sequence; the arrow below only dismisses.
        vipBanner.setOnClickListener(v -> {
            // 关闭当前对话框，然后打开订阅页面
            dismiss();
            openBuyVip();
            reportUnlockVipClick();
        });

        ImageView ivVip = mContentView.findViewById(R.id.ic_vip);
        if (ivVip != null) {
            ivVip.setOnClickListener(v -> {
                // 关闭当前对话框，然后打开订阅页面
                dismiss();
                openBuyVip();
                reportUnlockVipClick();
            });
        }

        ImageView ivVipArrow = mContentView.findViewById(R.id.ic_vip_arrow);
        if (ivVipArrow != null) {
            ivVipArrow.setOnClickListener(v -> {
                AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "VIP arrow click - closing NonMemberPreviewDialogFragment", null);
                dismiss();
            });
        }

        // Visibility is set before sizing because applyMediaSize resizes only visible views; this
        // way the image view gets the size and the player and cover are skipped.
        if (!TextUtils.isEmpty(mediaPath)) {
            // 🔥 立即设置可见性状态，避免布局跳变
            mediaContent.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
            liveLayout.setVisibility(View.GONE);
            
            // 🔥 立即设置初始尺寸，避免布局跳变
            updateMediaSize();

            // Media loading runs on the io scheduler and the result is applied on the main thread.
            // This disposable is added to disposables.
            disposables.add(Single.fromCallable(
                    new MediaLoadCallable(this, mediaPath, mediaType, themeKey, subFilterKey, thumbnail_path)
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new SuccessConsumer(this, 0),
                    new ErrorConsumer(this, 0)));
        } else {
            // An empty media path leaves nothing to show, so the dialog closes.
            dismissAllowingStateLoss();
        }
    }

    /**
     * 设置 Popup 内容区域的宽度（奖励广告卡片、试用按钮、订阅按钮）
     * 所有内容与媒体区域等宽，左右对齐
     * @param width 媒体区域的实际宽度（像素）
     */
    public final void setViewsWidth(int width) {
        // A non-positive width is ignored; applyMediaSize handles that case by posting and passing
        // the card's measured width instead.
        if (width <= 0) {
            return;
        }
        
        // ✅ 奖励广告卡片宽度与媒体一致
        if (rewardAdCard != null) {
            ViewGroup.LayoutParams layoutParams = rewardAdCard.getLayoutParams();
            layoutParams.width = width;
            rewardAdCard.setLayoutParams(layoutParams);
        }
        
        // ✅ Trial容器宽度与媒体一致
        if (startTrialLayout != null) {
            ViewGroup.LayoutParams layoutParams = startTrialLayout.getLayoutParams();
            layoutParams.width = width;
            startTrialLayout.setLayoutParams(layoutParams);
        }
        
        // ✅ Subscription按钮宽度与媒体一致
        TextView btnSub = mContentView.findViewById(R.id.btnSubscription);
        if (btnSub != null) {
            ViewGroup.LayoutParams layoutParams = btnSub.getLayoutParams();
            layoutParams.width = width;
            btnSub.setLayoutParams(layoutParams);
        }
    }

    /**
     * 为视频播放器及其Surface设置圆角
     */
    public final void applyVideoPlayerRoundedCorners() {
        // Runs from a posted runnable, so the fragment may have been detached or its activity
        // finished by then; in that case only a warning is logged.
        if (isAdded() && getContext() != null && getActivity() != null && !getActivity().isFinishing()
                && !getActivity().isDestroyed()) {
            // One corner radius, from common_12dp, is used for both the player view and its inner
            // surface view.
            float radius = getResources().getDimension(R.dimen.common_12dp);
            playerView.setClipToOutline(true);
            playerView.setOutlineProvider(new PlayerViewOutlineProvider(radius));
            // The surface view gets its own outline clip, since clipping the player view alone is
            // applied only to the player view itself.
            View videoSurfaceView = playerView.getVideoSurfaceView();
            if (videoSurfaceView != null) {
                videoSurfaceView.setClipToOutline(true);
                videoSurfaceView.setOutlineProvider(new SurfaceOutlineProvider(radius));
                // TextureView 不支持设置背景
                if (!(videoSurfaceView instanceof TextureView)) {
                    // Some surface types reject a background colour; the exception is caught and
                    // logged so that setting up the corners still completes.
                    try {
                        videoSurfaceView.setBackgroundColor(Color.TRANSPARENT);
                    } catch (UnsupportedOperationException e) {
                        AppLogger.warn(NonMemberPreviewDialogFragment.class.getSimpleName(), "Cannot set background color on this surface type: " + e.getMessage(), null);
                    }
                }
            }
        } else {
            AppLogger.warn(NonMemberPreviewDialogFragment.class.getSimpleName(), "Fragment not in valid state, skip applyVideoPlayerRoundedCorners", null);
        }
    }

    /**
     * Builds a fresh entity from the source: it copies path, mode, rotation and frame paths,
     * stamps the current time as capture and edit time, and fills a missing duration or original
     * capture time. Sizes are copied only when present, and the delete status is set to 0.
     */
    public final MediaEntity copyMediaEntity(MediaEntity sourceEntity) {
        MediaEntity newEntity = new MediaEntity();
        newEntity.setPath(sourceEntity.getPath());
        newEntity.setTakeMode(sourceEntity.getTakeMode());
        newEntity.setRotation(sourceEntity.getRotation());
        newEntity.setFirstFramePath(sourceEntity.getFirstFramePath());
        newEntity.setPicToVideoPath(sourceEntity.getPicToVideoPath());
        
        // 🔧 确保视频时长正确保存
        long duration = sourceEntity.getDuration();
        // 如果是视频或者live模式，但时长为0，尝试重新获取
        if ((sourceEntity.isVideo() || sourceEntity.isLive()) && duration <= 0) {
            duration = getVideoDurationUs(sourceEntity.getPath());
        }
        newEntity.setDuration(duration);
        
        newEntity.setThemeKey(sourceEntity.getThemeKey());
        // One timestamp is shared by capture time, edit time and the fallback original time, so
        // all three match exactly.
        long currentTime = System.currentTimeMillis();
        newEntity.setCaptureTime(currentTime);
        
        // 设置原始拍摄时间
        long originalCaptureTime = sourceEntity.getOriginalCaptureTime();
        // Any positive original capture time is kept; 0 or a negative value is replaced by the
        // current time.
        if (originalCaptureTime > 0) {
            // 如果源实体有originalCaptureTime，使用它
            newEntity.setOriginalCaptureTime(originalCaptureTime);
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "继承源实体的原片时间: " + originalCaptureTime, null);
        } else {
            // 如果源实体没有，使用当前时间作为originalCaptureTime
            newEntity.setOriginalCaptureTime(currentTime);
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "使用当前时间作为原片时间: " + currentTime, null);
        }
        
        newEntity.setEditTime(currentTime);
        Size rawSize = sourceEntity.getRawSize();
        // A null raw size leaves width, height and size at the new entity's defaults; the valid
        // size is handled the same way.
        if (rawSize != null) {
            newEntity.setWidth(rawSize.getWidth());
            newEntity.setHeight(rawSize.getHeight());
            newEntity.setSize(rawSize);
        }
        Size rawValidSize = sourceEntity.getRawValidSize();
        if (rawValidSize != null) {
            newEntity.setValidWidth(rawValidSize.getWidth());
            newEntity.setValidHeight(rawValidSize.getHeight());
        }
        
        // 🔧 设置主题名称
        if (!TextUtils.isEmpty(themeName)) {
            newEntity.mThemeName = themeName;
        }
        
        // 🔧 设置删除状态为未删除
        newEntity.setDeleteStatus(0);
        
        AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "创建数据库MediaEntity: path=" + newEntity.getPath() + ", takeMode=" + newEntity.getTakeMode()
                + ", themeKey=" + newEntity.getThemeKey() + ", themeName=" + newEntity.mThemeName, null);
        
        return newEntity;
    }

    public final void openBuyVip() {
        if (getActivity() != null) {
            // The purchase screen receives "try_inspiration" under key_from, and its result comes
            // back under request code 52, which onActivityResult checks.
            String from = "try_inspiration";
            Intent intent = new Intent(getActivity(), BuyVipActivity.class);
            intent.putExtra("key_from", from);
            startActivityForResult(intent, 52);
        }
    }

    /**
     * 处理订阅成功后的保存逻辑
     */
    public final void handleSubscriptionSuccess() {
        // Entry point once VIP is confirmed: it saves the current item to the app database and the
        // album, then dismisses.
        AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "handleSubscriptionSuccess called, isAdded=" + isAdded() + ", isDetached=" + isDetached(), null);
        
        // 重置等待标志，防止重复触发
        waitingForSubscription = false;

        // 检查Activity是否可用，不依赖于Fragment的状态
        if (getActivity() != null && !getActivity().isFinishing()) {
            // 在主线程中执行保存操作
            getActivity().runOnUiThread(() -> {
                AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "In runOnUiThread, handling VIP save logic for existing media", null);
                
                // 检查是否已有媒体实体，如果有就直接处理
                if (currentMediaEntity != null) {
                    // 保存媒体到App数据库
                    saveMediaToAppDatabase();
                    
                    // 保存媒体到相册
                    saveMediaToAlbumIfEnabled(() -> {
                        AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "订阅成功，媒体处理完成，关闭弹窗", null);
                        try {
                            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "About to dismissAllowingStateLoss", null);
                            dismissAllowingStateLoss();
                        } catch (Exception e) {
                            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "Failed to dismiss in subscription success: " + e.getMessage(), null);
                        }
                    });
                } else {
                    // With no entity there is nothing to save, so the dialog just closes.
                    AppLogger.warn(NonMemberPreviewDialogFragment.class.getSimpleName(), "currentMediaEntity is null, cannot handle VIP save for subscription success", null);
                    // 如果没有媒体实体，直接关闭弹窗
                    try {
                        dismissAllowingStateLoss();
                    } catch (Exception e) {
                        AppLogger.warn(NonMemberPreviewDialogFragment.class.getSimpleName(), "Failed to dismiss: " + e.getMessage(), null);
                    }
                }
            });
        } else {
            AppLogger.warn(NonMemberPreviewDialogFragment.class.getSimpleName(), "Cannot handle subscription success: activity is null or finishing", null);
        }
    }

    
    /**
     * 检查VIP状态，如果未及时刷新则重试
     */
    public final void checkSubscriptionStatus(int retryCount) {
        // 检查是否还在等待订阅流程，如果已经处理过就不再检查
        if (!waitingForSubscription) {
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "No longer waiting for subscription, skipping check", null);
            return;
        }
        
        // If the fragment is gone, waiting ends here, so a later onResume will not start polling
        // again.
        if (getActivity() == null || !isAdded()) {
            AppLogger.warn(NonMemberPreviewDialogFragment.class.getSimpleName(), "Fragment not attached, skipping subscription check", null);
            waitingForSubscription = false;
            return;
        }
        
        boolean isVip = TokenRequest.isVip();
        AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "checkSubscriptionStatus retry=" + retryCount + ", isVip=" + isVip, null);
        
        // 检查VIP状态是否已更新
        if (isVip) {
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "Subscription completed successfully, handling success", null);
            // VIP状态已更新，执行订阅成功后的处理
            handleSubscriptionSuccess();
        } else if (retryCount < 5) {
            // VIP状态未更新且未达到最大重试次数，继续重试
            int delayMs = 500 + (retryCount * 300); // 500ms, 800ms, 1100ms, 1400ms, 1700ms
            
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "VIP status not yet updated, retry after " + delayMs + "ms", null);
            if (closeButton != null) {
                // closeButton is used only as a handler to post the next attempt; if it is null,
                // no retry is scheduled and the waiting flag stays set.
                closeButton.postDelayed(() -> checkSubscriptionStatus(retryCount + 1), delayMs);
            }
        } else {
            // 达到最大重试次数仍然不是VIP，可能订阅失败或取消
            AppLogger.warn(NonMemberPreviewDialogFragment.class.getSimpleName(), "Max retry reached, subscription may have failed", null);
            waitingForSubscription = false;
        }
    }

    /**
     * 执行保存媒体到相册的具体逻辑
     */
    public final void saveMediaToAlbum(Runnable onSaveComplete) {
        // A null entity and an already-saved item both run the completion at once, so callers that
        // dismiss in the callback still close the dialog.
        if (currentMediaEntity == null) {
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "performSaveMediaToAlbum: currentMediaEntity is null", null);
            if (onSaveComplete != null) {
                onSaveComplete.run();
            }
            return;
        }

        // 检查是否已经保存过，避免重复保存
        if (savedToAlbum) {
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "performSaveMediaToAlbum: 媒体已经保存到相册，跳过重复保存", null);
            if (onSaveComplete != null) {
                onSaveComplete.run();
            }
            return;
        }

        // 立即标记为已保存状态，防止重复调用
        savedToAlbum = true;
        AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "performSaveMediaToAlbum: 开始保存，标记 mMediaSavedToAlbum = true", null);

        // ImageSafetyCheck runs on the io scheduler; the success and error consumers both receive
        // onSaveComplete, so the callback goes on through them.
        Disposable subscribe = Single.fromCallable(new ImageSafetyCheck(this, 4))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SaveSuccessConsumer(this, onSaveComplete, 5),
                        new SaveErrorConsumer(this, onSaveComplete, 1));
        disposables.add(subscribe);
    }

    public final void reportUnlockVipClick() {
        // The event carries the theme name under "value"; an empty themeName is sent as an empty
        // string.
        HashMap<String, Object> param = new HashMap<>();
        param.put("value", themeName);
        AppLogger.reportEvent("trialShootPage_unlockVIP_click", param);
        AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "上报试拍页面解锁VIP点击埋点: " + themeName, null);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 处理统一权限设置请求码
        if (requestCode == 8195) {
            Runnable action = pendingPermissionAction;
            pendingPermissionAction = null;
            if (action != null) {
                saveMediaToAlbumIfEnabled(action);
                return;
            }
            try {
                dismissAllowingStateLoss();
            } catch (Exception e) {
                AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "Failed to dismiss dialog: " + e.getMessage(), null);
            }
            return;
        }

        // 处理购买VIP页面的结果
        if (requestCode == 52 && resultCode == Activity.RESULT_OK) {
            // 检查用户是否已成功订阅VIP
            if (TokenRequest.isVip()) {
                // 刷新VIP banner可见性
                refreshVipBannerVisibility();
                
                // 订阅成功，处理VIP保存逻辑
                saveMediaToAlbumIfEnabled(() -> {
                    AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "订阅成功，媒体处理完成，关闭弹窗", null);
                    try {
                        dismissAllowingStateLoss();
                    } catch (Exception e) {
                        AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "Failed to dismiss: " + e.getMessage(), null);
                    }
                });
            }
        }
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // One controller is created per attach and released in onDestroy.
        rewardedImportController = new RewardedImportController(context);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Subscriptions are disposed before the player is released, so no pending load or save
        // callback touches the player during teardown.
        disposables.dispose();
        if (player != null) {
            player.release();
        }
        if (rewardedImportController != null) {
            rewardedImportController.release();
        }
    }

    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 19 only reacts to a denial, by offering the settings dialog; an empty result array,
        // as from a cancelled prompt, is ignored.
        if (requestCode == 19) {
            if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showNoFilePermissionDialog();
            }
        } else if (requestCode == 8193) {
            // Code 8193 comes from saveMediaToAlbumIfEnabled; only the first result is read, and a
            // grant goes straight to saveMediaToAlbum with the parked callback.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "存储权限获取成功，开始保存媒体", null);
                Runnable action = pendingPermissionAction;
                pendingPermissionAction = null;
                saveMediaToAlbum(action);
            } else {
                AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "存储权限被拒绝", null);
                showNoFilePermissionDialog();
                // A denial turns auto-save off, so later calls to saveMediaToAlbumIfEnabled skip
                // the album without asking again; the parked callback then runs now, and the
                // settings dialog's close button finds it already null.
                spUtils.putBoolean("key_auto_save_media", false);
                Runnable action = pendingPermissionAction;
                if (action != null) {
                    action.run();
                    pendingPermissionAction = null;
                }
            }
        }
    }

    /**
     * 刷新VIP banner可见性
     * 当VIP状态发生变化时调用此方法
     */
    public final void refreshVipBannerVisibility() {
        // Reads the VIP state on each call; VIP hides both the banner container and the watermark,
        // while non-VIP shows them and sets the banner corners again.
        boolean isVip = TokenRequest.isVip();
        
        // 更新VIP banner容器可见性
        View vipBannerContainer = mContentView.findViewById(R.id.vip_banner_container);
        if (vipBannerContainer != null) {
            if (isVip) {
                vipBannerContainer.setVisibility(View.GONE);
            } else {
                vipBannerContainer.setVisibility(View.VISIBLE);
                applyVipBannerRoundedCorners();
            }
        }

        // 更新水印显示状态
        if (watermark != null) {
            watermark.setVisibility(isVip ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 根据设置条件保存媒体到相册
     */
    public final void saveMediaToAlbumIfEnabled(Runnable onSaveComplete) {
        // Each early exit runs onSaveComplete directly, so the dialog can still close when saving
        // is skipped.
        if (currentMediaEntity == null) {
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "saveMediaToAlbumIfEnabled: currentMediaEntity is null", null);
            onSaveComplete.run();
            return;
        }

        // 检查保存到相册的开关状态
        boolean autoSaveToAlbum = spUtils.sharedPreferences.getBoolean("key_auto_save_media", true);
        AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "saveMediaToAlbumIfEnabled: autoSaveToAlbum=" + autoSaveToAlbum, null);

        if (!autoSaveToAlbum) {
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "自动保存相册开关未开启，跳过保存", null);
            onSaveComplete.run();
            return;
        }

        // 检查存储权限
        boolean hasPermission;
        if (getContext() == null) {
            hasPermission = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasPermission = PermissionUtils.hasPermissions(getContext(), Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            hasPermission = PermissionUtils.hasPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!hasPermission) {
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "没有存储权限，请求权限", null);
            // The callback is parked before prompting; it resumes through
            // onRequestPermissionsResult (8193) or onActivityResult (8195). With no activity, it
            // stays parked and no prompt appears.
            pendingPermissionAction = onSaveComplete;
            if (getActivity() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // When a rationale is due, the user has refused before, so the settings dialog
                    // is shown instead of the system prompt.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_MEDIA_IMAGES)) {
                        showNoFilePermissionDialog();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}, 8193);
                    }
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showNoFilePermissionDialog();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8193);
                    }
                }
            }
            return;
        }

        // 执行保存
        saveMediaToAlbum(onSaveComplete);
    }

    /**
     * 将媒体实体保存到APP数据库
     */
    public final void saveMediaToAppDatabase() {
        if (currentMediaEntity == null) {
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "saveMediaToAppDatabase: currentMediaEntity is null", null);
            return;
        }

        // 检查是否已经保存过这个媒体，避免重复保存
        if (savedToDb) {
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "saveMediaToAppDatabase: 媒体已经保存过，跳过重复保存", null);
            return;
        }

        Disposable subscribe = Single.fromCallable(new SaveToDbCallable(this, 1)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorConsumer(this, 1), new FetchErrorConsumer(2));
        disposables.add(subscribe);
    }

    /**
     * 动态更新媒体尺寸
     */
    public final void updateMediaSize() {
        // Example: 1080 px screen width, 30 dp = 90 px, so width 900; ratio 916 gives height 1600;
        // the cap is 0.6 × 2340 = 1404, so height becomes 1404 and width becomes (int)(1404 /
        // 1.7777778) = 789.
        int screenWidth = ScreenUtils2.getScreenWidth();

        // 1. 计算媒体宽度（左右间距30dp，总60dp）
        int marginPx = getResources().getDimensionPixelSize(R.dimen.common_30dp);
        int mediaWidth = screenWidth - marginPx * 2;

        // 2. 将比例值转换为高宽比
        float videoRatioFloat;
        // The factor is height divided by width, so 169 gives 0.5625 (wide) and 32 gives about
        // 0.667; 916 and any unlisted code fall through to 16:9 portrait, 1.7777778.
        switch (videoRatio) {
            case 11:
                videoRatioFloat = 1.0f;
                break;
            case 23:
                videoRatioFloat = 1.5f;
                break;
            case 32:
                videoRatioFloat = 0.6666667f;
                break;
            case 34:
                videoRatioFloat = 1.3333334f;
                break;
            case 43:
                videoRatioFloat = 0.75f;
                break;
            case 169:
                videoRatioFloat = 0.5625f;
                break;
            default:
                videoRatioFloat = 1.7777778f;
                break;
        }
        AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "convertVideoRatioToFloat: " + videoRatio + " -> " + videoRatioFloat, null);

        // 3. 基于宽度计算高度
        int mediaHeight = (int) (mediaWidth * videoRatioFloat);

        // 4. 屏幕高度限制（9:16 竖屏占60%，其他比例占75%）
        float maxHeightRatio;
        // The height cap keeps room for the banner and buttons: 60 percent of screen height for
        // 9:16, 75 percent for every other ratio.
        if (videoRatio == 916) {
            maxHeightRatio = 0.6f;
        } else {
            maxHeightRatio = 0.75f;
        }
        int maxHeight = (int) (ScreenUtils2.getScreenHeight() * maxHeightRatio);
        if (mediaHeight > maxHeight) {
            mediaHeight = maxHeight;
            // 重新计算宽度，保持比例
            mediaWidth = (int) (mediaHeight / videoRatioFloat);
        }

        // 5. 日志输出
        AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "calculateMediaSizeByVideoRatio: screenWidth=" + screenWidth + ", targetWidth="
                + mediaWidth + ", targetHeight=" + mediaHeight + ", videoRatio=" + videoRatio + "(" + videoRatioFloat + ")", null);

        // 6. 应用最终计算出的尺寸
        applyMediaSize(mediaWidth, mediaHeight);
    }

    /**
     * 应用统一的媒体尺寸到不同的显示组件
     */
    public final void applyMediaSize(int width, int height) {
        // 1. 根据当前显示状态应用尺寸到对应组件
        if (mediaContent.getVisibility() == View.VISIBLE) {
            // 普通媒体显示
            ViewGroup.LayoutParams layoutParams = mediaContent.getLayoutParams();
            // Only views currently visible are resized, so the visibility set before calling
            // decides which of the image, player and cover get the size.
            layoutParams.width = width;
            layoutParams.height = height;
            mediaContent.setLayoutParams(layoutParams);
        }

        if (playerView.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams playerParams = playerView.getLayoutParams();
            playerParams.width = width;
            playerParams.height = height;
            playerView.setLayoutParams(playerParams);

            // 设置透明背景
            playerView.setBackgroundColor(Color.TRANSPARENT);
            playerView.setShutterBackgroundColor(Color.TRANSPARENT);

            // 使用 FIT 模式保持视频原始比例，避免拉伸
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "Set resize mode to FIT to preserve aspect ratio", null);

            // Corners are posted so the outline is built after the player's new size has been laid
            // out.
            playerView.post(() -> applyVideoPlayerRoundedCorners());
        }

        if (coverImage.getVisibility() == View.VISIBLE) {
            // 视频封面显示
            ViewGroup.LayoutParams coverParams = coverImage.getLayoutParams();
            coverParams.width = width;
            coverParams.height = height;
            coverImage.setLayoutParams(coverParams);
        }

        // 2. 9:16 比例时设置宽度给广告卡片和按钮，使其宽度与媒体一致
        if (videoRatio == 916) {
            // Only in 9:16, and only when both the media card and the reward card exist, do the
            // card and buttons take the media width.
            if (mediaCard != null && rewardAdCard != null) {
                // 如果width参数无效，尝试从视图获取宽度
                if (width <= 0) {
                    mediaCard.post(() -> {
                        int actualWidth = mediaCard.getWidth();
                        setViewsWidth(actualWidth);
                    });
                } else {
                    setViewsWidth(width);
                }
            }
        }
    }

    /**
     * 在播放器视图上切换Live播放状态
     */
    public final void setLivePlaying(boolean playing) {
        // Posted to the player view's queue; a player still null when it runs is skipped.
        playerView.post(() -> {
            if (player != null) {
                player.setPlayWhenReady(playing);
            }
        });
    }

    /**
     * 设置长按预览Live功能的监听器
     * 只针对Live模式
     */
    public final void setupLiveLongPressListeners() {
        // 检查是否为Live模式
        if (currentMediaEntity == null || !currentMediaEntity.isLive() || player == null) {
            return;
        }

        AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "Setting up Live long press listeners", null);

        // 为PlayerView设置长按监听器
        playerView.setOnLongClickListener(new LiveLongPressListener(this));

        // 为PlayerView设置触摸监听器
        playerView.setOnTouchListener(new GestureTouchListener(this, 1));

        // 获取PlayerView内部的Surface并添加监听器
        View surfaceView = playerView.getVideoSurfaceView();
        // The inner surface view gets its own long-press and touch listeners, so presses that land
        // on it are handled as well as those on the player view.
        if (surfaceView != null) {
            surfaceView.setOnLongClickListener(new SurfaceLongClickListener(this, 2));
            surfaceView.setOnTouchListener(new SurfaceTouchListener(this, 4));
        }
    }

    /**
     * 为VIP Banner容器设置圆角
     */
    public final void applyVipBannerRoundedCorners() {
        View vipBannerContainer = mContentView.findViewById(R.id.vip_banner_container);
        if (getContext() != null && vipBannerContainer != null) {
            vipBannerContainer.setClipToOutline(true);
            // The outline provider receives this fragment, and clipToOutline must be on for the
            // outline to cut the corners.
            vipBannerContainer.setOutlineProvider(new VipBannerOutlineProvider(this));
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "Set rounded corners for VIP banner container", null);
        }
    }

    /**
     * 更新静音按钮
     */
    public final void updateMuteButton() {
        ImageView muteButton = playerView.findViewById(R.id.iv_mute);
        if (muteButton != null && player != null) {
            // Toggles between volume 0 and 1; the icon shows the new state, so an old volume of 0
            // becomes 1 and shows the voice icon.
            muteButton.setOnClickListener(v -> {
                if (player != null) {
                    float volume = player.getVolume();
                    player.setVolume(volume == 0 ? 1 : 0);
                    muteButton.setImageResource(volume == 0 ? R.drawable.preview_ic_voice_new : R.drawable.preview_ic_mute_new);
                }
            });

            // 设置初始状态
            float volume = player.getVolume();
            // The initial icon reflects the current volume: mute at 0, voice otherwise; calling
            // again replaces the earlier click listener.
            muteButton.setImageResource(volume == 0 ? R.drawable.preview_ic_mute_new : R.drawable.preview_ic_voice_new);
        }
    }

    public final void showFirstFrame() {
        // Skips all work once the fragment or its activity is gone; past this check
        // currentMediaEntity must not be null.
        if (!isAdded() || isDetached() || getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        String firstFramePath = currentMediaEntity.getFirstFramePath();
        if (!TextUtils.isEmpty(firstFramePath) && coverImage != null && getContext() != null) {
            coverImage.setVisibility(View.VISIBLE);
            // 首帧路径与原路径不同时才加载首帧图片
            if (!firstFramePath.equals(currentMediaEntity.getPath())) {
                Glide.with(getContext()).load(firstFramePath).into(coverImage);
            }
        }
    }

    /**
     * 显示预览视频的封面
     */
    public final void showCoverImage() {
        // Has no lifecycle guard and needs a non-null currentMediaEntity; onPause checks that
        // before calling.
        String firstFramePath = currentMediaEntity.getFirstFramePath();
        if (!TextUtils.isEmpty(firstFramePath) && coverImage != null && getContext() != null) {
            coverImage.setVisibility(View.VISIBLE);
            // 首帧路径与原路径不同时才加载首帧图片
            if (!firstFramePath.equals(currentMediaEntity.getPath())) {
                Glide.with(getContext()).load(firstFramePath).into(coverImage);
            }
        }
    }

    /**
     * 显示缺少文件权限的提示弹窗
     */
    public final void showNoFilePermissionDialog() {
        // Without a context no dialog is built, and any parked callback stays parked.
        Context context = getContext();
        if (context == null) {
            return;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder();
        builder.title = getString(com.renvizo.base.R.string.base_tips_no_file_permission);
        builder.content = getString(com.renvizo.base.R.string.base_tips_no_file_permission_detail);
        builder.positiveText = getString(com.renvizo.base.R.string.base_goto_open);
        builder.negativeText = getString(com.renvizo.base.R.string.common_close);
        // Opening settings leaves the callback parked; onActivityResult with 8195 resumes it when
        // the user comes back.
        builder.positiveListener = v -> {
            // 跳转到应用设置页开启权限
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            // The result of the settings screen returns under this request code. onActivityResult
            // then resumes the waiting save flow, or dismisses the dialog if none is waiting.
            startActivityForResult(intent, 8195);
        };
        builder.negativeListener = v -> {
            // Closing hands the parked callback over exactly once, so a waiting save-and-dismiss
            // flow still finishes.
            Runnable action = pendingPermissionAction;
            pendingPermissionAction = null;
            if (action != null) {
                action.run();
            }
        };
        builder.create(requireActivity()).show();
    }

    /**
     * 显示保存成功Toast，只显示一次
     */
    public final void showSaveSuccessToast() {
        // Checked in order picture, video, live; an item that is none of these gets the generic
        // saved message.
        if (!toastShown && currentMediaEntity != null && getContext() != null) {
            toastShown = true;
            int messageResId = currentMediaEntity.isPicture() ? R.string.preview_photo_save_success
                    : currentMediaEntity.isVideo() ? R.string.preview_video_save_success
                    : currentMediaEntity.isLive() ? R.string.preview_live_save_success
                    : R.string.preview_media_save_success;
            ToastUtils.show(messageResId, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 刷新VIP状态显示
        refreshVipBannerVisibility();

        getActivity();

        // Live重新显示
        if (currentMediaEntity != null && currentMediaEntity.isLive()) {
            // onPause may have shown the cover over a live item, so the live badge layout is made
            // visible again here.
            liveLayout.setVisibility(View.VISIBLE);
        }

        // 检查是否在等待订阅流程，如果是则主动检查VIP状态
        if (waitingForSubscription) {
            // Starts polling at attempt 0; see checkSubscriptionStatus for the retry schedule.
            AppLogger.debug(NonMemberPreviewDialogFragment.class.getSimpleName(), "onResume: Waiting for subscription complete, checking VIP status", null);
            checkSubscriptionStatus(0);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // 暂停播放器
        if (player != null) {
            // Pausing keeps the playback position; the cover hides the stopped frame until
            // playback resumes.
            player.pause();
        }

        // 视频和live暂停时显示封面
        if (currentMediaEntity != null && (currentMediaEntity.isVideo() || currentMediaEntity.isLive())) {
            showCoverImage();

            // 显示播放按钮（只针对视频模式）
            if (!currentMediaEntity.isLive()) {
                // Live items get no play button, since they play through the long-press listeners;
                // plain videos show it and refresh the mute icon after a post.
                ImageView playButton = playerView.findViewById(R.id.iv_center_play);
                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                }
                // 更新静音按钮
                playerView.post(() -> updateMuteButton());
            }
        }
    }

    public void setOnDismissListener(NonMemberPreviewDialogFragment.OnDismissListener listener) {}

    public interface OnDismissListener {}
}
