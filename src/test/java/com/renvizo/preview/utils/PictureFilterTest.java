/*
 * Runs one filtered capture through PictureFilter on the test thread. The input is a 400x300 JPEG
 * made in memory and a filter effect that points at an empty resource folder with intensity 0.6.
 * The HandleInfo asks for ratio 11. createTask(...).run() runs the work synchronously, so the
 * callback has fired by the time the assertions read its results, and release() is called
 * afterwards. The test expects no error, a thumbnail result, and a 300x300 image saved at
 * info.path.
 */
package com.renvizo.preview.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.test.core.app.ApplicationProvider;

import com.blankj.utilcode.util.Utils;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.core.FilterEffect;
import com.renvizo.preview.ThumbnailTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * A shot taken with a filter (what the camera screen's capture callback hands to the
 * picture filter) is cropped to the chosen ratio, goes through
 * {@code PictureConvertor.convertWithEffects} with the filter's resource and intensity, and is
 * saved with its thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PictureFilterTest {

    @Test
    public void shotWithFilterIsCroppedRenderedAndSaved() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // Both static contexts are set before PictureFilter is created.
        Utils.init((Application) context);
        AppUtils.appContext = context;
        File filterDir = new File(context.getFilesDir(), "filters/film_01");
        // The filter folder is created empty, and its path becomes the filter's resource path.
        filterDir.mkdirs();
        FilterEffect filter = new FilterEffect();
        filter.setResPath(filterDir.getPath());
        filter.setParam(0.6f, "filter-intensity");

        Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFF336699);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The capture arrives as compressed JPEG bytes at quality 90, the same form the camera's
        // capture callback hands over.
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        PictureFilter.HandleInfo info = new PictureFilter.HandleInfo();
        // This is the target file for the result, and the test decodes it from here afterwards.
        info.path = new File(context.getFilesDir(), "picture/shot.jpg").getPath();
        info.name = "shot.jpg";
        info.ratio = 11;
        info.effects.add(filter);
        // One-element arrays let the anonymous callback store its results for the assertions that
        // follow run().
        Throwable[] error = new Throwable[1];
        ThumbnailTask.Result[] result = new ThumbnailTask.Result[1];
        PictureFilter pictureFilter = new PictureFilter(context, new PictureFilter.Callback() {
            @Override
            public void onError(Throwable throwable) {
                error[0] = throwable;
            }

            @Override
            public void onReceiveThumbnail(PictureFilter.HandleInfo handleInfo, ThumbnailTask.Result thumbnail) {
                result[0] = thumbnail;
            }
        });
        pictureFilter.createTask(jpeg.toByteArray(), info).run();
        pictureFilter.release();

        // The assertion message shows the reported throwable, if there is one.
        assertNull(String.valueOf(error[0]), error[0]);
        assertNotNull(result[0]);
        Bitmap saved = BitmapFactory.decodeFile(info.path);
        // Ratio 11 turns 400x300 into 300x300, so the shorter side, 300, sets both dimensions.
        assertEquals(300, saved.getWidth());
        assertEquals(300, saved.getHeight());
    }
}
