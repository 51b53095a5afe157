package com.renvizo.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.renvizo.common.utils.ToastUtils;

/**
 * A tap on one of the ids the About page lists: the value is copied to the clipboard.
 */
public class CopyTextClickListener implements View.OnClickListener {
    public final Context context;
    public final String value;

    public CopyTextClickListener(Context context, String value) {
        this.context = context;
        this.value = value;
    }

    @Override
    public void onClick(View v) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("id", value));
            ToastUtils.show(context.getString(R.string.main_copy_success));
        }
    }
}
