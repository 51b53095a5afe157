package com.renvizo.preview;

import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.fragment.MediaControlFragment;
import com.renvizo.preview.fragment.QueryResultConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's runnables merged into one class, picked by index (7: the large-image viewer reloads its
 * Recent list after a new picture, named by the second argument). Other parts add their cases.
 */
public final class KeyboardShowRunnable implements Runnable {
    public final Object target;
    public final Object arg;
    public final int index;

    public KeyboardShowRunnable(Object target, Object arg, int index) {
        this.target = target;
        this.arg = arg;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 7: {
                MediaControlFragment fragment = (MediaControlFragment) target;
                fragment.disposables.add(ResourceDataBase.DatabaseHolder.instance.getFitDao().getAllMedia()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new QueryResultConsumer(fragment, (String) arg), Throwable::printStackTrace));
                break;
            }
            default:
                throw new IllegalStateException("no runnable " + index);
        }
    }
}
