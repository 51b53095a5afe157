/*
 * Shows a full-screen dialog with a transparent window background, a title, body text and an
 * animated GIF, all taken from public fields that must be set before the view is created. Title
 * and body pass through buildHighlightSpan, which turns marked runs into colored spans. Taps on
 * the backdrop, the close icon or the confirm button dismiss it, while taps on the content card
 * are swallowed. The remaining lifecycle overrides only forward events to the analytics tracking
 * helper.
 */
package com.renvizo.preview.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.preview.R;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class KapiLogIntroDialogFragment extends DialogFragment {
    public static final int ZERO_INDEX = 0;
    /**
     * Both markers, "<&&" and "&&>", are three characters long, so one constant skips either.
     */
    private static final int HIGHLIGHT_TAG_LENGTH = 3;

    public ImageView gifView;
    public TextView titleView;
    public TextView contentView;
    /**
     * Read only in onCreateView, so values set after the view exists are not shown; a null value
     * leaves that view as the layout defines it.
     */
    public String titleText;
    public String contentText;
    public String gifUrl;

    /**
     * Strips the "<&&" / "&&>" markers and colors the text between them.
     */
    public static SpannableString buildHighlightSpan(String text) {
        // Builds the text without markers while recording each highlighted run's start and end in
        // that marker-free text, since the spans must index the final string.
        StringBuilder plain = new StringBuilder();
        List<int[]> highlightRanges = new ArrayList<>();

        int idx = 0;
        while (idx < text.length()) {
            int start = text.indexOf("<&&", idx);
            if (start == -1) {
                plain.append(text.substring(idx));
                break;
            }
            plain.append(text.substring(idx, start));

            // The closing marker is searched from the opening one; if none exists, the rest of the
            // text, opening marker included, is kept literally and no span is made.
            int end = text.indexOf("&&>", start);
            if (end == -1) {
                plain.append(text.substring(start));
                break;
            }
            // Example: "a<&&bc&&>d" finds start 1 and end 6, so content is "bc" and the span is
            // [1, 3) in "abc"; idx becomes 9 and the final pass appends "d", giving "abcd".
            String content = text.substring(start + HIGHLIGHT_TAG_LENGTH, end);
            int spanStart = plain.length();
            int spanEnd = spanStart + content.length();
            plain.append(content);
            highlightRanges.add(new int[]{spanStart, spanEnd});

            idx = end + HIGHLIGHT_TAG_LENGTH;
        }

        SpannableString spannable = new SpannableString(plain.toString());
        for (int[] range : highlightRanges) {
            // Each range gets its own span object, with the color read from app resources at call
            // time.
            spannable.setSpan(
                    new ForegroundColorSpan(AppUtils.getAppContext().getResources().getColor(R.color.common_theme_color_light)),
                    range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent background lets the layout's own backdrop show, and the match-parent
            // size with the fullscreen flag makes the dialog cover the whole screen.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preview_dialog_kapi_log_intro, container, false);

        gifView = view.findViewById(R.id.iv_gif);
        titleView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_content);

        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        view.setOnClickListener(v -> dismiss());
        // This empty listener consumes taps on the content card so they do not reach the root
        // view's dismiss listener.
        view.findViewById(R.id.dialog_content).setOnClickListener(v -> {
        });

        if (titleText != null) {
            titleView.setText(buildHighlightSpan(titleText));
        }
        if (contentText != null) {
            contentView.setText(buildHighlightSpan(contentText));
        }

        // 加载 GIF
        if (gifUrl != null && gifView != null) {
            // Glide ties the request to this fragment's lifecycle, so loading stops when the
            // fragment is destroyed.
            Glide.with(this)
                    .asGif()
                    .load(gifUrl)
                    .into(gifView);
        }
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Repeats the match-parent layout once the dialog has started, guarding against a missing
        // dialog or window.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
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

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
