/*
 * Routes a view click to an action chosen by index; only index 6 does anything. It validates the
 * FeedBackActivity form, shows a loading dialog and hands the question, phone and selected photos
 * to the activity's logUpdateHelper. Blocked attempts stop early with a toast, before any state
 * changes.
 */
package actions;

import android.text.TextUtils;
import android.view.View;

import com.renvizo.common.CommonLoadingDialog;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.NetworkUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.main.FeedBackActivity;
import com.renvizo.main.R;

/**
 * Click actions picked by index (6: "submit" on the feedback screen).
 */
public final class ClickActions implements View.OnClickListener {
    public final Object target;
    /**
     * Chosen at construction; any value other than 6 makes the click a no-op.
     */
    public final int index;

    public ClickActions(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (index == 6) {
            submitFeedback((FeedBackActivity) target);
        }
    }

    /**
     * The question and the contact phone (both marked required) must be filled in; the photos are
     * optional. The result comes back through the helper's LiveData.
     */
    private static void submitFeedback(FeedBackActivity activity) {
        // Drops quick repeat taps and taps while a submit is in flight; this method sets
        // submitting but never clears it.
        if (ClickUtils.isFastClick() || activity.submitting) {
            return;
        }
        // Fields are trimmed, so input of only spaces counts as empty and shows the matching
        // toast.
        String question = activity.questionEdit.getText().toString().trim();
        if (TextUtils.isEmpty(question)) {
            ToastUtils.show(activity.getString(R.string.main_feedback_empty_question));
            return;
        }
        String phone = activity.phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(activity.getString(R.string.main_feedback_empty_phone));
            return;
        }
        // The network is checked only after both fields pass, so an empty field is reported first
        // even when offline.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(activity.getString(R.string.preview_no_net));
            return;
        }
        activity.hideKeyboard();
        // Set before the dialog and the request, so a tap arriving meanwhile returns at the check
        // above.
        activity.submitting = true;
        // The dialog is built once and reused across submits; the isAdded check keeps the same
        // fragment from being shown twice.
        if (activity.loadingDialog == null) {
            activity.loadingDialog = new CommonLoadingDialog();
        }
        if (!activity.loadingDialog.isAdded()) {
            activity.loadingDialog.show(activity.getSupportFragmentManager(), "feedback_loading");
        }
        activity.logUpdateHelper.submit(question, phone, activity.selectedPhotos);
    }
}
