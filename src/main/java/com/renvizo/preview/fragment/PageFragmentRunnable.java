/*
 * Deferred task that switches the preview to the media at a given position, inside the given page
 * fragment.
 */
package com.renvizo.preview.fragment;

/** Shows a page whose selection arrived before its fragment existed (see waitTohandlePageChanged). */
public final class PageFragmentRunnable implements Runnable {
    private final MediaPreviewFragment outer;
    private final int position;
    private final ClipPreviewFragment fragment;

    public PageFragmentRunnable(MediaPreviewFragment outer, int position, ClipPreviewFragment fragment) {
        this.outer = outer;
        this.position = position;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The list may have shrunk or the fragment been detached since the task was posted; a
        // stale position is dropped, for example position 5 with four items.
        if (!outer.isAdded() || outer.mediaList == null || position >= outer.mediaList.size()) {
            return;
        }
        MediaPreviewFragment.switchMedia(position, outer.mediaList.get(position), fragment, outer);
    }
}
