package albumloader;

import com.renvizo.common.album.entity.Photo;

import java.util.ArrayList;

/**
 * One album of the device gallery (a media folder, or the album of all media): its name and its
 * items, newest first.
 */
public final class AlbumEntry {

    public final String albumName;

    public final ArrayList<Photo> photos = new ArrayList<>();

    public AlbumEntry(String albumName) {
        this.albumName = albumName;
    }
}
