/*
 * Downloads single files on an unbounded pool of daemon threads, apart from DownloadManager's
 * queue, using a client derived from its shared one with a call timeout per request. Each attempt
 * writes to a ".tmp" sibling file. The target is replaced only after the whole body has been read,
 * so the final name never holds a partly written download.
 */
package download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL into a file of a folder, in the background, retrying a failed attempt up to
 * retryCount times; an existing file is kept unless overwrite is set.
 */
public final class DownloadRequest {

    /** Hears the end of a DownloadRequest, on the download thread. */
    public interface Callback {

        void onSuccess(File file, String url);

        void onFailure(String url, Exception e);
    }

    /**
     * A cached pool makes a new thread whenever none is idle, so requests never wait behind one
     * another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "file-download");
        thread.setDaemon(true);
        return thread;
    });

    private final File file;
    private final String url;
    private final int timeoutSeconds;
    private final int retryCount;
    private final boolean overwrite;

    private DownloadRequest(DownloadRequestBuilder builder) {
        String name = builder.fileName;
        if (name == null || name.isEmpty()) {
            // Without a fileName, the url's hashCode names the file, so the same url always maps
            // to the same file in a folder.
            name = String.valueOf(builder.url.hashCode());
        }
        this.file = new File(builder.dir, name);
        this.url = builder.url;
        // A timeout of 0 or less falls back to 30 seconds; a negative retryCount counts as 0,
        // which means a single attempt.
        this.timeoutSeconds = builder.timeout > 0 ? builder.timeout : 30;
        this.retryCount = Math.max(0, builder.retryCount);
        this.overwrite = builder.overwrite;
    }

    public File getFile() {
        return file;
    }

    public void enqueue(Callback callback) {
        EXECUTOR.execute(() -> {
            // An existing file counts as a success without any network call.
            if (file.exists() && !overwrite) {
                callback.onSuccess(file, url);
                return;
            }
            Exception last = null;
            // retryCount 2 allows three attempts; after a cancel, no new attempt starts.
            for (int attempt = 0; attempt <= retryCount && !cancelled; attempt++) {
                try {
                    fetch();
                    if (!cancelled) {
                        callback.onSuccess(file, url);
                    }
                    return;
                } catch (Exception e) {
                    // Only the last failure is kept, and it is the one passed to onFailure.
                    last = e;
                }
            }
            if (!cancelled) {
                callback.onFailure(url, last);
            }
        });
    }

    /**
     * volatile, so that a cancel from another thread is seen by the download thread.
     */
    private volatile boolean cancelled;

    /** The caller no longer wants the result: no callback comes after this. */
    public void cancel() {
        cancelled = true;
    }

    private void fetch() throws IOException {
        // newBuilder keeps the shared client's settings; callTimeout limits each whole attempt,
        // from connecting to the last byte read.
        OkHttpClient client = DownloadManager.INSTANCE.client().newBuilder()
                .callTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File temp = new File(file.getPath() + ".tmp");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("download failed: HTTP " + response.code() + " " + url);
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
        // The old file is deleted only after a complete download; if the rename then fails, no
        // file is left under the target name.
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot replace " + file);
        }
        if (!temp.renameTo(file)) {
            throw new IOException("cannot move " + temp + " to " + file);
        }
    }

    public static final class DownloadRequestBuilder {

        public final File dir;
        public final String url;
        public String fileName;
        /** Seconds a whole attempt may take. */
        public int timeout;
        public int retryCount;
        public boolean overwrite;
        /** Kept for the callers' settings; every network is used. */
        public boolean wifiOnly;

        public DownloadRequestBuilder(File dir, String url) {
            this.dir = dir;
            this.url = url;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
