package clicks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.renvizo.common.utils.LogUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.preview.R;
import com.renvizo.preview.collage.CollageCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Index 6: confirm of the collage crop. The frame on screen is mapped to the photo (as 0..1
 * fractions), that part of the upright photo is written as a JPEG into the cache, and the
 * activity returns RESULT_OK with its path ("travel_collage_cropped_path") and the fractions
 * ("travel_collage_crop_rect"). A frame that can't be mapped or a photo that can't be read leaves
 * the page open with a toast.
 */
public final class CloseClickListener implements View.OnClickListener {
    public static final String EXTRA_CROPPED_PATH = "travel_collage_cropped_path";
    public static final String EXTRA_CROP_RECT = "travel_collage_crop_rect";

    private final CollageCropActivity activity;
    private final int index;

    public CloseClickListener(CollageCropActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        RectF fraction = activity.cropPhotoView.mapToSourceRect(activity.overlayView.getCropRect());
        if (fraction == null || fraction.isEmpty()) {
            ToastUtils.showShortToast(R.string.preview_collage_crop_unavailable);
            return;
        }
        try {
            File out = crop(activity.sourcePath, fraction,
                    new File(activity.getCacheDir(), "collage_crop_" + System.currentTimeMillis() + ".jpg"));
            Intent data = new Intent();
            data.putExtra(EXTRA_CROPPED_PATH, out.getAbsolutePath());
            data.putExtra(EXTRA_CROP_RECT, fraction);
            activity.finishWithResult(Activity.RESULT_OK, data);
        } catch (IOException | RuntimeException e) {
            LogUtils.v("CollageCrop", "crop failed", e);
            ToastUtils.showShortToast(R.string.preview_collage_crop_unavailable);
        }
    }

    /** Writes the FRACTION of the upright photo at SOURCE into OUT. */
    public static File crop(String source, RectF fraction, File out) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(source);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }
        int degrees = new ExifInterface(source).getRotationDegrees();
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            bitmap.recycle();
            bitmap = rotated;
        }
        int left = Math.round(fraction.left * bitmap.getWidth());
        int top = Math.round(fraction.top * bitmap.getHeight());
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(fraction.width() * bitmap.getWidth())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(fraction.height() * bitmap.getHeight())));
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
        try (FileOutputStream os = new FileOutputStream(out)) {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 95, os)) {
                throw new IOException("Cannot write " + out);
            }
        } finally {
            if (cropped != bitmap) {
                cropped.recycle();
            }
            bitmap.recycle();
        }
        return out;
    }
}
