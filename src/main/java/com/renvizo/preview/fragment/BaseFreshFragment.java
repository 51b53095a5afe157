/*
 * Base for step-by-step guide fragments. onCreateView reads the current step from the arguments
 * before delegating to the base view creation. initListener shows the step as "n/4" and wires the
 * next and skip views to remove this fragment from its activity. The three view fields must be
 * assigned before initListener runs, and any left null are skipped. applyClickableSpans turns
 * character ranges of a text into clickable spans.
 */
package com.renvizo.preview.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import applogger.Logger2;
import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.preview.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFreshFragment extends BaseFragment {

    /**
     * Argument key under which the step index is passed in.
     */
    private static final String KEY_CURR_STEP = "key_curr_step";

    /**
     * Zero-based, but shown plus one: step 0 is displayed as "1/4".
     */
    public int currentStep=0;

    public TextView stepIndicator;

    public TextView nextButton;

    public ViewGroup skipView;

    /**
     * Each range gets its own span over [start, end); a range outside the text throws, which is
     * caught and logged, leaving the TextView unchanged.
     */
    public final void applyClickableSpans(List<SpanRange> ranges, String text, TextView textView) {
        try {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(text);
            for (SpanRange selection : ranges) {
                final ClickableSpan click = new FragmentClickableSpan(this);
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at a range's edges out of the span.
                sb.setSpan(click, selection.start, selection.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(sb);
            // LinkMovementMethod is what makes the spans respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Throwable e) {
            Logger2.logError("BaseFreshFragment", "updateText error", e);
        }
    }

    /**
     * Does nothing when detached; commitAllowingStateLoss allows the removal even after the
     * activity has saved its state.
     */
    public final void dismissSelf() {
        FragmentActivity activity=this.getActivity();
        if(activity==null){
            return;
        }
        activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public final void initListener() {
        super.initListener();
        if (stepIndicator != null) {
            stepIndicator.setText(getString(R.string.preview_tip_next_step) + " " + (currentStep + 1) + "/4");
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Fast repeated clicks are tracked but otherwise ignored.
                    if (ClickUtils.isFastClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    dismissSelf();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        if (skipView != null) {
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    dismissSelf();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key keeps step 0.
            currentStep = bundle.getInt(KEY_CURR_STEP, 0);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView(View view, LayoutInflater inflater) {

    }

    /**
     * Character offsets into the text: start inclusive, end exclusive.
     */
    public static final class SpanRange {
        public final int start;
        public final int end;

        public SpanRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
