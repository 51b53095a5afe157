/*
 * When both the video config folder and the video folder exist and hold files, this listener
 * gathers three kinds of file: the config folder, the videos matching each config, and the saved
 * thumbnail pictures. It then zips them into the given file on an IO thread and writes the
 * resulting path into the given TextView. If either check fails, the click does nothing except the
 * analytics tracking call, which runs on every click.
 */
package com.renvizo.main;

import android.view.View;
import android.widget.TextView;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.StorageUtils;
import com.renvizo.common.utils.ZipUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

public final class ExportVideoClickListener implements View.OnClickListener {
    /**
     * Target archive. Any existing file at this path is deleted and recreated before each export.
     */
    public final File videoFile;
    public final TextView tv;

    public ExportVideoClickListener(File videoFile, TextView tv) {
        this.videoFile = videoFile;
        this.tv = tv;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        List<File> fileList = new ArrayList<>();
        List<String> tempAlbumList = new ArrayList<>();
        File videoConfig = AppUtils.getApp().getExternalFilesDir("video_config");
        File videoDirFile = StorageUtils.getVideoDir();
        File thumbnailFile = new File(AppUtils.getApp().getFilesDir(), "thumbnail");
        // All six checks must pass. A missing or empty folder on either side skips the whole
        // export with no message.
        if (videoConfig.exists() && videoConfig.isDirectory() && videoConfig.listFiles().length > 0 && videoDirFile.exists() && videoDirFile.isDirectory() && videoDirFile.listFiles().length > 0) {
            fileList.add(videoConfig);
            for (File f : videoConfig.listFiles()) {
                if (f.getName().startsWith("video")) {
                    // Keeps the name up to its first dot, so "video_3.json" becomes "video_3".
                    // Only config entries whose names start with "video" give prefixes.
                    tempAlbumList.add(f.getName().substring(0, f.getName().indexOf(".", 0)));
                }
            }
            for (String s : tempAlbumList) {
                for (File a : videoDirFile.listFiles()) {
                    // Matches by substring, so each file whose name contains the prefix anywhere
                    // is added, once per matching prefix.
                    if (a.getName().contains(s)) {
                        fileList.add(a);
                    }
                }
            }
            // Without a thumbnail folder no pictures are added.
            for (File a : thumbnailFile.isDirectory() ? thumbnailFile.listFiles() : new File[0]) {
                if (a.getName().startsWith("picture")) {
                    fileList.add(a);
                }
            }
            // Zips off the main thread, one export at a time, and shows the result on it.
            Schedulers.io().scheduleDirect(() -> {
                synchronized (ExportVideoClickListener.class) {
                    try {
                        if (videoFile.exists()) {
                            videoFile.delete();
                        }
                        videoFile.createNewFile();
                        ZipUtils.zipFiles(fileList, videoFile.getPath());
                        // The TextView is updated through post because this code runs on an IO
                        // thread. An IOException only prints its stack trace and leaves the text
                        // unchanged.
                        tv.post(() -> tv.setText("导出成功！路径 = " + videoFile.getPath()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
