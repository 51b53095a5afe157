package download;

/**
 * Hands out the app's DownloadManager.
 */
public final class DownloadManagerHolder {

    private DownloadManagerHolder() {
    }

    public static DownloadManager getInstance() {
        return DownloadManager.INSTANCE;
    }
}
