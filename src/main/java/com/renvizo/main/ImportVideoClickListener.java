/*
 * Restores a video archive. It unzips the given file into a fresh "temp" folder under the external
 * "video" directory and replaces the stored video configs with the archive's "video_config"
 * folder. It then copies top-level entries whose names start with "video" into the video
 * directory, and those starting with "picture" into the internal "thumbnail" folder. A toast
 * reports a missing archive, success or any exception; a false result from unzip ends without a
 * message.
 */
package com.renvizo.main;

import android.view.View;
import android.widget.Toast;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.common.utils.StorageUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.common.utils.ZipUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

public final class ImportVideoClickListener implements View.OnClickListener {

    /**
     * Archive to read. It is not deleted after the import.
     */
    public final File videoFile;

    public ImportVideoClickListener(File videoFile) {
        this.videoFile = videoFile;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View v) {
        if (videoFile.exists()) {
            String tempFile = AppUtils.getApp().getExternalFilesDir("video").getPath() + File.separator + "temp";
            File tempFolder = new File(tempFile);
            // Old temp contents are removed recursively before unzipping.
            if (tempFolder.exists()) {
                // Children are deleted first because File.delete fails on a directory that still
                // has entries.
                deleteRecursively(tempFolder);
            }
            try {
                // When unzip returns false, nothing is imported and no toast is shown.
                boolean result = ZipUtils.unzip(videoFile, tempFolder);
                if (result) {
                    // 导入配置文件
                    tempFile = tempFolder.getPath() + File.separator + "video_config";
                    File tempVideoConfig = new File(tempFile);
                    File[] importedConfigs = tempVideoConfig.listFiles();
                    // Only files directly inside the stored config folder are deleted. A non-null
                    // importedConfigs means the archive held that folder.
                    if (importedConfigs != null && AppUtils.getApp().getExternalFilesDir("video_config").exists()) {
                        File[] array = AppUtils.getApp().getExternalFilesDir("video_config").listFiles();
                        for (File f : array) {
                            f.delete();
                        }
                    }
                    // Without a "video_config" folder in the archive the stored configs are kept.
                    for (File f : importedConfigs != null ? importedConfigs : new File[0]) {
                        tempFile = AppUtils.getApp().getExternalFilesDir("video_config").getPath() + File.separator + f.getName();
                        File destinationFile = new File(tempFile);
                        // Each imported config is copied under its own name into the stored config
                        // folder.
                        FileUtils.copyFile(f, destinationFile, false);
                    }

                    // 导入视频与图片
                    if (!StorageUtils.getVideoDir().exists()) {
                        // Creates the video directory if it is missing, so the copies below have a
                        // parent folder.
                        StorageUtils.getVideoDir().mkdir();
                    }
                    // Only top-level entries are checked. Names with neither prefix are skipped.
                    for (File f : tempFolder.listFiles()) {
                        if (f.getName().startsWith("video")) {
                            tempFile = StorageUtils.getVideoDir() + File.separator + f.getName();
                            File destinationFile = new File(tempFile);
                            FileUtils.copyFile(f, destinationFile, false);
                        } else if (f.getName().startsWith("picture")) {
                            tempFile = new File(AppUtils.getApp().getFilesDir(), "thumbnail") + File.separator + f.getName();
                            File destinationFile = new File(tempFile);
                            FileUtils.copyFile(f, destinationFile, false);
                        }
                    }

                    ToastUtils.show("导入完成", Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show("导入失败", Toast.LENGTH_SHORT);
            }

        } else {
            ToastUtils.show("找不到压缩文件", Toast.LENGTH_SHORT);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Depth-first delete of a file or folder. listFiles returns null for a plain file, which ends
     * the recursion.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
