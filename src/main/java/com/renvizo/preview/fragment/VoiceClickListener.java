/*
 * Each click flips the fragment's mute flag and passes the new value to applyMute.
 */
package com.renvizo.preview.fragment;

import android.view.View;
import android.widget.ImageView;

/** A sample video's speaker icon mutes or unmutes all the page's videos. */
public final class VoiceClickListener implements View.OnClickListener {
    public final FilterSampleMediaListFragment fragment;
    public final String mediaUrl;
    public final ImageView voiceIcon;

    public VoiceClickListener(FilterSampleMediaListFragment fragment, String mediaUrl, ImageView voiceIcon) {
        this.fragment = fragment;
        this.mediaUrl = mediaUrl;
        this.voiceIcon = voiceIcon;
    }

    @Override
    public void onClick(View v) {
        // The flag lives on the fragment, so every listener on the page toggles one shared state,
        // and two clicks bring it back to where it started.
        fragment.muted = !fragment.muted;
        fragment.applyMute(fragment.muted);
    }
}
