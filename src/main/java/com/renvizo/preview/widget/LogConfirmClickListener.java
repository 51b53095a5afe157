package com.renvizo.preview.widget;

import android.view.View;

/**
 * The app's confirm-button listeners merged into one class, picked by index (-1: the EDR panel's tick, 0: the Apple-log panel's tick, close them; 13: "agree" in the
 * privacy dialog of LoginByPhoneActivity ticks the agreement box). Other parts add their cases to
 * the switch.
 */
public final class LogConfirmClickListener implements View.OnClickListener {
    public final Object target;
    public final int index;

    public LogConfirmClickListener(Object target) {
        this(target, -1);
    }

    public LogConfirmClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case -1: {
                // The tick of the EDR/re-exposure panel closes it; its values are already applied.
                if (target instanceof EdrReexpParamView) {
                    ((EdrReexpParamView) target).setVisibility(View.GONE);
                    break;
                }
                throw new IllegalStateException("no click listener for " + target);
            }
            case 0: {
                // The tick of the Apple-log parameter panel: the values are already applied as
                // the sliders move, so confirming only closes the panel.
                ((AppleLogParamView) target).setVisibility(View.GONE);
                break;
            }
            case 13: {
                com.sensetime.login.oneclicklogin.views.LoginByPhoneActivity activity =
                        (com.sensetime.login.oneclicklogin.views.LoginByPhoneActivity) target;
                activity.agreed = true;
                activity.agreeCheckbox.setImageResource(com.renvizo.common.R.drawable.common_user_login_checked);
                break;
            }
            default:
                throw new IllegalStateException("no click listener " + index);
        }
    }
}
