/*
 * Tapping a countdown row stores that row's value from the fragment's countList as captureCount
 * and redraws the list. For example, tapping row 2 sets captureCount to countList.get(2).
 */
package com.renvizo.main.dialog;

import android.view.View;

import androidx.fragment.app.FragmentManager;

/** A countdown choice in the countdown dialog: it becomes the selected one. */
public final class CountDownItemClickListener implements View.OnClickListener {
    public final CountDownDialogFragment.CountDownAdapter adapter;
    public final CountDownDialogFragment.CountDownViewHolder holder;

    public CountDownItemClickListener(CountDownDialogFragment.CountDownAdapter adapter,
                                      CountDownDialogFragment.CountDownViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getBindingAdapterPosition();
        // A negative position means the holder is not bound to an item, so the tap is ignored.
        if (position < 0) {
            return;
        }
        // The fragment is found by walking up from the tapped view. findFragment throws if the
        // view belongs to no fragment.
        CountDownDialogFragment fragment = FragmentManager.findFragment(v);
        fragment.captureCount = fragment.countList.get(position);
        // Every row is rebound, so both the previously selected row and the new one redraw their
        // state.
        adapter.notifyDataSetChanged();
    }
}
