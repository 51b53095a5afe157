/*
 * Shows a campaign's media full-screen and routes a tap on it. initView reads the content object
 * to choose between an ExoPlayer in the player view (resource type "3") and a Glide load into the
 * image view, and gives both views one click listener that reports the click when asked, routes
 * the scheme and dismisses. onDestroy then clears the dialog's Rx work, runs the destroy listener,
 * releases the player if one was built and tells the dismiss listener.
 */
package com.renvizo.base.dialog;

import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renvizo.base.R;
import com.renvizo.push.bean.MediaContent;

import java.util.HashMap;

import AppLogger.Logger;
import router.SchemeRouter;

/**
 * Full-screen campaign push: an image, GIF or video (resource type "3"); a tap opens its scheme,
 * the close button dismisses; the dismiss listener is told either way.
 */
public class H5PushDialogFragment extends BaseDialogFragment {
    /**
     * Must be set before the view is built: initView reads its resource type, URL, loop flag and
     * scheme, so a null content throws there.
     */
    public MediaContent content;
    /**
     * When true, a tap that opens a scheme first reports "h5_push_click" with activityId under the
     * key "activity_id".
     */
    public boolean reportActivityId;
    public String activityId;
    public DismissListener dismissListener;
    /**
     * Built only for resource type "3" and null otherwise, which is why onDestroy checks it before
     * releasing.
     */
    public SimpleExoPlayer player;
    /** Work tied to this dialog (its media download), disposed when it is destroyed. */
    public final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Run in onDestroy after the disposables are cleared and before the player is released.
     */
    public Runnable destroyListener;

    public interface DismissListener {
        void onDismiss();
    }

    public void setOnDestroyListener(Runnable listener) {
        destroyListener = listener;
    }

    public void setOnEventListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.base_dialog_h5_push;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Only a tap on the media or the close button closes the dialog.
     */
    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        ImageView image = view.findViewById(R.id.iv_res);
        PlayerView playerView = view.findViewById(R.id.playerView);
        // Calling equals on the constant lets a null resource type fall through to the image
        // branch.
        if ("3".equals(content.getResourceUrlType())) {
            image.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            playerView.setUseController(false);
            player = new SimpleExoPlayer.Builder(requireContext()).build();
            if (content.isLoopPlayback()) {
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
            }
            playerView.setPlayer(player);
            player.setMediaItem(MediaItem.fromUri(content.getResourceUrl()));
            player.prepare();
            player.play();
        } else {
            Glide.with(this).load(content.getResourceUrl()).into(image);
        }
        // With an empty scheme a tap only dismisses; otherwise it reports (if asked), routes with
        // the content's id and then dismisses.
        View.OnClickListener open = v -> {
            if (!TextUtils.isEmpty(content.getScheme())) {
                if (reportActivityId) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("activity_id", activityId);
                    Logger.reportEvent("h5_push_click", params);
                }
                SchemeRouter.route(Uri.parse(content.getScheme()), content.getId(), requireActivity(), true);
            }
            dismissAllowingStateLoss();
        };
        // Both views share the listener; only the visible one can receive the tap.
        image.setOnClickListener(open);
        playerView.setOnClickListener(open);
        // The close button dismisses without reporting or routing.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismissAllowingStateLoss());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes of pending work such as the media download, so it cannot reach the dialog
        // after it is gone.
        disposables.clear();
        if (destroyListener != null) {
            destroyListener.run();
        }
        if (player != null) {
            player.release();
        }
        // Told last, whether the dialog closed by a tap, the close button or any other destroy.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
