/*
 * Wraps a fallback PurchaseCallback so only one wrapper stays live per content view and its
 * outcome is delivered once. attach stores the wrapper as a tag on the activity's content view,
 * releasing any earlier one found there, and observes the activity lifecycle. onRecoveryRequested
 * starts the recovery action with this object as its callback; the first outcome or activity
 * destruction calls release, which hands back the fallback once and unhooks the tag and observer.
 * The confirming and released flags are guarded by the object's monitor.
 */
package com.renvizo.paywall.common;

import rules.PlanRules;

import android.app.Activity;
import android.view.View;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.renvizo.common.utils.ToastUtils;

import java.lang.ref.WeakReference;

import purchase.PurchaseCallback;

public final class PaywallPendingRecoveryCallback implements PurchaseCallback, DefaultLifecycleObserver {
    public final WeakReference<Activity> activityRef;
    public PlanRules recoveryAction;
    public PurchaseCallback fallbackCallback;
    /**
     * Starts as an empty reference so release can read it even when attach found no content view.
     */
    public WeakReference<View> contentView = new WeakReference<>(null);
    /**
     * Set by the first recovery request; a later request while it is set ends the flow as pending
     * instead of starting the action again.
     */
    public boolean confirming;
    public boolean released;

    public PaywallPendingRecoveryCallback(
            Activity activity,
            PlanRules recoveryAction,
            PurchaseCallback fallbackCallback
    ) {
        activityRef = new WeakReference<>(activity);
        this.recoveryAction = recoveryAction;
        this.fallbackCallback = fallbackCallback;
    }

    public static PaywallPendingRecoveryCallback attach(
            Activity activity,
            PlanRules recoveryAction,
            PurchaseCallback fallbackCallback
    ) {
        PaywallPendingRecoveryCallback callback = new PaywallPendingRecoveryCallback(
                activity,
                recoveryAction,
                fallbackCallback
        );
        Activity ownerActivity = callback.activityRef.get();
        View contentView = ownerActivity == null ? null : ownerActivity.findViewById(android.R.id.content);
        if (contentView != null) {
            Object previous;
            synchronized (contentView) {
                // The tag swap happens under the view's monitor, the same lock release takes when
                // clearing it.
                previous = contentView.getTag(R.id.paywall_pending_recovery_callback);
                contentView.setTag(R.id.paywall_pending_recovery_callback, callback);
                callback.contentView = new WeakReference<>(contentView);
            }
            // The older wrapper's fallback is dropped without being notified, since release itself
            // never calls a callback method.
            if (previous instanceof PaywallPendingRecoveryCallback
                    && previous != callback) {
                ((PaywallPendingRecoveryCallback) previous).release();
            }
        }
        if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            // An already destroyed activity would never deliver onDestroy, so the wrapper is
            // released at once and every later event is ignored.
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                callback.release();
            } else {
                lifecycle.addObserver(callback);
            }
        }
        return callback;
    }

    @Override
    public void onRecoveryRequested() {
        PlanRules action;
        synchronized (this) {
            if (released) {
                return;
            }
            if (confirming) {
                Activity activity = activityRef.get();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    ToastUtils.showLongToastSafe(R.string.mainland_pay_confirmation_pending);
                }
                // 已在确认中：提示待确认并结束等待
                onPending();
                return;
            }
            confirming = true;
            action = recoveryAction;
        }
        if (action == null) {
            return;
        }
        Activity activity = activityRef.get();
        // Started outside the lock, so release from another thread is not blocked while the action
        // runs; its results come back through this object.
        action.start(this);
    }

    @Override
    public void onPending() {
        // Every outcome goes through release first, so only the first of these calls reaches the
        // fallback; later ones get null and do nothing.
        PurchaseCallback callback = release();
        if (callback != null) {
            callback.onPending();
        }
    }

    @Override
    public void onPurchased() {
        PurchaseCallback callback = release();
        if (callback != null) {
            callback.onPurchased();
        }
    }

    @Override
    public void onCanceled() {
        PurchaseCallback callback = release();
        if (callback != null) {
            callback.onCanceled();
        }
    }

    @Override
    public void onError(int code, String message) {
        PurchaseCallback callback = release();
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        release();
    }

    /**
     * Returns the fallback on the first call only and null afterwards; the caller decides whether
     * to notify it.
     */
    public PurchaseCallback release() {
        PurchaseCallback callback;
        synchronized (this) {
            if (released) {
                return null;
            }
            released = true;
            callback = fallbackCallback;
            fallbackCallback = null;
            recoveryAction = null;
        }
        // The tag is cleared only while it still holds this instance, so a newer wrapper attached
        // to the same view is left in place.
        View view = contentView.get();
        contentView.clear();
        if (view != null) {
            synchronized (view) {
                if (view.getTag(R.id.paywall_pending_recovery_callback) == this) {
                    view.setTag(R.id.paywall_pending_recovery_callback, null);
                }
            }
        }
        Activity activity = activityRef.get();
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().removeObserver(this);
        }
        return callback;
    }
}
