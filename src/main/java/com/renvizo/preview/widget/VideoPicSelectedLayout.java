/*
 * Keeps a list of child items, each pairing an optional text view and image view, and applies
 * enabled state and rotation to every non-null view in that list. The constructor reads spacing
 * and button width from resources, and the two listeners and the mode are held for callers.
 * Rotation has an immediate path, used by the portrait and landscape setters, and a path that
 * animates over 250 ms.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvizo.common.utils.DensityUtils;
import com.renvizo.preview.R;
import logging.ControlLog;

import java.util.ArrayList;

public class VideoPicSelectedLayout extends LinearLayout {
    /**
     * Either view of an item may be null; every loop in this class checks both before use.
     */
    public static final class ChildItem {
        public int type;
        public TextView textView;
        public ImageView imageView;
        public String label;
    }

    public TakeModeChangeListener takeModeChangeListener;

    public LongClickListener longClickListener;

    /**
     * Starts at 1 and is returned by getCurrentMode; no code in this class changes it.
     */
    public int mode = 1;



    public int itemSpacing;
    public int btnWidth;



    public final ArrayList<ChildItem> childItems = new ArrayList<>();
    public final TouchFeedbackHelper helper = new TouchFeedbackHelper();


    public VideoPicSelectedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // btnWidth is still 0 on a new instance, so this branch runs on every construction;
        // itemSpacing is 4.2 dp converted to pixels.
        if (btnWidth <= 0) {
            Context viewContext = getContext();
            itemSpacing = DensityUtils.dpToPx(viewContext, 4.2f);
            btnWidth = (int) viewContext.getResources().getDimension(R.dimen.preview_video_btn_width);
        }

    }

    public void setOnLongClickLs(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setOnTakeModeChangeListener(TakeModeChangeListener takeModeChangeListener) {
        this.takeModeChangeListener = takeModeChangeListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The parent's call does not reach the item views, so each non-null text and image view is
        // enabled or disabled here as well.
        super.setEnabled(enabled);

        for (ChildItem childItem : childItems) {
            if (null != childItem.textView) {
                childItem.textView.setEnabled(enabled);
            }

            if (null != childItem.imageView) {
                childItem.imageView.setEnabled(enabled);
            }
        }

    }

    public void setShowType(int showType) {
        ControlLog.log("setShowType showType = ", showType, "VideoPicSelectedLayout");
    }

    public int getCurrentMode() {
        return mode;
    }

    public void setPortraitRotation() {
        setChildRotation(0);
    }

    public void setLeftLandRotation() {
        // Left landscape turns the items +90 degrees; right landscape turns them -90.
        setChildRotation(90);
    }

    public void setRightLandRotation() {
        setChildRotation(-90);
    }


    private void setChildRotation(int rotation) {
        for (ChildItem childItem : childItems) {
            if (childItem.textView != null) {
                childItem.textView.setRotation(rotation);
            }
            if (childItem.imageView != null) {
                childItem.imageView.setRotation(rotation);
            }
        }
    }

    /**
     * Each non-null view animates from its current rotation to the target over 250 ms, unlike
     * setChildRotation, which jumps straight to it.
     */
    public final void animateRotation(int rotation) {
        for (ChildItem childItem : childItems) {
            if (childItem.textView != null) {
                childItem.textView.animate().rotation(rotation).setDuration(250).start();
            }
            if (childItem.imageView != null) {
                childItem.imageView.animate().rotation(rotation).setDuration(250).start();
            }
        }
    }

    public interface LongClickListener {
    }

    public interface TakeModeChangeListener {
    }

}
