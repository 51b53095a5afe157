package com.renvizo.preview.utils;

import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.renvizo.common.utils.FileUtils;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import logging.AppLogger;
import resourcedao.FitDao;

/**
 * Keeps shots and edits: in the app album (the MediaEntity table) and in the system gallery
 * (the shared media store, in an album named after the item's theme). Deleting from the app album
 * first moves an item to the recently-deleted bin, where it stays {@link MediaEntity#REMAIN_DAY}
 * days and can be restored; deleting it from the bin, or the end of its stay, removes the row and
 * its files for good. Call from a background thread.
 */
public final class MediaSaver {

    private static final String TAG = "MediaSaver";

    /** Gallery status: saved. */
    public static final int SAVE_OK = 0;

    /** Gallery status: the item's file is missing. */
    public static final int SAVE_NO_FILE = 1;

    /** Gallery status: the media store refused the file. */
    public static final int SAVE_FAILED = 2;

    /** Fittings whose key starts with this apply to camera shots only, never to imported media. */
    public static final String CAPTURE_ONLY_PREFIX = "capture_";

    private static final String DEFAULT_ALBUM = "Renvizo";

    private MediaSaver() {
    }

    public static boolean isCaptureOnly(String resKey) {
        return resKey != null && resKey.startsWith(CAPTURE_ONLY_PREFIX);
    }

    /** Adds a shot or edit to the app album and returns its row id. */
    public static long saveToAppAlbum(MediaEntity entity) {
        if (entity.getCaptureTime() <= 0) {
            entity.setCaptureTime(System.currentTimeMillis());
        }
        entity.setDeleteStatus(0);
        entity.setDeleteTime(0);
        long id = dao().insert(entity);
        entity.setId(id);
        return id;
    }

    /** Copies the item to the system gallery, in the album of its theme's name. */
    public static int saveToAlbum(MediaEntity entity) {
        return saveToAlbum(entity, themeName(entity.getThemeKey()));
    }

    /**
     * Copies the item to the system gallery in {@code albumName} (the app's album when empty): a
     * live photo as its cover picture and its video, anything else as one picture or video.
     */
    public static int saveToAlbum(MediaEntity entity, String albumName) {
        String album = TextUtils.isEmpty(albumName) ? DEFAULT_ALBUM : albumName;
        File file = entity.getPath() == null ? null : new File(entity.getPath());
        if (file == null || !file.isFile()) {
            return SAVE_NO_FILE;
        }
        boolean saved;
        if (entity.isLive()) {
            String coverPath = !TextUtils.isEmpty(entity.getFirstFramePath()) ? entity.getFirstFramePath() : entity.getPicToVideoPath();
            File cover = coverPath == null ? null : new File(coverPath);
            saved = cover != null && cover.isFile()
                    ? FileUtils.saveLivePhotoToAlbum(album, cover, file)
                    : FileUtils.saveToAlbum(album, file, true);
        } else {
            saved = FileUtils.saveToAlbum(album, file, entity.isVideo());
        }
        AppLogger.info(TAG, "saveToAlbum " + entity.getPath() + " -> " + album + " : " + saved);
        return saved ? SAVE_OK : SAVE_FAILED;
    }

    /** Moves an album item to the recently-deleted bin. */
    public static void moveToRecycle(MediaEntity entity) {
        long now = System.currentTimeMillis();
        dao().moveToRecycle(entity.getId(), now);
        entity.setDeleteStatus(1);
        entity.setDeleteTime(now);
    }

    /** Takes an item out of the recently-deleted bin back into the album. */
    public static void restore(MediaEntity entity) {
        dao().restore(entity.getId());
        entity.setDeleteStatus(0);
        entity.setDeleteTime(0);
    }

    /** Removes an item and its files for good. */
    public static void deleteForever(MediaEntity entity) {
        dao().delete(entity);
        deleteFile(entity.getPath());
        deleteFile(entity.getFirstFramePath());
        deleteFile(entity.getPicToVideoPath());
    }

    /** Removes for good every bin item whose stay has ended; returns how many. */
    public static int clearExpiredRecycle() {
        long before = System.currentTimeMillis() - MediaEntity.ONE_DAY_MILLS * MediaEntity.REMAIN_DAY;
        List<MediaEntity> expired = dao().queryDeletedBefore(before);
        for (MediaEntity entity : expired) {
            deleteForever(entity);
        }
        return expired.size();
    }

    /**
     * When a picture was taken: the EXIF original time, else the file's last change; 0 when the
     * file is missing.
     */
    public static long readCaptureTime(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0L;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return 0L;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            String original = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (TextUtils.isEmpty(original)) {
                original = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
            if (!TextUtils.isEmpty(original)) {
                Date date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(original);
                if (date != null) {
                    return date.getTime();
                }
            }
        } catch (IOException | ParseException e) {
            AppLogger.warn(TAG, "readCaptureTime exif failed: " + path, e);
        }
        return file.lastModified();
    }

    private static String themeName(String themeKey) {
        if (TextUtils.isEmpty(themeKey)) {
            return null;
        }
        ThemeEntity theme = ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao().getThemeByKey(themeKey);
        return theme == null ? null : theme.getName();
    }

    private static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }

    private static FitDao dao() {
        return ResourceDataBase.DatabaseHolder.instance.getFitDao();
    }
}
