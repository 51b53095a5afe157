package j6;

import java.util.concurrent.ThreadFactory;

/**
 * The one thread of the ordered import work.
 */
public final class SerialThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "import-serial");
        thread.setDaemon(true);
        return thread;
    }
}
