/*
 * Drives the preview GL surface view under Robolectric and checks that picture loading and theme
 * loading happen on the view's GL thread, not on the calling thread. Each test builds a view in
 * picture mode. It then uses holdGlThread to park the GL thread on a blocking task, so work queued
 * after that task can be seen as still pending. After releasing the thread, it polls with await
 * until the renderer's state changes. Renderer fields such as imageTask, resourceLoader,
 * filterManager and canvasSize are read directly rather than through getters.
 */
package com.renvizo.preview.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.test.core.app.ApplicationProvider;

import com.renvizo.preview.RenderSizeTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import provider.ImageRenderResProvider;
import render.PreviewRenderer;

/**
 * The import editor's GL preview: its work runs on the GL thread (drawing itself is the render
 * library stand-in's no-op under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewRendererTest {

    /**
     * Polls the condition every 20 ms for at most 250 rounds, roughly 5 seconds, then asserts it
     * once more so a timeout fails the test instead of returning silently.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Holds the view's GL thread on a task of its queue until the latch is released, so that what
     * the test queues after it stays pending; the GL thread is stored in {@code glThread}.
     */
    private static CountDownLatch holdGlThread(PreviewFilterGLSurfaceView view, AtomicReference<Thread> glThread) throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        view.queueEvent(() -> {
            glThread.set(Thread.currentThread());
            held.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set instead of swallowing it; the task then returns and
                // the GL thread moves on.
                Thread.currentThread().interrupt();
            }
        });
        // Returns only once the blocking task is running, so anything the test queues after this
        // call sits behind it until the latch is released.
        assertTrue(held.await(5, TimeUnit.SECONDS));
        return release;
    }

    private static PreviewFilterGLSurfaceView newView(Context context) {
        PreviewFilterGLSurfaceView view = new PreviewFilterGLSurfaceView(context);
        view.setPictureMode(true);
        view.init();
        return view;
    }

    @Test
    public void pictureIsTakenUpFromTheProviderAndReadyCallbacksWaitForIt() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File file = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 300 by 200 PNG is enough, since the test later checks only that these
            // dimensions reach the renderer's image info.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreviewFilterGLSurfaceView view = newView(context);
        PreviewRenderer renderer = view.getPreviewRender();
        view.setImageRenderResProvider(new ImageRenderResProvider(file::getPath));
        AtomicInteger ready = new AtomicInteger();

        // Registered before any picture is loaded, so the callback must not fire yet.
        renderer.addReadyCallback(ready::incrementAndGet);
        assertEquals(0, ready.get());
        AtomicReference<Thread> glThread = new AtomicReference<>();
        CountDownLatch release = holdGlThread(view, glThread);
        // With the GL thread parked, prepareFrame only records the provider's path as the pending
        // source; the load itself waits for the queued work to run.
        renderer.prepareFrame();
        assertEquals(file.getPath(), renderer.imageTask.pendingSource);
        assertEquals(0, ready.get());
        release.countDown();

        // After release the GL thread loads the picture, clears the pending source and fires the
        // waiting callback exactly once.
        await(() -> ready.get() == 1);
        assertNull(renderer.imageTask.pendingSource);
        assertEquals(300, renderer.getImageInfo().size.getWidth());
        assertEquals(200, renderer.getImageInfo().size.getHeight());
        assertTrue(renderer.filterManager.bitmapCount > 0);
        // A callback added after the renderer is ready runs at once, raising the count from 1 to
        // 2.
        renderer.addReadyCallback(ready::incrementAndGet);
        assertEquals(2, ready.get());
    }

    @Test
    public void themeLoadsOnTheGlThreadAndSizeChangesReachTheCanvas() throws Exception {
        PreviewFilterGLSurfaceView view = newView(ApplicationProvider.getApplicationContext());
        PreviewRenderer renderer = view.getPreviewRender();

        // While the GL thread is held, the theme waits in its queue: it is loaded there, not here.
        AtomicReference<Thread> glThread = new AtomicReference<>();
        CountDownLatch release = holdGlThread(view, glThread);
        renderer.setThemePath("/themes/fnx");
        assertNotNull(renderer.resourceLoader.pendingTask);
        assertNull(renderer.filterManager.filterPath);
        // Confirms the blocking task ran on a thread other than the test's, so the pending theme
        // cannot have been loaded synchronously.
        assertNotSame(Thread.currentThread(), glThread.get());
        release.countDown();
        await(() -> renderer.resourceLoader.pendingTask == null);
        assertEquals("/themes/fnx", renderer.filterManager.filterPath);

        // RenderSizeTask is queued like any GL event, and both the canvas and the render target's
        // output take the new 1080 by 1440 size.
        view.queueEvent(new RenderSizeTask(renderer, 1080, 1440));
        await(() -> renderer.canvasSize.width == 1080);
        assertEquals(1440, renderer.canvasSize.height);
        assertEquals(1440, renderer.getRenderTarget().outputSize.getHeight());
        // No picture provider was set in this test, and the renderer still reports not ready after
        // the theme and size changes.
        assertFalse(renderer.isReady());
    }
}
