/*
 * Shows a full-screen clickable overlay holding a feature card with title, content, an action
 * button and a close button. The hero area plays a muted, one-shot ExoPlayer video from a raw
 * resource or a Uri; when an image Uri is given, an ImageView loaded through Glide takes the
 * player view's place. The player is built on attach, paused and resumed with window visibility,
 * and released on detach. Detach also reports the close once by posting a CardCloseTask to the
 * callback host's handler. onLayout centres the card horizontally, lifts it by a fixed offset and
 * keeps its top below a minimum margin.
 */
package com.renvizo.preview.guide;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import callbacks.CloseClickListener;
import callbacks.ActionClickListener;

import com.bumptech.glide.b_2;
import com.bumptech.glide.h_2;
import com.bumptech.glide.i_2;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.renvizo.preview.R;
import com.renvizo.preview.CardCloseTask;
import com.renvizo.preview.IntroCardCallback;

import guidesupport.PlaybackListener;

public final class FeatureIntroCardView extends FrameLayout {
    /**
     * Resources.ID_NULL is 0; a rawResId equal to it means no bundled video, so videoUri is used
     * instead.
     */
    private static final int NO_RAW_RES = Resources.ID_NULL;

    private final IntroCardCallback cardCallback;
    private final View cardView;
    private final View positionLayout;
    private final PlayerView heroPlayerView;
    @Nullable
    private ImageView heroImageView;
    @Nullable
    private Uri heroImageUri;
    @Nullable
    private i_2 glideManager;
    @Nullable
    private ExoPlayer player;

    @RawRes
    private final int rawResId;
    @Nullable
    private final Uri videoUri;
    private final int cardWidthPx;
    private final int verticalOffsetPx;
    /**
     * While true, attach creates no player and visibility changes never resume one.
     */
    private boolean suppressPlayback;
    /**
     * Set by notifyDismiss so the close callback is posted at most once.
     */
    private boolean cardClosed;

    public FeatureIntroCardView(
            @NonNull final Context context,
            @RawRes final int rawResId,
            @Nullable final Uri videoUri,
            @Nullable final Uri heroImageUri,
            @NonNull final String title,
            @NonNull final CharSequence content,
            @NonNull final String actionText,
            @NonNull final Runnable onCloseClick,
            @NonNull final Runnable onActionClick,
            @Nullable final IntroCardCallback cardCallback) {
        super(context);
        Resources res = context.getResources();
        this.cardCallback = cardCallback;
        cardWidthPx = res.getDimensionPixelSize(R.dimen.common_310dp);
        verticalOffsetPx = res.getDimensionPixelSize(R.dimen.common_56dp);
        this.rawResId = rawResId;
        this.videoUri = videoUri;
        // A clickable overlay consumes touches that land outside the card instead of letting them
        // reach views behind it.
        setClickable(true);
        setFocusable(true);
        setClipChildren(false);
        setClipToPadding(false);

        // Inflated without attaching so it can be added with explicit MATCH_PARENT params that
        // make the card layout fill this overlay; the findViewById calls below find its views only
        // after addView.
        cardView = LayoutInflater.from(context).inflate(
                R.layout.preview_dialog_feature_intro_card,
                this,
                false
        );
        addView(cardView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
        positionLayout = findViewById(R.id.layoutFeatureIntroCardPosition);
        heroPlayerView = findViewById(R.id.ivFeatureIntroCardHero);
        // Clips the video to the outline of the hero view's background.
        heroPlayerView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        heroPlayerView.setClipToOutline(true);
        // With an image Uri, this swaps the player view for an ImageView before the texts are set.
        bindImageHero(heroImageUri);
        ((TextView) findViewById(R.id.tvFeatureIntroCardTitle)).setText(title);
        ((TextView) findViewById(R.id.tvFeatureIntroCardContent)).setText(content);
        TextView tvAction = findViewById(R.id.tvFeatureIntroCardAction);
        tvAction.setText(actionText);
        tvAction.setOnClickListener(new ActionClickListener(onActionClick, 1));
        findViewById(R.id.layoutFeatureIntroCardClose).setOnClickListener(
                new CloseClickListener(onCloseClick, 17));
    }

    private void bindImageHero(@Nullable final Uri imageUri) {
        // Leaves the player view in place when no image Uri is given or the player view has no
        // parent to host a replacement.
        if (imageUri == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) heroPlayerView.getParent();
        if (parent == null) {
            return;
        }
        heroPlayerView.setVisibility(View.GONE);
        heroImageView = new ImageView(getContext());
        heroImageUri = imageUri;
        heroImageView.setBackgroundResource(R.drawable.preview_bg_feature_intro_card_hero);
        heroImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        heroImageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        heroImageView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        heroImageView.setClipToOutline(true);
        // Inserting at the player view's index with its layout params puts the image in the same
        // slot; the hidden player view stays in the parent.
        parent.addView(heroImageView, parent.indexOfChild(heroPlayerView), heroPlayerView.getLayoutParams());
        // The image is not loaded here; onAttachedToWindow loads it once the view is attached.
        glideManager = b_2.e(heroImageView);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top,
                            final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View layoutFeatureIntroCard = positionLayout;
        // Uses the measured height but forces the width to cardWidthPx. Example: a 1080x2000
        // overlay, a 930px card 1200px tall, a 168px offset and a 72px minimum give l = 75 and t =
        // 400 - 168 = 232. An 1800px card gives t = 100 - 168 = -68, which is clamped to 72.
        int height = layoutFeatureIntroCard.getMeasuredHeight();
        int width = cardWidthPx;
        // right - left is this view's own width, and child layout coordinates are relative to this
        // view.
        int l = (right - left - width) / 2;
        int t = (bottom - top - height) / 2 - verticalOffsetPx;
        int min = getResources().getDimensionPixelSize(R.dimen.common_24dp);
        t = Math.max(min, t);
        layoutFeatureIntroCard.layout(l, t, l + width, t + height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The image is loaded on every attach because onDetachedFromWindow clears it.
        if (heroImageView != null && glideManager != null) {
            loadHeroImage(heroImageUri);
        }
        // An existing player or suppressed playback ends attach before any player is built.
        if (player != null || suppressPlayback) {
            return;
        }
        MediaItem mediaItem = null;
        // A raw resource takes precedence over videoUri; with neither, no player is created.
        if (rawResId != NO_RAW_RES) {
            Uri rawUri = RawResourceDataSource.buildRawResourceUri(rawResId);
            mediaItem = MediaItem.fromUri(rawUri);
        } else if (videoUri != null) {
            mediaItem = MediaItem.fromUri(videoUri);
        }
        if (mediaItem == null) {
            return;
        }

        // Each attach builds a fresh player, because detach releases and nulls the previous one.
        ExoPlayer exoPlayer = new ExoPlayer.Builder(getContext().getApplicationContext()).build();
        player = exoPlayer;
        // Muted, and the false flag tells ExoPlayer not to manage audio focus, so playback does
        // not take focus from other audio.
        exoPlayer.setVolume(0f);
        exoPlayer.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                        .build(),
                false
        );
        // Plays once. The listener is added before prepare so it receives the state changes that
        // prepare and play cause.
        exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
        exoPlayer.addListener(new PlaybackListener(this));
        exoPlayer.setMediaItem(mediaItem);
        heroPlayerView.setPlayer(exoPlayer);
        exoPlayer.prepare();
        exoPlayer.play();
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Player activePlayer = player;
        if (activePlayer == null) {
            return;
        }
        // Any state other than VISIBLE pauses; returning to VISIBLE resumes unless playback is
        // suppressed.
        if (visibility != VISIBLE) {
            activePlayer.pause();
        } else if (!suppressPlayback) {
            activePlayer.play();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs first, so removal by any path reports the close.
        notifyDismiss();
        if (heroImageView != null && glideManager != null) {
            // The drawable is dropped here, and the next attach loads the image again.
            glideManager.c(heroImageView);
            heroImageView.setImageDrawable(null);
        }
        if (player != null) {
            // The view is unbound before release, and player is nulled so a later attach builds a
            // new one.
            heroPlayerView.setPlayer(null);
            player.release();
            player = null;
        }
        super.onDetachedFromWindow();
    }

    private void loadHeroImage(@Nullable final Uri imageUri) {
        if (heroImageView == null || glideManager == null) {
            return;
        }

        h_2 builder = glideManager.a(Drawable.class);
        h_2 request = builder.a0(imageUri);
        // Uris with the android.resource scheme get one more builder step before the request is
        // applied to heroImageView; other Uris and a null one go straight through.
        boolean rawResource = imageUri != null
                && ContentResolver.SCHEME_ANDROID_RESOURCE.equals(imageUri.getScheme());
        if (rawResource) {
            request = builder.T(request);
        }
        request.X(heroImageView);
    }

    private void notifyDismiss() {
        // Guarded by cardClosed, so repeated detaches post only once, and a null callback posts
        // nothing. Posting runs CardCloseTask later on the host handler's thread rather than
        // inside the detach.
        if (!cardClosed && cardCallback != null) {
            cardClosed = true;
            cardCallback.host.handler.post(new CardCloseTask(cardCallback, cardCallback.payload, 25));
        }
    }

}
