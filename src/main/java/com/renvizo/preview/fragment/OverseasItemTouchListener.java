/*
 * Touch listener on the sort list that asks the list's direct parent not to intercept at the start
 * of each gesture, so the list keeps the drag; it never consumes events itself.
 */
package com.renvizo.preview.fragment;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Keeps the panel from taking the overseas sort list's touches while it scrolls. */
public final class OverseasItemTouchListener implements RecyclerView.OnItemTouchListener {
    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only the down event asks, because the view system clears the disallow flag at each
            // new gesture, so the request must be renewed every time.
            rv.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returning false leaves every event to the RecyclerView's own handling.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
