/*
 * Runs a test screen whose two buttons open the push dialogs with hard-coded sample content. One
 * button shows a GuidePushDialog built from a PushBean. The other calls showRecommendPush, which
 * builds a RecommendBean with a theme key and shows a RecommendPushDialog. In both paths the bean
 * is created and filled in, assigned to a field on a fresh dialog, and only then shown through the
 * support fragment manager.
 */
package com.renvizo.main;

import android.content.Context;
import android.os.Bundle;

import com.renvizo.base.activity.BaseActivity;
import com.renvizo.base.dialog.GuidePushDialog;
import com.renvizo.base.dialog.RecommendPushDialog;
import com.renvizo.common.utils.Nav;
import com.renvizo.push.bean.PushBean;
import com.renvizo.push.bean.RecommendBean;

public class ShowUIActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public final int getLayoutId() {
        return R.layout.main_activity_show_ui;
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initView() {

    }

    @Override
    public final void initListener() {
        // Each tap creates a new dialog and bean. The bean is assigned before show, so it is
        // already set when the dialog is added under the tag "guide".
        findViewById(R.id.btnPush).setOnClickListener(view -> {
            GuidePushDialog guidePushDialog = new GuidePushDialog();
            Context context = Nav.getAppContext();
            PushBean mPushBean = new PushBean();
            mPushBean.setTitle(context.getString(R.string.common_capture_tips));
            mPushBean.markLoopPlayback();
            mPushBean.setResourceUrlType("1");
            mPushBean.setResourceUrl("https://media-bucket.example/h5/poster.png?OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=36000001717486660&Signature=YOUR_SIGNATURE");
            guidePushDialog.pushBean = mPushBean;
            guidePushDialog.show(getSupportFragmentManager(), "guide");
        });
        findViewById(R.id.btnEffect).setOnClickListener(view -> {
            showRecommendPush(this);
        });
    }

    /**
     * Static, and takes the activity as a parameter. The new dialog is stored in the activity's
     * mRecommendPushDialog field before it is shown, which replaces any earlier reference held
     * there.
     */
    public static void showRecommendPush(ShowUIActivity activity) {
        Context context = Nav.getAppContext();
        RecommendBean recommendPushBean = new RecommendBean();
        recommendPushBean.setTitle(context.getString(R.string.common_capture_tips));
        recommendPushBean.markLoopPlayback();
        recommendPushBean.theme_key = "theme_DV";
        recommendPushBean.setResourceUrlType("3");
        recommendPushBean.setResourceUrl("https://media-bucket.example/push/mini.mp4?OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=3601717552439&Signature=YOUR_SIGNATURE");
        recommendPushBean.clearActionKey();
        RecommendPushDialog dialog = new RecommendPushDialog();
        dialog.recommendBean = recommendPushBean;
        activity.mRecommendPushDialog = dialog;
        // "push" is the fragment tag, distinct from the "guide" tag used by the other button.
        dialog.show(activity.getSupportFragmentManager(), "push");
    }
}
