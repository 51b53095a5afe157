/*
 * Handles the album's delete confirmation. The items selected in the map are copied and moved one
 * by one to the recycle bin inside an Rx Single that the activity's disposables hold. On success
 * it clicks the cancel button and reloads the classify data; on failure it only logs.
 */
package com.chad.library.adapter.base;

import android.view.View;

import com.renvizo.common.utils.SchedulerTransformer;
import com.renvizo.preview.ClipOperateActivity;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.utils.MediaSaver;

import java.util.ArrayList;
import java.util.Map;

import applogger.Logger2;
import io.reactivex.Single;

/**
 * The app's click listeners merged into one class (R8 put it in this package), picked by index
 * (2: the album's delete confirm: the selected items move to the recently-deleted bin, then the
 * album reloads).
 */
public final class AlbumDeleteConfirmListener implements View.OnClickListener {
    public final Object target;
    public final Object arg;
    public final int index;

    public AlbumDeleteConfirmListener(Object target, Object arg, int index) {
        this.target = target;
        this.arg = arg;
        this.index = index;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View v) {
        switch (index) {
            case 2: {
                ClipOperateActivity activity = (ClipOperateActivity) target;
                // Copies the map's values at click time, so the loop works on a fixed list even if
                // the map changes later.
                ArrayList<MediaEntity> items = new ArrayList<>(((Map<String, MediaEntity>) arg).values());
                activity.disposables.add(Single.fromCallable(() -> {
                            for (MediaEntity entity : items) {
                                // An exception from any item stops the loop, skips the rest and
                                // goes to the error callback.
                                MediaSaver.moveToRecycle(entity);
                            }
                            return items.size();
                        })
                        .compose(SchedulerTransformer.ioMain)
                        .subscribe(count -> {
                            // Runs the cancel button's own click handler before the reload.
                            activity.cancelButton.performClick();
                            activity.viewModel.loadClassifyData(-1);
                        }, error -> Logger2.logError("ClipOperateActivity", "delete error", (Throwable) error)));
                break;
            }
            default:
                // Any index other than 2 fails loudly instead of ignoring the click.
                throw new IllegalStateException("no click listener " + index);
        }
    }
}
