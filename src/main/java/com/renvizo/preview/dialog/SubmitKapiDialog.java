/*
 * A centered, fixed-width dialog built on BaseDialogFragment's layout hooks; it shows the
 * submission details with one phrase colored as a tappable link, and its tvLookMore view closes
 * it.
 */
package com.renvizo.preview.dialog;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvizo.base.dialog.BaseDialogFragment;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.preview.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import logging.AppLogger;

public class SubmitKapiDialog extends BaseDialogFragment {
    @Override
    public final int getLayoutResId() {
        // Logs each time the base class asks for the layout.
        AppLogger.log("getLayoutResId");
        return R.layout.preview_dialog_submit_kapi;
    }

    @Override
    public final boolean isCanceledOnTouchOutside() {
        // Touches outside the dialog do not dismiss it.
        return false;
    }

    @Override
    public final int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public final int getWidth() {
        // 312 dp is converted to pixels for the current screen density; the height wraps the
        // content.
        return DensityUtils.dp2px(getContext(), 312f);
    }

    @Override
    public final int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public final void initView(View contentView) {
        super.initView(contentView);
        mContentView.findViewById(R.id.tvLookMore).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Rapid repeat clicks are ignored but are still reported to analytics before
                // returning.
                if (ClickUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // dismissAllowingStateLoss lets the dismiss go ahead even after the host's state
                // has been saved.
                SubmitKapiDialog.this.dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        final TextView tvContent = mContentView.findViewById(R.id.tvContent);
        final SpannableStringBuilder spannable = new SpannableStringBuilder();
        final String originText = getString(R.string.preview_join_submit_work_detail);
        final String clickText = getString(R.string.preview_join_submit_work_kapi);
        spannable.append(originText);
        // The link phrase is located inside the full text; for example, a phrase found at index 20
        // with length 5 is colored over [20, 25).
        final int start = originText.indexOf(clickText);
        if (start >= 0) {
            spannable.setSpan(new ClickableSpan() {
                                  @Override
                                  @SensorsDataInstrumented
                                  public void onClick(@NonNull View widget) {
                                      // Tapping the phrase only reports the click to analytics.
                                      SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                                  }

                                  @Override
                                  public void updateDrawState(@NonNull TextPaint ds) {
                                      // Setting only the color without calling super leaves out
                                      // ClickableSpan's default link color and underline.
                                      ds.setColor(SubmitKapiDialog.this.getResources().getColor(R.color.common_theme_color));
                                  }
                              },
                    start,
                    start + clickText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContent.setText(spannable);
            // LinkMovementMethod is needed for the TextView to deliver taps to the ClickableSpan.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // When the phrase is absent, the text is shown plain, with no span and no movement
            // method.
            tvContent.setText(originText);
        }
    }

}
