package event;

/** Asks the in-app album to reload: where the change came from and the image it added. */
public class AlbumRefreshEvent {
    public final String source;
    public final String imagePath;

    public AlbumRefreshEvent(String source, String imagePath) {
        this.source = source;
        this.imagePath = imagePath;
    }
}
