package com.renvizo.main;

import android.os.Bundle;

import com.renvizo.preview.fragment.MaterialPickDialogFragment;

/**
 * The "+" cell of the feedback photos: opens the album picker for the photos still allowed (9 in
 * all); the picker hands them back on the "key_select_media" channel.
 */
public final class AddMediaAction implements Runnable {
    public final FeedBackActivity activity;

    public AddMediaAction(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int left = 9 - activity.selectedPhotos.size();
        if (left <= 0 || activity.isFinishing()) {
            return;
        }
        MaterialPickDialogFragment picker = new MaterialPickDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_from_feed_back", true);
        args.putInt("key_max_select_num", left);
        picker.setArguments(args);
        picker.show(activity.getSupportFragmentManager(), "feedback_pick");
    }
}
