package task;

import io.reactivex.disposables.Disposable;

/** A theme resource load in flight; the filter sheet cancels the ones left when it closes. */
public final class LoadTask {
    public final String key;
    public Disposable disposable;
    public volatile boolean cancelled;

    public LoadTask(String key) {
        this.key = key;
    }

    public void cancel() {
        cancelled = true;
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
