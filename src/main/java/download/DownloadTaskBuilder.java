package download;

import java.io.File;

/**
 * Describes one resource download: the URL, the resource type and key (which name the folder it
 * lands in) and the callback. {@link #build()} and {@link #start()} hand it to the DownloadManager
 * and return the running task.
 */
public final class DownloadTaskBuilder {

    public String url;

    /** The resource type, for example "theme", "fit" or "effect". */
    public String type;

    public String key;

    public DownloadCallback callback;

    /** Where the resource lands; null means the type and key's folder under PathUtils. */
    public File targetDir;

    public FittingTask build() {
        return DownloadManager.INSTANCE.enqueue(this);
    }

    public FittingTask start() {
        return build();
    }
}
