package coverloader;

/** Makes the plain covers of every media of the strip, in order. */
public final class EffectExecutorTask implements Runnable {
    public final EffectExecutor executor;

    public EffectExecutorTask(EffectExecutor executor) {
        this.executor = executor;
    }

    @Override
    public final void run() {
        for (int i = 0; i < executor.mediaPaths.size() && !executor.released; i++) {
            executor.deliver(executor.makeCover(executor.mediaPaths.get(i), null), i);
        }
    }
}
