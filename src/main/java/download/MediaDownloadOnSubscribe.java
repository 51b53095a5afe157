package download;

import com.renvizo.common.utils.AppUtils;

import java.io.File;
import java.io.IOException;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Downloads a dialog's media (image, gif or video) into the cache folder "pop_media", named by
 * the URL's hash and the given extension, and emits the local path; a file already there is used
 * as it is.
 */
public final class MediaDownloadOnSubscribe implements SingleOnSubscribe<String> {

    private final String url;
    private final String ext;
    private final int timeoutSeconds;

    public MediaDownloadOnSubscribe(String url, String ext, int timeoutSeconds) {
        this.url = url;
        this.ext = ext;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public void subscribe(SingleEmitter<String> emitter) {
        File dir = new File(AppUtils.getAppContext().getCacheDir(), "pop_media");
        DownloadRequest.DownloadRequestBuilder builder = new DownloadRequest.DownloadRequestBuilder(dir, url);
        builder.fileName = Integer.toHexString(url.hashCode()) + ext;
        builder.timeout = timeoutSeconds;
        builder.retryCount = 1;
        builder.build().enqueue(new DownloadRequest.Callback() {
            @Override
            public void onSuccess(File file, String url) {
                emitter.onSuccess(file.getPath());
            }

            @Override
            public void onFailure(String url, Exception e) {
                emitter.tryOnError(e != null ? e : new IOException("download failed: " + url));
            }
        });
    }
}
