/*
 * Runs on a worker thread. It asks the host activity to prepare the image at the photo's path and
 * packs the outcome into a JSON object. It then hops back to the main thread with postToMain for
 * every follow-up. If preparation or JSON building fails, the picker is cancelled for this session
 * instead of completed, and the same session id goes with both outcomes.
 */
package tasks;

import com.renvizo.common.album.entity.Photo;
import com.renvizo.main.CompositionEyeH5WebViewActivity;
import com.renvizo.main.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Prepares the chosen photo for the composition-eye page (off the main thread): scaled, turned
 * upright, JPEG data URL; the pick session then completes with it and the picker closes.
 */
public final class PickCallback implements Runnable {
    public final CompositionEyeH5WebViewActivity host;
    public final long sessionId;
    public final Photo photo;
    public final boolean original;

    public PickCallback(CompositionEyeH5WebViewActivity host, long sessionId, Photo photo, boolean original) {
        this.host = host;
        this.sessionId = sessionId;
        this.photo = photo;
        this.original = original;
    }

    @Override
    public void run() {
        JSONObject result = new JSONObject();
        try {
            CompositionEyeH5WebViewActivity.PickedImage image = host.preparePickedImage(photo == null ? null : photo.path);
            result.put("success", true);
            result.put("image_name", image.imageName);
            result.put("image_data", image.dataUrl);
            result.put("width", image.width);
            result.put("height", image.height);
            result.put("byte_size", image.byteSize);
            result.put("original", original);
        } catch (IOException | JSONException e) {
            // The cancel runs on the main thread, and the early return keeps a partly filled
            // result from being sent.
            host.postToMain(() -> host.cancelPicker(R.string.main_composition_eye_pick_failed, "prepare_failed", sessionId));
            return;
        }
        host.postToMain(() -> {
            // The picker is closed only when completePickerSession returns true. The field is
            // cleared before the action runs, so a later pass does not run the same dismiss action
            // again.
            if (host.completePickerSession("success", result, sessionId) && host.dismissPicker != null) {
                Runnable dismiss = host.dismissPicker;
                host.dismissPicker = null;
                dismiss.run();
            }
        });
    }
}
