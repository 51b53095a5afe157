/*
 * Shows a fixed 146.5 by 144.36 dp centered box holding an animated loading view and an optional
 * tip, and taps outside it do not close it. Tips can be set before or after the view exists:
 * setTips stores the text and updates the view if it is already there, and onViewCreated applies
 * any stored text. The animation starts in onViewCreated and is stopped in onDestroy, which also
 * drops the view references and the stored text.
 */
package com.renvizo.base.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.base.R;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.widget.CommonLoadingView;

import java.lang.ref.WeakReference;
import logging.Logger2;

/**
 * 只有 loading 控件和提示文字
 */
public class CommonLoadingWithBgDialog extends BaseDialogFragment {

    public CommonLoadingView loadingView;
    public TextView tipsView;
    public String tips;

    @Override
    public final int getLayoutResId() {
        return R.layout.base_dialog_layout_with_bg;
    }

    @Override
    public final int getWidth() {
        return DensityUtils.dp2px(getContext(), 146.5f);
    }

    @Override
    public final int getHeight() {
        return DensityUtils.dp2px(getContext(), 144.36f);
    }

    @Override
    public final int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public final boolean isCanceledOnTouchOutside() {
        return false;
    }

    public final void setTips(String tips) {
        this.tips = tips;
        if (tipsView != null) {
            tipsView.setText(tips);
        }
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        Logger2.info("CommonLoadingWithBgDialog", "onAttach", null);
        super.onAttach(context);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        Logger2.info("CommonLoadingWithBgDialog", "onDetach", null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger2.info("CommonLoadingWithBgDialog", "onViewCreated", null);

        loadingView = view.findViewById(R.id.loading_view);
        tipsView = view.findViewById(R.id.tv_tips);
        // Centers the tip in code, whatever gravity the layout declares.
        tipsView.setGravity(Gravity.CENTER);

        // A null tips value leaves the layout's own text in place.
        if (tips != null) {
            tipsView.setText(tips);
        }

        loadingView.startLoading();
    }

    @Override
    public final void onDestroy() {
        // Clears the views and text before super.onDestroy, so a reused instance starts with no
        // tip and no running animation.
        Logger2.info("CommonLoadingWithBgDialog", "onDestroy", null);
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView = null;
        }
        tipsView = null;
        tips = null;
        super.onDestroy();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (listener != null) {
            new WeakReference<>(listener);
        }
    }
}
