/*
 * Shows a full-screen subscription offer together with a swipeable preview of the media items it
 * covers. initView binds the views, applies any cached price at once and starts a price request
 * whose result comes back through applyPrice. It then sets up the main preview, the swipe and
 * long-press gestures and a centered thumbnail strip. showItem is the single entry for changing
 * the shown item, and startVideoPreview and stopVideoPreview own the ExoPlayer, whose progress is
 * pushed to the UI by a self-repeating handler message. setItems may be called before or after the
 * view exists, because initView shows item 0 when items is already filled.
 */
package com.renvizo.paywall.mainland.dialog;

import actions.ConfirmCallback;
import actions.DialogCallbacks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import listeners.ActionOnClickListener;
import listeners.CoverLoadCallback;
import listeners.LongPressListener;
import listeners.PlaybackRunnable;
import listeners.PreviewOnClickListener;
import listeners.PreviewTouchListener;
import listeners.PriceCallback;
import listeners.ShowOriginTouchListener;
import listeners.SurfaceTextureListener;
import listeners.ThumbnailItemDecoration;
import listeners.TimeBarListener;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.video.VideoSize;
import com.renvizo.base.dialog.BaseDialogFragment;
import com.renvizo.common.bean.PreviewItem;
import com.renvizo.common.bean.UnlockCount;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.ClickThrottleUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.LogUtils;
import com.renvizo.common.utils.ScreenUtils;
import com.renvizo.paywall.mainland.R;
import com.renvizo.preview.utils.PriceFormatter;
import com.renvizo.preview.utils.SubscriptionDataManager;
import com.renvizo.preview.utils.ToastDialogHolder;
import logger.AppLogger;

import pricing.PayUtils;
import tasks.PlaybackPostRunnable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainlandSubscribeImportDialog extends BaseDialogFragment {

    /**
     * Item index that initView shows first when items is non-empty.
     */
    public static final int INITIAL_INDEX = 0;

    private static final String TAG = "MainlandSubscribeImportDialog";
    // Message id used to refresh the playback position
    private static final int MSG_UPDATE_PROGRESS = 17;
    /**
     * Delay in milliseconds before the progress message is posted again, which gives about 60
     * refreshes per second while the video plays.
     */
    private static final int PROGRESS_UPDATE_INTERVAL = 16;
    /**
     * Corner radius in dp for the thumbnails, turned into pixels by dp2px for both the item
     * decoration and each cover's outline.
     */
    private static final float THUMBNAIL_ROUNDED_CORNER_DP = 4.34f;
    // Number of invisible placeholder cells before the first thumbnail (and after the last one)
    private static final int THUMBNAIL_PAGE_SIZE = 4;
    /**
     * Minimum gap in milliseconds between two runs of updateCenterIndex, unless the call is
     * forced.
     */
    private static final int THUMBNAIL_SCROLL_THROTTLE_MS = 200;

    /**
     * Used with SubscriptionDataManager.getProductId to pick the product to price; applyPrice
     * overwrites it with the period key of each price it receives.
     */
    @Nullable
    public String planKey;
    /**
     * Only replaced when an applied price carries a non-empty display name, so an empty name keeps
     * the earlier value.
     */
    @Nullable
    public String planDisplayName;
    /**
     * Its onCancel runnable runs when the user dismisses the dialog, and its onConfirm runnable
     * runs from DismissRunnable.
     */
    @Nullable
    public DialogActionListener actionListener;
    /**
     * Handle of the outstanding price request; it is cancelled before a new request starts and
     * again in onDestroyView.
     */
    @Nullable
    public SubscriptionDataManager.Cancelable priceRequest;
    /**
     * Last PriceInfo passed to applyPrice, cached or freshly requested.
     */
    @Nullable
    public SubscriptionDataManager.PriceInfo selectedPrice;

    /**
     * Takes the runnables posted when playback ends or fails; onDestroyView removes everything
     * still queued.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs a loop on the main thread: each MSG_UPDATE_PROGRESS copies the player position into the
     * position text and time bar, then posts itself again. onIsPlayingChanged starts the loop and
     * removes it on pause, and stopVideoPreview and onDestroyView also remove it.
     */
    public final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_UPDATE_PROGRESS) {
                if (player != null) {
                    long currentPosition = player.getCurrentPosition();
                    if (currentPositionText != null) {
                        currentPositionText.setText(AppLogger.formatTime(currentPosition));
                    }
                    if (timeBar != null) {
                        timeBar.setPosition(currentPosition);
                    }
                }
                // The message is posted again even when player is null, so the loop only ends when
                // the message is removed.
                sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, PROGRESS_UPDATE_INTERVAL);
            }
        }
    };

    /**
     * Bound in initView and null before then or when missing from the layout, so every use checks
     * for null.
     */
    public View startTrialButton;
    public View watchAdButton;
    public View allPlansLayout;
    public View allPlansNoAdLayout;
    public TextView startUnlockText;
    public View freeUnlockLayout;
    public TextView freeUnlockText;
    public TextView freeUnlockDescText;
    public ImageView topBannerView;
    public View previewSection;
    public ImageView previewMainImage;
    public TextureView previewTextureView;
    public ImageView previewPlayIcon;
    public View previewLiveLayout;
    public View previewFrame;
    public View showOriginLayout;
    public RecyclerView thumbnailList;
    public TextView previewHeaderText;
    public View videoControlLayout;
    public ImageView playStatusIcon;
    public TextView currentPositionText;
    public TextView durationText;
    public DefaultTimeBar timeBar;

    /**
     * Both are cleared whenever the shown item or the list changes, and when the view is
     * destroyed.
     */
    public Bitmap coverBitmap;
    public String coverUrl;

    /**
     * Items shown in the preview. The thumbnail adapter places item i at adapter position i +
     * THUMBNAIL_PAGE_SIZE.
     */
    public final ArrayList<PreviewItem> items = new ArrayList<>();
    /**
     * Index into items of the shown item; showItem only sets it to a valid index, and setItems
     * clamps it into range.
     */
    public int currentIndex;
    /**
     * Makes onDismiss run the cancel callback at most once.
     */
    public boolean dismissHandled;
    /**
     * Set by DismissRunnable before it dismisses, so onDismiss then skips the cancel callback.
     */
    public boolean autoDismissed;
    public boolean unusedFlag;
    /**
     * Non-null only from a successful startVideoPreview until the next stopVideoPreview.
     */
    public ExoPlayer player;
    /**
     * Half the screen width in pixels, the x position that updateCenterIndex measures thumbnails
     * against.
     */
    public int thumbnailCenterX;
    /**
     * Item index (not adapter position) of the thumbnail nearest the strip's center, clamped to
     * 0..items.size()-1 by updateCenterIndex.
     */
    public int centerIndex;
    public SmoothLinearLayoutManager thumbnailLayoutManager;
    /**
     * Time in milliseconds of the last updateCenterIndex call that passed the throttle.
     */
    public long lastScrollTime;
    /**
     * Coordinates of the last ACTION_DOWN on the preview; handlePreviewSwipe measures the swipe
     * from them.
     */
    public float touchDownX;
    public float touchDownY;
    /**
     * True while the video preview is running; updateOriginVisibility reads it to choose whether
     * playback position matters.
     */
    public boolean videoPreviewActive;

    @Override
    public final float getDimAmount() {
        return 0f;
    }

    @Override
    public final boolean isCanceledOnTouchOutside() {
        return true;
    }

    /**
     * With MATCH_PARENT in both directions and no dim, the dialog covers the whole screen without
     * darkening what lies behind it.
     */
    @Override
    public final int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public final int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.mainland_dialog_subscribe_import_bottom;
    }

    @Override
    public final int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public final void initView(View view) {
        super.initView(view);
        // All of initView's setup is skipped when mContentView is null.
        if (mContentView != null) {
            startTrialButton = mContentView.findViewById(R.id.btnStartTrial);
            watchAdButton = mContentView.findViewById(R.id.btnWatchAd);
            allPlansLayout = mContentView.findViewById(R.id.const_all_plans);
            allPlansNoAdLayout = mContentView.findViewById(R.id.const_all_plans_no_ad);
            startUnlockText = mContentView.findViewById(R.id.tv_start_unlock);
            freeUnlockLayout = mContentView.findViewById(R.id.const_free_unlock);
            freeUnlockText = mContentView.findViewById(R.id.tv_free_unlock);
            freeUnlockDescText = mContentView.findViewById(R.id.tv_free_unlock_desc);
            topBannerView = mContentView.findViewById(R.id.img_banner_top);
            // The top banner shows the image named by the cached free-instructions string; when
            // that string is empty the pending load is cleared and the banner hidden, and with no
            // context it is hidden too.
            if (topBannerView != null) {
                Context context = getContext();
                if (context == null) {
                    topBannerView.setVisibility(View.GONE);
                } else {
                    String freeInstructions = SPGlobal.getNameSPUtils().sharedPreferences
                            .getString("key_free_instructions_cache", "");
                    if (!TextUtils.isEmpty(freeInstructions)) {
                        Glide.with(context).load(freeInstructions).into(topBannerView);
                        topBannerView.setVisibility(View.VISIBLE);
                    } else {
                        Glide.with(context).clear(topBannerView);
                        topBannerView.setVisibility(View.GONE);
                    }
                }
            }
            // Fixes one layout variant: no ad button, no all-plans block and no start-unlock text,
            // while the no-ad plans block and the free-unlock block are shown; the price line
            // stays hidden until applyPrice has text for it.
            if (watchAdButton != null) {
                watchAdButton.setVisibility(View.GONE);
            }
            if (allPlansLayout != null) {
                allPlansLayout.setVisibility(View.GONE);
            }
            if (allPlansNoAdLayout != null) {
                allPlansNoAdLayout.setVisibility(View.VISIBLE);
            }
            if (startUnlockText != null) {
                startUnlockText.setVisibility(View.GONE);
            }
            if (freeUnlockLayout != null) {
                freeUnlockLayout.setVisibility(View.VISIBLE);
            }
            if (freeUnlockText != null) {
                freeUnlockText.setText(R.string.mainland_import_save_subscribe);
            }
            if (freeUnlockDescText != null) {
                freeUnlockDescText.setVisibility(View.GONE);
            }
            if (startTrialButton != null) {
                startTrialButton.setOnClickListener(new PreviewOnClickListener(this, 0));
            }
            if (allPlansNoAdLayout != null) {
                allPlansNoAdLayout.setOnClickListener(new ActionOnClickListener(this, 0));
            }
            // Showing the cached price first fills the price line at once; the fresh request below
            // may then replace it.
            SubscriptionDataManager.PriceInfo cachedPrice =
                    SubscriptionDataManager.getCachedPriceInfo(SubscriptionDataManager.getProductId(planKey));
            if (cachedPrice != null) {
                applyPrice(cachedPrice);
            }
            Activity activity = getActivity();
            // The price request needs a live activity; when the activity is finishing or destroyed
            // only a warning is logged and the cached price, if any, stays.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // Cancelling any earlier request keeps a single request outstanding.
                if (priceRequest != null) {
                    priceRequest.cancel();
                    priceRequest = null;
                }
                // Read after applyPrice, so when a cached price was applied the request uses that
                // price's period key rather than the value set by the caller.
                String key = planKey;
                PriceCallback priceCallback = new PriceCallback(this);
                priceRequest = SubscriptionDataManager.requestPriceInfoSecond(activity, key,
                        SubscriptionDataManager.getProductId(key), priceCallback);
            } else {
                LogUtils.warn(TAG, "Activity invalid, cannot request import subscription price", null);
            }
        }

        if (mContentView != null) {
            previewSection = mContentView.findViewById(R.id.layout_preview_section);
            previewMainImage = mContentView.findViewById(R.id.iv_preview_main);
            previewTextureView = mContentView.findViewById(R.id.tv_preview_video);
            previewPlayIcon = mContentView.findViewById(R.id.iv_preview_play);
            previewLiveLayout = mContentView.findViewById(R.id.layout_preview_live);
            previewFrame = mContentView.findViewById(R.id.frame_preview);
            thumbnailList = mContentView.findViewById(R.id.rv_preview_thumbnails);
            previewHeaderText = mContentView.findViewById(R.id.tv_preview_header);
            videoControlLayout = mContentView.findViewById(R.id.video_control_layout);
            playStatusIcon = mContentView.findViewById(R.id.iv_play_status);
            currentPositionText = mContentView.findViewById(R.id.tv_curr_position);
            durationText = mContentView.findViewById(R.id.tv_video_duration);
            timeBar = mContentView.findViewById(R.id.video_time_bar);

            ImageView closeButton = mContentView.findViewById(R.id.iv_preview_close);
            if (closeButton != null) {
                closeButton.setOnClickListener(new PreviewOnClickListener(this, 1));
            }
            if (previewTextureView != null) {
                previewTextureView.setSurfaceTextureListener(new SurfaceTextureListener());
            }
            showOriginLayout = mContentView.findViewById(R.id.layout_show_origin);
            if (showOriginLayout != null) {
                showOriginLayout.setOnTouchListener(new ShowOriginTouchListener(this, 0));
                try {
                    // Enlarges the touch area of the compare control by 20 dp; a failure is logged
                    // and the dialog still works with the normal area.
                    ClickThrottleUtils.expandTouchArea(DensityUtils.dp2px(getContext(), 20), showOriginLayout);
                } catch (Exception e) {
                    LogUtils.warn(TAG, "expand compare touch area failed", e);
                }
            }
            if (previewPlayIcon != null) {
                previewPlayIcon.setOnClickListener(new PreviewOnClickListener(this, 2));
            }
            if (playStatusIcon != null) {
                playStatusIcon.setOnClickListener(new ActionOnClickListener(this, 1));
            }
            if (timeBar != null) {
                timeBar.addListener(new TimeBarListener(this));
            }
            // Swiping on the preview is the default gesture; setupLongPress replaces it for live
            // items and resetPreviewGestures puts it back.
            View.OnTouchListener previewTouchListener = (v, event) -> handlePreviewSwipe(event);
            if (previewMainImage != null) {
                previewMainImage.setOnTouchListener(previewTouchListener);
            }
            if (previewTextureView != null) {
                previewTextureView.setOnTouchListener(previewTouchListener);
            }
            if (thumbnailList != null) {
                thumbnailLayoutManager = new SmoothLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                thumbnailList.setLayoutManager(thumbnailLayoutManager);
                if (thumbnailList.getItemAnimator() instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) thumbnailList.getItemAnimator()).setSupportsChangeAnimations(false);
                }
                thumbnailList.setAdapter(new ThumbnailAdapter());
                int roundedCornerPx = DensityUtils.dp2px(getContext(), THUMBNAIL_ROUNDED_CORNER_DP);
                thumbnailList.addItemDecoration(new ThumbnailItemDecoration(roundedCornerPx));
                // For example a 1080-pixel-wide screen gives a reference x of 540.
                thumbnailCenterX = ScreenUtils.getScreenWidth() / 2;
                thumbnailList.addOnScrollListener(new ThumbnailScrollListener(this));
            }
            // When setItems ran before the view existed, this is where the first item is shown;
            // with no items the whole preview section is hidden.
            if (items.isEmpty()) {
                if (previewSection != null) {
                    previewSection.setVisibility(View.GONE);
                }
            } else {
                if (previewSection != null) {
                    previewSection.setVisibility(View.VISIBLE);
                }
                updateHeaderText();
                showItem(INITIAL_INDEX, true);
            }
        }
    }

    /**
     * Stores the price and period key even when the view is gone, so a later view can still use
     * them. When shown, a non-raw price is rebuilt with its period name: "yearly" maps to 3 and
     * "monthly" to 1 for PayUtils.getPeriodRes, and any other key to 0. For monthly or yearly
     * prices with an original price, the discount text from PriceFormatter replaces that when it
     * is non-null.
     */
    public final void applyPrice(@Nullable SubscriptionDataManager.PriceInfo priceInfo) {
        selectedPrice = priceInfo;
        planKey = PriceFormatter.getPeriodKey(priceInfo);
        String displayName = priceInfo.displayName;
        if (!TextUtils.isEmpty(displayName)) {
            planDisplayName = displayName;
        }
        // The fields above are already updated; only the text update needs an attached fragment
        // with a view.
        if (!isAdded() || isDetached() || mContentView == null) {
            return;
        }
        if (freeUnlockDescText == null) {
            return;
        }
        Context context = getContext();
        CharSequence price = priceInfo.price;
        if (context != null && !TextUtils.isEmpty(price) && !PriceFormatter.shouldShowRawPrice(priceInfo)) {
            String planKey = PriceFormatter.getPeriodKey(priceInfo);
            int period = 0;
            if ("yearly".equals(planKey)) {
                period = 3;
            } else if ("monthly".equals(planKey)) {
                period = 1;
            }
            CharSequence formatted = context.getString(
                    R.string.mainland_ai_pro_price_period,
                    price,
                    context.getString(PayUtils.getPeriodRes(period)));
            if (!TextUtils.isEmpty(priceInfo.originPrice) && (period == 1 || period == 3)) {
                CharSequence original = PriceFormatter.buildDiscountText(context, priceInfo, 0x66000000);
                if (original != null) {
                    formatted = original;
                }
            }
            price = formatted;
        }
        // An empty result hides the price line rather than leaving a blank row.
        if (TextUtils.isEmpty(price)) {
            freeUnlockDescText.setText("");
            freeUnlockDescText.setVisibility(View.GONE);
        } else {
            freeUnlockDescText.setText(price);
            freeUnlockDescText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the header from the photo and video counts. Live items count as videos, so 2 photos
     * and 1 live item give the combined text with both plurals, and 1 live item alone gives the
     * single-media text with the video plural.
     */
    public final void updateHeaderText() {
        Context context = getContext();
        if (previewHeaderText == null || context == null) {
            return;
        }
        UnlockCount counts = calculateUnlockCounts(items);
        int photoCount = counts.photoCount;
        int videoCount = counts.videoCount;
        boolean hasPhoto = photoCount > 0;
        boolean hasVideo = videoCount > 0;
        String messageText;
        if (hasPhoto && hasVideo) {
            String photoText = context.getResources().getQuantityString(
                    R.plurals.mainland_import_save_unlock_photo_count,
                    photoCount,
                    photoCount);
            String videoText = context.getResources().getQuantityString(
                    R.plurals.mainland_import_save_unlock_video_count,
                    videoCount,
                    videoCount);
            messageText = context.getString(
                    R.string.mainland_import_save_unlock_media_with_pro_filters,
                    photoText,
                    videoText);
        } else if (hasVideo) {
            String videoText = context.getResources().getQuantityString(
                    R.plurals.mainland_import_save_unlock_video_count,
                    videoCount,
                    videoCount);
            messageText = context.getString(
                    R.string.mainland_import_save_unlock_single_media_with_pro_filters,
                    videoText);
        } else {
            // Keeps the plural count at least 1, so a list with no countable items still reads as
            // one photo.
            int safePhotoCount = Math.max(1, photoCount);
            String photoText = context.getResources().getQuantityString(
                    R.plurals.mainland_import_save_unlock_photo_count,
                    safePhotoCount,
                    safePhotoCount);
            messageText = context.getString(
                    R.string.mainland_import_save_unlock_single_media_with_pro_filters,
                    photoText);
        }
        previewHeaderText.setText(messageText);
    }

    /**
     * Null entries are skipped, and when nothing is counted the shared UnlockCount.EMPTY is
     * returned instead of a new object.
     */
    private UnlockCount calculateUnlockCounts(@Nullable List<? extends PreviewItem> items) {
        int unlockPhotoCount = 0;
        int unlockVideoCount = 0;
        if (items != null && !items.isEmpty()) {
            for (PreviewItem item : items) {
                if (item == null) {
                    continue;
                }
                if (item.isVideo || item.isLive) {
                    unlockVideoCount++;
                } else {
                    unlockPhotoCount++;
                }
            }
        }
        if (unlockPhotoCount == 0 && unlockVideoCount == 0) {
            return UnlockCount.EMPTY;
        }
        return new UnlockCount(unlockPhotoCount, unlockVideoCount);
    }

    /**
     * Returning true on ACTION_DOWN keeps the view receiving the rest of the gesture. On ACTION_UP
     * a swipe counts only when the horizontal distance is at least 48 dp and larger than the
     * vertical one. A leftward swipe moves to the next item and a rightward one to the previous.
     * For example, at 3x density the threshold is 144 px, and going from x=500 down to x=300 gives
     * deltaX=-200, so index 2 becomes 3. The list does not wrap at its ends.
     */
    public final boolean handlePreviewSwipe(@NonNull MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            return true;
        }
        if (action == MotionEvent.ACTION_CANCEL) {
            return false;
        }
        if (action != MotionEvent.ACTION_UP) {
            return false;
        }
        float deltaX = event.getX() - touchDownX;
        float deltaY = event.getY() - touchDownY;
        float threshold = DensityUtils.dp2px(getContext(), 48);
        if (Math.abs(deltaX) < threshold || Math.abs(deltaX) <= Math.abs(deltaY)) {
            return false;
        }
        int direction = deltaX < 0f ? 1 : -1;
        if (items.size() <= 1) {
            return false;
        }
        int newIndex = currentIndex + direction;
        if (newIndex < 0 || newIndex >= items.size()) {
            return false;
        }
        showItem(newIndex, true);
        return true;
    }

    /**
     * Invalid indexes are ignored. Otherwise the player, the gestures and the cover state are
     * reset before the new item is filled in, so nothing from the previous item's playback
     * survives the switch.
     */
    public final void showItem(int index, boolean smoothScrollTarget) {
        if (items.isEmpty() || index < 0 || index >= items.size()) {
            return;
        }
        currentIndex = index;
        stopVideoPreview();
        resetPreviewGestures();
        coverBitmap = null;
        coverUrl = null;
        PreviewItem item = items.get(index);
        updateLiveVisibility(item);
        if (freeUnlockText != null && item != null) {
            // Videos and live items get their own subscribe label, and still photos the default
            // one.
            int resId = item.isVideo || item.isLive
                    ? R.string.mainland_import_save_subscribe_video
                    : R.string.mainland_import_save_subscribe;
            freeUnlockText.setText(resId);
        }
        if (previewMainImage != null) {
            loadThumbnail(previewMainImage, item);
            previewMainImage.setVisibility(View.VISIBLE);
        }
        if (previewTextureView != null) {
            previewTextureView.setVisibility(View.GONE);
        }
        if (previewPlayIcon != null) {
            // Only plain videos get a play icon; live items use the long-press gesture set up just
            // below.
            previewPlayIcon.setVisibility(item.isVideo ? View.VISIBLE : View.GONE);
        }
        if (item.isLive) {
            setupLongPress(item);
        }
        videoPreviewActive = false;
        // The cover bitmap is requested from originalUrl and handed to CoverLoadCallback together
        // with that URL.
        String glideUrl = item.originalUrl;
        if (!TextUtils.isEmpty(glideUrl)) {
            Glide.with(this).asBitmap().load(glideUrl).into(new CoverLoadCallback(this, glideUrl));
        }
        if (thumbnailList != null && thumbnailList.getAdapter() != null) {
            // A full refresh is needed because the selection overlay is drawn from currentIndex in
            // onBindViewHolder.
            thumbnailList.getAdapter().notifyDataSetChanged();
            if (smoothScrollTarget && (ThumbnailAdapter) thumbnailList.getAdapter() != null) {
                // The target is shifted by the leading placeholders, so item 2 scrolls to adapter
                // position 6.
                thumbnailList.smoothScrollToPosition(index + THUMBNAIL_PAGE_SIZE);
            }
        }
        updateOriginVisibility();
    }

    public final void updateLiveVisibility(@Nullable PreviewItem item) {
        if (previewLiveLayout != null) {
            previewLiveLayout.setVisibility(item != null && item.isLive ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Prefers previewUrl and falls back to originalUrl when it is empty.
     */
    public final void loadThumbnail(@NonNull ImageView target, @NonNull PreviewItem item) {
        if (!TextUtils.isEmpty(item.previewUrl)) {
            Glide.with(this).load(item.previewUrl).into(target);
            return;
        }
        Glide.with(this).load(item.originalUrl).into(target);
    }

    /**
     * For live items the swipe touch listener is replaced by PreviewTouchListener, and a
     * LongPressListener is added on both the still image and the video surface.
     */
    public final void setupLongPress(PreviewItem item) {
        if (!item.isLive) {
            resetPreviewGestures();
            return;
        }
        LongPressListener longPressListener = new LongPressListener(this, item);
        PreviewTouchListener touchListener = new PreviewTouchListener(this, item);
        if (previewMainImage != null) {
            previewMainImage.setLongClickable(true);
            previewMainImage.setOnLongClickListener(longPressListener);
            previewMainImage.setOnTouchListener(touchListener);
        }
        if (previewTextureView != null) {
            previewTextureView.setLongClickable(true);
            previewTextureView.setOnLongClickListener(longPressListener);
            previewTextureView.setOnTouchListener(touchListener);
        }
    }

    /**
     * Compares by reference, so an equal but different PreviewItem object does not count as
     * current.
     */
    public final boolean isCurrentItem(PreviewItem item) {
        if (currentIndex >= 0) {
            if (currentIndex < items.size()) {
                return items.get(currentIndex) == item;
            }
        }
        return false;
    }

    /**
     * Only acts for a live item that is still the shown one. It stops playback and goes back to
     * the still image with the long-press gesture set again.
     */
    public final void restorePreview(PreviewItem item) {
        if (!item.isLive) {
            return;
        }
        if (!isCurrentItem(item)) {
            return;
        }
        stopVideoPreview();
        if (previewMainImage != null) {
            loadThumbnail(previewMainImage, item);
            previewMainImage.setVisibility(View.VISIBLE);
        }
        if (previewPlayIcon != null) {
            previewPlayIcon.setVisibility(View.GONE);
        }
        setupLongPress(item);
        updateLiveVisibility(item);
        updateOriginVisibility();
    }

    /**
     * Does nothing when the fragment has no context or the activity is gone. The source is chosen
     * from videoUrl, then previewUrl, then originalUrl, taking the first non-empty one. Any
     * running player is released first, so only one player ever exists. When allowInteractiveUi is
     * false the playback controls stay hidden.
     */
    public final void startVideoPreview(PreviewItem item, boolean allowInteractiveUi) {
        Context context = getContext();
        Activity activity = getActivity();
        if (context == null || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String videoPath = item.videoUrl;
        if (TextUtils.isEmpty(videoPath)) {
            videoPath = item.previewUrl;
            if (TextUtils.isEmpty(videoPath)) {
                videoPath = item.originalUrl;
            }
        }
        if (previewTextureView == null || TextUtils.isEmpty(videoPath)) {
            return;
        }
        try {
            stopVideoPreview();
            // Built from the application context rather than the activity.
            player = new ExoPlayer.Builder(activity.getApplicationContext()).build();
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            player.setVolume(1f);
            player.setMediaItem(MediaItem.fromUri(Uri.parse(videoPath)));
            player.setVideoTextureView(previewTextureView);
            player.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    if (playStatusIcon != null) {
                        int resId = isPlaying
                                ? com.renvizo.preview.R.drawable.preview_ic_pause
                                : com.renvizo.preview.R.drawable.preview_ic_import_play;
                        playStatusIcon.setImageResource(resId);
                    }
                    updateOriginVisibility();
                    if (isPlaying) {
                        progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    } else {
                        progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
                    }
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    // Once the player is ready, the duration and the starting position are written
                    // to the time bar and the texts.
                    if (state == Player.STATE_READY && player != null) {
                        long duration = player.getDuration();
                        if (timeBar != null) {
                            timeBar.setDuration(duration);
                        }
                        if (durationText != null) {
                            durationText.setText(AppLogger.formatTime(duration));
                        }
                        if (player != null) {
                            long currentPosition = player.getCurrentPosition();
                            if (currentPositionText != null) {
                                currentPositionText.setText(AppLogger.formatTime(currentPosition));
                            }
                            if (timeBar != null) {
                                timeBar.setPosition(currentPosition);
                            }
                        }
                        updateOriginVisibility();
                        return;
                    }
                    if (state != Player.STATE_ENDED) {
                        return;
                    }
                    // Plain videos, and live items in interactive mode, post PlaybackRunnable; live
                    // items otherwise post PlaybackPostRunnable with the item.
                    if (!item.isLive || allowInteractiveUi) {
                        mainHandler.post(new PlaybackRunnable(MainlandSubscribeImportDialog.this, 1));
                    } else {
                        mainHandler.post(new PlaybackPostRunnable(MainlandSubscribeImportDialog.this, item, 7));
                    }
                }

                @Override
                public void onPlayerError(@NonNull PlaybackException error) {
                    LogUtils.error(TAG, "preview video play error", error);
                    mainHandler.post(new PlaybackRunnable(MainlandSubscribeImportDialog.this, 0));
                }

                @Override
                public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
                    // Fits the video inside the preview frame while keeping its aspect ratio. If
                    // the frame is not laid out yet, the screen width and 410 dp are used as
                    // limits. For example, a 1080×1230 frame and a 16:9 video (ratio 1.778, above
                    // 0.878) give a width of 1080 and a height of round(1080/1.778) = 607.
                    View videoView = previewTextureView;
                    if (videoView == null) {
                        return;
                    }
                    float ratio = calculateAspectRatio(videoSize);
                    if (ratio <= 0f) {
                        return;
                    }
                    android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                    if (lp == null) {
                        return;
                    }
                    int maxWidth = previewFrame != null && previewFrame.getWidth() > 0
                            ? previewFrame.getWidth()
                            : context.getResources().getDisplayMetrics().widthPixels;
                    int maxHeight = previewFrame != null && previewFrame.getHeight() > 0
                            ? previewFrame.getHeight()
                            : DensityUtils.dp2px(context, 410);
                    if (maxWidth <= 0 || maxHeight <= 0) {
                        return;
                    }
                    if (ratio > (float) maxWidth / (float) maxHeight) {
                        lp.width = maxWidth;
                        lp.height = Math.round(maxWidth / ratio);
                    } else {
                        lp.height = maxHeight;
                        lp.width = Math.round(maxHeight * ratio);
                    }
                    previewTextureView.setLayoutParams(lp);
                }

                // Swaps the sides for 90° or 270° rotation and applies the pixel aspect ratio; a
                // 1920×1080 video rotated by 90 gives 1080/1920 = 0.5625. Invalid sizes return 0,
                // which the caller skips.
                private float calculateAspectRatio(@NonNull VideoSize videoSize) {
                    int width = videoSize.width;
                    int height = videoSize.height;
                    if (width <= 0 || height <= 0) {
                        return 0f;
                    }
                    int displayWidth = width;
                    int displayHeight = height;
                    int rotation = videoSize.unappliedRotationDegrees;
                    if (rotation == 90 || rotation == 270) {
                        displayWidth = height;
                        displayHeight = width;
                    }
                    float pixelRatio = videoSize.pixelWidthHeightRatio;
                    // Written as a negated comparison so that NaN also falls back to 1.
                    if (!(pixelRatio > 0f)) {
                        pixelRatio = 1f;
                    }
                    return displayWidth * pixelRatio / displayHeight;
                }
            });
            player.prepare();
            player.play();
            // The video surface replaces the still image and the play icon only after playback has
            // been started.
            previewTextureView.setVisibility(View.VISIBLE);
            if (previewMainImage != null) {
                previewMainImage.setVisibility(View.GONE);
            }
            if (previewPlayIcon != null) {
                previewPlayIcon.setVisibility(View.GONE);
            }
            if (videoControlLayout != null) {
                videoControlLayout.setVisibility(allowInteractiveUi ? View.VISIBLE : View.GONE);
            }
            videoPreviewActive = true;
            updateLiveVisibility(item);
        } catch (Exception e) {
            // Any failure while building or starting the player is logged, and stopVideoPreview
            // releases what was created and hides the video surface.
            LogUtils.error(TAG, "startVideoPreview error", e);
            stopVideoPreview();
        }
    }

    /**
     * Can be called repeatedly. Removing the progress messages first stops them from reading a
     * released player. The still image is not shown again here; showItem and restorePreview do
     * that.
     */
    public final void stopVideoPreview() {
        progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (Exception e) {
                LogUtils.error(TAG, "stopVideoPreview error", e);
            }
            player = null;
        }
        videoPreviewActive = false;
        if (previewTextureView != null) {
            previewTextureView.setVisibility(View.GONE);
        }
        if (videoControlLayout != null) {
            videoControlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The compare control is hidden when the item has no originalUrl. It is shown for still photos
     * and whenever no video preview is running. During video it is shown only at the very start:
     * at 100 ms or earlier and not playing. Paused at 5000 ms it is hidden.
     */
    public final void updateOriginVisibility() {
        if (showOriginLayout == null || currentIndex < 0 || currentIndex >= items.size()) {
            return;
        }
        PreviewItem item = items.get(currentIndex);
        if (TextUtils.isEmpty(item.originalUrl)) {
            showOriginLayout.setVisibility(View.GONE);
            return;
        }
        boolean requiresVideoTiming = item.isVideo || item.isLive;
        if (!requiresVideoTiming || !videoPreviewActive) {
            showOriginLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (player == null) {
            showOriginLayout.setVisibility(View.GONE);
            return;
        }
        boolean isInitialState = player.getCurrentPosition() <= 100L && !player.isPlaying();
        showOriginLayout.setVisibility(isInitialState ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Cancels the price request and stops all playback and queued work before the views go
        // away, and clears the toast registration made in onStart.
        if (priceRequest != null) {
            priceRequest.cancel();
            priceRequest = null;
        }
        stopVideoPreview();
        coverBitmap = null;
        coverUrl = null;
        mainHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        ToastDialogHolder.dialogRef = null;
        LogUtils.info("SaveMediaToast", "Dialog unregistered", null);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Does nothing more after an automatic dismissal or after the first user dismissal;
        // otherwise the listener's onCancel runs once.
        super.onDismiss(dialog);
        if (dismissHandled || autoDismissed) {
            return;
        }
        dismissHandled = true;
        if (actionListener != null) {
            Runnable cancelAction = ((DialogCallbacks) actionListener).onCancel;
            if (cancelAction != null) {
                cancelAction.run();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // A weak reference is stored in the static holder, so the holder alone cannot keep the
            // dialog alive; onStop and onDestroyView clear it.
            WeakReference<Dialog> dialogRef = new WeakReference<>(getDialog());
            ToastDialogHolder.dialogRef = dialogRef;
            LogUtils.info("SaveMediaToast", "Dialog registered for Toast display", null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ToastDialogHolder.dialogRef = null;
        LogUtils.info("SaveMediaToast", "Dialog unregistered", null);
    }

    /**
     * Disabled controls are drawn at half opacity; EnableControlsRunnable turns them back on.
     */
    public final void setControlsEnabled(boolean enabled) {
        float alpha = enabled ? 1f : 0.5f;
        if (startTrialButton != null) {
            startTrialButton.setEnabled(enabled);
            startTrialButton.setAlpha(alpha);
        }
        if (watchAdButton != null) {
            watchAdButton.setEnabled(enabled);
            watchAdButton.setAlpha(alpha);
        }
        if (allPlansLayout != null) {
            allPlansLayout.setEnabled(enabled);
            allPlansLayout.setAlpha(alpha);
        }
        if (allPlansNoAdLayout != null) {
            allPlansNoAdLayout.setEnabled(enabled);
            allPlansNoAdLayout.setAlpha(alpha);
        }
        if (thumbnailList != null) {
            thumbnailList.setEnabled(enabled);
            thumbnailList.setAlpha(alpha);
        }
    }

    public void setOnDialogActionListener(DialogActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Removes any live long-press handling and puts the swipe handler back on both preview views.
     */
    public final void resetPreviewGestures() {
        if (previewMainImage != null) {
            previewMainImage.setOnLongClickListener(null);
            previewMainImage.setLongClickable(false);
        }
        if (previewTextureView != null) {
            previewTextureView.setOnLongClickListener(null);
            previewTextureView.setLongClickable(false);
        }
        View.OnTouchListener touchListener = (v, event) -> handlePreviewSwipe(event);
        if (previewMainImage != null) {
            previewMainImage.setOnTouchListener(touchListener);
        }
        if (previewTextureView != null) {
            previewTextureView.setOnTouchListener(touchListener);
        }
    }

    /**
     * Copies the new list, so later changes to the caller's list are not seen. currentIndex is
     * clamped into range: index 5 with 3 new items becomes 2, and an empty list gives 0. Before
     * the view exists only the data is stored, and initView shows it later. With an empty list
     * showItem returns at once.
     */
    public final void setItems(@Nullable List<? extends PreviewItem> newItems) {
        coverBitmap = null;
        coverUrl = null;
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        if (currentIndex >= items.size()) {
            currentIndex = Math.max(0, items.size() - 1);
        }
        if (mContentView == null || !isAdded()) {
            return;
        }
        updateHeaderText();
        showItem(currentIndex, false);
        if (thumbnailList != null && thumbnailList.getAdapter() != null) {
            thumbnailList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Declares no methods. The dialog casts the set listener to DialogCallbacks when it closes, so
     * a listener must also be of that type.
     */
    public interface DialogActionListener {

    }

    /**
     * smoothScrollToPosition uses CenterSmoothScroller, so the target thumbnail ends up in the
     * middle of the strip instead of at its nearest edge.
     */
    public static final class SmoothLinearLayoutManager extends LinearLayoutManager {

        public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }
    
    /**
     * Throttled to one run per 200 ms unless force is true; the timestamp is updated before the
     * later checks, so a run that finds nothing still counts. Only the middle fully visible
     * position and its two neighbours are examined. The best adapter position is shifted back by
     * the placeholders and clamped: fully visible range 3..9 gives middle 6 and search range 5..7,
     * and a best position of 6 gives item index 2.
     */
    public static void updateCenterIndex(MainlandSubscribeImportDialog dialog, boolean force) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - dialog.lastScrollTime < THUMBNAIL_SCROLL_THROTTLE_MS && !force) {
            return;
        }
        dialog.lastScrollTime = currentTime;
        
        if (dialog.thumbnailLayoutManager == null || dialog.thumbnailList == null || dialog.items.isEmpty()) {
            return;
        }
        
        int firstVisible = dialog.thumbnailLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisible = dialog.thumbnailLayoutManager.findLastCompletelyVisibleItemPosition();
        
        if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION) {
            return;
        }
        
        int middle = (firstVisible + lastVisible) / 2;
        int searchStart = Math.max(firstVisible, middle - 1);
        int searchEnd = Math.min(lastVisible, middle + 1);
        
        int bestPosition = RecyclerView.NO_POSITION;
        int minDistance = Integer.MAX_VALUE;
        int[] location = new int[2];
        
        // Pick the thumbnail whose left edge is closest to the screen center
        for (int i = searchStart; i <= searchEnd; i++) {
            RecyclerView.ViewHolder holder = dialog.thumbnailList.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                continue;
            }
            holder.itemView.getLocationInWindow(location);
            int centerDistance = Math.abs(location[0] - dialog.thumbnailCenterX);
            if (centerDistance < minDistance) {
                minDistance = centerDistance;
                bestPosition = i;
            }
        }
        
        if (bestPosition == RecyclerView.NO_POSITION) {
            return;
        }
        
        ThumbnailAdapter adapter = (ThumbnailAdapter) dialog.thumbnailList.getAdapter();
        if (adapter == null) {
            return;
        }
        
        int itemPosition = bestPosition - THUMBNAIL_PAGE_SIZE;
        int total = dialog.items.size();
        dialog.centerIndex = itemPosition < 0 ? 0 : (Math.min(itemPosition, total - 1));
    }

    /**
     * Holds the dialog weakly, so a queued runnable does not keep it alive. autoDismissed is set
     * before dismissing so onDismiss skips the cancel path. onConfirm runs even if the fragment is
     * no longer added. dismissAllowingStateLoss also works after the state has been saved.
     */
    public static final class DismissRunnable implements Runnable {

        public final WeakReference<MainlandSubscribeImportDialog> dialogRef;

        public DismissRunnable(WeakReference<MainlandSubscribeImportDialog> dialogRef) {
            this.dialogRef = dialogRef;
        }

        @Override
        public void run() {
            MainlandSubscribeImportDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }
            dialog.autoDismissed = true;
            if (dialog.isAdded()) {
                dialog.dismissAllowingStateLoss();
            }
            if (dialog.actionListener != null) {
                Runnable confirmAction = ((DialogCallbacks) dialog.actionListener).onConfirm;
                if (confirmAction != null) {
                    confirmAction.run();
                }
            }
        }
    }

    /**
     * Turns the controls back on only if the dialog is still alive and added.
     */
    public static final class EnableControlsRunnable implements Runnable {

        public final WeakReference<MainlandSubscribeImportDialog> dialogRef;

        public EnableControlsRunnable(WeakReference<MainlandSubscribeImportDialog> dialogRef) {
            this.dialogRef = dialogRef;
        }

        @Override
        public void run() {
            MainlandSubscribeImportDialog dialog = dialogRef.get();
            if (dialog != null && dialog.isAdded()) {
                dialog.setControlsEnabled(true);
            }
        }
    }

    /**
     * Adapter positions hold THUMBNAIL_PAGE_SIZE placeholders, then the items, then
     * THUMBNAIL_PAGE_SIZE + 1 more placeholders. With 3 items the count is 12: positions 0–3 and
     * 7–11 are placeholders and 4–6 are items 0–2.
     */
    public final class ThumbnailAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            return position < THUMBNAIL_PAGE_SIZE || position >= items.size() + THUMBNAIL_PAGE_SIZE
                    ? 1
                    : 0;
        }

        @Override
        public int getItemCount() {
            return items.size() + THUMBNAIL_PAGE_SIZE * 2 + 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mainland_item_preview_thumbnail, parent, false);
            ImageView cover = itemView.findViewById(R.id.ivCover);
            // Clipping to the outline makes the cover take the shape from the outline provider
            // built with the corner radius.
            cover.setClipToOutline(true);
            int cornerRadius = DensityUtils.dp2px(parent.getContext(), THUMBNAIL_ROUNDED_CORNER_DP);
            cover.setOutlineProvider(new AutoButtonClickListener(cornerRadius));
            View selectOverlay = itemView.findViewById(R.id.viewSelect);
            return new ThumbnailViewHolder(itemView, cover, selectOverlay);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder) holder;
            int viewType = getItemViewType(position);
            // Placeholders keep their space through INVISIBLE rather than GONE, but show no
            // selection and take no clicks.
            if (viewType == 1) {
                thumbnailHolder.cover.setVisibility(View.INVISIBLE);
                thumbnailHolder.selectOverlay.setVisibility(View.GONE);
                thumbnailHolder.itemView.setOnClickListener(null);
                return;
            }
            thumbnailHolder.cover.setVisibility(View.VISIBLE);
            int itemPosition = position - THUMBNAIL_PAGE_SIZE;
            if (itemPosition < 0) {
                return;
            }
            if (itemPosition >= items.size()) {
                return;
            }
            PreviewItem item = items.get(itemPosition);
            if (!TextUtils.isEmpty(item.previewUrl)) {
                Glide.with(MainlandSubscribeImportDialog.this).load(item.previewUrl).into(thumbnailHolder.cover);
            } else {
                Glide.with(MainlandSubscribeImportDialog.this).load(item.originalUrl).into(thumbnailHolder.cover);
            }
            // Only the cell at currentIndex shows the selection overlay.
            thumbnailHolder.selectOverlay.setVisibility(itemPosition == currentIndex ? View.VISIBLE : View.GONE);
            thumbnailHolder.itemView.setOnClickListener(new ConfirmCallback(MainlandSubscribeImportDialog.this, thumbnailHolder, 1));
        }
    }

    /**
     * Keeps the cover image and the selection overlay, found once in onCreateViewHolder, for every
     * bind.
     */
    public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        public final ImageView cover;
        public final View selectOverlay;

        public ThumbnailViewHolder(@NonNull View itemView, ImageView cover, View selectOverlay) {
            super(itemView);
            this.cover = cover;
            this.selectOverlay = selectOverlay;
        }
    }
}
