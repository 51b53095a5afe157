package com.renvizo.preview.fragment;

/** A touch on the VIP list is reported (the free list marks the user's touch itself). */
public final class VipListTouchRunnable implements Runnable {
    @Override
    public void run() {
        logging.AppLogger.trackEvent("filterPage_vipList_touch");
    }
}
