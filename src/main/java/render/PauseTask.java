package render;

/** Run on the GL thread when the preview pauses: the renderer lets go of its GL resources. */
public final class PauseTask implements Runnable {
    public final PreviewRenderer renderer;

    public PauseTask(PreviewRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        renderer.releaseGl();
    }
}
