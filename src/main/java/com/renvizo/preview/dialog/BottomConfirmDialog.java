/*
 * A bottom sheet dialog that replaces the background of the container around its R.id.layout_root
 * view with a custom drawable once it is shown.
 */
package com.renvizo.preview.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renvizo.preview.R;

/**
 * 底部确认框
 */
public class BottomConfirmDialog extends BottomSheetDialog {

    /**
     * Builds the sheet on the given context.
     */
    protected BottomConfirmDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        // This runs after super.show() so the sheet's views are in place. Content without an
        // R.id.layout_root view leaves view null, and getParent then throws NullPointerException.
        View view = findViewById(R.id.layout_root);
        ViewParent parent = view.getParent();
        // Only a View parent is restyled; any other parent type leaves the default sheet
        // background.
        if (parent instanceof View) {
            ((View) parent).setBackgroundResource(R.drawable.preview_layout_bottom_confirm);
        }
    }

    public void setCancelListener(View.OnClickListener onCancelClick) {
    }

    public void setConfirmListener(View.OnClickListener onConfirmClick) {

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
