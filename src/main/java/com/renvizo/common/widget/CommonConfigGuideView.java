/*
 * A guide row with an icon and a title. The constructor inflates one of two layouts into this
 * frame, picked by whether the film skin is enabled, and keeps the icon and title views from it.
 * setIconUrl loads an image URL into the icon through Glide, and setText sets the title directly.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvizo.common.R;
import com.renvizo.common.utils.SkinUtils;

/**
 * 带图标和标题的引导视图
 */
public class CommonConfigGuideView extends FrameLayout {
    public final TextView titleView;
    public final ImageView iconView;

    public CommonConfigGuideView(@NonNull Context context) {
        super(context);

        // Passing this as the root attaches the layout and returns this frame, so both layouts
        // must hold the iv_icon and iv_title ids for the lookups below.
        View view = SkinUtils.isFilmSkinEnabled()
                ? LayoutInflater.from(context).inflate(R.layout.common_guide_with_icon_film, this)
                : LayoutInflater.from(context).inflate(R.layout.common_guide_with_icon, this);
        iconView = view.findViewById(R.id.iv_icon);
        titleView = view.findViewById(R.id.iv_title);
        ImageView icEndView = view.findViewById(R.id.iv_icon_end);
    }

    public void setIconUrl(String url) {
        com.bumptech.glide.Glide.with(getContext()).load(url).into(iconView);
    }

    public void setText(String text) {
        titleView.setText(text);
    }
}
