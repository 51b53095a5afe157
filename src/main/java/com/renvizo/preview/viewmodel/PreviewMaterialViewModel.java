/*
 * Builds a window of up to 200 MediaEntity items around one chosen photo in one album of the
 * AlbumLoader results. It records where that photo falls inside the window.
 */
package com.renvizo.preview.viewmodel;

import androidx.lifecycle.ViewModel;

import a4.Logger2;

import com.renvizo.camera.size.Size;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.preview.db.entity.MediaEntity;

import albumloader.AlbumEntry;
import albumloader.AlbumItemsResult;
import albumloader.AlbumLoader;
import v3.StringLogHelper;

import java.util.ArrayList;
import java.util.List;

public class PreviewMaterialViewModel extends ViewModel {
    private static final String TAG = "PreviewMaterialViewModel";

    /**
     * Index of the chosen photo within the list returned by loadPickData, not within the whole
     * album.
     */
    public int pickPosition;

    /**
     * Returns null when the result set, the album, its photos or the target photo cannot be found.
     */
    public final ArrayList<MediaEntity> loadPickData(int originIndex, boolean isImportSideFolder, String targetAlbumName, String targetPath) {
        AlbumItemsResult result;
        // -1 picks the combined result, 0 the image result, and any other value the video result.
        if (originIndex == -1) {
            result = AlbumLoader.getInstance(isImportSideFolder).result;
        } else if (originIndex == 0) {
            result = AlbumLoader.getInstance(isImportSideFolder).imageResult;
        } else {
            result = AlbumLoader.getInstance(isImportSideFolder).videoResult;
        }
        Logger2.debug(TAG, "loadPickData album = " + result, null);
        if (result == null) {
            return null;
        }
        AlbumEntry targetAlbum = null;
        List<AlbumEntry> albums = result.albums;
        for (AlbumEntry entry : albums) {
            // Album names are compared exactly, so targetAlbumName must be non-null.
            if (targetAlbumName.equals(entry.albumName)) {
                targetAlbum = entry;
                break;
            }
        }
        if (targetAlbum == null) {
            StringLogHelper.log("targetAlbum null albumName = ", targetAlbumName, TAG, null);
            return null;
        }
        ArrayList<Photo> photos = targetAlbum.photos;
        if (AppUtils.isListEmpty(photos)) {
            StringLogHelper.log("photos null albumName = ", targetAlbumName, TAG, null);
            return null;
        }
        int photoPos = -1;
        for (int i = 0; i < photos.size(); i++) {
            Photo photo = photos.get(i);
            // Matches by suffix, so targetPath may carry a prefix before the photo's path; the
            // first match wins.
            if (targetPath.endsWith(photo.path)) {
                photoPos = i;
                break;
            }
        }
        if (photoPos == -1) {
            androidx.paging.AppHelpers.logDebug("photoPos -1  currPath = ", targetPath, TAG);
            return null;
        }
        ArrayList<MediaEntity> data = new ArrayList<>();
        // Starts up to 100 items before the target and spans at most 200. With photoPos 350 in
        // 1000 photos, the window is 250..449 and pickPosition is 100. With photoPos 30, the
        // window starts at 0 and pickPosition is 30.
        int startPos = Math.max(0, photoPos - 100);
        int endPos = Math.min(photos.size(), startPos + 200);
        pickPosition = photoPos - startPos;
        for (int i = startPos; i < endPos; i++) {
            Photo photo = photos.get(i);
            boolean isVideo = photo.isVideoType();
            MediaEntity mediaInfo = new MediaEntity(photo.path, isVideo ? 1 : 0,
                    new Size(photo.width, photo.height),
                    new Size(photo.width, photo.height),
                    photo.orientation, photo.path);
            // Images also get their own path as the pic-to-video path.
            if (!isVideo) {
                mediaInfo.setPicToVideoPath(photo.path);
            }
            // Duration is multiplied by 1000 to get the entity's unit.
            mediaInfo.setDuration(photo.duration * 1000L);
            data.add(mediaInfo);
        }
        return data;
    }
}
