/*
 * Assigns track groups to renderers, giving each renderer at most one fixed selection of track 0
 * of some group. selectTracks runs two passes: the first gives a renderer back a group whose first
 * format matches what that renderer was given on the previous call, and the second hands each
 * leftover video or audio group to the first free renderer of that track type. The result is then
 * written into selectedFormats, the only state kept between calls, which drives the first pass
 * next time.
 */
package com.renvizo.core.player.video.internal.multiple;

import AppLogger.Logger2;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public class MultiTrackSelector extends TrackSelector {
    /**
     * Keyed by the renderer capabilities objects passed to selectTracks and rebuilt at the end of
     * each call, so it describes the previous selection.
     */
    public final HashMap<RendererCapabilities, Format> selectedFormats = new HashMap<>();

    public MultiTrackSelector() {
        new AtomicReference<>();
    }

    @NonNull
    @Override
    public final TrackSelectorResult selectTracks(RendererCapabilities[] rendererCapabilities,
                                                  @NonNull TrackGroupArray trackGroups,
                                                  @NonNull MediaSource.MediaPeriodId periodId, @NonNull Timeline timeline) {
        RendererConfiguration[] rendererConfigurations =
                new RendererConfiguration[rendererCapabilities.length];
        ExoTrackSelection[] trackSelections = new ExoTrackSelection[rendererCapabilities.length];

        Arrays.fill(rendererConfigurations, null);
        Arrays.fill(trackSelections, null);
        // Indices of groups claimed in the first pass, so the second pass skips them.
        ArrayList<Integer> trackGroup = new ArrayList<>();

        // Keep each renderer on a track group matching the format it played before
        for (int i = 0; i < trackGroups.length; i++) {
            if (!trackGroup.contains(i)) {
                TrackGroup group = trackGroups.get(i);
                // Only a group's first format is compared, and only track 0 is ever selected, so
                // other tracks in a group are never chosen.
                Format sample = group.getFormat(0);
                for (int r = 0; r < rendererCapabilities.length; r++) {
                    Format item = selectedFormats.get(rendererCapabilities[r]);
                    // Mime types must match exactly; for example, a video renderer that last
                    // played 1920x1080 at 30 fps gets back a new group whose first format has the
                    // same mime type, size and rate, while a 1280x720 group falls through to the
                    // second pass.
                    if (item != null
                            && sample != null
                            && TextUtils.equals(item.sampleMimeType, sample.sampleMimeType)) {
                        // Formats that are neither video nor audio never count as the same, so
                        // such groups are never kept here.
                        boolean same = false;
                        if (MimeTypes.isVideo(item.sampleMimeType)) {
                            same = item.width == sample.width
                                    && item.height == sample.height
                                    && item.frameRate == sample.frameRate;
                        } else if (MimeTypes.isAudio(item.sampleMimeType)) {
                            same = item.sampleRate == sample.sampleRate
                                    && item.channelCount == sample.channelCount
                                    && item.pcmEncoding == sample.pcmEncoding;
                        }

                        // A renderer already filled in this pass is skipped so the group can try
                        // the next one; break stops at the first renderer that takes the group.
                        if (same && trackSelections[r] == null) {
                            trackSelections[r] = new FixedTrackSelection(trackGroups.get(i), 0);
                            rendererConfigurations[r] = RendererConfiguration.DEFAULT;
                            trackGroup.add(i);
                            // Dropping the remembered format stops it matching again later in this
                            // pass; the map is rebuilt below anyway.
                            selectedFormats.remove(rendererCapabilities[r]);
                            break;
                        }
                    }
                }
            }
        }

        // Give the remaining groups to the first free renderer of their type
        for (int i = 0; i < trackGroups.length; i++) {
            if (!trackGroup.contains(i)) {
                TrackGroup group = trackGroups.get(i);
                // Stays -1 for groups that are neither video nor audio, or when every renderer of
                // that type is taken, leaving the group unselected.
                int rendererIndex = -1;
                if (MimeTypes.isVideo(group.getFormat(0).sampleMimeType)) {
                    for (int r = 0; r < rendererCapabilities.length; r++) {
                        if (rendererCapabilities[r].getTrackType() == C.TRACK_TYPE_VIDEO
                                && trackSelections[r] == null) {
                            rendererIndex = r;
                            break;
                        }
                    }
                } else if (MimeTypes.isAudio(group.getFormat(0).sampleMimeType)) {
                    for (int r = 0; r < rendererCapabilities.length; r++) {
                        if (rendererCapabilities[r].getTrackType() == C.TRACK_TYPE_AUDIO
                                && trackSelections[r] == null) {
                            rendererIndex = r;
                            break;
                        }
                    }
                }

                if (rendererIndex >= 0) {
                    trackSelections[rendererIndex] = new FixedTrackSelection(group, 0);
                    rendererConfigurations[rendererIndex] = RendererConfiguration.DEFAULT;
                }
            }
        }

        // Clearing first drops renderers that got no track this time, so they have nothing to
        // match on the next call.
        selectedFormats.clear();
        for (int i = 0; i < rendererCapabilities.length; i++) {
            if (trackSelections[i] != null) {
                selectedFormats.put(rendererCapabilities[i], trackSelections[i].getSelectedFormat());
            }
        }

        Logger2.debug(MultiTrackSelector.class.getSimpleName(),
                "selectTracks" + " selections = " + Arrays.toString(trackSelections));
        // Renderers whose configuration is still null are disabled by the player for this period;
        // the info object is a fresh Object on each call.
        return new TrackSelectorResult(rendererConfigurations, trackSelections, new Object());
    }

    ;

    /**
     * Ignores the info object of the activated result; no state changes here.
     */
    @Override
    public final void onSelectionActivated(@Nullable Object o) {

    }
}
