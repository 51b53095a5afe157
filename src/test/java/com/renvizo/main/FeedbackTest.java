/*
 * Drives the feedback page as a user reaches it, from the camera screen through settings, against
 * the class's Backend server. A commit with only a phone number must show the empty-question
 * toast, leave submitting false and record no idea. After a photo is handed in over the
 * LiveDataBus channel and a question is typed, a second commit must finish the page and leave an
 * idea whose question, contacts and images match what was entered. pause() between taps keeps the
 * click throttle from dropping the next tap.
 */
package com.renvizo.main;

import static com.renvizo.main.SettingsTestSupport.pause;
import static com.renvizo.main.SettingsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** Feedback: an empty question is refused; a filled one is sent to /idea with its uploaded photo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class FeedbackTest {

    /**
     * One server for the class's tests; its state() holds the ideas the page posts.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void setUp() {
        // Clears stored preferences, the login and the click-throttle clock, so the test starts
        // logged out.
        SettingsTestSupport.reset();
    }

    @Test
    public void emptyQuestionIsRefusedAndAFilledOneIsSent() throws Exception {
        SettingActivity settings = SettingsTestSupport.openFromCameraScreen();
        pause();
        SettingsTestSupport.scrollAndTap(settings.findViewById(R.id.main_rl_feedback));
        FeedBackActivity feedback = SettingsTestSupport.followStarted(settings, FeedBackActivity.class);
        pause();
        SettingsTestSupport.scrollAndTap(feedback.phoneEdit);
        feedback.phoneEdit.setText("13900000061");
        Finger.tap(feedback.findViewById(R.id.main_feedback_commit));
        pause();
        assertEquals(feedback.getString(R.string.main_feedback_empty_question), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.submitting);
        // Checks that the refused commit sent nothing to the server, not just that a toast
        // appeared.
        assertTrue(BACKEND.state().ideas().isEmpty());

        // The photo must be a real file on disk for the upload; four bytes suffice, since only a
        // non-empty imgs field is checked.
        File image = File.createTempFile("feedback", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        Photo photo = new Photo();
        photo.path = image.getPath();
        // Posts on the channel the photo picker uses, so the page's observer fills selectedPhotos
        // without opening the picker.
        LiveDataBus.Holder.INSTANCE.getChannel("key_select_media").setValue(new ArrayList<>(Collections.singletonList(photo)));
        assertEquals(1, feedback.selectedPhotos.size());

        SettingsTestSupport.scrollAndTap(feedback.questionEdit);
        feedback.questionEdit.setText("保存后相册里找不到照片");
        pause();
        Finger.tap(feedback.findViewById(R.id.main_feedback_commit));
        // Waiting on isFinishing spans the upload and the post, so ideas().get(0) afterwards reads
        // the idea the server recorded.
        waitFor(feedback::isFinishing);
        JsonObject idea = BACKEND.state().ideas().get(0);
        assertEquals("保存后相册里找不到照片", idea.get("questionDesc").getAsString());
        assertEquals("13900000061", idea.get("contacts").getAsString());
        // A non-empty imgs field shows the photo went along with the idea.
        assertFalse(idea.get("imgs").getAsString().isEmpty());
    }
}
