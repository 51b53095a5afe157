package support;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.renvizo.common.utils.StoreUtils;

/** The "app market" link of the load-error hint: opens this app's page in the store. */
public final class OssInitCallback extends ClickableSpan {
    private final Context context;

    public OssInitCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        StoreUtils.openStore(context, null);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
