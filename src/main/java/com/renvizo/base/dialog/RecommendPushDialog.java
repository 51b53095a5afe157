/*
 * Shows a full-screen recommendation video sized from the RecommendBean, with a confirm button and
 * a close button. initView positions the content, sizes and rounds the player, wires both buttons,
 * starts playback and resets a refresh cache. Confirm with no theme_key posts a
 * BaseMediatorLiveData event on the default EventBus and dismisses; with a key it asks the host
 * BaseActivity to download the theme and dismisses from that callback. The player is paused in
 * onPause and stopped and released in onDestroy.
 */
package com.renvizo.base.dialog;

import android.graphics.Outline;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renvizo.base.R;
import com.renvizo.base.activity.BaseActivity;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.push.bean.RecommendBean;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import event.BaseMediatorLiveData;
import logging.Logger2;
import org.greenrobot.eventbus.EventBus;
import refresh.RefreshApi;

public class RecommendPushDialog extends BaseDialogFragment {

    /**
     * Must be set before initView, which reads it without null checks, including width and height
     * for the player's aspect ratio.
     */
    public RecommendBean recommendBean;
    public PlayerView playerView;
    public SimpleExoPlayer player;

    @Override
    public final void initView(View view) {
        // 内容区顶部留白取屏幕高度减去 465dp 后的一半
        View contentLayout = view.findViewById(R.id.contentLayout);
        // Example: a 2340 px screen where 465dp is 1395 px gives (2340 - 1395) * 160 / 320 =
        // 472.5, cast down to 472; on a screen shorter than 465dp the margin goes negative.
        int needHight = (int) ((ScreenUtils2.getScreenHeight() - DensityUtils.dp2px(getContext(), 465.0f)) * 160 / 320.0f);

        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        // Only margin-capable layout params can take the top margin; other kinds are left
        // unchanged and the content keeps its default position.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = needHight;
        }

        playerView = view.findViewById(R.id.recommend_playerView);
        // Rounds the video's corners by 12.8dp, rebuilt from the view's current size each time the
        // outline is queried.
        playerView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtils.dp2px(getContext(), 12.8f));
            }
        });
        playerView.setClipToOutline(true);

        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        // Integer math, multiplying before dividing: a 1080 px wide screen and a 720 by 1280 bean
        // give 1080 * 1280 / 720 = 1920 px; a width of 0 throws ArithmeticException.
        params.height = ScreenUtils2.getScreenWidth() * recommendBean.height / recommendBean.width;
        playerView.setLayoutParams(params);

        view.findViewById(R.id.recommend_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // If a key is set but the context is not a BaseActivity, the click does nothing
                // except the tracking call.
                if (TextUtils.isEmpty(recommendBean.theme_key)) {
                    EventBus.getDefault().post(new BaseMediatorLiveData());
                    dismiss();
                } else if (getContext() instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) getContext();
                    if (baseActivity != null) {
                        baseActivity.downloadTheme(recommendBean.theme_key, new Runnable() {
                            @Override
                            public void run() {
                                dismissAllowingStateLoss();
                            }
                        }, true);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        view.findViewById(R.id.recommend_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Close always dismisses directly, with no event and no download.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        playerView.setVisibility(View.VISIBLE);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.setUseController(false);
        // The player is built and attached even without a URL; when the resource URL is null it is
        // never given media or prepared, so the view stays empty.
        player = new SimpleExoPlayer.Builder(getContext()).build();
        playerView.setPlayer(player);
        // Loops only when the bean asks for it; otherwise the clip plays once.
        if (recommendBean.isLoopPlayback()) {
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
        }
        String resUrl = recommendBean.getResourceUrl();
        if (resUrl != null) {
            MediaItem mediaItem = MediaItem.fromUri(resUrl);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.play();
        }
        // 清空主题缓存的刷新间隔记录
        RefreshApi refreshApi = RefreshApi.Holder.INSTANCE;
        // Runs on every initView, so each showing of this dialog resets the theme cache interval
        // records.
        Logger2.log("RefreshApi", "clearThemeCacheInterval");
        refreshApi.cache.preferences.editor.getValue().clear().apply();
        Logger2.log("RecommendPushDialog", "density = " +getResources().getDisplayMetrics().density);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.recommend_dialog;
    }

    @Override
    public final int getWidth() {
        // Fills the screen in both directions, so the content is placed by the top margin computed
        // in initView rather than by the dialog's size.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public final int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public final float getDimAmount() {
        return 0.75f;
    }

    @Override
    public final boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public final int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public final void onDestroy() {
        // Releases the player built in initView; onPause has already paused it.
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    @Override
    public final void onPause() {
        // Pauses playback while the host is not in the foreground; this class does not restart it.
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }
}
