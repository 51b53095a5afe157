/*
 * Shows the in-app update prompt built from an UpdateBean: a header image, a version label,
 * upgrade-note rows and a confirm button that opens the store. updateBean must be assigned before
 * the view is created, since initView reads it without a null check. setOnEventListener optionally
 * supplies a callback for the close button. An update of type 2 is treated as forced: the close
 * button is hidden and confirming leaves the dialog open, and outside touches never dismiss it.
 */
package com.renvizo.base.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.renvizo.base.R;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.StoreUtils;
import com.renvizo.network.bean.UpdateBean;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import logging.Logger2;

public class AppUpdateDialogFragment extends BaseDialogFragment
{

    public TextView       titleView;
    public TextView       confirmView;
    public UpdateBean     updateBean;
    public CancelListener cancelListener;

    public interface CancelListener
    {
        void onCancel();
    }

    @Override
    public final int getLayoutResId()
    {
        return R.layout.base_appupdate_dialog;
    }

    @Override
    public final int getWidth()
    {
        return DensityUtils.dp2px(337.56f);
    }

    @Override
    public final int getHeight()
    {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public final boolean isCanceledOnTouchOutside()
    {
        return false;
    }

    @Override
    public final int getGravity()
    {
        return Gravity.CENTER;
    }

    @Override
    public final float getDimAmount()
    {
        return 0.67f;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void initView(View view)
    {
        super.initView(view);
        ImageView ivLeft = view.findViewById(R.id.iv_image_bg);
        TextView  iVersion = view.findViewById(R.id.tv_version);
        ViewGroup content = view.findViewById(R.id.ll_content);
        titleView   = view.findViewById(R.id.tv_title);
        confirmView = view.findViewById(R.id.tv_confirm);
        String upgradePoint = updateBean.getUpgradePoint();
        // When the target version differs from the bean's version id, a single generic bug-fix
        // line replaces the server's notes.
        if (updateBean.mTargetVersion!=updateBean.getVersionId()){
            addUpgradePoint(content,getResources().getString(R.string.common_tips_fix_bug));
        }else {
            // Otherwise each non-empty line of the notes becomes its own row; "a\n\nb" gives two
            // rows, a and b.
            String[] split = upgradePoint.split("\n");
            for (String point : split)
            {
                if (!TextUtils.isEmpty(point))
                {
                    addUpgradePoint(content, point);
                }
            }
        }

        //app version
        iVersion.setText("V"+updateBean.getName());
        //close
        View iClose = view.findViewById(R.id.iv_cancel);
        boolean forceUpdate = updateBean.getType() == 2;
        if(forceUpdate){
            iClose.setVisibility(View.GONE);
        }else {
            iClose.setVisibility(View.VISIBLE);
            // Dismisses the dialog first, then notifies cancelListener if one was set, then
            // reports the click to analytics.
            iClose.setOnClickListener(v -> {
                dismissAllowingStateLoss();
                if (cancelListener!=null){
                    cancelListener.onCancel();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
        // Opens the store with the channel's update URL, or with null if the bean or its channel
        // is missing. Only a non-forced update dismisses the dialog afterward.
        confirmView.setOnClickListener(v -> {
            String url = updateBean != null && updateBean.mChannel != null
                         ? updateBean.mChannel.updateUrl : null;
            StoreUtils.openStore(titleView.getContext(),url);
            if(!forceUpdate){
                dismissAllowingStateLoss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        String imageBG = updateBean.getIconUrl();
        // An empty or missing icon URL falls back to the bundled background drawable. Otherwise
        // Glide loads the image, tied to this view's lifecycle.
        if(TextUtils.isEmpty(imageBG)){
            ivLeft.setImageResource(R.drawable.base_ic_upgrade_app_dialog_bg);
        }else {
            Glide.with(view).load(imageBG).into(ivLeft);
        }
    }

    public final void addUpgradePoint(ViewGroup content,String point)
    {
        // The row is inflated with a null parent, so its XML layout params are dropped. Explicit
        // params then give it full width and a fixed height taken from common_24dp.
        View contentView = LayoutInflater.from(content.getContext()).inflate(R.layout.base_view_app_update_point, null);
        TextView                      tvContent           = contentView.findViewById(R.id.tv_content);
        ViewGroup.LayoutParams viewGroupLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewGroupLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.common_24dp);
        contentView.setLayoutParams(viewGroupLayoutParams);
        tvContent.setText(point);
        content.addView(contentView);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the fragment was recreated. This class saves no state, so
        // updateBean on the new instance is null, and the dialog is dismissed rather than kept.
        if (savedInstanceState != null)
        {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        Logger2.log("AppUpdateDialogFragment","onDestroy");
    }

    public void setOnEventListener(CancelListener cancelListener){
        this.cancelListener = cancelListener;
    }
}
