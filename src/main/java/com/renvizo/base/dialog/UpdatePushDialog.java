/*
 * Shows an update push dialog whose confirm button compares the app's version name with the
 * expected version carried by a PushUpdateBean, then either opens the app market or shows an
 * already-updated toast. setPushBean must run before the button is tapped, since the click handler
 * reads updateBean; both buttons dismiss the dialog once handled.
 */
package com.renvizo.base.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.fly.commons.LogHelpers;

import com.renvizo.base.R;
import com.renvizo.common.utils.AppVersionUtils;
import com.renvizo.common.utils.StoreUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.push.bean.PushBean;
import com.renvizo.push.bean.PushUpdateBean;

import java.util.Arrays;

import util.AppLogger;

public class UpdatePushDialog extends BasePushDialogFragment {
    /**
     * Same object as pushBean, cast once in setPushBean; null until setPushBean runs.
     */
    public PushUpdateBean updateBean;

    @Override
    public final void setPushBean(PushBean pushBean) {
        this.pushBean = pushBean;
        // Any PushBean that is not a PushUpdateBean throws ClassCastException here.
        updateBean = (PushUpdateBean) pushBean;
    }

    @Override
    public final void initView(View view) {
        super.initView(view);
        mContentView.findViewById(R.id.common_ll_dialog_bottom).setVisibility(View.VISIBLE);
        // The base confirm view is hidden; the update and cancel actions use preview_tv_confirm
        // and preview_tv_cancle in the bottom bar made visible above.
        confirmView.setVisibility(View.GONE);
        confirmView.setText(getContext().getString(R.string.tips_update));
        View previewBtn = mContentView.findViewById(R.id.preview_tv_confirm);
        previewBtn.setOnClickListener(v -> {
            String expectVersion = updateBean.getExpectVersion();
            // An empty expected version, or one with no dot such as 5, is treated as malformed:
            // the user is told the app is current and the dialog closes.
            if (TextUtils.isEmpty(expectVersion) || !expectVersion.contains(".")) {
                AppLogger.error("UpdatePushDialog", "checkUpdate expectVersion:" + expectVersion + ", format error", null);
                ToastUtils.show(R.string.tips_already_update, Toast.LENGTH_SHORT);
                dismissAllowingStateLoss();
                return;
            }
            boolean needUpdateApp = false;
            getContext();
            String appVersionNameOrigin = AppVersionUtils.getVersionName();
            int position = appVersionNameOrigin.indexOf("_");
            // Everything from the first underscore on is dropped, so 2.4.0_x compares as 2.4.0.
            String appVersionName = position < 0 ? appVersionNameOrigin : appVersionNameOrigin.substring(0, position);
            AppLogger.info("UpdatePushDialog", "checkUpdate compare appVersionNameOrigin:" + appVersionNameOrigin + ",appVersionName:" + appVersionName + ",expectVersion:" + expectVersion);
            String[] expectVersions = expectVersion.split("\\.");
            String[] appVersions = appVersionName.split("\\.");
            // The shorter version is padded with "0" segments so both have the same length, and
            // "2.3.1" against "2.4" then triggers an update.
            int maxLength = Math.max(appVersions.length, expectVersions.length);
            appVersions = padVersion(appVersions, maxLength);
            expectVersions = padVersion(expectVersions, maxLength);
            LogHelpers.appendAndLogDebug(new StringBuilder("checkUpdate appVersions.length:"), appVersions.length, "UpdatePushDialog", null);
            // A segment that is not an integer throws NumberFormatException; by then every earlier
            // segment was equal and needUpdateApp is still false, so the result falls back to no
            // update.
            try {
                // The padded segments are compared left to right, and the first one that
                // differs decides. For example, "2.3.1" against "2.4.0" needs an update.
                for (int i = 0; i < appVersions.length; i++) {
                    String expectSubV = expectVersions[i];
                    String appSubV = appVersions[i];
                    AppLogger.debug("UpdatePushDialog", "expect:" + Integer.parseInt(expectSubV) + ",app:" + Integer.parseInt(appSubV), null);
                    int diff = Integer.parseInt(expectSubV) - Integer.parseInt(appSubV);
                    if (diff == 0) {
                        continue;
                    } else if (diff > 0) {
                        needUpdateApp = true;
                        break;
                    } else {
                        // The app is newer than expected; equal versions also leave needUpdateApp
                        // false once the loop ends.
                        needUpdateApp = false;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!needUpdateApp) {
                ToastUtils.show(R.string.tips_already_update, Toast.LENGTH_SHORT);
            }
            if (needUpdateApp) {
                AppLogger.info("UpdatePushDialog", "gotoAppMarket");
                StoreUtils.openAppMarket(getContext(), null);
            }
            dismissAllowingStateLoss();
        });
        TextView cancleBtn = mContentView.findViewById(R.id.preview_tv_cancle);
        cancleBtn.setOnClickListener(v -> {
            dismissAllowingStateLoss();
        });
    }

    /**
     * Arrays.copyOf extends the array with nulls, which fill then replaces with "0" from the old
     * length on, so ["2","4"] padded to 3 gives ["2","4","0"]. When length equals parts.length the
     * fill range is empty and the copy is unchanged; length must not be smaller.
     */
    private static String[] padVersion(String[] parts, int length) {
        String[] padded = Arrays.copyOf(parts, length);
        Arrays.fill(padded, parts.length, length, "0");
        return padded;
    }
}
