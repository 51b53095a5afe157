/*
 * Opens CollageCropActivity with a solid-colour JPEG and checks the crop it returns. The first
 * test starts the page through CollageCropActivity.start, takes the intent that call sent for a
 * result and opens the page with it. open waits until the photo view has its drawable, and the
 * hint, photo and confirm button are checked after that. The second test builds the intent by hand
 * with a float ratio; a page with no source path finishes at once as cancelled.
 */
package com.renvizo.preview.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.renvizo.preview.R;

import com.renvizo.testsupport.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import clicks.CloseClickListener;

/** The collage crop page crops a source photo to the chosen ratio and hands the crop back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class CollageCropPageTest {

    /**
     * Writes a single-colour JPEG of the given size into the cache, named by its size so different
     * sizes do not overwrite each other.
     */
    private static File photo(int width, int height) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        File file = new File(app.getCacheDir(), "source_" + width + "x" + height + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Runs the looper for up to 10 s of wall time until the photo view holds a drawable, then
     * idles once more so any work posted with it runs.
     */
    private static CollageCropActivity open(Intent intent) {
        CollageCropActivity page = Robolectric.buildActivity(CollageCropActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (page.cropPhotoView.getDrawable() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void aPhotoIsCroppedToTheChosenRatioAndReturned() throws Exception {
        File source = photo(400, 300);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start gets the source path, false and a 1:1 ratio; the intent it started is then read
        // back from the caller's shadow.
        CollageCropActivity.start(caller, source.getPath(), false, new CollageGeometry.Ratio(1, 1));
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;

        CollageCropActivity page = open(intent);
        // The hint names the ratio with its label, "1:1".
        assertEquals(page.getString(R.string.preview_collage_crop_hint, "1:1"), page.hintView.getText().toString());
        assertNotNull(page.cropPhotoView.getDrawable());
        // Confirming must finish the page with RESULT_OK and an intent holding the crop's path and
        // its rectangle.
        Finger.tap(page.confirmView);

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.getStringExtra(CloseClickListener.EXTRA_CROPPED_PATH), bounds);
        // A 1:1 crop of a 400 by 300 photo keeps the full height, giving 300 by 300 within a few
        // pixels.
        assertEquals(1f, bounds.outWidth / (float) bounds.outHeight, 0.02f);
        assertEquals(300, bounds.outHeight, 3);
        RectF fraction = result.getParcelableExtra(CloseClickListener.EXTRA_CROP_RECT);
        // The rectangle is a fraction of the source: 300 / 400 = 0.75 of its width.
        assertEquals(0.75f, fraction.width(), 0.01f);
    }

    @Test
    public void theRatioComesFromTheFloatWhenNoLabelIsGivenAndNoPathCancels() throws Exception {
        // Raw extras instead of start: a source path and 1.5 as a float, with no label.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageCropActivity.class)
                .putExtra("travel_collage_source_path", photo(300, 200).getPath())
                .putExtra("travel_collage_aspect_ratio", 1.5f);
        CollageCropActivity page = open(intent);
        // The float 1.5 is shown as the label "3:2".
        assertEquals(page.getString(R.string.preview_collage_crop_hint, "3:2"), page.hintView.getText().toString());

        // With no extras at all, the page ends during setup with RESULT_CANCELED.
        CollageCropActivity empty = Robolectric.buildActivity(CollageCropActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollageCropActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }
}
