package coverloader;

import java.util.List;

/**
 * Makes the plain covers of every media of the strip, in order; with added paths (media picked into
 * an open editor) they join the strip's list and only their covers are made.
 */
public final class EffectExecutorTask implements Runnable {
    public final EffectExecutor executor;
    public final int from;

    public EffectExecutorTask(EffectExecutor executor) {
        this.executor = executor;
        this.from = 0;
    }

    public EffectExecutorTask(EffectExecutor executor, List<String> added) {
        this.executor = executor;
        this.from = executor.mediaPaths.size();
        executor.mediaPaths.addAll(added);
    }

    @Override
    public final void run() {
        for (int i = from; i < executor.mediaPaths.size() && !executor.released; i++) {
            int version = executor.version;
            executor.deliver(executor.makeCover(executor.mediaPaths.get(i), null), i, version);
        }
    }
}
