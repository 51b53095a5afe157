package albumloader;

import com.renvizo.common.album.entity.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * The device gallery as the pickers show it: every item, newest first, and the albums, the album
 * of everything first.
 */
public final class AlbumItemsResult {

    public final List<Photo> items = new ArrayList<>();

    public final List<AlbumEntry> albums = new ArrayList<>();
}
