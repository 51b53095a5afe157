package effect;

import coverloader.EffectExecutor;

/**
 * Redraws one media's cover with the effect just applied: the theme's filter (themeKey names
 * it), then the border's capture filter when the border has one (outPath).
 */
public final class EffectTask implements Runnable {
    public final EffectExecutor executor;
    public final String photoPath;
    public final String themeKey;
    public final String outPath;
    public final RenderParams params;

    public EffectTask(EffectExecutor executor, String photoPath, String themeKey, String outPath, RenderParams params) {
        this.executor = executor;
        this.photoPath = photoPath;
        this.themeKey = themeKey;
        this.outPath = outPath;
        this.params = params;
    }

    @Override
    public final void run() {
        int version = executor.version;
        int index = executor.mediaPaths.indexOf(photoPath);
        if (index < 0 || executor.released) {
            return;
        }
        android.graphics.Bitmap cover = executor.makeCover(photoPath, params.filterPath(photoPath));
        if (cover != null && outPath != null && executor.worker != null) {
            cover = executor.worker.render(cover, outPath);
        }
        executor.deliver(cover, index, version);
    }
}
