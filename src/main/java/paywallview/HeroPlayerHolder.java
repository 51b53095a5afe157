package paywallview;

import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import mainlandpaywall.HeroMediaCallback;

/**
 * The AI-Pro paywall's one hero player, reused across tabs: the player view over the hero image,
 * the video it plays, and who waits for that video's result. generation counts the videos loaded,
 * so a listener of an older one is ignored.
 */
public final class HeroPlayerHolder {
    public final PlayerView playerView;
    public final View heroImage;
    public ExoPlayer player;
    public HeroPlayerListener listener;
    public HeroMediaCallback callback;
    public boolean active;
    public boolean ready;
    public String currentUrl = "";
    public int generation;

    public HeroPlayerHolder(PlayerView playerView, View heroImage) {
        this.playerView = playerView;
        this.heroImage = heroImage;
    }

    /** Tells the waiting page whether the video plays. */
    public void notifyResult(boolean loaded) {
        HeroMediaCallback current = callback;
        if (active && current != null) {
            current.onResult(loaded);
        }
    }
}
