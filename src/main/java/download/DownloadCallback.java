package download;

/**
 * What a download reports. A file download (DownloadManager) reports its progress as a fraction
 * (0..1), then {@link #onCompleted3} with the folder a zip was unpacked into (or the saved file's
 * path for any other file) and {@link #onCompleted}, or {@link #onError(Exception)}. A theme fetch
 * (ThemesViewModel) reports progress per resource in percent, an error with a message, and the
 * key of the finished theme. Every method does nothing unless overridden.
 */
public abstract class DownloadCallback {

    public void onProgress(float progress) {
    }

    public void onCompleted3(String extractedPath) {
    }

    public void onCompleted() {
    }

    public void onError(Exception e) {
    }

    public void onProgress(int progress, String resId) {
    }

    public void onError(String error, Throwable e) {
    }

    public void onFinish(String key) {
    }
}
