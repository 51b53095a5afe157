/*
 * Builds three groupings of the shared media store, of everything, images only and videos only.
 * Each holds a newest-first list and albums: "All" first, then one album per parent folder in
 * first-seen order. load queries both content URIs into one list, sorts it, splits it, starts a
 * live-photo probe per image, then assigns the three volatile result fields. Two singletons keep
 * separate state for the picker and for adding to an import.
 */
package albumloader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.live.parse.LivePhotoImportManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device gallery (images and videos of the shared media store) into albums by folder.
 * There is one loader for the normal picker and one for adding media to an import. The results
 * hold everything ({@link #result}), the images and the videos; each starts with the album of all
 * its items, named "All".
 */
public final class AlbumLoader {

    public static final String ALL_ALBUM_NAME = "All";

    private static final AlbumLoader PICKER = new AlbumLoader();

    private static final AlbumLoader IMPORT_ADD = new AlbumLoader();

    /** Hears that a load has finished. */
    public interface Callback {
        void onAlbumLoaded(AlbumLoader loader);
    }

    /**
     * Cleared by AlbumLoadTask when a load ends; nothing in this class sets it.
     */
    public volatile boolean loading;

    public volatile boolean enabled = true;

    /**
     * Each result field is replaced whole at the end of load, so a reader of one field sees either
     * its previous or its new grouping, never a half-built one.
     */
    public volatile AlbumItemsResult result;

    public volatile AlbumItemsResult imageResult;

    public volatile AlbumItemsResult videoResult;

    private AlbumLoader() {
    }

    public static AlbumLoader getInstance(boolean importAdd) {
        return importAdd ? IMPORT_ADD : PICKER;
    }

    /** Reads the gallery again; call off the main thread. */
    public void load(Context context) {
        List<Photo> photos = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, photos);
        query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, photos);
        // Newest first by millisecond time; the sort is stable, so items with equal times keep
        // images ahead of videos. Example: times 5000 and 9000 put 9000 first.
        Collections.sort(photos, (a, b) -> Long.compare(b.time, a.time));
        List<Photo> images = new ArrayList<>();
        List<Photo> videos = new ArrayList<>();
        for (Photo photo : photos) {
            (photo.isVideoType() ? videos : images).add(photo);
        }
        // Each listed image is probed once for a live photo, so Photo.isLivePhoto() answers from the cache.
        for (Photo image : images) {
            File file = new File(image.path);
            // File.length and lastModified give 0 for a missing file; the probe's answer is
            // ignored here.
            LivePhotoImportManager.detectAsync(context, image.path, file.length(), file.lastModified(), (path, isLive) -> { });
        }
        result = group(photos);
        imageResult = group(images);
        videoResult = group(videos);
    }

    private static AlbumItemsResult group(List<Photo> photos) {
        AlbumItemsResult out = new AlbumItemsResult();
        out.items.addAll(photos);
        AlbumEntry all = new AlbumEntry(ALL_ALBUM_NAME);
        all.photos.addAll(photos);
        out.albums.add(all);
        // LinkedHashMap keeps folders in first-seen order; as photos are newest first, the folder
        // holding the newest item comes right after "All".
        Map<String, AlbumEntry> byFolder = new LinkedHashMap<>();
        for (Photo photo : photos) {
            String folder = folderOf(photo.path);
            AlbumEntry entry = byFolder.get(folder);
            if (entry == null) {
                entry = new AlbumEntry(folder);
                byFolder.put(folder, entry);
            }
            entry.photos.add(photo);
        }
        out.albums.addAll(byFolder.values());
        return out;
    }

    /**
     * Name of the file's immediate parent directory. Example: "/x/DCIM/Camera/a.jpg" gives end at
     * the last slash and start at the slash before "Camera", so "Camera". "dir/a.jpg" gives "dir";
     * "a.jpg" and "/a.jpg" give "".
     */
    private static String folderOf(String path) {
        if (path == null) {
            return "";
        }
        int end = path.lastIndexOf('/');
        int start = end > 0 ? path.lastIndexOf('/', end - 1) : -1;
        return end > 0 ? path.substring(start + 1, end) : "";
    }

    private static void query(ContentResolver resolver, Uri uri, boolean video, List<Photo> out) {
        // Columns are read by position below, so the order matters: index 5 is duration for videos
        // and orientation for images.
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Images.ImageColumns.ORIENTATION};
        // try-with-resources closes the cursor; a null cursor adds nothing.
        try (Cursor cursor = resolver.query(uri, projection, null, null, null)) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                Photo photo = new Photo();
                photo.path = cursor.getString(0);
                photo.width = cursor.getInt(1);
                photo.height = cursor.getInt(2);
                // DATE_ADDED is in seconds; ×1000 gives milliseconds, e.g. 1000 becomes 1000000.
                photo.time = cursor.getLong(3) * 1000L;
                String mime = cursor.getString(4);
                // A missing MIME type falls back by media kind so isVideoType still splits
                // correctly.
                photo.type = mime != null ? mime : (video ? "video/mp4" : "image/jpeg");
                if (video) {
                    // DURATION is in milliseconds; integer division truncates to whole seconds,
                    // e.g. 2500 becomes 2.
                    photo.duration = cursor.getLong(5) / 1000L;
                } else {
                    photo.orientation = cursor.getInt(5);
                }
                // Rows without a file path are skipped, so folderOf and the live-photo probe never
                // see null.
                if (photo.path != null) {
                    out.add(photo);
                }
            }
        }
    }
}
