package router;

import android.content.Context;
import android.os.Handler;

import com.alibaba.android.arouter.facade.service.InterceptorService;
import com.alibaba.android.arouter.thread.DefaultPoolExecutor;

import java.util.concurrent.ThreadPoolExecutor;

import routerlog.RouterLogger;

/**
 * State of the app's router start-up: the logger, the executor the route tables load on, and what
 * the start-up found.
 */
public final class RouterCore {
    public static final RouterLogger logger = new RouterLogger();
    public static final ThreadPoolExecutor executor = DefaultPoolExecutor.getInstance();
    public static volatile Context context;
    public static volatile boolean initialized;
    public static volatile Handler handler;
    public static volatile InterceptorService interceptorService;

    private RouterCore() {
    }
}
