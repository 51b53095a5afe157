/*
 * Runs one of two actions on a composition-eye web page activity, chosen by index when the
 * runnable runs: target is that activity, and a and b hold the action's inputs. Index 13 sends b
 * to a page handler named from a. Index 14 either parks a save request while storage permission is
 * asked for, or hands the params' image_data and filename on through the activity's runOrDefer.
 * Any other index throws.
 */
package androidx.camera.core;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renvizo.main.CompositionEyeH5WebViewActivity;
import com.renvizo.main.RejectedTaskRunnable;

import org.json.JSONObject;

import runnables.PlanScrollRunnable;
import wendu.dsbridge.CompletionHandler;

/**
 * The app's runnables merged into one class, picked by index (13: the composition-eye page is told
 * a result, "CompositionEye.NAME"(result); 14: the page's saveImage, asking for the storage
 * permission first where the system needs it).
 */
public final class CompositionEyeRunnable implements Runnable {
    public final Object target;
    public final int index;
    public final Object a;
    public final Object b;

    public CompositionEyeRunnable(Object target, int index, Object a, Object b) {
        this.target = target;
        this.index = index;
        this.a = a;
        this.b = b;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (index) {
            case 13: {
                CompositionEyeH5WebViewActivity host = (CompositionEyeH5WebViewActivity) target;
                if (host.webView != null) {
                    // For a = "result", this calls "CompositionEye.result" with b as its only
                    // argument; the null last argument means no reply is awaited.
                    host.webView.callHandler("CompositionEye." + a, new Object[]{b}, null);
                }
                break;
            }
            case 14: {
                CompositionEyeH5WebViewActivity host = (CompositionEyeH5WebViewActivity) target;
                JSONObject params = (JSONObject) a;
                CompletionHandler<JSONObject> handler = (CompletionHandler<JSONObject>) b;
                // The write permission is checked only below Android 10 (Q); from Q on, the save
                // goes ahead without it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(host,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The params and callback are kept on the activity before the request is made,
                    // and the handler is not completed on this path.
                    host.pendingPermissionParams = params;
                    host.pendingPermissionCallback = handler;
                    ActivityCompat.requestPermissions(host,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 52737);
                    return;
                }
                // A missing filename becomes composition_eye_result.jpg, and a missing image_data
                // becomes "". The same handler also goes to the RejectedTaskRunnable passed as
                // runOrDefer's second task.
                host.runOrDefer(new PlanScrollRunnable(4, host, params.optString("image_data"),
                                params.optString("filename", "composition_eye_result.jpg"), handler),
                        new RejectedTaskRunnable(host, handler, 1));
                break;
            }
            default:
                throw new IllegalStateException("no runnable " + index);
        }
    }
}
