package effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sensetime.renderlib.FilterManager;

import java.util.concurrent.CountDownLatch;

/**
 * The thread the import editor's cover renders run on: it owns the render library's filter
 * manager. Message 1 renders a request, 19 ends the thread.
 */
public class EffectWorker extends HandlerThread {
    public static final int MSG_RENDER = 1;
    public static final int MSG_QUIT = 19;
    public final FilterManager filterManager;
    public final Handler messageHandler;
    public volatile boolean quit;

    public EffectWorker(Context context) {
        super("EffectWorker");
        filterManager = new FilterManager(context);
        start();
        messageHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_RENDER) {
                    Request request = (Request) msg.obj;
                    filterManager.setFilter(request.filterPath);
                    request.result = filterManager.processBitmap(request.input);
                    request.done.countDown();
                } else if (msg.what == MSG_QUIT) {
                    quitSafely();
                }
            }
        };
    }

    /** Draws the bitmap through the filter on this thread and waits for it; the input when the worker has quit. */
    public Bitmap render(Bitmap input, String filterPath) {
        if (quit || input == null) {
            return input;
        }
        Request request = new Request();
        request.input = input;
        request.filterPath = filterPath;
        messageHandler.obtainMessage(MSG_RENDER, request).sendToTarget();
        try {
            request.done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return input;
        }
        return request.result;
    }

    static final class Request {
        Bitmap input;
        String filterPath;
        Bitmap result;
        final CountDownLatch done = new CountDownLatch(1);
    }
}
