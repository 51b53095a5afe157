package com.renvizo.preview;

import com.renvizo.common.album.entity.Photo;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Open picker sessions of pages that wait for a photo (the composition-eye page): each registers a
 * listener under a key it passes to the picker as the caller id ("picker:KEY"); the picker hands the
 * chosen photo to dispatch().
 */
public final class PickerRegistry {
    public static final PickerRegistry INSTANCE = new PickerRegistry();
    public static final String CALLER_PREFIX = "picker:";

    public interface Listener {
        /** A photo was chosen; false when the session no longer takes one. */
        boolean onPicked(Photo photo, boolean original, Runnable confirmedDismissal);
    }

    public static final class Entry {
        public final Listener listener;

        public Entry(Listener listener) {
            this.listener = listener;
        }
    }

    public final ConcurrentHashMap<Long, Entry> entries = new ConcurrentHashMap<>();
    private final AtomicLong nextKey = new AtomicLong();

    private PickerRegistry() {
    }

    public long register(Listener listener) {
        long key = nextKey.incrementAndGet();
        entries.put(key, new Entry(listener));
        return key;
    }

    /** Hands PHOTO to the session the caller id names; false when there is none. */
    public boolean dispatch(String callerId, Photo photo, boolean original, Runnable confirmedDismissal) {
        if (callerId == null || !callerId.startsWith(CALLER_PREFIX)) {
            return false;
        }
        Entry entry;
        try {
            entry = entries.get(Long.parseLong(callerId.substring(CALLER_PREFIX.length())));
        } catch (NumberFormatException e) {
            return false;
        }
        return entry != null && entry.listener.onPicked(photo, original, confirmedDismissal);
    }
}
