/*
 * Makes daemon threads for import work, named "import-" plus a rising counter.
 */
package j6;

import java.util.concurrent.ThreadFactory;

/**
 * Names the import threads "import-0", "import-1" ….
 */
public final class ImportThreadFactory implements ThreadFactory {

    public int threadIndex;

    @Override
    public synchronized Thread newThread(Runnable runnable) {
        // The post-increment runs under the method's lock, so each thread gets its own number.
        Thread thread = new Thread(runnable, "import-" + threadIndex++);
        thread.setDaemon(true);
        return thread;
    }
}
