package b7;

import java.util.function.Consumer;

import j3.CameraLog;

/** Logs a failed local-file request of the picture queue (which = the caller's request kind). */
public class PicQFailureAction implements Consumer<Throwable> {
    private final long generation;
    private final int which;

    public PicQFailureAction(long generation, int which) {
        this.generation = generation;
        this.which = which;
    }

    @Override
    public void accept(Throwable error) {
        CameraLog.appendAndLog(new StringBuilder("requestLocalFile failed which=").append(which)
                .append(" generation="), generation, "PicQFailureAction", error);
    }
}
