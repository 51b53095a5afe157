package com.renvizo.preview.fragment;

import com.renvizo.preview.share.ShareDialogFragment;

/** "Publish to community" in the share sheet of the large-image viewer. */
public final class CommunityPublishCallback implements ShareDialogFragment.CommunityPublishCallback {
    private final MediaControlFragment fragment;

    public CommunityPublishCallback(MediaControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCommunityPublish() {
        fragment.onPublishClick();
    }
}
