package dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.renvizo.common.R;

/**
 * A tips dialog: title, content (with links), a cancel and a confirm button. A button calls its
 * listener and closes the dialog. The caller fills the views before show() (see
 * LoginByPhoneActivity); orientation 2 is upright, 0 and 1 rotated for a landscape caller.
 */
public class CommonTipsDialog extends AppCompatDialog {
    public String title;
    public SpannableStringBuilder content;
    public String cancelText;
    public View.OnClickListener cancelListener;
    public View.OnClickListener confirmListener;
    public int orientation;
    public final TextView titleView;
    public final TextView contentView;
    public final TextView cancelButton;
    public final TextView confirmButton;

    public CommonTipsDialog(Context context) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.renvizo.main.R.layout.dialog_common_tips);
        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        cancelButton = findViewById(R.id.tvCancel);
        confirmButton = findViewById(R.id.tvConfirm);
        cancelButton.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
            dismiss();
        });
        confirmButton.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
            dismiss();
        });
    }

    public static final class Builder {
        public String title;
        public String cancelText;
        public SpannableStringBuilder content;
        public View.OnClickListener cancelListener;
        public View.OnClickListener confirmListener;
    }
}
