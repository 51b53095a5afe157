package tasks;

import okhttp3.Call;

/**
 * A running download that can be called off (the FAQ page's package download).
 */
public final class FittingTask {
    public final Call call;

    public FittingTask(Call call) {
        this.call = call;
    }

    public void cancel() {
        call.cancel();
    }
}
