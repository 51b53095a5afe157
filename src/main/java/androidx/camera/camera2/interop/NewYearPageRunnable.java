package androidx.camera.camera2.interop;

import android.text.TextUtils;

import com.renvizo.main.NewYearH5WebViewActivity;
import com.renvizo.network.TokenRequest;
import com.sensetime.login.KLoginUtils;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/**
 * The app's runnables merged into one class, picked by index (22: the New Year page is back from
 * Xiaohongshu with a task pending; 23: the New Year page asks whether the user is logged in).
 * Any other index throws.
 */
public final class NewYearPageRunnable implements Runnable {
    public final Object a;
    public final Object b;
    public final int index;

    public NewYearPageRunnable(Object a, Object b, int index) {
        this.a = a;
        this.b = b;
        this.index = index;
    }

    public NewYearPageRunnable(int index, Object a, Object b) {
        this(a, b, index);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (index) {
            case 22: {
                // The page hears which task was done (1 follow, 2 post) and the task is cleared.
                NewYearH5WebViewActivity activity = (NewYearH5WebViewActivity) a;
                String taskId = (String) b;
                if (activity.isFinishing() || activity.isDestroyed() || activity.webView == null
                        || TextUtils.isEmpty(taskId) || !taskId.equals(activity.pendingTaskId)) {
                    return;
                }
                activity.pendingTaskId = null;
                JSONObject msg = new JSONObject();
                try {
                    msg.put("taskId", taskId);
                } catch (JSONException ignored) {
                }
                activity.webView.callHandler("NewYearActivity.nativeToH5_taskComplete", new Object[]{msg}, null);
                break;
            }
            case 23: {
                // Answers the login state; a user who is not logged in is taken to login.
                NewYearH5WebViewActivity activity = (NewYearH5WebViewActivity) a;
                CompletionHandler<JSONObject> callback = (CompletionHandler<JSONObject>) b;
                boolean loggedIn = TokenRequest.isLoggedIn();
                if (!loggedIn && !activity.isFinishing() && !activity.isDestroyed()) {
                    KLoginUtils.login(activity);
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("isLoggedIn", loggedIn);
                } catch (JSONException ignored) {
                }
                callback.complete(result);
                break;
            }
            default:
                throw new IllegalStateException("no runnable " + index);
        }
    }
}
