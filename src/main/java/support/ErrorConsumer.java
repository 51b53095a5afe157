package support;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;

/** The "contact us" link of the load-error hint: opens the feedback page, then closes the dialog. */
public final class ErrorConsumer extends ClickableSpan {
    private final DialogFragment dialog;

    public ErrorConsumer(DialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View widget) {
        ARouter.getInstance().build("/main/feedback").navigation(widget.getContext());
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
