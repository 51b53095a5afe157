/*
 * Starts an activity for result, rewrapping the transition-complete ResultReceiver found in the
 * launch options so the launcher stops holding the caller's receiver strongly once
 * startActivityForResult returns. On API 31 and above, a TransitionReceiver is marshalled into a
 * plain ResultReceiver through a Parcel and put into a copy of the options. Its strong reference
 * is cleared in a finally block, after which results reach the original receiver only through a
 * weak reference while it lives.
 */
package com.renvizo.preview.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

/**
 * Android 12 及以上：将共享元素转场完成回调包装为 {@link TransitionReceiver} 后再启动 Activity，
 * 启动结束后释放对原回调的强引用。
 */
public final class SharedElementActivityLauncher {

    /**
     * Key under which the options Bundle carries the transition-complete receiver.
     */
    private static final String TRANSITION_LISTENER_EXTRA = "android:activity.transitionCompleteListener";

    public static void startActivityWithTransitionReceiver(
            Activity activity,
            Intent intent,
            @Nullable Bundle options
    ) {
        Bundle resolvedOptions = options;
        Parcelable rawParcelable;
        if (resolvedOptions == null) {
            rawParcelable = null;
        } else {
            rawParcelable = resolvedOptions.getParcelable(TRANSITION_LISTENER_EXTRA);
        }
        // Below API 31, or when no ResultReceiver is present, the options go through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && rawParcelable instanceof ResultReceiver) {
            TransitionReceiver receiver = new TransitionReceiver((ResultReceiver) rawParcelable);
            // Copied so the caller's Bundle keeps its original receiver.
            resolvedOptions = new Bundle(resolvedOptions);
            try {
                Parcel parcel = Parcel.obtain();
                try {
                    // A ResultReceiver parcels as its binder, so the receiver read back forwards
                    // send() calls into this TransitionReceiver; rewinding to position 0 is needed
                    // before reading.
                    receiver.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);
                    resolvedOptions.putParcelable(
                            TRANSITION_LISTENER_EXTRA,
                            ResultReceiver.CREATOR.createFromParcel(parcel)
                    );
                } finally {
                    parcel.recycle();
                }
                ActivityCompat.startActivityForResult(activity, intent, 8195, resolvedOptions);
            } finally {
                // Runs even if starting throws; from then on only the weak reference keeps
                // delivery alive.
                receiver.listener = null;
            }
            return;
        }
        ActivityCompat.startActivityForResult(activity, intent, 8195, resolvedOptions);
    }

    public static final class TransitionReceiver extends ResultReceiver {
        public final WeakReference<ResultReceiver> listenerRef;
        public volatile ResultReceiver listener;

        public TransitionReceiver(ResultReceiver delegate) {
            // A null Handler makes onReceiveResult run on whichever thread delivers the result,
            // which is why listener is volatile.
            super(null);
            listenerRef = new WeakReference<>(delegate);
            listener = delegate;
        }

        // 强引用释放后退回弱引用转发
        @Override
        public final void onReceiveResult(int resultCode, Bundle resultData) {
            ResultReceiver target = listener;
            if (target == null) {
                target = listenerRef.get();
            }
            if (target != null) {
                // If both references are gone, the result is dropped.
                target.send(resultCode, resultData);
            }
        }
    }
}
