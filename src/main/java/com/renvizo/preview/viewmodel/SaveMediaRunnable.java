/*
 * Saves each recorded import result to the album, one at a time in list order, on the thread that
 * runs it. A Live item is saved together with a cover image: the recorded thumb if that file
 * exists, otherwise a cover extracted from the video. If extraction fails, the video is saved
 * alone. Any other item is saved as a plain file, with the video flag chosen from its extension.
 */
package com.renvizo.preview.viewmodel;

import android.text.TextUtils;

import a4.LogUtils;
import a4.Logger2;

import b6.LiveCoverUtils;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SaveMediaRunnable implements Runnable {
    /**
     * A snapshot list, separate from the view model's liveItems, so it does not change while it is
     * being iterated.
     */
    public final List<ImportEditViewModel.ImportItem> items;

    public SaveMediaRunnable(ArrayList<ImportEditViewModel.ImportItem> items) {
        this.items = items;
    }

    @Override
    public final void run() {
        for (ImportEditViewModel.ImportItem item : items) {
            String path = item.mediaPath;
            boolean isLive = item.isLive;
            String themeName = item.themeName;
            if (isLive) {
                androidx.paging.AppHelpers.logInfo("Saving Live format: ", path, "ImportEditViewModel", null);
                String cover = item.thumb;
                boolean extracted;
                boolean coverCreated = false;
                // An existing thumb is used as it is and is never deleted here.
                if (!TextUtils.isEmpty(cover) && LogUtils.exists(cover)) {
                    extracted = true;
                } else {
                    // 没有可用封面时从视频中提取
                    cover = LiveCoverUtils.getCoverPath(AppUtils.getApp(), item.mediaPath);
                    // Extracts a cover into a path derived from the media path; the cover is
                    // marked for deletion after the save.
                    extracted = LiveCoverUtils.extractCover(path, cover);
                    coverCreated = true;
                }
                if (extracted) {
                    // Saves the cover and the video together as one Live item under the theme
                    // name.
                    Logger2.saveMedia(cover, path, themeName);
                } else {
                    Logger2.error("ImportEditViewModel", "Failed to extract Live cover, fallback to video save: " + path, null);
                    // Fallback: the video alone is saved, with the video flag set.
                    FileUtils.saveToAlbum(themeName, new File(path), true);
                }
                // Only a cover extracted in this loop is deleted; deletion runs whether or not
                // extraction succeeded.
                if (coverCreated) {
                    // 删除临时提取的封面
                    LiveCoverUtils.deleteCover(cover);
                }
            } else {
                File mediaFile = new File(path);
                // Only lower-case ".jpg" and ".png" endings count as images; any other path, for
                // example photo.jpeg, is saved with the video flag.
                boolean isVideo = (!path.endsWith(".jpg") && !path.endsWith(".png"));
                FileUtils.saveToAlbum(themeName, mediaFile, isVideo);
            }
        }
    }
}
