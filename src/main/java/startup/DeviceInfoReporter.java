/*
 * An RxJava Single source that, on each subscription, collects brand, model, OS release, SDK
 * level, screen size and total memory into one map. It sends the map as a single device_info event
 * and then always succeeds with true, so subscribers learn only that the report ran.
 */
package startup;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;

import AppLogger.Logger;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Reports the device's model, system and screen once, the first time the app goes to the
 * background.
 */
public final class DeviceInfoReporter implements SingleOnSubscribe<Boolean> {
    private final Context context;

    public DeviceInfoReporter(Context context) {
        this.context = context;
    }

    @Override
    public void subscribe(SingleEmitter<Boolean> emitter) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("sdk_int", Build.VERSION.SDK_INT);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel size from the current resources, written as width x height, for example
        // "1080x2340".
        params.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the service is unavailable the total_mem_mb key is left out of the event.
        if (am != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            // Bytes are divided twice by 1024 in long arithmetic, so 8,000,000,000 bytes gives
            // 7629, with the fraction dropped.
            params.put("total_mem_mb", memoryInfo.totalMem / 1024 / 1024);
        }
        Logger.reportEvent("device_info", params);
        emitter.onSuccess(true);
    }
}
