/*
 * Deferred task that creates the like/comment sheet with the given listener, stores it on the
 * control fragment and shows it in that fragment's child fragment manager. It runs later than it
 * is built, so it checks the activity and fragment state before touching fragments.
 */
package com.renvizo.preview.fragment;

import androidx.fragment.app.FragmentActivity;

import com.renvizo.preview.likecomment.LikeCommentDialogFragment;

/** Shows the like/comment sheet from the control fragment once its activity is still alive. */
public final class LikeCommentDialogTask implements Runnable {
    private final MediaControlFragment fragment;
    private final LikeCommentDialogFragment.EventListener listener;
    private final FragmentActivity activity;

    public LikeCommentDialogTask(MediaControlFragment fragment, LikeCommentDialogFragment.EventListener listener,
                                 FragmentActivity activity) {
        this.fragment = fragment;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Showing a dialog from a finishing or destroyed activity, or through a detached
        // fragment's child manager, would fail, so the task does nothing then.
        if (activity.isFinishing() || activity.isDestroyed() || !fragment.isAdded()) {
            return;
        }
        // Storing the instance on the control fragment keeps a reference to the open sheet there.
        fragment.likeCommentDialog = LikeCommentDialogFragment.newInstance(listener);
        fragment.likeCommentDialog.show(fragment.getChildFragmentManager(), "LikeCommentDialogFragment");
    }
}
