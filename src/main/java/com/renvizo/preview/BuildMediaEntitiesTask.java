package com.renvizo.preview;

import android.app.Activity;

import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;

import java.util.List;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import resourcedao.FitDao;

/** Off the UI thread: the imported media are written to the app album, each row getting its id. */
public final class BuildMediaEntitiesTask implements SingleOnSubscribe<List<MediaEntity>> {
    public final Activity activity;
    public final List<MediaEntity> mediaEntities;

    public BuildMediaEntitiesTask(Activity activity, List<MediaEntity> mediaEntities) {
        this.activity = activity;
        this.mediaEntities = mediaEntities;
    }

    @Override
    public final void subscribe(SingleEmitter<List<MediaEntity>> emitter) {
        FitDao dao = ResourceDataBase.DatabaseHolder.instance.getFitDao();
        for (MediaEntity entity : mediaEntities) {
            entity.setId(dao.insert(entity));
        }
        emitter.onSuccess(mediaEntities);
    }
}
