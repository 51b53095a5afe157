package coverloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import effect.EffectTask;
import effect.EffectWorker;
import effect.RenderParams;
import effects.RenderTask;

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

    @Test
    public void aCoverMadeWhileItsMediaIsRemovedKeepsTheOldOrdersVersion() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        CopyOnWriteArrayList<String> paths = new CopyOnWriteArrayList<>(Arrays.asList(
                picture(context, "c.png", 400, 400), picture(context, "d.png", 400, 400)));
        EffectExecutor executor = new EffectExecutor(paths, context, true);
        List<int[]> covers = new CopyOnWriteArrayList<>();
        executor.callback = (bitmap, index, version) -> covers.add(new int[]{index, version});
        RenderParams params = new RenderParams();
        params.theme = ThemeEntity.createDefaultTheme();
        params.effectInfoMap = new HashMap<>();
        new EffectTask(executor, paths.get(0), "default", null, params).run();
        assertEquals(1, covers.size());

        // The strip is redrawn on the worker while the render thread is still busy; the user
        // deletes the first media while its cover waits for the render.
        CountDownLatch busy = new CountDownLatch(1);
        executor.worker.messageHandler.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        ExecutorService pool = executor.getExecutor();
        pool.execute(new RenderTask(executor, "default", null, params));
        long until = System.nanoTime() + 10_000_000_000L;
        while (!executor.worker.messageHandler.hasMessages(EffectWorker.MSG_RENDER)) {
            assertTrue("the cover's render was not asked for", System.nanoTime() < until);
            Thread.sleep(5);
        }
        executor.removeAt(0);
        busy.countDown();
        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));

        // The removed media's cover comes back at index 0 with the old order's version, so the
        // strip can tell it from a cover of the media now at index 0.
        assertEquals(2, covers.size());
        assertEquals(0, covers.get(1)[0]);
        assertNotEquals(executor.version, covers.get(1)[1]);
    }
}
