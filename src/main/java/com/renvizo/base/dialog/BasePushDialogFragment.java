/*
 * Shows a push message as a centered, 337.5dp-wide dialog with a title, a scrollable body, a
 * rounded media area and a close button, all filled from the PushBean. The media is either an
 * image loaded with Glide or, when the resource type is "3", an ExoPlayer video with no on-screen
 * controls. The player created in initView is paused in onPause, resumed in onResume, and stopped
 * and released in onDestroy, after which destroyCallback runs. Subclasses call super.initView
 * first and then wire confirmView, which this class only looks up and never configures.
 */
package com.renvizo.base.dialog;

import android.graphics.Outline;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renvizo.base.R;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.push.bean.PushBean;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import logging.Logger2;

public class BasePushDialogFragment extends BaseDialogFragment {

    /**
     * Read in initView without a null check, so setPushBean must be called before the view is set
     * up or initView throws NullPointerException.
     */
    public PushBean pushBean;
    public TextView confirmView;
    public TextView contentView;
    public TextView titleView;
    /**
     * Created only for video resources and stays null for images, which is why every lifecycle
     * hook checks it before use.
     */
    public SimpleExoPlayer player;
    public PlayerView playerView;
    public ImageView resImage;
    /**
     * Optional hook that runs at the very end of onDestroy, after any player has been stopped and
     * released.
     */
    public Runnable destroyCallback;

    public void setPushBean(PushBean pushBean) {
        this.pushBean = pushBean;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.base_push_dialog;
    }

    @Override
    public final float getDimAmount() {
        return 0.67f;
    }

    @Override
    public final int getWidth() {
        return DensityUtils.dp2px(getContext(), 337.5f);
    }

    @Override
    public final int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public final int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public final boolean isCanceledOnTouchOutside() {
        // Taps outside the dialog do not close it, so closing goes through the close button, a
        // subclass confirm button or another dismiss call.
        return false;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // The outline is rebuilt from the view's current size each time it is queried, so the
        // 12.8dp rounded corners follow layout changes; setClipToOutline then clips the children
        // to that shape.
        view.findViewById(R.id.content_layout).setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtils.dp2px(getContext(), 12.8f));
            }
        });
        view.findViewById(R.id.content_layout).setClipToOutline(true);
        view.findViewById(R.id.res_layout).setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtils.dp2px(getContext(), 12.8f));
            }
        });
        view.findViewById(R.id.res_layout).setClipToOutline(true);

        resImage = view.findViewById(R.id.iv_res);
        playerView = view.findViewById(R.id.playerView);
        titleView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_content);
        confirmView = view.findViewById(R.id.tv_confirm);
        // Lets the body text be scrolled by touch when it is longer than the TextView's bounds.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // equals is called on the literal, so any type other than "3", including null, takes the
        // image path.
        if (!"3".equals(pushBean.getResourceUrlType())) {
            Glide.with(this)
                    .load(pushBean.getResourceUrl())
                    .placeholder(R.drawable.base_bg_dialog_placeholder)
                    .into(resImage);
        } else {
            // INVISIBLE rather than GONE keeps the image's layout space while the video is shown
            // instead.
            resImage.setVisibility(View.INVISIBLE);
            playerView.setVisibility(View.VISIBLE);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            playerView.setUseController(false);
            player = new SimpleExoPlayer.Builder(getContext()).build();
            // Looping is applied only when the bean asks for it; otherwise the player keeps its
            // default of playing the clip once.
            if (pushBean.isLoopPlayback()) {
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
            }
            playerView.setPlayer(player);
            // Only GuidePushDialog crops the video to fill the view; every other type keeps the
            // player's default scaling.
            if (this instanceof GuidePushDialog) player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            MediaItem mediaItem = MediaItem.fromUri(pushBean.getResourceUrl());
            player.setMediaItem(mediaItem);
            player.prepare();
            player.addListener(new PlayerEventListener(BasePushDialogFragment.this));
            player.play();
        }

        titleView.setText(pushBean.getTitle());
        contentView.setText(pushBean.getContent());
        // dismissAllowingStateLoss does not throw if the host has already saved its state, and the
        // tracking call reports the click to Sensors Data.
        view.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts video that onPause paused; image dialogs have no player, so nothing happens for
        // them.
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger2.log("BasePushDialogFragment", "onDestroy");
        // Frees the player's resources; the field is not cleared afterwards, so the released
        // player must not be used again.
        if (player != null) {
            player.stop();
            player.release();
        }
        // Runs only after super.onDestroy and the player release, so the callback sees a fully
        // torn-down dialog.
        if (destroyCallback != null) {
            destroyCallback.run();
        }
    }
}
