package effects;

import android.graphics.Bitmap;

import coverloader.EffectExecutor;
import effect.RenderParams;

/**
 * Redraws every cover of the strip with the edits in params (the theme of key, the border's
 * filter borderType when set), in order.
 */
public final class RenderTask implements Runnable {
    public final EffectExecutor executor;
    public final String key;
    public final String borderType;
    public final RenderParams params;

    public RenderTask(EffectExecutor executor, String key, String borderType, RenderParams params) {
        this.executor = executor;
        this.key = key;
        this.borderType = borderType;
        this.params = params;
    }

    @Override
    public final void run() {
        for (int i = 0; i < executor.mediaPaths.size() && !executor.released; i++) {
            int version = executor.version;
            String path = executor.mediaPaths.get(i);
            Bitmap cover = executor.makeCover(path, params.filterPath(path));
            if (cover != null && borderType != null && executor.worker != null) {
                cover = executor.worker.render(cover, borderType);
            }
            executor.deliver(cover, i, version);
        }
    }
}
