/*
 * Error branch of a lookup of the start-up record for startDayMills. Whatever the throwable, it is
 * handled as "no record yet": a new entity with count 1 is saved and then reported. reportStart is
 * shared with ZipFileFilter, the success branch, so both paths send the same app_start event.
 */
package startup;

import android.app.Activity;
import android.content.Context;

import com.renvizo.preview.db.entity.StartUpEntity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import AppLogger.Logger;
import io.reactivex.functions.Consumer;
import resourcedao.EffectParamDao;

/**
 * Today's start-up record could not be read, as there is none yet: this is the day's first start,
 * which is recorded and reported.
 */
public final class StartupErrorHandler implements Consumer<Throwable> {
    private static final String TAG = "AppApplication";
    private final Context context;
    private final long startDayMills;
    private final EffectParamDao dao;
    private final WeakReference<Activity> activity;

    public StartupErrorHandler(Context context, long startDayMills, EffectParamDao dao,
            WeakReference<Activity> activity) {
        this.context = context;
        this.startDayMills = startDayMills;
        this.dao = dao;
        this.activity = activity;
    }

    @Override
    public void accept(Throwable throwable) {
        // Only the message is logged; the throwable is not passed on, so no stack trace is
        // written.
        Logger.d(TAG, "first start today: " + throwable.getMessage(), null);
        StartUpEntity entity = new StartUpEntity();
        entity.mStartDayMills = startDayMills;
        entity.mStartCount = 1;
        dao.save(entity);
        reportStart(entity, activity.get());
    }

    /**
     * Package-private and static so ZipFileFilter can report through it too.
     */
    static void reportStart(StartUpEntity entity, Activity activity) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("start_count_today", entity.mStartCount);
        // The activity is held weakly; when it has been collected, page is sent as an empty
        // string.
        params.put("page", activity == null ? "" : activity.getClass().getSimpleName());
        Logger.reportEvent("app_start", params);
    }
}
