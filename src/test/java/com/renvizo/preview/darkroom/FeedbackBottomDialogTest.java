/*
 * Shows FeedbackBottomDialog over a bare FragmentActivity themed with AppCompat, then drives it by
 * tapping label rows, typing text, tapping submit, close or the dim area, and checks what the
 * Backend recorded. Two tests use the class-wide Backend. Three start their own: one seeded with
 * an empty label list for entrance "2", and two fresh ones whose first recorded feedback is their
 * own. Listeners set on the dialog collect feedback ids and dismissal flags for the assertions.
 * Backends started inside a test are stopped in finally.
 */
package com.renvizo.preview.darkroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renvizo.network.RetrofitFactory;
import com.renvizo.preview.R;
import com.renvizo.preview.ai.AiTestSupport;
import com.renvizo.preview.dialog.feedback.FeedbackBottomDialog;
import com.renvizo.preview.dialog.feedback.FeedbackTagAdapter;
import com.renvizo.preview.dialog.feedback.api.FeedbackAIService;
import com.renvizo.preview.dialog.feedback.bean.FeedbackRevokeRequest;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The dark room's feedback sheet loads its entrance's labels, submits the chosen ones (the text alone when there are none), and the feedback is revoked; closing it tells the dismiss listener once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackBottomDialogTest {
    /**
     * One Backend shared by every test in the class that does not start its own.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Test
    public void chosenLabelsAreSubmittedAndTheFeedbackCanBeRevoked() throws Exception {
        AiTestSupport.login(BACKEND, "13900001501");
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup(), which runs onCreate, so the activity and the sheet
        // inflate under an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        FragmentActivity activity = controller.setup().get();
        FeedbackBottomDialog dialog = FeedbackBottomDialog.Companion.newInstanceWithFullParams("1", "7",
                "https://oss.example/in.jpg", "https://oss.example/out.jpg", "t1");
        List<Long> submitted = new ArrayList<>();
        // The success listener receives the new feedback's id as a Long.
        dialog.setOnFeedbackSuccessListener(submitted::add);
        dialog.show(activity.getSupportFragmentManager(), "feedback");
        AiTestSupport.idleUntil(() -> dialog.getView() != null, 5000);
        RecyclerView tags = dialog.requireView().findViewById(R.id.rv_tags);
        // The wait holds until the adapter has all three labels, the first with id "11", so the
        // row tapped next exists.
        AiTestSupport.idleUntil(() -> tags.getAdapter() instanceof FeedbackTagAdapter
                && ((FeedbackTagAdapter) tags.getAdapter()).getTags().size() == 3
                && "11".equals(((FeedbackTagAdapter) tags.getAdapter()).getTags().get(0).getId()), 10000);

        // Worked example: rows 0, 1 and 2 hold the three labels; tapping row 1 selects the second,
        // which is stored below as labels [12].
        Finger.tap(tags.findViewHolderForAdapterPosition(1).itemView);
        ((EditText) dialog.requireView().findViewById(R.id.et_feedback)).setText("too grainy");
        Finger.tap(dialog.requireView().findViewById(R.id.tv_submit));
        AiTestSupport.idleUntil(() -> !submitted.isEmpty(), 10000);

        JsonObject stored = BACKEND.state().aiFeedback().get(0);
        assertEquals(submitted.get(0).longValue(), stored.get("id").getAsLong());
        // Labels are stored as a JSON array of numeric ids.
        assertEquals("[12]", stored.get("labels").toString());
        assertEquals("too grainy", stored.get("suggestion").getAsString());

        // The revoke is called on the service directly, through the same Retrofit factory, not
        // through the sheet.
        FeedbackAIService service = RetrofitFactory.Holder.INSTANCE.create(FeedbackAIService.class);
        assertTrue(service.revokeFeedback(new FeedbackRevokeRequest(submitted.get(0))).blockingFirst().isSuccess());
        assertTrue(BACKEND.state().aiFeedback().get(0).get("_revoked").getAsBoolean());
    }

    @Test
    public void withNoLabelsFromTheServerTheTextAloneIsSubmitted() throws Exception {
        // The server has no labels for entrance "2".
        Backend backend = Backend.startWith("feedback-labels.json", "{\"2\": []}");
        try {
            AiTestSupport.login(backend, "13900001502");
            FeedbackBottomDialog dialog = show(FeedbackBottomDialog.Companion.newInstanceWithEntranceId("2"));
            List<Long> submitted = new ArrayList<>();
            dialog.setOnFeedbackSuccessListener(submitted::add);
            RecyclerView tags = dialog.requireView().findViewById(R.id.rv_tags);
            AiTestSupport.idleUntil(() -> {
                // Each check advances the main looper's clock by 50 ms, so delayed main-thread
                // work can run while waiting.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // The label list going GONE is the sign that the empty answer arrived.
                return tags.getVisibility() == View.GONE;
            }, 10000);

            ((EditText) dialog.requireView().findViewById(R.id.et_feedback)).setText("washed out");
            Finger.tap(dialog.requireView().findViewById(R.id.tv_submit));
            AiTestSupport.idleUntil(() -> !submitted.isEmpty(), 10000);
            assertEquals("washed out", backend.state().aiFeedback().get(0).get("suggestion").getAsString());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void closingTheSheetTellsTheDismissListenerOnce() throws Exception {
        AiTestSupport.login(BACKEND, "13900001503");
        FeedbackBottomDialog dialog = show(FeedbackBottomDialog.Companion.newInstanceWithEntranceId("1"));
        List<Boolean> dismissals = new ArrayList<>();
        // Only the success flag is kept; the feedback id is ignored.
        dialog.setOnFeedbackDismissListener((submittedSuccess, feedbackId) -> dismissals.add(submittedSuccess));

        Finger.tap(dialog.requireView().findViewById(R.id.iv_close));
        AiTestSupport.idleUntil(() -> !dialog.isAdded(), 5000);
        // A single false entry: the listener ran once and reported no submission.
        assertEquals(Collections.singletonList(false), dismissals);
    }

    @Test
    public void tappingOutsideTheSheetWhileItsSubmitRunsClosesIt() throws Exception {
        Backend backend = Backend.start();
        try {
            AiTestSupport.login(backend, "13900001504");
            FeedbackBottomDialog dialog = show(FeedbackBottomDialog.Companion.newInstanceWithEntranceId("1"));
            RecyclerView tags = dialog.requireView().findViewById(R.id.rv_tags);
            AiTestSupport.idleUntil(() -> tags.getAdapter() instanceof FeedbackTagAdapter
                    && "11".equals(((FeedbackTagAdapter) tags.getAdapter()).getTags().get(0).getId()), 10000);
            Finger.tap(tags.findViewHolderForAdapterPosition(0).itemView);

            // A slow network: the server answers the submit only after the sheet was tapped away.
            synchronized (backend.state()) {
                Finger.tap(dialog.requireView().findViewById(R.id.tv_submit));
                tapAboveTheSheet(dialog);
            }
            AiTestSupport.idleUntil(() -> !dialog.isAdded(), 5000);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void tappingOutsideTheSheetReportsTheFeedbackItSends() throws Exception {
        Backend backend = Backend.start();
        try {
            AiTestSupport.login(backend, "13900001505");
            FeedbackBottomDialog dialog = show(FeedbackBottomDialog.Companion.newInstanceWithEntranceId("1"));
            List<Long> submitted = new ArrayList<>();
            dialog.setOnFeedbackSuccessListener(submitted::add);
            List<Boolean> dismissals = new ArrayList<>();
            dialog.setOnFeedbackDismissListener((submittedSuccess, feedbackId) -> dismissals.add(submittedSuccess));

            // Nothing is chosen or typed before the outside tap.
            tapAboveTheSheet(dialog);
            AiTestSupport.idleUntil(() -> !dialog.isAdded(), 10000);
            assertEquals(1, submitted.size());
            JsonObject stored = backend.state().aiFeedback().get(0);
            assertEquals(submitted.get(0).longValue(), stored.get("id").getAsLong());
            // The outside tap sent feedback with an empty suggestion, since no text was typed.
            assertEquals("", stored.get("suggestion").getAsString());
            // The dismiss listener ran once, reporting a successful submission.
            assertEquals(Collections.singletonList(true), dismissals);
        } finally {
            backend.stop();
        }
    }

    /** A finger's tap on the dimmed screen above the bottom sheet. */
    private static void tapAboveTheSheet(FeedbackBottomDialog dialog) {
        // Coordinates are taken on the dialog window's decor view, which holds both the dim area
        // and the sheet.
        View root = dialog.requireDialog().getWindow().getDecorView();
        View sheet = root.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        int[] at = new int[2];
        sheet.getLocationInWindow(at);
        // The sheet's top must be below 20px, so the tap at y=10 is outside it.
        assertTrue("the sheet covers the screen", at[1] > 20);
        // Taps at the horizontal centre, 10px from the window's top.
        Finger.tapAt(root, root.getWidth() / 2f, 10);
    }

    /**
     * Shows the dialog under tag "feedback" on a new themed activity and returns once its view
     * exists.
     */
    private static FeedbackBottomDialog show(FeedbackBottomDialog dialog) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        dialog.show(controller.setup().get().getSupportFragmentManager(), "feedback");
        AiTestSupport.idleUntil(() -> dialog.getView() != null, 5000);
        return dialog;
    }
}
