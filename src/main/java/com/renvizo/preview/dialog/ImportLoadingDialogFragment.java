/*
 * A loading dialog for import that is full height and 414dp wide, placed at the start edge and
 * dimmed at 0.75. An outside touch cannot dismiss it, and it adds no behavior beyond the sizing
 * and styling hooks its base class reads.
 */
package com.renvizo.preview.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.renvizo.base.dialog.BaseDialogFragment;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.widget.CircleProgressView;
import com.renvizo.preview.R;

public class ImportLoadingDialogFragment extends BaseDialogFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.preview_dialog_import_loading;
    }

    @Override
    public int getWidth() {
        // The 414dp width is converted to pixels against the current context's density, so the
        // visible width matches across screens.
        return DensityUtils.dpToPx(getContext(), 414);
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getGravity() {
        // START anchors the dialog to the leading edge, which is the left in left-to-right layouts
        // and the right in right-to-left ones.
        return Gravity.START;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public float getDimAmount() {
        return 0.75f;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        CircleProgressView progressView = view.findViewById(R.id.progressView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
