package s3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvizo.common.utils.SpUtils;

/**
 * State of the floating quick-capture window: whether it is expanded, where it was left (its
 * preferences), and the timer that collapses it (message 18) or dims it (message 17).
 */
public final class FailureHandler {
    public static final int MSG_SLEEP = 17;
    public static final int MSG_COLLAPSE = 18;

    public volatile boolean expanded = true;
    public volatile boolean sleeping;
    public final SpUtils spUtils = SpUtils.getInstance("float_window");
    public final Handler handler = new Handler(Looper.getMainLooper(), this::handleMessage);

    private FailureHandler() {
    }

    private boolean handleMessage(Message msg) {
        if (msg.what == MSG_COLLAPSE) {
            expanded = false;
            return true;
        }
        if (msg.what == MSG_SLEEP) {
            sleeping = true;
            return true;
        }
        return false;
    }

    public static final class Holder {
        public static final FailureHandler instance = new FailureHandler();

        private Holder() {
        }
    }
}
