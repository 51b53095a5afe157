package com.renvizo.common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xujiaji.happybubble.BubbleLayout;

/**
 * A tip bubble shown in the window's content frame just below an anchor view; it stays until
 * {@link #dismiss()} or a tap on it.
 */
public final class BubbleTipHelper {
    public final Window window;
    /** The shown bubble's container, or null before the first show. */
    public View contentView;
    public BubbleLayout bubbleLayout;
    public TextView textView;

    public BubbleTipHelper(Window window) {
        this.window = window;
    }

    /**
     * @param width    bubble width in px, or a LayoutParams constant such as -2 (wrap)
     * @param listener a View.OnClickListener told when the bubble is tapped (other kinds are ignored)
     * @param yOffset  px between the anchor's bottom and the bubble
     */
    public void show(Activity activity, View anchor, String text, int width, Object listener, int yOffset) {
        ViewGroup root = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        if (root == null || anchor == null) {
            return;
        }
        if (contentView == null) {
            FrameLayout frame = new FrameLayout(activity);
            bubbleLayout = new BubbleLayout(activity);
            textView = new TextView(activity);
            textView.setTextColor(Color.WHITE);
            int pad = DensityUtils.dp2px(activity, 10f);
            textView.setPadding(pad, pad, pad, pad);
            bubbleLayout.addView(textView);
            frame.addView(bubbleLayout, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contentView = frame;
            frame.setOnClickListener(v -> dismiss());
        }
        textView.setText(text);
        if (listener instanceof View.OnClickListener) {
            bubbleLayout.setOnClickListener((View.OnClickListener) listener);
        }
        int[] anchorPos = new int[2];
        int[] rootPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        root.getLocationInWindow(rootPos);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bubbleLayout.getLayoutParams();
        lp.width = width;
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.topMargin = anchorPos[1] - rootPos[1] + anchor.getHeight() + yOffset;
        lp.leftMargin = Math.max(0, anchorPos[0] - rootPos[0]);
        bubbleLayout.setLayoutParams(lp);
        contentView.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }
}
