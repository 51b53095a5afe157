package com.renvizo.preview;

import android.app.Activity;

import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;

import java.util.List;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import resourcedao.FitDao;

/**
 * Off the UI thread: the imported media are written to the app album, each row getting its id; a re-edit (edit
 * mode) first takes out the album rows of the media it overwrites (their paths are in the editor's coverList).
 */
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
        ImportEditActivityV2 editor = activity instanceof ImportEditActivityV2 ? (ImportEditActivityV2) activity : null;
        if (editor != null && Boolean.TRUE.equals(editor.isEditMode) && editor.coverList != null) {
            for (MediaEntity old : dao.queryAll()) {
                if (editor.coverList.contains(old.getPath())) {
                    dao.delete(old);
                }
            }
        }
        for (MediaEntity entity : mediaEntities) {
            entity.setId(dao.insert(entity));
        }
        emitter.onSuccess(mediaEntities);
    }
}
