package dialogconfirm;

import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.renvizo.preview.ClipOperateActivity;

/**
 * The app's dialog confirm listeners merged into one class, picked by index (10: the album's
 * auto-save dialog: asks for media access, request 19 turns auto save on). Other parts add their cases.
 */
public final class ConfirmAction implements View.OnClickListener {
    public final Object target;
    public final int index;

    public ConfirmAction(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 10: {
                ClipOperateActivity activity = (ClipOperateActivity) target;
                String[] permissions = Build.VERSION.SDK_INT >= 33
                        ? new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"}
                        : new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                ActivityCompat.requestPermissions(activity, permissions, 19);
                break;
            }
            default:
                throw new IllegalStateException("no confirm action " + index);
        }
    }
}
