package mainlandpaywall;

import android.view.HapticFeedbackConstants;
import android.view.View;

/** The agreement checkbox tapped: a light tap of feedback (the check itself goes to its listener). */
public final class AgreeClickListener implements View.OnClickListener {
    public final int kind;

    public AgreeClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }
}
