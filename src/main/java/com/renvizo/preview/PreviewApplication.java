/*
 * Component entry point registered as a routed service. init starts work only in the main process:
 * it gives a DefaultCallback to AsyncExecutor and registers a NetworkQualityLogger with the shared
 * NetworkQualityDetector. In every process it then logs how long init took.
 */
package com.renvizo.preview;

import android.app.Application;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvizo.base.IComponentApplication;
import com.renvizo.base.arouter.ServiceProvider;
import com.renvizo.preview.utils.AsyncExecutor;
import com.renvizo.preview.utils.DefaultCallback;
import com.renvizo.preview.utils.NetworkQualityDetector;

import util.Logger2;

@Route(path = "/preview/PreviewApp")
public class PreviewApplication extends ServiceProvider implements IComponentApplication {
    public static final String TAG = "PreviewApplication";

    public static final String PROCESS_START_COUNT = "process_start_count";
    public static final String ROTATE_ANIMATE_COUNT = "rotate_animate_count";
    public static final Integer rotateAnimationNeedCount = 3;
    public static final String ROTATED_COUNT = "rotated_count";


    @Override
    public void init(Application application, boolean isMainProcess) {
        long lStartTimeMillis = System.currentTimeMillis();
        // Other processes skip both the executor task and the detector listener; only the timing
        // log below runs in them.
        if (isMainProcess) {
            AsyncExecutor.execute(new DefaultCallback());

            // 初始化网络质量检测器
            initNetworkQualityDetector();

        }
        // Elapsed wall-clock milliseconds from the start of init up to this point.
        Logger2.info(TAG, "init time : " + (System.currentTimeMillis() - lStartTimeMillis), null);
    }
    
    /**
     * 初始化网络质量检测器
     */
    private void initNetworkQualityDetector() {
        // 注册网络质量变化监听器
        NetworkQualityDetector.INSTANCE.addListener(new NetworkQualityLogger());
    }
}
