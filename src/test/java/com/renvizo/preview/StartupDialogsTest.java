/*
 * Checks the camera screen's start-up dialog queue across repeated app starts, with a Backend
 * class rule serving the data. setUp fetches the server's operation tag, swaps its popup list for
 * one notification popup and one feature popup valid for an hour either side of now, and clears
 * the shown-once records. tearDown restores the list and clears the records again. Each start
 * follows SplashActivity into the PreviewActivity it launches and idles the main looper, and the
 * tests find dialogs only by their fragment tags. One test walks four starts and allows at most
 * one dialog in each; the other drags the notification banner upward and checks that it closes
 * without starting an activity.
 */
package com.renvizo.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.renvizo.action.SplashActivity;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.global.ServerDataGetter;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.network.bean.OperationTag;
import com.renvizo.network.bean.PopupConfigBean;
import com.renvizo.preview.utils.SequentialDialogManager;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The start-up dialog queue of the camera screen shows one dialog per start, in priority
 * order, each once: the update offer, then the server's notification popup (ConfigDialogTask),
 * then its new-feature popup (FeatureUpdateDialogTask); the next start shows none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class StartupDialogsTest {
    /**
     * One Backend serves the whole class, and popup image URLs are built from its baseUrl.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    /**
     * The fetched tag object, whose popup list the tests replace and tearDown puts back on the
     * same object.
     */
    private OperationTag tag;
    private List<PopupConfigBean> served;

    @Before
    public void setUp() throws Exception {
        DataTestSupport.reset();
        SPGlobal.getNameSPUtils().putBoolean("user_agree_policy_state", true);
        // Removing config_pop_guide_record and clearing the preview preferences wipes what earlier
        // starts recorded as shown, so each test begins with every dialog unshown.
        SPGlobal.getNameSPUtils().remove("config_pop_guide_record");
        SpUtils.getInstance("preview").sharedPreferences.edit().clear().commit();
        AtomicReference<OperationTag> fetched = new AtomicReference<>();
        // fetch reports through Kotlin callbacks that must return Unit. The success callback
        // stores the tag and the failure callback does nothing, so a failed fetch leaves fetched
        // null and the await unmet.
        ServerDataGetter.fetch(t -> {
            fetched.set(t);
            return kotlin.Unit.INSTANCE;
        }, e -> kotlin.Unit.INSTANCE);
        DataTestSupport.await(() -> fetched.get() != null);
        tag = fetched.get();
        served = tag.getPopupConfigList();
        // Popup times are in seconds. With now at 10,000, the window below runs from 6,400 to
        // 13,600.
        long now = System.currentTimeMillis() / 1000;
        // n1 gets type 2 with text and f1 gets type 3 with none, and both carry SHOW_STRATEGY_ONCE
        // from popup.
        tag.setPopupConfigList(Arrays.asList(
                popup("n1", 2, "Spring campaign: new film filters", now),
                popup("f1", 3, null, now)));
    }

    @After
    public void tearDown() {
        // tag is still null if setUp failed before the fetch returned.
        if (tag != null) {
            tag.setPopupConfigList(served);
        }
        SPGlobal.getNameSPUtils().remove("config_pop_guide_record");
        SpUtils.getInstance("preview").sharedPreferences.edit().clear().commit();
        // Releases the sequential dialog manager's held resources between tests.
        SequentialDialogManager.Companion.clearAllResources();
    }

    /**
     * Builds a popup that is valid for one hour either side of NOW and shown once. Its 300 by 400
     * image is served by the Backend at img/popup-ID.png.
     */
    private static PopupConfigBean popup(String id, int type, String text, long now) {
        PopupConfigBean bean = new PopupConfigBean();
        bean.setId(id);
        bean.setTaskId("task-" + id);
        bean.setTaskName(id);
        bean.setPopupType(type);
        bean.setPopupText(text);
        bean.setButtonText("Open");
        bean.setShowFreq(PopupConfigBean.SHOW_STRATEGY_ONCE);
        bean.setStartTime(now - 3600);
        bean.setEndTime(now + 3600);
        PopupConfigBean.PushItem item = new PopupConfigBean.PushItem();
        item.setUrl(BACKEND.baseUrl() + "img/popup-" + id + ".png");
        item.setWidth(300);
        item.setHeight(400);
        bean.setResourceInfo(item);
        return bean;
    }

    /** One app start: Splash hands on to the camera screen, whose queue then runs. */
    private static ActivityController<PreviewActivity> start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Splash's hand-off is only recorded after the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Fails early if Splash routed anywhere other than the camera screen.
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        // The intent Splash started is replayed, so whatever extras it carries reach the camera
        // screen.
        ActivityController<PreviewActivity> screen = Robolectric.buildActivity(PreviewActivity.class, next).setup();
        // Two seconds of looper time let delayed work posted during setup run before the caller
        // looks for dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return screen;
    }

    /**
     * Waits until a fragment with TAG is attached to FM.
     */
    private static void awaitTag(FragmentManager fm, String tag) throws InterruptedException {
        DataTestSupport.await(() -> fm.findFragmentByTag(tag) != null);
    }

    @Test
    public void eachStartShowsTheNextDueDialogOnce() throws Exception {
        ActivityController<PreviewActivity> first = start();
        FragmentManager fm = first.get().getSupportFragmentManager();
        // On the first start only the update offer may appear; the notification must be absent.
        awaitTag(fm, "APP_UPDATE");
        assertNull(fm.findFragmentByTag("PushNotificationDialog"));
        // Closing the offer through iv_cancel is what lets the second start move on to the
        // notification.
        Finger.tap(fm.findFragmentByTag("APP_UPDATE").requireView().findViewById(com.renvizo.base.R.id.iv_cancel));
        first.pause().stop().destroy();

        // On the second start, the offer must not return and the feature popup must not yet show.
        ActivityController<PreviewActivity> second = start();
        fm = second.get().getSupportFragmentManager();
        awaitTag(fm, "PushNotificationDialog");
        assertNull(fm.findFragmentByTag("APP_UPDATE"));
        assertNull(fm.findFragmentByTag("FeatureUpdateDialog"));
        second.pause().stop().destroy();

        ActivityController<PreviewActivity> third = start();
        fm = third.get().getSupportFragmentManager();
        // On the third start, the feature popup's image view must exist once the dialog is up.
        awaitTag(fm, "FeatureUpdateDialog");
        assertNull(fm.findFragmentByTag("PushNotificationDialog"));
        assertNotNull(((com.renvizo.preview.dialog.FeatureUpdateDialog) fm.findFragmentByTag("FeatureUpdateDialog")).getImageView());
        third.pause().stop().destroy();

        ActivityController<PreviewActivity> fourth = start();
        fm = fourth.get().getSupportFragmentManager();
        // There is no tag to wait for here, so two more seconds are run to give a late dialog time
        // to appear before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(fm.findFragmentByTag("APP_UPDATE"));
        assertNull(fm.findFragmentByTag("PushNotificationDialog"));
        assertNull(fm.findFragmentByTag("FeatureUpdateDialog"));
        fourth.pause().stop().destroy();
    }

    /** The server's notification banner, dragged slowly upward and let go on it, closes without opening its link. */
    @Test
    public void aSlowDragUpClosesTheNotificationWithoutOpeningItsLink() throws Exception {
        // Gives the notification a link. Following it would record a started activity, which the
        // final assertion would catch.
        tag.getPopupConfigList().get(0).setSchema("kapiaction://app/main/compositionEyeH5WebView?key_from=popup");
        ActivityController<PreviewActivity> first = start();
        FragmentManager fm = first.get().getSupportFragmentManager();
        awaitTag(fm, "APP_UPDATE");
        Finger.tap(fm.findFragmentByTag("APP_UPDATE").requireView().findViewById(com.renvizo.base.R.id.iv_cancel));
        first.pause().stop().destroy();

        ActivityController<PreviewActivity> second = start();
        fm = second.get().getSupportFragmentManager();
        awaitTag(fm, "PushNotificationDialog");
        // Half a second more passes before the banner's position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // getNextStartedActivity removes each intent it returns, so looping until null empties the
        // record before the drag.
        while (shadowOf(second.get()).getNextStartedActivity() != null) {
            // what the start opened before the banner
        }
        View banner = fm.findFragmentByTag("PushNotificationDialog").requireView();
        // Events go to the root view, so they reach the banner through normal dispatch.
        View window = banner.getRootView();
        int[] at = new int[2];
        banner.getLocationInWindow(at);
        // The touch starts at the banner's horizontal centre, 10 px above its bottom edge, in the
        // window coordinates given by getLocationInWindow.
        float x = at[0] + banner.getWidth() / 2f;
        float y = at[1] + banner.getHeight() - 10f;
        // All events share this downTime and carry later eventTimes: 10 px every 100 ms, or 100 px
        // per second.
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // 120 px up in 1.2 s, the finger staying on the banner.
        for (int i = 1; i <= 12; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 10f, 0));
        }
        // The pointer lifts 1300 ms after the down, at the last move's position, 120 px above the
        // start.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 1300, MotionEvent.ACTION_UP, x, y - 120f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The banner must be gone and no intent recorded, which shows the link was not followed.
        assertNull(fm.findFragmentByTag("PushNotificationDialog"));
        assertNull(shadowOf(second.get()).getNextStartedActivity());
        second.pause().stop().destroy();
    }
}
