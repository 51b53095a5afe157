/*
 * Binds VipFilterBean entries into banner pages: the banner image is loaded from its URL with
 * Glide and the filter name is shown as the description. On API 26 and above the description gets
 * a bundled font once per view, with the view's tag recording that this was done.
 */
package com.renvizo.preview.adapter;

import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvizo.network.bean.VipFilterBean;
import com.renvizo.preview.R;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

public class DialogVipInfoAdapter extends BaseBannerAdapter<VipFilterBean> {

    @Override
    public void bindData(BaseViewHolder baseViewHolder, Object o) {
        // The item arrives as Object and is cast, so the banner's data must be VipFilterBean
        // entries.
        VipFilterBean dialogVipInfoEntity = (VipFilterBean) o;
        ImageView ivCover = (ImageView) baseViewHolder.findViewById(R.id.ivCover);
        TextView tvDesc = (TextView) baseViewHolder.findViewById(R.id.tvDesc);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Resources.getFont needs API 26, hence the version check; the tag marks a reused view
            // so the font is loaded only once per TextView.
            if(tvDesc.getTag()==null){
                tvDesc.setTag(1);
                tvDesc.setTypeface(tvDesc.getContext().getResources().getFont(R.font.goldman_bold));
            }
        }

        Glide.with(ivCover.getContext())
                .load(dialogVipInfoEntity.getBannerUrl())
                .into(ivCover);
        tvDesc.setText(dialogVipInfoEntity.getFilterName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.preview_dialog_vip_info_item;
    }

}
