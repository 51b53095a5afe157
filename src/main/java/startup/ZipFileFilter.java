/*
 * Success branch of the same lookup: the found record's start count is raised by one, saved back
 * and reported through StartupErrorHandler.reportStart.
 */
package startup;

import android.app.Activity;
import android.content.Context;

import com.renvizo.preview.db.entity.StartUpEntity;

import java.lang.ref.WeakReference;

import io.reactivex.functions.Consumer;
import resourcedao.EffectParamDao;

/**
 * Today's start-up record was found: one more start is counted and reported.
 */
public final class ZipFileFilter implements Consumer<StartUpEntity> {
    private final Context context;
    private final EffectParamDao dao;
    private final WeakReference<Activity> activity;

    public ZipFileFilter(Context context, EffectParamDao dao, WeakReference<Activity> activity) {
        this.context = context;
        this.dao = dao;
        this.activity = activity;
    }

    @Override
    public void accept(StartUpEntity entity) {
        // The entity is changed in place, so a stored count of 1 is saved and reported as 2.
        entity.mStartCount++;
        dao.save(entity);
        StartupErrorHandler.reportStart(entity, activity.get());
    }
}
