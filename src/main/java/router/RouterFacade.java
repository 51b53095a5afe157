/*
 * Holds static forwarders to the ARouter singleton. build(path) equals
 * ARouter.getInstance().build(path) and returns a Postcard, which the caller fills with extras and
 * then navigates with.
 */
package router;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.template.ILogger;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * The app's entry to ARouter.
 */
public final class RouterFacade {
    public static volatile boolean initialized;
    public static volatile ILogger logger;

    private RouterFacade() {
    }

    public static ARouter getInstance() {
        return ARouter.getInstance();
    }

    public static Postcard build(String path) {
        return ARouter.getInstance().build(path);
    }
}
