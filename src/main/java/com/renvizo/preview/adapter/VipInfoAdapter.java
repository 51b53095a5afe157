/*
 * Binds banner pages that each show a cover image loaded by URL and a description text. The layout
 * type of each item picks one of two cover heights and top-margin schemes. The public offset field
 * moves the top margins of the cover and of the ivKapi image up by the same number of pixels.
 * getLayoutId gives the layout that the banner base class inflates for each page.
 */
package com.renvizo.preview.adapter;

import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvizo.common.bean.VipInfoBean;
import com.renvizo.preview.R;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import a4.AppLogger;

public class VipInfoAdapter extends BaseBannerAdapter<VipInfoBean> {
    public final String TAG = "VipInfoAdapter";
    /**
     * A pixel amount taken from the dimension-based top margins. For example, a 40px margin with
     * offset 10 becomes 30px; an offset larger than the margin gives a negative margin.
     */
    public int offset;

    @Override
    public final void bindData(BaseViewHolder holder, Object o) {
        VipInfoBean data = (VipInfoBean) o;
        ImageView ivCover = (ImageView) holder.findViewById(R.id.ivCover);
        TextView tvDesc = (TextView) holder.findViewById(R.id.tvDesc);
        Glide.with(ivCover.getContext())
                .load(data.getResourceUrl()).into(ivCover);
        ViewGroup.LayoutParams layoutParamsCover = ivCover.getLayoutParams();
        Resources resources = ivCover.getResources();
        AppLogger.log(TAG, "mNeedResizeLayout = false", null);
        // Sizes and margins are changed only when the cover's params support margins; otherwise
        // the layout's own values stay.
        if (layoutParamsCover instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) layoutParamsCover);
            // Type 1 gets the second height and no top margin, so offset has no effect on it.
            // Every other type gets the first height and the offset-adjusted margin.
            if (data.getLayoutType() == 1) {
                params.topMargin = 0;
                // getDimension returns a float, and the int cast drops the fraction.
                layoutParamsCover.height = (int) (resources.getDimension(R.dimen.preview_vip_info_height2));
            } else {
                layoutParamsCover.height = (int) (resources.getDimension(R.dimen.preview_vip_info_height1));
                params.topMargin = (int) (resources.getDimension(R.dimen.preview_vip_info_margin_top)) - offset;
            }
            // The params object is changed in place, so a layout request is needed for the new
            // size to take effect.
            ivCover.requestLayout();
        }
        ImageView ivKapi = (ImageView) holder.findViewById(R.id.ivKapi);
        ViewGroup.LayoutParams layoutParamsKapi = ivKapi.getLayoutParams();
        if (layoutParamsKapi instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams kapiParams = (ViewGroup.MarginLayoutParams) layoutParamsKapi;
            kapiParams.topMargin = (int) (resources.getDimension(R.dimen.preview_vip_kapi_magin_top)) - offset;
        }
        tvDesc.setText(data.getDesc());
    }

    @Override
    public final int getLayoutId() {
        return R.layout.preview_vip_info_item;
    }
}
