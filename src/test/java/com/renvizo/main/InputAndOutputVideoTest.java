/*
 * Exercises the export button of the developer video page. Config JSON files under the
 * video_config external dir and mp4 files under StorageUtils.getVideoDir are packed into video.zip
 * under the video external dir, and tv_tips2 shows the success prefix when done. The second test
 * uses two 4 MiB videos to check that packing runs apart from the tap, so the page still answers
 * while it works.
 */
package com.renvizo.main;

import static com.renvizo.main.SettingsTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import com.renvizo.common.utils.StorageUtils;
import com.renvizo.testsupport.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The developer page that packs the video configs and videos into video.zip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class InputAndOutputVideoTest {

    @Test
    public void exportWithoutAThumbnailFolderPacksTheConfigsAndVideos() throws Exception {
        Context context = SettingsTestSupport.reset();
        // An empty JSON object is enough for a config; no thumbnail folder is made, which is the
        // case this test covers.
        Files.write(new File(context.getExternalFilesDir("video_config"), "video1.json").toPath(), "{}".getBytes());
        File videos = StorageUtils.getVideoDir();
        // The video dir may not exist yet for a fresh Application, and writing into it needs it
        // to.
        videos.mkdirs();
        Files.write(new File(videos, "video1.mp4").toPath(), new byte[]{1, 2, 3});
        InputAndOutputVideoActivity page = Robolectric.buildActivity(InputAndOutputVideoActivity.class).setup().get();

        TextView tips = page.findViewById(R.id.tv_tips2);

        Finger.tap(page.findViewById(R.id.btn_output_video));

        waitFor(() -> tips.getText().toString().startsWith("导出成功"));
        assertTrue(new File(context.getExternalFilesDir("video"), "video.zip").length() > 0);
    }

    @Test
    public void exportOfLargeVideosLeavesThePageAnsweringWhileItZips() throws Exception {
        Context context = SettingsTestSupport.reset();
        File videos = StorageUtils.getVideoDir();
        videos.mkdirs();
        // 4 << 20 is 4 MiB per video; a fixed seed gives random content that barely compresses and
        // is the same on every run.
        byte[] frames = new byte[4 << 20];
        new Random(1).nextBytes(frames);
        for (String name : new String[]{"video1", "video2"}) {
            Files.write(new File(context.getExternalFilesDir("video_config"), name + ".json").toPath(), "{}".getBytes());
            Files.write(new File(videos, name + ".mp4").toPath(), frames);
        }
        InputAndOutputVideoActivity page = Robolectric.buildActivity(InputAndOutputVideoActivity.class).setup().get();
        TextView tips = page.findViewById(R.id.tv_tips2);

        Finger.tap(page.findViewById(R.id.btn_output_video));

        // The tap comes back while the videos are still being packed, so the page keeps answering.
        assertFalse(tips.getText().toString().startsWith("导出成功"));
        waitFor(() -> tips.getText().toString().startsWith("导出成功"));
        // Since random bytes barely shrink, a zip holding both videos whole must exceed 2 ×
        // 4,194,304 = 8,388,608 bytes.
        assertTrue(new File(context.getExternalFilesDir("video"), "video.zip").length() > 2L * frames.length);
    }
}
