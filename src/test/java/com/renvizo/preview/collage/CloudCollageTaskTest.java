/*
 * Runs cloud collages through CloudTaskManager against the test backend after a phone login.
 * startCollage takes a local file path, the collage info, a ratio string and a status listener.
 * The tests wait on the task's own isFinished while running the main looper. They then check its
 * status, progress, result file and error fields, and the points left on the backend. Points are
 * granted through the backend state before a collage starts; the third test grants none and checks
 * the refusal that follows.
 */
package com.renvizo.preview.collage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.renvizo.preview.ai.AiTestSupport;
import com.renvizo.testsupport.Backend;

import org.junit.ClassRule;
import org.junit.Test;
import android.os.Looper;
import static org.robolectric.Shadows.shadowOf;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A cloud collage of an uploaded photo, polled to its result; a points shortfall shows its message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudCollageTaskTest {
    @ClassRule
    public static final Backend BACKEND = new Backend();

    /**
     * Writes a small text file rather than an image. The first test compares the result with these
     * bytes, so the backend must hand back the uploaded content unchanged.
     */
    private static File photo(Context context, String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("collage source " + name).getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * Only the resource key is set on the collage info.
     */
    private static CollageInfo info() {
        CollageInfo info = new CollageInfo();
        info.resourceKey = "travel_collage";
        return info;
    }

    @Test
    public void theUploadedPhotoIsCollagedAndItsResultDownloaded() throws Exception {
        Context context = AiTestSupport.reset();
        String user = AiTestSupport.login(BACKEND, "13900001401");
        // Utils is initialised with the same application after login, before any task starts.
        Utils.init((Application) context);
        // 15 points are granted to the logged-in user before the collage starts.
        BACKEND.state().testGrantPoints(user, 15);
        File source = photo(context, "trip.jpg");
        List<String> seen = new ArrayList<>();

        // The listener records each status the task reports, so the test can see the upload step
        // as well as the end.
        CollageTask task = CloudTaskManager.getInstance(context).startCollage(source.getPath(), info(), "3:4",
                t -> seen.add(t.localStatus));
        // Waits up to 30 s; the extra idle then runs anything posted after the task finished.
        AiTestSupport.idleUntil(task::isFinished, 30000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("completed", task.localStatus);
        assertTrue(seen.contains("uploading"));
        assertTrue(seen.contains("completed"));
        assertEquals(100, task.progress);
        // The downloaded result holds the same bytes as the source, and its path is also written
        // into the task's info.
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(task.resultPath).toPath()));
        assertEquals(task.resultPath, task.info.generatedImagePath);
        // The manager keeps the task and finds it again by its operation id.
        assertEquals(task, CloudTaskManager.getInstance(context).getTask(task.operationId));
    }

    @Test
    public void aCollageCancelledWhileItsPhotoUploadsTakesNoPoints() throws Exception {
        Context context = AiTestSupport.reset();
        String user = AiTestSupport.login(BACKEND, "13900001403");
        Utils.init((Application) context);
        BACKEND.state().testGrantPoints(user, 15);
        CloudTaskManager manager = CloudTaskManager.getInstance(context);

        CollageTask cancelled = manager.startCollage(photo(context, "changed.jpg").getPath(), info(), "3:4", null);
        // Cancelled right after starting, while its photo is still uploading.
        manager.cancel(cancelled);
        // The upload still sets imageUrl; the test waits for that before starting the next
        // collage.
        AiTestSupport.idleUntil(() -> cancelled.imageUrl != null, 30000);
        // The next collage's turn comes after the cancelled one's: the points are there for it.
        CollageTask next = manager.startCollage(photo(context, "next.jpg").getPath(), info(), "3:4", null);
        AiTestSupport.idleUntil(next::isFinished, 30000);

        assertEquals("completed", next.localStatus);
        // 15 granted and 5 left means 10 points were taken in all, although two collages were
        // started.
        assertEquals(5, BACKEND.state().pointsOf(user));
    }

    @Test
    public void aPointsShortfallFailsWithTheServersMessage() throws Exception {
        Context context = AiTestSupport.reset();
        AiTestSupport.login(BACKEND, "13900001402");
        Utils.init((Application) context);

        CollageTask task = CloudTaskManager.getInstance(context).startCollage(photo(context, "poor.jpg").getPath(),
                info(), "3:4", null);
        // No points are granted to this user, so the collage must end failed.
        AiTestSupport.idleUntil(task::isFinished, 30000);

        assertEquals("failed", task.localStatus);
        // The server's error code is kept on the task as sent.
        assertEquals(42203, task.errorCode);
        assertFalse(task.errorMessage.isEmpty());
        // The message is the server's own text, not the app's generic collage failure string.
        assertFalse(task.errorMessage.equals(context.getString(com.renvizo.preview.R.string.ai_collage_failed)));
    }
}
