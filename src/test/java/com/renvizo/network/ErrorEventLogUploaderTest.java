/*
 * Exercises the report path of ErrorEventLogUploader. A report of an error type zips the log
 * directory, uploads the zip and posts a feedback entry that points at its URL. All of this runs
 * asynchronously, so the test polls the backend's recorded feedback. Setup resets the account and
 * clears each type's last report time so the rate limit for each type starts fresh. freeSpaceMb
 * sets the free space of the external files directory to test the skip when space is low.
 */
package com.renvizo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.renvizo.common.utils.StorageUtils;
import com.renvizo.stub.backend.BackendState;
import com.renvizo.testsupport.Backend;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** A log report zips the logs, uploads the zip and files it as feedback; low space skips it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorEventLogUploaderTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    private File filesDir;

    @Before
    public void setUp() {
        filesDir = NetTestSupport.reset().getExternalFilesDir(null);
        // The uploader is a singleton that keeps these times between tests, and a recent time
        // would stop a report from being sent.
        for (ErrorLogBean bean : ErrorEventLogUploader.INSTANCE.getTypeMap().values()) {
            bean.setLastReportTime(0L);
        }
    }

    private void freeSpaceMb(long mb) {
        // ShadowStatFs counts 4096-byte blocks, so a megabyte is 256 blocks. For 1024 MB that
        // gives 262144 free and available blocks, plus one more in the total.
        ShadowStatFs.registerStats(filesDir, (int) (mb * 256 + 1), (int) (mb * 256), (int) (mb * 256));
    }

    @Test
    public void aReportUploadsTheZippedLogsAndSendsFeedback() throws Exception {
        freeSpaceMb(1024);
        File log = new File(StorageUtils.getLogDir(), "app.log");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("camera failed to save".getBytes(StandardCharsets.UTF_8));
        }

        ErrorEventLogUploader.INSTANCE.reportLog(ErrorEventLogUploader.TYPE_SAVE_MEDIA_ERROR);

        List<JsonObject> ideas = BACKEND.state().ideas();
        // Polls up to 100 times at 100 ms, about ten seconds, until the feedback arrives.
        for (int i = 0; i < 100 && ideas.isEmpty(); i++) {
            Thread.sleep(100);
            ideas = BACKEND.state().ideas();
        }
        assertEquals(1, ideas.size());
        JsonObject idea = ideas.get(0);
        assertEquals("保存媒体文件失败", idea.get("questionDesc").getAsString());
        BackendState.Upload zip = BACKEND.state().uploads().get(0);
        // The feedback's logzip field holds the URL of the first recorded upload. That zip holds
        // the log under a log folder.
        assertEquals(zip.url, idea.get("logzip").getAsString());
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.content))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals("log/app.log", entry.getName());
        }
        // The local zip is removed once uploaded; a second report within ten minutes is not sent.
        assertEquals(0, StorageUtils.getFeedbackDir().listFiles().length);
        ErrorEventLogUploader.INSTANCE.reportLog(ErrorEventLogUploader.TYPE_SAVE_MEDIA_ERROR);
        // Waits 300 ms so a second upload has time to appear before the check that none did.
        Thread.sleep(300);
        assertEquals(1, BACKEND.state().ideas().size());
    }

    @Test
    public void littleFreeSpaceSkipsTheReport() throws Exception {
        freeSpaceMb(150);
        int ideasBefore = BACKEND.state().ideas().size();
        ErrorEventLogUploader.INSTANCE.reportLog(ErrorEventLogUploader.TYPE_MISSING_AUDIO_TRACK);
        // With 150 MB free, the report stops before its time is recorded. So the type's last
        // report time stays zero and no zip is left in the feedback directory.
        assertEquals(0L, ErrorEventLogUploader.INSTANCE.getTypeMap().get(ErrorEventLogUploader.TYPE_MISSING_AUDIO_TRACK).getLastReportTime());
        assertFalse(StorageUtils.getFeedbackDir().listFiles().length > 0);
        Thread.sleep(300);
        assertEquals(ideasBefore, BACKEND.state().ideas().size());
    }
}
