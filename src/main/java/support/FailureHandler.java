package support;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.renvizo.common.utils.StoreUtils;

/** The "this link" link of the load-error hint: opens the app's download page, then closes the dialog. */
public final class FailureHandler extends ClickableSpan {
    private final DialogFragment dialog;

    public FailureHandler(DialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View widget) {
        StoreUtils.openStore(widget.getContext(), null);
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
