/*
 * Picks one of nine video-quality icons from two integer settings: resolution is bucketed into
 * three tiers and fps into three tiers, the two tier names are joined into a key, and the key
 * selects a drawable. The setters store a value and redraw at once, while writing the public
 * fields directly changes nothing on screen until updateIcon runs.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.renvizo.preview.R;

public class ResolutionFpsImageView extends AppCompatImageView {

    /**
     * Field initializers run after the superclass constructor and before updateIcon in the
     * three-argument constructor, so a new view shows the 1080p/30fps icon.
     */
    public int resolution = 1080;
    public int fps = 30;

    public ResolutionFpsImageView(Context context) {
        this(context, null);
    }

    public ResolutionFpsImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResolutionFpsImageView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateIcon();
    }

    public final void updateIcon() {
        // Thresholds are lower bounds: 2160 and up is 4k, 1080 to 2159 is 1080p, and anything
        // lower, including zero or negatives, is 720p; for example 1440 maps to 1080p.
        String resolutionKey = resolution >= 2160 ? "4k" : resolution >= 1080 ? "1080p" : "720p";
        // Same scheme for frame rate: 60 and up, 30 to 59, below 30; a rate of 50 gives 30fps, so
        // 1440 at 50 selects 1080p_30fps.
        String fpsKey = fps >= 60 ? "60fps" : fps >= 30 ? "30fps" : "24fps";
        String key = resolutionKey + "_" + fpsKey;
        int drawableId;
        switch (key) {
            case "4k_60fps":
                drawableId = R.drawable.preview_ic_video_4k_60fps;
                break;
            case "4k_30fps":
                drawableId = R.drawable.preview_ic_video_4k_30fps;
                break;
            case "4k_24fps":
                drawableId = R.drawable.preview_ic_video_4k_24fps;
                break;
            case "1080p_60fps":
                drawableId = R.drawable.preview_ic_video_1080p_60fps;
                break;
            case "1080p_30fps":
                drawableId = R.drawable.preview_ic_video_1080p_30fps;
                break;
            case "1080p_24fps":
                drawableId = R.drawable.preview_ic_video_1080p_24fps;
                break;
            case "720p_60fps":
                drawableId = R.drawable.preview_ic_video_720p_60fps;
                break;
            case "720p_30fps":
                drawableId = R.drawable.preview_ic_video_720p_30fps;
                break;
            case "720p_24fps":
                drawableId = R.drawable.preview_ic_video_720p_24fps;
                break;
            default:
                drawableId = R.drawable.preview_ic_video_1080p_30fps;
        }
        setImageResource(drawableId);
    }

    public void setFps(int fps) {
        this.fps = fps;
        updateIcon();
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
        updateIcon();
    }
}
