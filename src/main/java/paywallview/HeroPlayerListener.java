package paywallview;

import android.view.View;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * Events of one loaded hero video: ready, the video covers the hero image; an error, the hero
 * image stays alone. Events of a video loaded before (another generation) are ignored.
 */
public final class HeroPlayerListener implements Player.Listener {
    public final HeroPlayerHolder holder;
    public final int generation;

    public HeroPlayerListener(HeroPlayerHolder holder, int generation) {
        this.holder = holder;
        this.generation = generation;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (generation != holder.generation || state != Player.STATE_READY || holder.ready) {
            return;
        }
        holder.ready = true;
        if (holder.active) {
            holder.heroImage.setVisibility(View.GONE);
        }
        holder.notifyResult(true);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (generation != holder.generation) {
            return;
        }
        holder.ready = false;
        holder.currentUrl = "";
        holder.playerView.setVisibility(View.GONE);
        holder.heroImage.setVisibility(View.VISIBLE);
        holder.notifyResult(false);
    }
}
