/*
 * Sets up one step of a guide screen. Two tip strings get clickable spans at fixed character
 * offsets, chosen by the app language. The step label reads the current step out of four. A
 * picture path passed in the arguments is loaded, resized and clipped to rounded corners. initView
 * also fills the base-class fields nextButton, skipView and stepIndicator, and getContentView
 * supplies the layout id.
 */
package com.renvizo.preview.fragment;

import android.annotation.SuppressLint;
import android.graphics.Outline;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.preview.R;

import java.util.ArrayList;

public class SwitchThemeFreshFragment extends BaseFreshFragment {

    @Override
    public void initView(View rootView, LayoutInflater inflater) {
        TextView tvTip1 = rootView.findViewById(R.id.tvTip1);
        String tip1 = getString(R.string.preview_fresh_tips_1);
        // Each SpanRange is an index pair into tip1 for the current language. When neither
        // language check passes, tip1 stays plain text, because applyClickableSpans is called only
        // inside the two branches.
        ArrayList<SpanRange> spans = new ArrayList<>();
        if (AppUtils.isPrimaryLanguage()) {
            spans.add(new SpanRange(0, 2));
            spans.add(new SpanRange(3, 7));
            applyClickableSpans(spans, tip1, tvTip1);
        } else if (AppUtils.isSecondaryLanguage()) {
            spans.add(new SpanRange(0, 5));
            spans.add(new SpanRange(8, 20));
            applyClickableSpans(spans, tip1, tvTip1);
        }


        TextView tvTip2 = rootView.findViewById(R.id.tvTip2);
        String tip2 = getString(R.string.preview_fresh_tips_2);
        // Unlike tip1, tip2 always goes through applyClickableSpans, with an empty list when no
        // language branch matched.
        ArrayList<SpanRange> spans2 = new ArrayList<>();
        if (AppUtils.isPrimaryLanguage()) {
            spans2.add(new SpanRange(2, 6));
            spans2.add(new SpanRange(9, 11));
            spans2.add(new SpanRange(12, 16));
        } else if (AppUtils.isSecondaryLanguage()) {
            spans2.add(new SpanRange(14, 21));
            spans2.add(new SpanRange(27, 33));
            spans2.add(new SpanRange(35, 47));
        }
        applyClickableSpans(spans2, tip2, tvTip2);

        TextView tvNextStep = (TextView) findViewById(R.id.tvNextStep);
        // currentStep comes from the base class; at step 2 the label ends in "2/4".
        tvNextStep.setText(getString(R.string.preview_tip_next_step) + " " + currentStep + "/4");
        ImageView switchThemeButton = (ImageView) findViewById(R.id.switchThemeButton);
        nextButton = (TextView) findViewById(R.id.tvSkip);
        skipView = (ViewGroup) findViewById(R.id.layoutNext);
        stepIndicator = tvNextStep;
        ImageView ivPic = (ImageView) findViewById(R.id.ivPic);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String picPath = arguments.getString("key_pic_path", "");
            // Only a non-empty path loads the image and resizes ivPic to a square whose side is
            // preview_switch_theme_size; otherwise ivPic keeps its layout size and margins.
            if (!AppUtils.isEmpty(picPath)) {
                com.bumptech.glide.Glide.with(this).load(picPath).into(ivPic);
                ViewGroup.LayoutParams layoutParams = ivPic.getLayoutParams();
                int width = (int) getResources().getDimension(R.dimen.preview_switch_theme_size);
                layoutParams.width = width;
                layoutParams.height = width;

                // Margins are set only when the params type supports them, so other parent layouts
                // just get the new size.
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = (int) getResources().getDimension(R.dimen.preview_album_margin_bottom);
                    ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = (int) getResources().getDimension(R.dimen.preview_switch_theme_margin);
                }
                // The changed params are set back on the view so that the new size takes effect in
                // the next layout.
                ivPic.setLayoutParams(layoutParams);
            }
        }


        // The outline is computed from the view's current width and height, so it follows the
        // resize above. The corner radius is 6.36 dp converted to pixels.
        ivPic.setClipToOutline(true);
        ivPic.setOutlineProvider(new ViewOutlineProvider() {
            @SuppressLint("WrongConstant")
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtils.dp2px(getContext(), 6.36f));
            }
        });

    }

    @Override
    public int getContentView() {
        return R.layout.preview_fragment_fresh_switch_theme;
    }


}
