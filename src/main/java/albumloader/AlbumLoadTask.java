/*
 * Runs one gallery load inside an RxJava Single: the loader reads the media store, its loading
 * flag is cleared even if that throws, and only a successful load tells the callback and emits the
 * loader.
 */
package albumloader;

import android.content.Context;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Loads the gallery into a loader, then tells the callback and emits the loader.
 */
public final class AlbumLoadTask implements SingleOnSubscribe<AlbumLoader> {

    private final AlbumLoader loader;
    private final Context context;
    private final AlbumLoader.Callback callback;

    public AlbumLoadTask(AlbumLoader loader, Context context, AlbumLoader.Callback callback) {
        this.loader = loader;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void subscribe(SingleEmitter<AlbumLoader> emitter) {
        try {
            loader.load(context);
        } finally {
            // In finally so a failed load still clears loading; the exception then propagates past
            // the callback and emit, and Single.create turns it into an error.
            loader.loading = false;
        }
        // The callback runs on the subscribing thread before the emit.
        callback.onAlbumLoaded(loader);
        emitter.onSuccess(loader);
    }
}
