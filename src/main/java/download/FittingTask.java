package download;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import okhttp3.Call;

/**
 * A running resource download; {@link #cancel()} stops it, after which its callback hears
 * nothing more.
 */
public final class FittingTask {

    final DownloadTaskBuilder request;

    private volatile boolean cancelled;

    private volatile Call call;

    private volatile Future<?> future;

    private final CountDownLatch done = new CountDownLatch(1);

    /** What the download installed, or why it failed, once it has ended. */
    volatile String path;

    volatile Exception error;

    FittingTask(DownloadTaskBuilder request) {
        this.request = request;
    }

    public String getKey() {
        return request.key;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
        Future<?> pending = future;
        if (pending != null) {
            pending.cancel(false);
        }
        done.countDown();
    }

    /** Waits until the download has ended (its callback has heard the result) or is cancelled. */
    public void await() throws InterruptedException {
        done.await();
    }

    void finish() {
        done.countDown();
    }

    void setCall(Call call) {
        this.call = call;
    }

    void setFuture(Future<?> future) {
        this.future = future;
    }
}
