/*
 * Runs resource downloads on a pool of three daemon threads and reports through each request's
 * DownloadCallback. A task streams the HTTP body into a sibling temp file named after the target
 * plus ".download". install then clears the target and either unzips into it, choosing by the
 * file's zip signature and not its name, or moves the file into the target. The running map, keyed
 * by target path, picks one owner per folder. Other tasks for that folder wait on the owner and
 * take its path or its error.
 */
package download;

import com.renvizo.common.utils.ZipUtils;
import com.renvizo.preview.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads resources (themes, fittings, dark-room looks) over HTTP: the file is written to a
 * temporary file, a zip is unpacked into the resource's folder (replacing what was there), any
 * other file is moved into it under its URL's name. Tasks run on three download threads; a
 * caller may wait for one with FittingTask.await(). A download into a folder that another one is
 * still filling waits for that one and reports its result.
 */
public final class DownloadManager {

    public static final DownloadManager INSTANCE = new DownloadManager();

    /**
     * One shared client; DownloadRequest builds its own per-request clients from it through
     * client().
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * A fourth task waits in the queue until one of the three threads is free; daemon threads do
     * not keep the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "resource-download");
        thread.setDaemon(true);
        return thread;
    });

    /** The downloads under way, by the folder they land in (each writes that folder's temp file). */
    private final ConcurrentHashMap<String, FittingTask> running = new ConcurrentHashMap<>();

    private DownloadManager() {
    }

    /** A new download description to fill in and start. */
    public DownloadTaskBuilder createFileDownloader() {
        return new DownloadTaskBuilder();
    }

    /**
     * Returns at once, and the results come later, on a download thread, through the callback.
     */
    public FittingTask enqueue(DownloadTaskBuilder request) {
        FittingTask task = new FittingTask(request);
        task.setFuture(executor.submit(() -> run(task)));
        return task;
    }

    OkHttpClient client() {
        return client;
    }

    private void run(FittingTask task) {
        DownloadTaskBuilder request = task.request;
        DownloadCallback callback = request.callback;
        String runningKey = null;
        try {
            // A missing url is thrown into the catch below, so the caller gets onError and no
            // exception.
            if (request.url == null || request.url.isEmpty()) {
                throw new IOException("no url for " + request.key);
            }
            // Without targetDir, the folder comes from PathUtils, with "resource" as the type when
            // none is set.
            File target = request.targetDir != null ? request.targetDir
                    : PathUtils.getResourceDir(request.type == null ? "resource" : request.type, request.key);
            String path;
            // putIfAbsent is atomic, so of two tasks for one folder exactly one gets null and owns
            // the download.
            FittingTask first = running.putIfAbsent(target.getPath(), task);
            if (first != null) {
                // The same resource is already being downloaded: its result is this one's.
                first.await();
                // A null path means the owner failed or was cancelled: the owner's error is
                // rethrown, or a cancel IOException when it has none.
                path = first.path;
                if (path == null) {
                    throw first.error != null ? first.error : new IOException("download of " + request.key + " cancelled");
                }
            } else {
                // Only the owner records runningKey, so only the owner removes the map entry.
                runningKey = target.getPath();
                File temp = new File(target.getParentFile(), target.getName() + ".download");
                download(task, request.url, temp);
                // A cancelled download sends no callback and deletes its temp file. Its path stays
                // null, so tasks waiting on it fail with the cancel exception.
                if (task.isCancelled()) {
                    temp.delete();
                    return;
                }
                path = install(temp, target, request.url);
                task.path = path;
            }
            // On success the callbacks come in this order: onCompleted3 with the folder or file
            // path, then onCompleted.
            if (!task.isCancelled() && callback != null) {
                callback.onCompleted3(path);
                callback.onCompleted();
            }
        } catch (Exception e) {
            task.error = e;
            if (!task.isCancelled() && callback != null) {
                callback.onError(e);
            }
        } finally {
            // Two-argument remove drops the entry only while it still maps to this task.
            if (runningKey != null) {
                running.remove(runningKey, task);
            }
            // Reached on every path, including errors and the early return after a cancel.
            task.finish();
        }
    }

    private void download(FittingTask task, String url, File temp) throws IOException {
        File parent = temp.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        Call call = client.newCall(new Request.Builder().url(url).build());
        task.setCall(call);
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("download failed: HTTP " + response.code() + " " + url);
            }
            // contentLength is -1 when the length is unknown; then only the final progress of 1 is
            // reported.
            long total = body.contentLength();
            long read = 0;
            byte[] buffer = new byte[16 * 1024];
            DownloadCallback callback = task.request.callback;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Cancellation is checked once per chunk of up to 16 KB. The return closes the
                    // streams and the response and leaves a partial temp file, which run deletes.
                    if (task.isCancelled()) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    read += n;
                    if (total > 0 && callback != null) {
                        // Progress is a fraction: 4 MB read of 16 MB reports 0.25.
                        callback.onProgress(read / (float) total);
                    }
                }
            }
            if (callback != null && !task.isCancelled()) {
                callback.onProgress(1f);
            }
        }
    }

    /** Puts the downloaded file in place and returns the folder (zip) or file path. */
    private static String install(File temp, File target, String url) throws IOException {
        // The old content is removed first, so old and new files never mix; a failure after this
        // leaves the target empty or missing.
        deleteRecursively(target);
        if (isZip(temp)) {
            if (!target.mkdirs() && !target.isDirectory()) {
                throw new IOException("cannot create " + target);
            }
            boolean ok = ZipUtils.unzip(temp, target);
            // The temp zip is deleted whether or not unzip succeeds.
            temp.delete();
            if (!ok) {
                throw new IOException("cannot unzip " + url);
            }
            return target.getPath();
        }
        if (!target.mkdirs() && !target.isDirectory()) {
            throw new IOException("cannot create " + target);
        }
        // Takes the last path segment without its query, so "look.png?v=2" becomes "look.png"; a
        // URL ending in "/" gives an empty name, and the file is then called "resource".
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        File file = new File(target, name.isEmpty() ? "resource" : name);
        if (!temp.renameTo(file)) {
            throw new IOException("cannot move " + temp + " to " + file);
        }
        return file.getPath();
    }

    static boolean isZip(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // Zip files start with the local file header signature "PK\3\4", which readInt,
            // reading big-endian, sees as 0x504B0304; a file shorter than 4 bytes is never treated
            // as a zip.
            return raf.length() >= 4 && raf.readInt() == 0x504B0304;
        }
    }

    /**
     * listFiles returns null for a plain file or a missing path, so files, folders and absent
     * paths all work here; failed deletes are ignored.
     */
    static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
