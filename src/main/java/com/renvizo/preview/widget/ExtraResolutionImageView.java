/*
 * Image view that shows a resolution badge picked from its integer resolution field. setResolution
 * stores the value and swaps the icon, and the constructor applies the default at creation.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.renvizo.preview.R;

public class ExtraResolutionImageView extends AppCompatImageView {

    /**
     * Field initialisers run before the constructor body, so updateResolutionIcon already sees 12
     * when the constructor calls it.
     */
    public int resolution = 12;

    public ExtraResolutionImageView(Context context) {
        this(context, null);
    }

    public ExtraResolutionImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtraResolutionImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateResolutionIcon();
    }

    public final void updateResolutionIcon() {
        int resId;
        switch (resolution) {
            case 12:
                resId = R.drawable.preview_ic_pic_resolution_12;
                break;
            case 24:
                resId = R.drawable.preview_ic_pic_resolution_24;
                break;
            case 48:
                resId = R.drawable.preview_ic_pic_resolution_48;
                break;
            // Any other value, such as 36, falls back to the 12 badge.
            default:
                resId = R.drawable.preview_ic_pic_resolution_12;
                break;
        }
        setImageResource(resId);
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
        updateResolutionIcon();
    }
}
