package androidx.camera.core.processing;

import com.renvizo.preview.db.ResourceDataBase;

/**
 * The app's start-up tasks merged into one class, picked by index (1: opens the app database off
 * the main thread before the first screen queries it).
 */
public final class StartUpTaskRunnable implements Runnable {
    private final int index;

    public StartUpTaskRunnable(int index) {
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 1:
                ResourceDataBase.DatabaseHolder.instance.getOpenHelper().getWritableDatabase();
                break;
            default:
                throw new IllegalStateException("no start-up task " + index);
        }
    }
}
