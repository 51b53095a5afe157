package routerlog;

import com.alibaba.android.arouter.utils.DefaultLogger;

/**
 * The router's logger: ARouter's default logger under the router's tag.
 */
public class RouterLogger extends DefaultLogger {

    public RouterLogger() {
        super("ARouter::");
    }
}
