/*
 * Shows an error dialog 360 dp wide that the user cannot cancel, with two text lines that contain
 * tappable phrases. onCreate sets the full-screen style, onCreateView sizes the window and sends
 * the dialog's dismissal on to the listener given to setOnDismissListener, and onViewCreated
 * builds the two spannable texts. Each phrase is found with indexOf in its string and covered by a
 * span object built from the context or from this fragment. LinkMovementMethod on each TextView
 * passes taps on the text on to its spans. Lifecycle callbacks also report to FragmentTrackHelper.
 */
package com.renvizo.common;

import AppLogger.Logger2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renvizo.common.utils.DensityUtils;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import support.OssInitCallback;
import support.FailureHandler;
import support.ErrorConsumer;

public class LoadingSoErrorDialog extends DialogFragment {
    /**
     * Held strongly and read only at dismissal, so it may be set before or after the dialog is
     * created.
     */
    public DialogInterface.OnDismissListener dismissListener;

    @Override
    public final void onAttach(@NonNull Context context) {
        Logger2.log("LoadingSoErrorDialog", "onAttach", null);
        super.onAttach(context);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only before the dialog is created, and onCreate runs before that
        // happens.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        Dialog dialog = requireDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialogInterface);
                }
            }
        });

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // A fixed width of 360 dp converted to pixels; the height follows the content.
        layoutParams.width = DensityUtils.dpToPx(getContext(), 360f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        // With both flags off, neither Back nor a tap outside closes the dialog, so it closes only
        // when dismissed from code.
        dialog.setCancelable(false);
        return inflater.inflate(R.layout.common_layout_load_so_error, container, false);
    }

    @Override
    public final void onDestroy() {
        Logger2.log("LoadingSoErrorDialog", "onDestroy", null);
        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        Logger2.log("LoadingSoErrorDialog", "onDetach", null);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.log("LoadingSoErrorDialog", "onViewCreated", null);

        TextView tipsView = view.findViewById(R.id.tv_go_google_play);
        TextView tipsView2 = view.findViewById(R.id.tv_contact_us);

        // tips1: two clickable phrases inside the download hint
        Context context = getContext();
        String tips1 = getString(R.string.common_tips_dome);
        String highLight1 = "应用市场";
        String highLight2 = "这个链接";
        SpannableStringBuilder tipsBuilder1 = new SpannableStringBuilder();
        tipsBuilder1.append(tips1);
        // Both phrases must appear in common_tips_dome; if indexOf returns -1, setSpan gets a
        // negative start and throws.
        int start1 = tips1.indexOf(highLight1);
        int start2 = tips1.indexOf(highLight2);
        android.text.method.MovementMethod instance1 = LinkMovementMethod.getInstance();
        tipsBuilder1.setSpan(
                new OssInitCallback(context),
                start1,
                start1 + highLight1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsBuilder1.setSpan(
                new FailureHandler(this),
                start2,
                start2 + highLight2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.setText(tipsBuilder1);
        // LinkMovementMethod sends taps on the text to the clickable spans set above.
        tipsView.setMovementMethod(instance1);

        // tips2: Contact us
        String tips2 = getString(R.string.common_tips_contact_us_cn);
        Context context2 = getContext();
        SpannableStringBuilder tipsBuilder2 = new SpannableStringBuilder();
        // The offsets are computed on text2, which already includes the "2. " prefix, so start3
        // needs no adjustment for those three characters.
        String text2 = "2. " + tips2;
        // This link text is a separate resource and must occur inside common_tips_contact_us_cn;
        // otherwise start3 is -1 and setSpan throws.
        String highLight3 = context2.getString(R.string.common_tips_contact_us_link);
        tipsBuilder2.append(text2);
        int start3 = text2.indexOf(highLight3);
        android.text.method.MovementMethod instance2 = LinkMovementMethod.getInstance();
        tipsBuilder2.setSpan(
                new ErrorConsumer(this),
                start3,
                start3 + highLight3.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView2.setText(tipsBuilder2);
        tipsView2.setMovementMethod(instance2);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public final void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    /**
     * Replaces any previous listener; passing null stops the forwarding.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
