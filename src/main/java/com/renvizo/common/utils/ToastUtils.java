/*
 * Shows one toast at a time from any thread. Every overload ends in the four-argument show, which
 * builds a runnable that cancels the previous toast, makes the new one and shows it. That runnable
 * runs at once on the main thread or is posted to the shared main-thread handler. The static
 * current toast is read and written only inside runnables on the main thread, so it needs no lock.
 * Resource-id overloads resolve the string through AppUtils' context first.
 */
package com.renvizo.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/** Shows toasts on the main thread; a new toast replaces the one showing. */
public final class ToastUtils {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    private static Toast current;

    private ToastUtils() {
    }

    private static String text(int resId) {
        return AppUtils.getContext().getString(resId);
    }

    /**
     * Null text returns without touching the toast showing. Any duration other than LENGTH_LONG
     * becomes LENGTH_SHORT, so passing 5000 gives a short toast; gravity 0 keeps the system
     * position and yOffset is then ignored.
     */
    public static void show(final CharSequence text, final int duration, final int yOffset, final int gravity) {
        if (text == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    // Cancelling first makes a new toast replace the one showing instead of
                    // queuing behind it.
                    current.cancel();
                }
                current = Toast.makeText(AppUtils.getContext(), text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                if (gravity != 0) {
                    current.setGravity(gravity, 0, yOffset);
                }
                current.show();
            }
        };
        // On the main thread the toast is shown before this call returns; from other threads it
        // waits for the handler's turn.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public static void show(CharSequence text, int duration) {
        show(text, duration, 0, 0);
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId, int duration) {
        show(text(resId), duration);
    }

    public static void show(int resId) {
        show(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text, int duration) {
        show(text, duration);
    }

    public static void showToast(CharSequence text, int duration, int yOffset, int gravity) {
        show(text, duration, yOffset, gravity);
    }

    public static void showToast(int resId, int duration) {
        show(text(resId), duration);
    }

    public static void showToastDuration(CharSequence text, int duration) {
        show(text, duration);
    }

    public static void showWithDuration(CharSequence text, int duration) {
        show(text, duration);
    }

    public static void showToastRes(int resId, int duration) {
        show(text(resId), duration);
    }

    public static void showResource(int resId, int duration) {
        show(text(resId), duration);
    }

    public static void showMessage(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showMessage(CharSequence text, int duration) {
        show(text, duration);
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(int resId) {
        show(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showShortCenterToast(CharSequence text) {
        show(text, Toast.LENGTH_SHORT, 0, Gravity.CENTER);
    }

    public static void showLongToast(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    /** Shows the string resource as a long toast; does nothing when the resource is missing. */
    public static void showLongToastSafe(int resId) {
        // RuntimeException covers both the resource lookup failing for an unknown id and anything
        // thrown inside show.
        try {
            show(text(resId), Toast.LENGTH_LONG);
        } catch (RuntimeException ignored) {
        }
    }

    /** Posts the toast to the main thread, whatever thread calls. */
    public static void toastInThread(final CharSequence text, final int duration) {
        // Posts even when called on the main thread, so the toast appears only after the current
        // message finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                show(text, duration);
            }
        });
    }

    public static void cancel() {
        // Posted even from the main thread; clearing current leaves the next show nothing to
        // cancel.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.cancel();
                    current = null;
                }
            }
        });
    }

    public static void cancelAll() {
        // Drops every runnable still queued on the shared handler, so toasts posted but not yet
        // shown never appear, then queues the cancel.
        handler.removeCallbacksAndMessages(null);
        cancel();
    }
}
