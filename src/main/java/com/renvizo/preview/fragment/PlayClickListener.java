/*
 * Click handler that toggles the given ExoPlayer between playing and paused; the fragment and
 * holder it keeps are not read during the click.
 */
package com.renvizo.preview.fragment;

import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** A tap on a sample video pauses it when it plays, else plays it. */
public final class PlayClickListener implements View.OnClickListener {
    public final FilterSampleMediaListFragment fragment;
    public final SimpleExoPlayer player;
    public final FilterSampleMediaListFragment.PlayerHolder holder;

    public PlayClickListener(FilterSampleMediaListFragment fragment, SimpleExoPlayer player,
                             FilterSampleMediaListFragment.PlayerHolder holder) {
        this.fragment = fragment;
        this.player = player;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // isPlaying is false while buffering or after playback has ended, even if play was
        // requested, so a tap then calls play again rather than pausing.
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.play();
        }
    }
}
