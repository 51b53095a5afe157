/*
 * Shows where the archive must be placed, and binds the import and export buttons to the same
 * "video.zip" in the external "video" directory. An exported archive can therefore be imported
 * back from that path.
 */
package com.renvizo.main;

import android.widget.TextView;

import com.renvizo.base.activity.BaseActivity;
import com.renvizo.common.utils.AppUtils;

import java.io.File;

public class InputAndOutputVideoActivity extends BaseActivity {
    @Override
    public final int getLayoutId() {
        return R.layout.main_activity_input_and_output_video;
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initListener() {

    }

    @Override
    public final void initView() {
        TextView tvTips1 = findViewById(R.id.tv_tips1);
        tvTips1.setText("把压缩包放这个目录下：" + AppUtils.getApp().getExternalFilesDir("video").getPath());
        TextView tvTips2 = findViewById(R.id.tv_tips2);
        // Export writes its success path into tv_tips2, while import reports by toast.
        File videoFile = new File(AppUtils.getApp().getExternalFilesDir("video").getPath()+ File.separator + "video.zip");
        findViewById(R.id.btn_input_video).setOnClickListener(new ImportVideoClickListener(videoFile));
        findViewById(R.id.btn_output_video).setOnClickListener(new ExportVideoClickListener(videoFile,tvTips2));
    }


}
