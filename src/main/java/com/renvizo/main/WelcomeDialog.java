/*
 * Shows the user-agreement dialog. It builds the dialog text with the agreement and privacy
 * phrases as tappable spans. Agree dismisses the dialog and calls the listener given through
 * setAgreeListener. Disagree finishes the host activity. A dialog recreated from saved state, or
 * one with no context, dismisses itself before anything is set up.
 */
package com.renvizo.main;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class WelcomeDialog extends DialogFragment {

    public AgreeListener agreeListener;
    public static final int DEFAULT_VALUE = 0;

    public interface AgreeListener {
        void onAgree();
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        Log.d("WelcomDialog", "onCreateView start", null);
        View view = inflater.inflate(R.layout.main_dialog_user_agreement, container, false);
        return view;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Plain fields such as agreeListener are not restored with the fragment, so a recreated
        // dialog closes instead of showing buttons that lack their callback.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
            return;
        }

        Context context = getContext();
        if (context == null) {
            dismissAllowingStateLoss();
            return;
        }

        TextView tvUserAgreement = view.findViewById(R.id.tv_user_agreement);

        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        // Make the agreement and policy phrases inside the full text clickable
        String userProtocol = context.getString(R.string.main_welcom_content2);
        String privacyPolicy = context.getString(R.string.main_welcom_content4);
        String allContent = context.getString(R.string.common_welcom_content);
        spannableString.append(allContent);

        try {
            // If a phrase is missing from the full text, indexOf gives -1 and setSpan throws on
            // the negative start. The catch then shows the plain text without links.
            int startIndex = allContent.indexOf(userProtocol);
            spannableString.setSpan(new UserAgreementSpan(context), startIndex, startIndex + userProtocol.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            startIndex = allContent.indexOf(privacyPolicy);
            spannableString.setSpan(new PrivacyPolicySpan(context), startIndex, startIndex + privacyPolicy.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvUserAgreement.setText(spannableString);
            // Without LinkMovementMethod, taps on the text would not reach the spans' click
            // handlers.
            tvUserAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Throwable e) {
            Log.e("WelcomDialog", "setSpan error", e);
            tvUserAgreement.setText(allContent);
        }

        TextView btnAgree = view.findViewById(R.id.main_tv_agree);
        TextView btnDisagree = view.findViewById(R.id.main_tv_disagree);
        // Agreeing closes the dialog and hands on to the listener.
        btnAgree.setOnClickListener(v -> {
            // dismissAllowingStateLoss does not throw when the host's state is already saved,
            // which a plain dismiss would.
            dismissAllowingStateLoss();
            agreeListener.onAgree();
        });
        btnDisagree.setOnClickListener(v -> {
            // Declining closes the whole host activity, not just the dialog.
            requireActivity().finish();
        });
    }

    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
    }

    public void setAgreeListener(AgreeListener agreeListener) {
        this.agreeListener = agreeListener;
    }
}
