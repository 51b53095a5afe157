package coverloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.test.core.app.ApplicationProvider;

import com.renvizo.preview.db.entity.ThemeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import effect.EffectTask;
import effect.RenderParams;

/** The import editor's cover strip: covers come back by index, with the version they were made for. */
@RunWith(RobolectricTestRunner.class)
public class EffectExecutorTest {

    private static String picture(Context context, String name, int width, int height) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void coversComeBackByIndexAndARemovalChangesTheVersion() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        CopyOnWriteArrayList<String> paths = new CopyOnWriteArrayList<>(Arrays.asList(
                picture(context, "a.png", 800, 600), picture(context, "b.png", 400, 400)));
        EffectExecutor executor = new EffectExecutor(paths, context, true);
        List<int[]> covers = new ArrayList<>();
        executor.callback = (bitmap, index, version) -> covers.add(new int[]{index, version, bitmap.getWidth()});

        new EffectExecutorTask(executor).run();
        assertEquals(2, covers.size());
        assertEquals(0, covers.get(0)[0]);
        assertEquals(1, covers.get(1)[0]);
        assertTrue("a thumbnail, not the full picture", covers.get(0)[2] < 800);

        executor.removeAt(0);
        ThemeEntity theme = ThemeEntity.createDefaultTheme();
        RenderParams params = new RenderParams();
        params.theme = theme;
        params.effectInfoMap = new HashMap<>();
        new EffectTask(executor, paths.get(0), "default", null, params).run();
        assertEquals(3, covers.size());
        assertEquals(0, covers.get(2)[0]);
        assertEquals(covers.get(0)[1] + 1, covers.get(2)[1]);

        executor.released = true;
        new EffectExecutorTask(executor).run();
        assertEquals(3, covers.size());
    }
}
