/*
 * One Consumer whose index decides how target is cast and what accept does with each emitted
 * value. The target's type must match its index, or accept throws ClassCastException.
 */
package com.renvizo.base.dialog;

import io.reactivex.functions.Consumer;

/**
 * The app's Rx consumers merged into one class, picked by index (2: the transition list of
 * ImportPhotoEditDialogFragment's transition panel; 9: a code login that did not reach the server,
 * LoginByPhoneActivity). Other parts add their cases to the switch.
 */
public final class TransitionLoadHandler implements Consumer<Object> {
    public final Object target;
    public final int index;

    public TransitionLoadHandler(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void accept(Object value) {
        // An index with no case throws IllegalStateException, so each index in use needs its case
        // here.
        switch (index) {
            case 2: {
                com.renvizo.preview.widget.VideoTransitionParamView paramView =
                        (com.renvizo.preview.widget.VideoTransitionParamView) target;
                java.util.List<com.renvizo.preview.adapter.VideoTransitionAdapter.TransitionItem> items =
                        new java.util.ArrayList<>();
                // The value must be a List of DeviceInfo; each entry becomes a TransitionItem from
                // its key, name and icon URL.
                for (Object entry : (java.util.List<?>) value) {
                    resource.DeviceInfo info = (resource.DeviceInfo) entry;
                    items.add(new com.renvizo.preview.adapter.VideoTransitionAdapter.TransitionItem(
                            info.getKey(), info.getName(), info.getIconUrl(), 0));
                }
                paramView.setTransitionItems(items);
                break;
            }
            case 9: {
                com.sensetime.login.oneclicklogin.views.LoginByPhoneActivity activity =
                        (com.sensetime.login.oneclicklogin.views.LoginByPhoneActivity) target;
                // The activity's loggingIn flag is cleared and its loading dialog closed before
                // anything else, whether or not the activity is still showing.
                activity.loggingIn = false;
                activity.dismissLoadingDialog();
                logging.Logger2.log("LoginByPhoneActivity", "requestLogin error: " + value, null);
                // The failure is always logged, but the toast is shown only while the activity is
                // neither finishing nor destroyed.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    com.renvizo.common.utils.ToastUtils.show(
                            activity.getString(com.renvizo.base.R.string.preview_tips_login_failed));
                }
                break;
            }
            default:
                throw new IllegalStateException("no consumer " + index);
        }
    }
}
