/*
 * Collects the entries marked selected from the activity's mediaList, then, through
 * SchedulerTransformer.transformer, either restores each one by id or deletes its row and its
 * file. When that work succeeds, the same captured list is removed from mediaList, the adapter is
 * reset and redrawn, and the screen either shows its empty state or leaves manage mode.
 */
package com.renvizo.preview;

import com.renvizo.common.utils.SchedulerTransformer;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;

import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import resourcedao.FitDao;

/**
 * The confirm of the recently-deleted screen's dialogs: restores the selected items to the album
 * (restore) or deletes them and their files for good, then takes them off the grid.
 */
public final class RecycleBinTask implements View.OnClickListener {
    public final RecycleActivity activity;
    public final boolean restore;

    public RecycleBinTask(RecycleActivity activity, boolean restore) {
        this.activity = activity;
        this.restore = restore;
    }

    @Override
    public void onClick(View v) {
        final List<MediaEntity> selected = new ArrayList<>();
        for (MediaEntity entity : activity.mediaList) {
            if (entity.isSelected()) {
                selected.add(entity);
            }
        }
        // With nothing selected there is no database work and no change to the screen.
        if (selected.isEmpty()) {
            return;
        }
        Single.fromCallable(() -> {
                    FitDao dao = ResourceDataBase.DatabaseHolder.instance.getFitDao();
                    for (MediaEntity entity : selected) {
                        if (restore) {
                            dao.restore(entity.getId());
                        } else {
                            dao.delete(entity);
                            // An entity with a null path only loses its row; the result of the
                            // file delete is not checked.
                            if (entity.getPath() != null) {
                                new File(entity.getPath()).delete();
                            }
                        }
                    }
                    // The subscriber does not read the count; it works from the captured selected
                    // list.
                    return selected.size();
                })
                .compose(SchedulerTransformer.transformer)
                .subscribe(count -> {
                    activity.dataChanged = true;
                    // removeAll compares entries with equals, so the same objects that were
                    // gathered on the click are taken off the grid.
                    activity.mediaList.removeAll(selected);
                    if (activity.adapter != null) {
                        activity.adapter.clearSelection();
                        activity.adapter.notifyDataSetChanged();
                    }
                    // An emptied grid shows the empty state instead of going back to manage mode.
                    if (activity.mediaList.isEmpty()) {
                        activity.showEmptyState();
                    } else {
                        activity.exitManageMode();
                    }
                }, error -> ((Throwable) error).printStackTrace());
    }
}
