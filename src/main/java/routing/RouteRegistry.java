package routing;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

import router.RouterCore;

/**
 * Loads the route tables into ARouter. The tables are the classes ARouter's compiler generates
 * (module "app") and those arouter-api ships; they are registered by class name, as the
 * arouter-register build plugin does, because the dex scan ARouter falls back to finds nothing
 * when the app does not run from a dex (as under Robolectric).
 */
public final class RouteRegistry {
    private static final String ROUTES = "com.alibaba.android.arouter.routes.ARouter$$";
    static final String[] TABLES = {
            ROUTES + "Root$$arouterapi",
            ROUTES + "Providers$$arouterapi",
            ROUTES + "Root$$app",
            ROUTES + "Providers$$app",
            ROUTES + "Interceptors$$app",
    };

    private RouteRegistry() {
    }

    public static synchronized void init(Context context, ThreadPoolExecutor executor) {
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String table : TABLES) {
                if (exists(table)) {
                    register.invoke(null, table);
                }
            }
        } catch (ReflectiveOperationException e) {
            RouterCore.logger.error("ARouter::", "register route tables failed", e);
        }
        ARouter.setLogger(RouterCore.logger);
        ARouter.setExecutor(executor);
        ARouter.init((Application) context.getApplicationContext());
    }

    private static boolean exists(String className) {
        try {
            Class.forName(className, false, RouteRegistry.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
