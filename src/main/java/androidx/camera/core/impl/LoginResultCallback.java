/*
 * Routes an activity result to one of the app's handlers, chosen by index. Index 14 passes the
 * result to the target's onLoginResult, and any other index throws IllegalStateException only when
 * a result arrives.
 */
package androidx.camera.core.impl;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import onelogin.TypeIdSetPredicate;

/**
 * The app's callbacks merged into one class, picked by index (14: the one-click login result).
 */
public final class LoginResultCallback implements ActivityResultCallback<ActivityResult> {
    private final Object target;
    private final int index;

    public LoginResultCallback(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        switch (index) {
            case 14:
                ((TypeIdSetPredicate) target).onLoginResult(result);
                break;
            default:
                throw new IllegalStateException("no result callback " + index);
        }
    }
}
