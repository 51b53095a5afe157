package b7;

/** Posted on EventBus when a picture-queue task has finished. */
public class PicQTaskEvent {
    public final PicQTask task;
    public final boolean success;

    public PicQTaskEvent(PicQTask task, boolean success) {
        this.task = task;
        this.success = success;
    }
}
