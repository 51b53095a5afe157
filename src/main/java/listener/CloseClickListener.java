package listener;

import android.os.SystemClock;
import android.view.View;

import com.renvizo.main.aiinvite.AIInviteActivity;
import com.renvizo.main.aiinvite.AIInviteAvailability;
import com.renvizo.main.aiinvite.PageLoadCallback;

/**
 * The app's click listeners merged into one class, picked by index (3: retry on the AI invite
 * page's error view, at most once a second: the error hides and the page loads again once the
 * feature is known to be open). Other parts add their cases.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final Object target;
    public final int index;

    public CloseClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        if (index != 3) {
            return;
        }
        AIInviteActivity activity = (AIInviteActivity) target;
        long now = SystemClock.elapsedRealtime();
        if (activity.webView == null || now - activity.lastRetryTime < 1000) {
            return;
        }
        activity.lastRetryTime = now;
        activity.errorText.setVisibility(View.GONE);
        activity.retryButton.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
        AIInviteAvailability.checkAvailability(new PageLoadCallback(activity, activity.sessionId, 0));
    }
}
