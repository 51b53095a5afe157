/*
 * Builds small JSON event messages about live-photo use and hands them to a content provider
 * through ContentResolver.call. The send methods do this on the caller's thread, while the report
 * methods queue the same work on one shared background thread. The report methods drop the request
 * when the context is null; otherwise they queue a task that calls the matching send method, which
 * delegates to a private *Now method. Every send wraps JSON building and the provider call in a
 * catch-all, so a failed report is only logged and never reaches the caller.
 */
package com.hihonor.mcs.media.datacenter.livephoto;

import android.content.Context;
import android.os.Bundle;

import androidx.paging.AppHelpers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * report data to bigData
 *
 */
public class ReportToBigDataUtils {
    private static final String TAG = "MDC_ReportToBigDataUtils";

    /**
     * One worker thread shared by all report calls, so queued events run one at a time in
     * submission order and never block the caller.
     */
    private static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * 上报 MetaData 数据
     *
     * @param context       应用上下文
     * @param livePhoto     LivePhoto 信息
     * @param interfaceName 上报事件的API名称
     * @param callingMethod 调用函数
     */
    public static void sendMetaData(Context context, LivePhoto livePhoto,
                                    String interfaceName, String callingMethod) {
        sendMetaDataNow(context, livePhoto, interfaceName, callingMethod);
    }

    /**
     * 上报 LivePhoto 判断数据
     *
     * @param context       应用上下文
     * @param count         动态照片数量
     * @param callingMethod 调用函数
     */
    public static void sendIsLive(Context context, int count, String callingMethod) {
        sendIsLiveNow(context, count, callingMethod);
    }

    /**
     * The event travels as a JSON string under the extras key eventMsg, e.g.
     * {"callingAppPkg":"<package>","count":3}; the provider method is always REPORT_DATA and the
     * caller's method name goes in the arg slot.
     */
    private static void sendIsLiveNow(Context context, int count, String method) {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("callingAppPkg", context.getPackageName());
            jsonData.put("count", count);
            Bundle bundle = new Bundle();
            bundle.putString("eventMsg", jsonData.toString());
            context.getContentResolver().call(Constants.BASE_URI, "REPORT_DATA", method, bundle);
        } catch (Exception e) {
            AppHelpers.appendMessageAndLogError(e, new StringBuilder("call error:"), TAG);
        }
    }

    private static void sendMetaDataNow(Context context, LivePhoto livePhoto,
                                        String interfaceName, String callingMethod) {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("callingAppPkg", context.getPackageName());
            // A null livePhoto still produces a report, just without liveStart and liveDuration.
            if (livePhoto != null) {
                jsonData.put("liveStart", livePhoto.getStart());
                jsonData.put("liveDuration", livePhoto.getDuration());
            }
            jsonData.put("interfaceName", interfaceName);
            Bundle bundle = new Bundle();
            bundle.putString("eventMsg", jsonData.toString());
            context.getContentResolver().call(Constants.BASE_URI, "REPORT_DATA",
                    callingMethod, bundle);
        } catch (Exception e) {
            AppHelpers.appendMessageAndLogError(e, new StringBuilder("reportMetaData error:"), TAG);
        }
    }

    /**
     * 异步上报数据，判断是否是livePhoto
     *
     * @param context       应用上下文
     * @param callingMethod 调用对应的接口
     * @param count         动态照片对应个数
     */
    public static void reportIsLive(Context context, String callingMethod, int count) {
        // Checked before queuing, so nothing is submitted to the worker for a null context.
        if (context == null) {
            return;
        }
        SINGLE_THREAD_EXECUTOR.execute(() -> sendIsLive(context, count, callingMethod));
    }

    /**
     * 异步上报数据，获取MetaData
     *
     * @param context       应用上下文
     * @param callingMethod 调用对应的接口
     * @param interfaceName api name
     * @param livePhoto     livePhoto info
     */
    public static void reportMetaData(Context context, String callingMethod, String interfaceName,
                                      LivePhoto livePhoto) {
        if (context == null) {
            return;
        }
        // The lambda captures the context, which stays referenced until the queued task has run.
        SINGLE_THREAD_EXECUTOR.execute(() -> sendMetaData(context,
                livePhoto, interfaceName, callingMethod));
    }
}
