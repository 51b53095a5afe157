package androidx.camera.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.renvizo.common.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/**
 * The app's runnables merged into one class, picked by index (5: the New Year page copies a redeem
 * code to the clipboard; 6: the import editor deletes dropped edit rows; 7: the camera screen takes in a filtered photo; 11: the large-image viewer's Recent list was refreshed (QueryResultConsumer)).
 */
public final class UiTaskRunnable implements Runnable {
    public final Object target;
    public final int index;
    public final Object a;
    public final Object b;

    public UiTaskRunnable(Object target, int index, Object a, Object b) {
        this.target = target;
        this.index = index;
        this.a = a;
        this.b = b;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (index) {
            case 5: {
                String text = (String) a;
                CompletionHandler<JSONObject> callback = (CompletionHandler<JSONObject>) b;
                JSONObject result = new JSONObject();
                try {
                    ClipboardManager cm = (ClipboardManager) AppUtils.getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("redeemCode", text));
                    result.put("success", true);
                } catch (RuntimeException | JSONException e) {
                    try {
                        result.put("success", false);
                        result.put("message", String.valueOf(e.getMessage()));
                    } catch (JSONException ignored) {
                    }
                }
                callback.complete(result);
                break;
            }
            case 7: {
                // The camera screen lists, stores and shows a photo the picture filter finished.
                ((com.renvizo.preview.PictureFilterCallback) target).previewActivity.onPictureFiltered(
                        (com.renvizo.preview.utils.PictureFilter.HandleInfo) a,
                        (com.renvizo.preview.ThumbnailTask.Result) b);
                break;
            }
            case 6:
                // The import editor deletes the edit rows of the media whose edits were dropped,
                // one after another, then goes on with the save.
                deleteEditRows((java.util.List<Long>) a, 0, (Runnable) b);
                break;
            case 11:
                // The large-image viewer's Recent list and pager have the refreshed data: both go to the newest item.
                ((com.renvizo.preview.fragment.QueryResultConsumer) target).fragment.scrollToLatest(
                        (java.util.List<com.renvizo.preview.db.entity.MediaEntity>) b);
                break;
            default:
                throw new IllegalStateException("no runnable " + index);
        }
    }

    private static void deleteEditRows(java.util.List<Long> ids, int from, Runnable then) {
        if (from >= ids.size()) {
            then.run();
            return;
        }
        com.renvizo.preview.db.repository.EditEffectRepository.INSTANCE.deleteById(ids.get(from), () -> {
            deleteEditRows(ids, from + 1, then);
            return kotlin.Unit.INSTANCE;
        });
    }
}
