/*
 * Filters configured popups (new-feature, full-screen H5, notification) against stored show
 * records, shows the head of a queue, and persists when each one was shown. getShowableGuides
 * drops expired configs and keeps the ones of the wanted kind. It then merges the saved records
 * from preferences key config_pop_guide_record into them, returns what is due, and stores the
 * unexpired list in guideList. showNext reads pendingList's first entry and builds the matching
 * dialog; for the feature and notification kinds it calls markShown, which stamps the next allowed
 * time and rewrites the records from guideList. The full-screen path instead hands the task holder
 * to H5ResourceCallback, and dismissAll sets isDestroyed so later showNext calls end without
 * showing.
 */
package com.renvizo.preview.utils;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import analytics.Analytics;

import com.blankj.utilcode.util.GsonUtils;
import com.renvizo.base.activity.PushDialogDismissListener;
import com.renvizo.base.dialog.H5PushDialogFragment;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.LogUtils;
import com.renvizo.network.bean.PopupConfigBean;
import com.renvizo.preview.dialog.FeatureUpdateDialog;
import com.renvizo.preview.dialog.PushNotificationDialogFragment;
import com.renvizo.push.bean.MediaContent;
import com.renvizo.push.bean.WebBean;

import download.MediaDownloadOnSubscribe;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import scheme.SchemeMatcher;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

// 配置表中的弹窗（通知、H5 全屏、新功能弹窗）的筛选、展示记录与依次展示
public final class PopConfigGuideHelper {

    // 未过期的弹窗配置，用于持久化展示记录
    public ArrayList guideList;

    /**
     * Preferences store obtained from SPGlobal; holds the JSON list of PopupGuideRecord under
     * config_pop_guide_record.
     */
    public SpUtils spUtils;

    // 待展示的弹窗队列
    public ArrayList pendingList;

    /**
     * Current dialog of each kind, kept so dismissAll can close it; showNext also hands each one
     * to its destroy listener together with this helper.
     */
    public PushNotificationDialogFragment pushDialog;
    public FeatureUpdateDialog featureDialog;
    public H5PushDialogFragment h5Dialog;
    /**
     * Disposed and nulled in dismissAll; the H5 media download is added to the fragment's own
     * disposables instead.
     */
    public Disposable disposable;
    /**
     * Set by dismissAll; while true, showNext ends the task as not shown and returns false.
     */
    public boolean isDestroyed;

    public PopConfigGuideHelper() {
        ConcurrentHashMap instanceMap = SpUtils.instanceMap;
        spUtils = SPGlobal.getNameSPUtils();
    }

    /** The task waiting for a popup's outcome (shown or not, and why). */
    public interface TaskHolder {
        void onPopupFinished(boolean showed, String reason);
    }

    /**
     * A null holder is ignored, so callers without a task can pass null; otherwise the holder
     * receives the shown flag and reason.
     */
    public static void finishConfigTask(TaskHolder holder, boolean showed, String reason) {
        if (holder != null) {
            holder.onPopupFinished(showed, reason);
        }
    }

    /** Shows the first due full-screen or notification popup of the list; whether one was shown. */
    public final boolean showIfNeeded(FragmentManager fm, List<PopupConfigBean> list) {
        ArrayList<PopupConfigBean> showable = getShowableGuides(list, false);
        if (showable == null || showable.isEmpty()) {
            return false;
        }
        showable.sort(Comparator.comparingLong(new PopupSortKey()));
        pendingList = showable;
        isDestroyed = false;
        return showNext(fm, null);
    }

    /**
     * Returns the local midnight that starts tomorrow: called at 15:30 on some day, it adds one
     * day and zeroes hour, minute, second and millisecond, giving 00:00:00.000 of the next day;
     * Calendar handles month and year rollover.
     */
    public static long getNextDayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // 弹窗的跳转 schema 是否可被处理
    public static boolean canHandleSchema(PopupConfigBean bean) {
        // Only popup type 1 with a non-empty schema is tested against SchemeMatcher; every other
        // type, and a type-1 popup without schema, yields false.
        if (bean.getPopupType() == 1 && !TextUtils.isEmpty(bean.getSchema())) {
            Uri targetUri = Uri.parse(bean.getSchema());
            return SchemeMatcher.canHandle(targetUri);
        }
        return false;
    }

    /**
     * Audience rules: all matches everyone, non_paid only non-members, exclude_lifetime anyone
     * whose isOnce is false; any other value, null included, matches nobody because the constant
     * is the receiver of equals.
     */
    public static boolean matchesAudience(String audience, boolean isMember, boolean isOnce) {
        if ("all".equals(audience)) {
            return true;
        }
        if ("non_paid".equals(audience)) {
            return !isMember;
        }
        if ("exclude_lifetime".equals(audience)) {
            return !isOnce;
        }
        return false;
    }

    /**
     * Logs at warn level without a throwable and at error level with one, then ends the task as
     * not shown, passing the bean's id (or null) as the finish reason.
     */
    public static void logRejected(
            TaskHolder holder, PopupConfigBean bean, String reason, Throwable throwable) {
        String msg = "config popup audience rejected without show record: reason=" + reason +
                ", taskId=" + (bean != null ? bean.getTaskId() : null);
        if (throwable == null) {
            LogUtils.warn("PopConfigGuideHelper", msg, null);
        } else {
            LogUtils.error("PopConfigGuideHelper", msg, throwable);
        }
        finishConfigTask(holder, false, bean != null ? bean.getId() : null);
    }

    // 根据展示频次更新下次可展示时间：1=只显示一次, 2=每天显示一次
    public final void markShown(PopupConfigBean bean, TaskHolder holder) {
        // Frequency 1 and every feature-update popup get Long.MAX_VALUE, so the showTime < now
        // test in getShowableGuides never passes again; frequency 2 waits until next midnight;
        // frequency 3 stores now; other frequencies keep their old showTime.
        int freq = bean.getShowFreq();
        if (bean.isFeatureUpdate() || freq == 1) {
            bean.setShowTime(Long.MAX_VALUE);
        } else if (freq == 2) {
            bean.setShowTime(getNextDayStartMillis());
        } else if (freq == 3) {
            bean.setShowTime(System.currentTimeMillis());
        }

        bean.setShowed(true);
        // 持久化弹窗显示状态
        ArrayList guideListBackUp = guideList;
        if (guideListBackUp != null) {
            ArrayList<PopupGuideRecord> list = new ArrayList<>(guideListBackUp.size());
            for (Object obj : guideListBackUp) {
                PopupConfigBean item = (PopupConfigBean) obj;
                // A fresh record per bean; the fields are private, so they are filled through the
                // static setters.
                PopupGuideRecord record = new PopupGuideRecord(0);
                PopupGuideRecord.setShowed(record, item.isShowed());
                PopupGuideRecord.setShowTime(record, item.getShowTime());
                PopupGuideRecord.setShowFreq(record, item.getShowFreq());
                PopupGuideRecord.setUpdateTime(record, item.getUpdateTime());
                // Stored as a string so it matches the String.valueOf keys built in
                // getShowableGuides.
                PopupGuideRecord.setId(record, String.valueOf(item.getId()));
                list.add(record);
            }
            spUtils.put("config_pop_guide_record", GsonUtils.getGson().toJson(list));
        } else {
            spUtils.put("config_pop_guide_record", "");
        }

        // home_alert_show is sent only for non-feature popups that canHandleSchema rejects, and
        // only when the id is non-empty.
        if (!bean.isFeatureUpdate() && !canHandleSchema(bean)) {
            String id = bean.getId();
            if (!TextUtils.isEmpty(id)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("alert_id", id);
                Analytics.onEvent("home_alert_show", map);
            }
        }
        // Runs after persisting, so the task finishes as shown whether or not an analytics event
        // was sent.
        finishConfigTask(holder, true, null);
    }

    // 弹窗展示记录
    public static final class PopupGuideRecord implements Serializable {
        // 唯一标识
        private String id;
        // true : 已显示
        private boolean isShowed;
        // 显示频次 - 1:仅一次 2:每天一次
        private int showFreq;
        // 显示时间
        private long showTime;
        // 更新时间，showFreq 为 3 时与配置的 updateTime 比较
        private long updateTime;

        /**
         * The int argument is ignored; this only reaches the private no-arg constructor.
         */
        public PopupGuideRecord(int i) {
            this();
        }

        /**
         * Static accessors take the record explicitly; Gson writes and reads the private fields by
         * name, so renaming a field breaks already stored JSON.
         */
        public static String getId(PopupGuideRecord record) {
            return record.id;
        }

        public static boolean isShowed(PopupGuideRecord record) {
            return record.isShowed;
        }

        public static int getShowFreq(PopupGuideRecord record) {
            return record.showFreq;
        }

        public static long getShowTime(PopupGuideRecord record) {
            return record.showTime;
        }

        public static long getUpdateTime(PopupGuideRecord record) {
            return record.updateTime;
        }

        public static void setId(PopupGuideRecord record, String id) {
            record.id = id;
        }

        public static void setShowed(PopupGuideRecord record, boolean isShowed) {
            record.isShowed = isShowed;
        }

        public static void setShowFreq(PopupGuideRecord record, int showFreq) {
            record.showFreq = showFreq;
        }

        public static void setShowTime(PopupGuideRecord record, long showTime) {
            record.showTime = showTime;
        }

        public static void setUpdateTime(PopupGuideRecord record, long updateTime) {
            record.updateTime = updateTime;
        }

        /**
         * Gson can build records through this no-arg constructor when reading the stored list.
         */
        private PopupGuideRecord() {}
    }

    public final void dismissAll() {
        // The flag goes first so any showNext that runs after this point refuses to show.
        isDestroyed = true;
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        if (h5Dialog != null) {
            // Only visible dialogs are dismissed, and dismissAllowingStateLoss avoids the
            // IllegalStateException a plain dismiss throws after the host saved its state; the
            // reference is dropped either way.
            if (h5Dialog.isVisible()) h5Dialog.dismissAllowingStateLoss();
            h5Dialog = null;
        }
        if (pushDialog != null) {
            if (pushDialog.isVisible()) pushDialog.dismissAllowingStateLoss();
            pushDialog = null;
        }
        if (featureDialog != null) {
            if (featureDialog.isVisible()) featureDialog.dismissAllowingStateLoss();
            featureDialog = null;
        }
    }

    // 筛选可展示的弹窗
    public final ArrayList<PopupConfigBean> getShowableGuides(List<PopupConfigBean> list, boolean isFeatureUpdate) {
        // Null or empty input returns null, as does a list with no popup of the wanted kind; the
        // later paths return a list that may be empty.
        if (list == null || list.isEmpty()) return null;

        // 过滤掉过期数据
        ArrayList<PopupConfigBean> tempGuideList = new ArrayList<>();
        for (Object guide : list) {
            PopupConfigBean config = ((PopupConfigBean) guide);
            // isInData is the expiry test; configs that fail it are only logged.
            if (config.isInData()) {
                tempGuideList.add(config);
            } else {
                LogUtils.debug("PopConfigGuideHelper", "getShowGuide is out time: id " + config.getId() + ", name = " + config.getTaskName() + ", showTime = " + config.getShowTime() + ", " +
                        "isShowed = " + config.isShowed() + ", showFreq = " + config.getShowFreq(), null);
            }
        }
        // Saved before type filtering, so guideList holds every unexpired kind and markShown
        // persists records for all of them.
        guideList = tempGuideList;

        // 按类型过滤（新功能弹窗 / 全屏 / 通知）
        ArrayList<PopupConfigBean> guiderTempList = new ArrayList<>();
        for (PopupConfigBean config : tempGuideList) {
            boolean isValid = config != null;
            if (!isValid) continue;

            // Feature mode keeps only feature-update popups; otherwise full-screen and
            // notification popups are kept together.
            boolean typeMatch = isFeatureUpdate
                    ? config.isFeatureUpdate()
                    : (config.isFullScreen() || config.isNotification());

            if (typeMatch) {
                guiderTempList.add(config);
            }
        }
        if (guiderTempList.isEmpty()) return null;

        // 准备结果列表
        ArrayList<PopupConfigBean> usefulList = new ArrayList<>();

        // 读取本地数据
        String localData = spUtils.getString("config_pop_guide_record");

        // 无本地记录时直接使用过滤后的列表
        if (TextUtils.isEmpty(localData)) {
            // With no records, every matching config is returned with no showTime, showed or
            // frequency filtering and no sort.
            for (PopupConfigBean config : guiderTempList) {
                if (config.isInData()) {
                    usefulList.add(config);
                }
            }
            return usefulList;
        }

        // 构建Map提升更新效率
        HashMap<String, PopupConfigBean> configMap = new HashMap<>(tempGuideList.size());
        // Frequency-3 popups are collected here, before merging and sorting, as the fallback when
        // nothing else is due.
        ArrayList<PopupConfigBean> onOpenActiveList = new ArrayList<>();

        for (PopupConfigBean config : guiderTempList) {
            if (config.getShowFreq() == 3) {
                onOpenActiveList.add(config);
            }
        }

        // Keyed over every unexpired config, not only the wanted kind, so records of other kinds
        // are merged too; keys use String.valueOf to match the stored ids.
        for (PopupConfigBean config : tempGuideList) {
            configMap.put(String.valueOf(config.getId()), config);
        }

        // 合并本地缓存的数据
        Type type = new RecordListTypeToken().getType();
        // The TypeToken subclass supplies the generic list type Gson needs to rebuild
        // PopupGuideRecord objects.
        List<PopupGuideRecord> localList = GsonUtils.getGson().fromJson(localData, type);

        // Records without a matching config are skipped; for the rest the showed flag is always
        // copied from the record.
        for (PopupGuideRecord local : localList) {
            PopupConfigBean remote = configMap.get(PopupGuideRecord.getId(local));
            if (remote == null) continue;

            remote.setShowed(PopupGuideRecord.isShowed(local));
            int localFreq = PopupGuideRecord.getShowFreq(local);
            int remoteFreq = remote.getShowFreq();

            // Same frequency: the stored showTime carries over, except a frequency-3 config whose
            // updateTime is newer than the record's, which gets -1 so it counts as due again; e.g.
            // record updateTime 100 and config 200 gives -1.
            if (remoteFreq == localFreq) {
                // 配置更新后重置展示时间
                if (remoteFreq == 3 && remote.getUpdateTime() > PopupGuideRecord.getUpdateTime(local)) {
                    remote.setShowTime(-1);
                } else {
                    remote.setShowTime(PopupGuideRecord.getShowTime(local));
                }
            } else {
                // 处理频率修改后需同步的旧数据状态
                switch (remoteFreq) {
                    case 2: // 每天显示一次
                        if (localFreq == 1) {
                            remote.setShowTime(getNextDayStartMillis());
                        }
                        break;

                    case 3:
                        if (localFreq == 1) {
                            remote.setShowTime(-1);
                        } else if (localFreq == 2) {
                            remote.setShowTime(-1);
                        }
                        break;
                }
            }
        }

        // 排序
        guiderTempList.sort(Comparator.comparingLong(new PopupSortKey()));

        // 筛选有效数据
        usefulList.clear();
        long currentTime = System.currentTimeMillis();

        // Due means showTime before now: with now = 1000, a showTime of -1 or 999 passes while
        // Long.MAX_VALUE never does; frequency-3 popups are left out here whatever their time.
        for (PopupConfigBean config : guiderTempList) {
            int freq = config.getShowFreq();
            if (freq != 3 && config.getShowTime() < currentTime) {
                usefulList.add(config);
            }
        }

        // 未显示且资源信息不为空
        ArrayList<PopupConfigBean> fourElements = new ArrayList<>();
        if (!usefulList.isEmpty()) {
            for (PopupConfigBean config : usefulList) {
                if (!config.isShowed() && config.getResourceInfo() != null) {
                    fourElements.add(config);
                }
            }
        }

        // 无其他可展示弹窗时使用 showFreq 为 3 的弹窗
        if (usefulList.isEmpty() && !onOpenActiveList.isEmpty()) {
            // Frequency-3 popups therefore appear only when nothing else is due, and then all of
            // them, in their original list order, regardless of showed flag or showTime.
            usefulList.addAll(onOpenActiveList);
        }
        return usefulList;
    }

    /**
     * 展示待展示队列中的第一个弹窗（新功能 / H5 全屏 / 通知）。
     *
     * @param taskHolder 配置弹窗任务回调，未展示时以 false 结束
     */
    public final boolean showNext(FragmentManager fm, TaskHolder taskHolder) {
        // Each early exit ends the task as not shown and returns false.
        if (isDestroyed) {
            finishConfigTask(taskHolder, false, null);
            return false;
        }
        if (pendingList == null || pendingList.isEmpty()) {
            finishConfigTask(taskHolder, false, null);
            return false;
        }

        // Only the head is read; this method does not remove it from pendingList.
        PopupConfigBean info = (PopupConfigBean) pendingList.get(0);
        if (info == null) {
            finishConfigTask(taskHolder, false, null);
            return false;
        }

        PopupConfigBean.PushItem item = info.getResourceInfo();
        // A popup without resource info can't be built, so it is logged and ends as not shown.
        if (item == null) {
            LogUtils.error("PopConfigGuideHelper", "the resourceInfo of : " + info.getTaskName() + "is null !", null);
            finishConfigTask(taskHolder, false, null);
            return false;
        }

        boolean hasSchema = canHandleSchema(info);

        if (info.isFeatureUpdate()) {
            // 新功能弹窗，taskId 作为 activity_id 传入
            String activityId = info.getTaskId();
            // An empty taskId is only logged; the dialog is still created and shown.
            if (TextUtils.isEmpty(activityId)) {
                LogUtils.error("PopConfigGuideHelper", "show feature update pop failed to get taskId for activity_id, id = " + info.getId() + ", name = " + info.getTaskName(), null);
            }
            FeatureUpdateDialog dialog = FeatureUpdateDialog.Companion.newInstance(
                    activityId,
                    item.getUrl(),
                    item.getWidth(),
                    item.getHeight(),
                    info.getSchema());
            featureDialog = dialog;
            dialog.setOnDestroyListener(new FeatureUpdateDestroyListener(this, dialog));
            dialog.show(fm, "FeatureUpdateDialog");
            // Recorded as shown as soon as show() has been called.
            markShown(info, taskHolder);
            return true;

        }

        // Full-screen popups return true before their media is ready; markShown is not called on
        // this path, and the task holder goes to H5ResourceCallback instead.
        if (info.isFullScreen()) {
            H5PushDialogFragment fragment = new H5PushDialogFragment();
            h5Dialog = fragment;

            WebBean webBean = new WebBean();
            MediaContent mediaContent = new MediaContent();
            mediaContent.setId(info.getId());
            mediaContent.setLoopPlayback(String.valueOf(item.getLoopPlayback()));
            mediaContent.setResourceUrl(item.getUrl());
            mediaContent.setScheme(info.getSchema());
            mediaContent.setResourceUrlType(info.getResourceUrlType());

            webBean.setMediaContent(mediaContent);
            // The fragment keeps the content taken back from the WebBean, which only carries it
            // here.
            fragment.content = webBean.getMediaContent();

            // schema 可处理时上报 activity_id
            if (hasSchema) {
                String activityId = info.getTaskId();
                fragment.reportActivityId = true;
                fragment.activityId = activityId;
            }

            // 资源就绪后的回调
            H5ResourceCallback onLoaded = new H5ResourceCallback(this, fragment, taskHolder, fm, info, item);

            // 根据资源类型确定文件后缀
            String format = fragment.content.getResourceUrlType();
            String url = fragment.content.getResourceUrl();
            // Resource type 2 maps to .gif, 1 to .png and 3 to .mp4; any other value, null
            // included, gives no suffix.
            String ext = ("2".equals(format)) ? ".gif" : ("1".equals(format)) ? ".png" : ("3".equals(format)) ? ".mp4" : "";

            if (TextUtils.isEmpty(ext)) {
                // With no known media type the callback runs at once on the calling thread and no
                // download is started.
                onLoaded.onResult("");
            } else {
                // 下载媒体
                // The download runs on the io scheduler and results arrive on the main thread;
                // a failed download shows the popup from its URL ("" path).
                Disposable disposable = Single.create(new MediaDownloadOnSubscribe(url, ext, 16))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(onLoaded::onResult, e -> onLoaded.onResult(""));
                // Tied to the fragment rather than this helper's field, so dismissAll does not
                // dispose it directly.
                fragment.disposables.add(disposable);
            }

            fragment.setOnDestroyListener(new H5DialogDestroyListener(this, fragment));

            fragment.setOnEventListener(new PushDialogDismissListener());
            return true;

        } else {
            // Everything that is neither feature-update nor full-screen lands here as a
            // notification dialog.
            PushNotificationDialogFragment dialogFragment =
                    PushNotificationDialogFragment.Companion.newInstance(
                            info.getPopupText(),
                            item.getUrl(),
                            info.getButtonText(),
                            info.getSchema(),
                            info.getId());

            pushDialog = dialogFragment;
            dialogFragment.setOnDestroyListener(new PushDialogDestroyListener(this, dialogFragment));
            dialogFragment.show(fm, "PushNotificationDialog");
            markShown(info, taskHolder);
            return true;
        }
    }
}
