/*
 * Runs the dark room end to end in a single test. It writes a 400x300 JPEG, logs a user into the
 * class-wide Backend and navigates through ARouter from a plain activity. It then builds
 * DarkRoomActivity from the intent that navigation started and walks the page in order: close the
 * first-visit intro, wait for the look, develop, check the result's size, send feedback and save.
 * The view model comes from the activity's ViewModelProvider so its load state can be awaited. The
 * assertions read the Backend's recorded uploads and feedback and the album rows in the database.
 */
package com.renvizo.preview.darkroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.renvizo.preview.DataTestSupport;
import com.renvizo.preview.PreviewFragmentActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.ai.AiTestSupport;
import com.renvizo.preview.darkroom.dialog.DarkRoomIntroDialogFragment;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.dialog.feedback.FeedbackBottomDialog;
import com.renvizo.preview.dialog.feedback.FeedbackTagAdapter;
import com.renvizo.stub.backend.BackendState;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import router.RouterCore;
import routing.RouteRegistry;

/**
 * The dark room opened by its route on a photo downloads its look once, develops the photo and shows the result
 * fitted to its 330x400dp card; the feedback uploads both pictures into the user's folder and names them; save puts the
 * result in the album and opens the viewer on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class DarkRoomActivityTest {
    /**
     * A static ClassRule: one Backend serves the whole class, and its recorded uploads and
     * feedback accumulate across the class's tests.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Test
    public void aPhotoDevelopedFromTheRouteIsShownFittedGetsFeedbackWithItsUploadsAndIsSaved() throws Exception {
        Application app = (Application) DataTestSupport.reset();
        // The returned user id is kept to check the folder prefix of the uploaded keys.
        String userId = AiTestSupport.login(BACKEND, "13900002801");
        // The Config runs a plain Application, so none of the app's own application start-up
        // happens; the utility library is initialized here by hand.
        com.blankj.utilcode.util.Utils.init(app);
        File photo = new File(app.getCacheDir(), "darkroom-pick.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400x300 landscape picture; its 4:3 shape decides the fitted size checked later.
            Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFF3366AA);
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Routes are registered before the build below resolves "/preview/DarkRoom".
        RouteRegistry.init(app, RouterCore.executor);
        // A plain activity serves as the navigation source; the dark room is not launched, and its
        // intent is recorded on this activity's shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/preview/DarkRoom")
                .withString(DarkRoomActivity.EXTRA_IMAGE_PATH, photo.getPath())
                .withString(DarkRoomActivity.EXTRA_ENTRANCE_ID, "1")
                .navigation(from);
        Intent start = shadowOf(from).getNextStartedActivity();
        DarkRoomActivity room = Robolectric.buildActivity(DarkRoomActivity.class, start).setup().get();
        // With the activity as owner, the provider returns the instance already held in the
        // activity's ViewModelStore for this class, if there is one.
        DarkRoomViewModel model = new ViewModelProvider(room).get(DarkRoomViewModel.class);

        // A first visit shows the intro over the page; the user closes it.
        DataTestSupport.await("the intro", () -> room.getSupportFragmentManager().findFragmentByTag("DarkRoomIntroDialogFirstTime") != null);
        DarkRoomIntroDialogFragment intro = (DarkRoomIntroDialogFragment)
                room.getSupportFragmentManager().findFragmentByTag("DarkRoomIntroDialogFirstTime");
        // The close tap waits until the intro's view is attached and shown.
        DataTestSupport.await("the intro's view", () -> intro.getView() != null && intro.getView().isShown());
        Finger.tap(intro.requireView().findViewById(R.id.tv_close));

        // The page asks for its entrance once (resuming while it loads asks nothing more); the look is downloaded once.
        DataTestSupport.await("the look", () -> model.isFilterReady() && model.getLoadingState().getValue() == LoadingState.SUCCESS
                && room.getSupportFragmentManager().findFragmentByTag("darkroom_loading") == null);
        DataTestSupport.await("the negative cover", () -> room.findViewById(R.id.tv_rinse_immediately).isEnabled());
        // The click throttle is reset before each of the later taps.
        DataTestSupport.resetClickThrottle();
        Finger.tap(room.findViewById(R.id.tv_rinse_immediately));
        View result = room.findViewById(R.id.img_result);
        // A width above zero means the result view has been laid out, so its size can be measured.
        DataTestSupport.await("the developed result", () -> room.findViewById(R.id.ll_result_buttons).isShown() && result.getWidth() > 0);
        // 400x300 is wider than the 330x400dp card: it takes the card's width.
        float density = room.getResources().getDisplayMetrics().density;
        // Worked example: xxhdpi gives a density of 3.0, so the card's 330dp is 990px, and the
        // 400:300 picture is wider than the card's 330:400 shape, so the width binds at 990 within
        // 1px.
        assertEquals(Math.round(330 * density), result.getWidth(), 1);
        // The height follows the 3:4 ratio: 990 * 3 / 4 = 742.5, allowed 2px either way.
        assertEquals(Math.round(330 * density) * 3 / 4f, result.getHeight(), 2);

        DataTestSupport.resetClickThrottle();
        Finger.tap(room.findViewById(R.id.layout_feedback));
        DataTestSupport.await("the feedback sheet", () -> room.getSupportFragmentManager().findFragmentByTag("DarkRoomFeedbackDialog") != null);
        FeedbackBottomDialog sheet = (FeedbackBottomDialog) room.getSupportFragmentManager().findFragmentByTag("DarkRoomFeedbackDialog");
        DataTestSupport.await("the labels", () -> sheet.getView() != null
                && ((RecyclerView) sheet.requireView().findViewById(R.id.rv_tags)).getAdapter() instanceof FeedbackTagAdapter
                && ((RecyclerView) sheet.requireView().findViewById(R.id.rv_tags)).getChildCount() > 0);
        // Picks the first label shown so the submission carries one.
        Finger.tap(((RecyclerView) sheet.requireView().findViewById(R.id.rv_tags)).getChildAt(0));
        Finger.tap(sheet.requireView().findViewById(R.id.tv_submit));
        DataTestSupport.await("the feedback", () -> !BACKEND.state().aiFeedback().isEmpty());
        List<BackendState.OssObject> uploads = BACKEND.state().ossObjects();
        // Exactly two objects; the loop below ties each key to the user's folder and to the
        // feedback's JSON.
        assertEquals(2, uploads.size());
        JsonObject feedback = BACKEND.state().aiFeedback().get(0);
        for (BackendState.OssObject upload : uploads) {
            assertTrue(upload.key, upload.key.startsWith("darkroom_photo/" + userId + "/"));
            assertTrue(feedback.toString(), feedback.toString().contains(upload.key));
        }
        // Save is tapped only once the sheet has gone, so the tap lands on the page.
        DataTestSupport.await("the sheet closed", () -> room.getSupportFragmentManager().findFragmentByTag("DarkRoomFeedbackDialog") == null);
        DataTestSupport.resetClickThrottle();
        Finger.tap(room.findViewById(R.id.btn_save));
        DataTestSupport.await("the viewer", () -> shadowOf(room).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(room).getNextStartedActivity();
        assertEquals(PreviewFragmentActivity.class.getName(), viewer.getComponent().getClassName());
        List<MediaEntity> album = DataTestSupport.onDb(() -> ResourceDataBase.DatabaseHolder.instance.getFitDao().queryAll());
        // One album record, the saved result, whose path the viewer intent carries under
        // "new_image_path".
        assertEquals(1, album.size());
        assertEquals(album.get(0).getPath(), viewer.getStringExtra("new_image_path"));
        assertTrue(room.isFinishing());
    }
}
