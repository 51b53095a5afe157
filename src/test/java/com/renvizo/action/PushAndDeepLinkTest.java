/*
 * Exercises how push messages and app links move through the app's entry activities under
 * Robolectric. MfrMessageActivity takes a vendor notification body, stores it in push_msg_sp and
 * opens the splash. BridgeActivity takes VIEW links, and TransparentActivity forwards a message to
 * the camera screen. CheckPushRunnable or checkPushMsg turns a stored message into a dialog or a
 * route. setUp clears the consent and push preferences and the shared filter, and registers a
 * route to TargetActivity.
 */
package com.renvizo.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.renvizo.base.activity.BaseActivity;
import com.renvizo.base.dialog.H5PushDialogFragment;
import com.renvizo.base.dialog.NewsPushDialog;
import com.renvizo.base.dialog.RecommendPushDialog;
import com.renvizo.base.dialog.SimpleDialogFragment;
import com.renvizo.base.dialog.UpdatePushDialog;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.main.SettingActivity;
import com.renvizo.network.NetworkConfig;
import com.renvizo.preview.DataTestSupport;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.push.bean.PushMsgBodyEvent;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;

import push.CheckPushRunnable;
import state.AppState;

/** Push messages and deep links, from the vendor push click to the dialogs and routes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class PushAndDeepLinkTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    /** A route of the test's own, so that a link's target can be seen. */
    public static class TargetActivity extends Activity {
    }

    /** A plain screen of the app shell to show push dialogs on. */
    public static class HostActivity extends BaseActivity {
        /** The end of a theme download the screen was asked for, run when the download finishes. */
        Runnable themeDownloaded;

        /**
         * Starts no download: it keeps the completion so a test can run it when it chooses, as the
         * recommended-theme test does after backgrounding the screen.
         */
        @Override
        public void downloadTheme(String vipId, Runnable runnable, boolean disableAd) {
            themeDownloaded = runnable;
        }

        @Override
        public int getLayoutId() {
            // Returns -1 for the layout id; initLayoutView below supplies a bare FrameLayout
            // instead.
            return -1;
        }

        @Override
        public View initLayoutView() {
            return new FrameLayout(this);
        }

        @Override
        public void initView() {
        }

        @Override
        public void initData() {
        }

        @Override
        public void initListener() {
        }
    }

    /**
     * Registered on the default EventBus while a push click is handled, to catch the body posted
     * in a PushMsgBodyEvent.
     */
    public static class BodyRecorder {
        String body;

        @Subscribe
        public void on(PushMsgBodyEvent event) {
            body = event.getBody();
        }
    }

    static final class TestRoutes implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            atlas.put("/test/Target", RouteMeta.build(RouteType.ACTIVITY, TargetActivity.class, "/test/Target",
                    "test", null, -1, Integer.MIN_VALUE));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SpUtils pushPrefs() {
        // The store push messages live in: key_push_msg holds the JSON and key_push_msg_time holds
        // when it arrived.
        return SpUtils.getInstance("push_msg_sp");
    }

    private static String message(String customInfo) {
        // customInfo is itself JSON text, quoted so it sits in the message as a string value.
        // Every message carries msg_id m7, which routes are expected to pass on as an extra.
        return "{\"msg_id\":\"m7\",\"extra\":{\"customInfo\":" + JSONObject.quote(customInfo) + "}}";
    }

    /**
     * The splash (its controller, set up) hands on to the camera screen and goes away as the
     * system would end it; returns the camera screen, set up, its start-up queue begun.
     */
    private static ActivityController<PreviewActivity> cameraAfter(ActivityController<SplashActivity> splash) {
        // Idling first lets the splash start its next activity.
        idle();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only marks a self-finished activity, so the splash's lifecycle is ended by
        // hand before the camera screen is built from its intent.
        splash.pause().stop().destroy();
        return Robolectric.buildActivity(PreviewActivity.class, next).setup();
    }

    /** A notification clicked while the app is closed: MfrMessageActivity, then the splash it opens. */
    private static ActivityController<PreviewActivity> startFromPushClick(String body) {
        // The click activity starts the splash, and its intent is passed on unchanged so the
        // splash sees exactly what the click put in.
        MfrMessageActivity click = Robolectric.buildActivity(MfrMessageActivity.class,
                new Intent().putExtra("body", body)).setup().get();
        idle();
        return cameraAfter(Robolectric.buildActivity(SplashActivity.class,
                shadowOf(click).getNextStartedActivity()).setup());
    }

    @Before
    public void setUp() {
        SPGlobal.getNameSPUtils().sharedPreferences.edit().clear().commit();
        pushPrefs().sharedPreferences.edit().clear().commit();
        AppState.filterValue = null;
        // Registered before every test, so links to /test/Target resolve whatever order the tests
        // run in.
        ARouter.getInstance().addRouteGroup(new TestRoutes());
    }

    @Test
    public void vendorPushClickStoresTheMessageAndOpensSplash() throws Exception {
        BodyRecorder recorder = new BodyRecorder();
        // Registered only around the click, so the recorded body can come from this activity
        // alone.
        EventBus.getDefault().register(recorder);
        String body = message("{\"type\":2,\"title\":\"Hi\"}");
        MfrMessageActivity activity = Robolectric.buildActivity(MfrMessageActivity.class,
                new Intent().putExtra("body", body)).setup().get();
        idle();
        EventBus.getDefault().unregister(recorder);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The splash opened from a push is asked to skip ads.
        assertTrue(next.getBooleanExtra("key_disable_ads", false));
        String stored = pushPrefs().getString("key_push_msg");
        assertEquals("m7", new JSONObject(stored).getString("msg_id"));
        // The body posted on EventBus equals the stored JSON exactly.
        assertEquals(stored, recorder.body);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushClickedWhileClosedShowsItsDialogOnTheCameraScreen() throws Exception {
        DataTestSupport.resetForCameraScreen();
        ActivityController<PreviewActivity> camera = startFromPushClick(message("{\"type\":2,\"title\":\"News\",\"content\":\"c\"}"));
        // 300 ms of idle time lets the camera screen's delayed start-up steps run, including the
        // one expected to show a stored push under the tag "push".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(camera.get().getSupportFragmentManager().findFragmentByTag("push") instanceof NewsPushDialog);
        DataTestSupport.closeScreen(camera);
    }

    @Test
    public void linkPushClickedWhileClosedOpensItsPage() throws Exception {
        DataTestSupport.resetForCameraScreen();
        // Type 5 carries a scheme; the camera screen is expected to open that route and add msg_id
        // as an extra.
        ActivityController<PreviewActivity> camera = startFromPushClick(message("{\"type\":5,\"scheme\":\"kapiaction://app/main/Setting\"}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(camera.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m7", next.getStringExtra("msg_id"));
        DataTestSupport.closeScreen(camera);
    }

    @Test
    public void pushClickedWhileTheCameraScreenStartsIsHandedToItsPushStep() throws Exception {
        DataTestSupport.resetForCameraScreen();
        ActivityController<PreviewActivity> camera = cameraAfter(Robolectric.buildActivity(SplashActivity.class).setup());
        // The click arrives after the camera screen is set up but before its delayed steps run,
        // and it is still expected to show as a dialog there.
        Robolectric.buildActivity(MfrMessageActivity.class,
                new Intent().putExtra("body", message("{\"type\":2,\"title\":\"News\",\"content\":\"c\"}"))).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(camera.get().getSupportFragmentManager().findFragmentByTag("push") instanceof NewsPushDialog);
        DataTestSupport.closeScreen(camera);
    }

    @Test
    public void pushHandedOnByTheTransparentScreenIsShownByTheCameraScreen() throws Exception {
        DataTestSupport.resetForCameraScreen();
        // TransparentActivity takes the message under key_push_msg and starts the camera screen
        // with it, which is built from that intent below.
        TransparentActivity transparent = Robolectric.buildActivity(TransparentActivity.class,
                new Intent().putExtra("key_push_msg", message("{\"type\":2,\"title\":\"News\",\"content\":\"c\"}"))).setup().get();
        ActivityController<PreviewActivity> camera = Robolectric.buildActivity(PreviewActivity.class,
                shadowOf(transparent).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(camera.get().getSupportFragmentManager().findFragmentByTag("push") instanceof NewsPushDialog);
        DataTestSupport.closeScreen(camera);
    }

    /** The link opens once: a camera screen re-created (dark mode, language, font size) opens nothing again. */
    @Test
    public void linkOpenedBeforeConsentOpensItsPageOnceAfterAgree() throws Exception {
        DataTestSupport.resetForCameraScreen();
        // Without consent, BridgeActivity sends the link through the splash, where agreeing lets
        // it through.
        SPGlobal.getNameSPUtils().remove("user_agree_policy_state");
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("kapiaction://app/main/Setting?from=link"))).setup().get();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(bridge).getNextStartedActivity()).setup();
        idle();
        Finger.tap(splash.get().findViewById(com.renvizo.main.R.id.main_tv_agree));
        ActivityController<PreviewActivity> camera = cameraAfter(splash);
        Intent next = shadowOf(camera.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("link", next.getStringExtra("from"));
        // Re-creation keeps the intent, yet nothing may be started afterwards, so the link counts
        // as used after its first opening.
        camera.recreate();
        idle();
        assertNull(shadowOf(camera.get()).getNextStartedActivity());
        DataTestSupport.closeScreen(camera);
    }

    @Test
    public void applyFilterPushSetsTheFilterInsteadOfStoring() {
        String body = message("{\"type\":5,\"scheme\":\"kapiaction://app/apply-filter?key=F9\"}");
        Robolectric.buildActivity(MfrMessageActivity.class, new Intent().putExtra("body", body)).setup();
        idle();
        assertEquals("F9", AppState.filterValue);
        // An apply-filter link sets the filter and pushMsgId from msg_id, and the message itself
        // is not stored: the key reads back null or empty.
        assertEquals("m7", AppState.pushMsgId);
        assertTrue(pushPrefs().getString("key_push_msg") == null || pushPrefs().getString("key_push_msg").isEmpty());
    }

    @Test
    public void storedPushShowsItsDialogWhenTheAppComesBack() {
        pushPrefs().putString("key_push_msg", message("{\"type\":2,\"title\":\"News\",\"content\":\"c\"}"));
        // Stored six minutes ago and still shown. Afterwards the message is cleared to an empty
        // string and the time to -1.
        pushPrefs().putLong("key_push_msg_time", System.currentTimeMillis() - 6 * 60 * 1000L);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.checkPushMsg();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertTrue(host.getSupportFragmentManager().findFragmentByTag("push") instanceof NewsPushDialog);
        assertEquals("", pushPrefs().getString("key_push_msg"));
        assertEquals(-1L, pushPrefs().sharedPreferences.getLong("key_push_msg_time", 0));
    }

    @Test
    public void eachPushTypeHasItsDialog() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Each case pairs the customInfo JSON with the fragment tag its dialog uses, and
        // dialogs[i] is the class expected for cases[i]. Type 4 with a webUrl gives a
        // SimpleDialogFragment under "push", while type 4 with mediaContent gives an
        // H5PushDialogFragment under "H5Push".
        String[][] cases = {
                {"{\"type\":1,\"title\":\"U\",\"expectVersion\":\"99.0.0\"}", "push"},
                {"{\"type\":3,\"title\":\"R\"}", "push"},
                {"{\"type\":4,\"title\":\"W\",\"webUrl\":\"https://example.invalid/\"}", "push"},
                {"{\"type\":4,\"title\":\"H\",\"mediaContent\":{\"resourceUrlType\":\"1\",\"scheme\":\"kapiaction://app/test/Target\"}}", "H5Push"},
        };
        Class<?>[] dialogs = {UpdatePushDialog.class, RecommendPushDialog.class, SimpleDialogFragment.class,
                H5PushDialogFragment.class};
        for (int i = 0; i < cases.length; i++) {
            pushPrefs().putString("key_push_msg", message(cases[i][0]));
            // run() is called directly on the test thread, and idle then lets the fragment
            // transaction commit on the host screen built above.
            new CheckPushRunnable(false).run();
            idle();
            Fragment shown = host.getSupportFragmentManager().findFragmentByTag(cases[i][1]);
            assertTrue(cases[i][0], dialogs[i].isInstance(shown));
        }
    }

    @Test
    public void recommendedThemeDownloadedInTheBackgroundClosesItsDialog() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        pushPrefs().putString("key_push_msg", message("{\"type\":3,\"title\":\"R\",\"theme_key\":\"film_classic\"}"));
        new CheckPushRunnable(false).run();
        idle();
        RecommendPushDialog dialog = (RecommendPushDialog) controller.get().getSupportFragmentManager().findFragmentByTag("push");
        Finger.tap(dialog.getView().findViewById(com.renvizo.base.R.id.recommend_confirm));
        // The screen is paused and stopped before the stored completion runs, so the dialog must
        // close even while its screen is in the background.
        controller.pause().stop();
        controller.get().themeDownloaded.run();
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void clickedDeepLinkPushOpensItsRoute() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        pushPrefs().putString("key_push_msg", message("{\"type\":5,\"scheme\":\"kapiaction://app/test/Target?from=push\"}"));
        // With true the stored link opens as a route; its query parameter becomes a string extra
        // next to msg_id.
        new CheckPushRunnable(true).run();
        idle();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(TargetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("push", next.getStringExtra("from"));
        assertEquals("m7", next.getStringExtra("msg_id"));
    }

    @Test
    public void appLinkBeforeConsentRelaunchesSplashWithTheLink() {
        Uri link = Uri.parse("kapiaction://app/test/Target?x=1");
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        Intent next = shadowOf(bridge).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Before consent the link is handed to the splash as the deep_link_data extra.
        assertEquals(link, next.getParcelableExtra("deep_link_data"));
    }

    @Test
    public void appLinkAfterConsentOpensItsRoute() {
        SPGlobal.getNameSPUtils().putBoolean("user_agree_policy_state", true);
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("kapiaction://app/test/Target?x=1"))).setup().get();
        idle();
        Intent next = shadowOf(bridge).getNextStartedActivity();
        assertEquals(TargetActivity.class.getName(), next.getComponent().getClassName());
        // The x=1 query parameter arrives as the string extra "1".
        assertEquals("1", next.getStringExtra("x"));
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void enablePreviewLinkTurnsOnTheBetaAndRestarts() {
        // Built but never set up, only to read the package name the link must carry as its host.
        Activity probe = Robolectric.buildActivity(Activity.class).get();
        String pkg = probe.getPackageName();
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("kapi://" + pkg + "/enablePreview"))).setup().get();
        assertTrue(SpUtils.getInstance(pkg).sharedPreferences.getBoolean("enable_beta_preview", false));
        // The beta flag goes into the store named by the package, the network environment is set
        // to -1, and the app restarts at the splash.
        assertEquals(-1, NetworkConfig.environment);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(bridge).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void transparentScreenOpensTheCameraWithThePushMessage() {
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class,
                new Intent().putExtra("key_push_msg", "{\"msg_id\":\"m1\"}")).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.renvizo.preview.PreviewActivity", next.getComponent().getClassName());
        assertEquals("{\"msg_id\":\"m1\"}", next.getStringExtra("key_push_msg"));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Exactly one activity is started, and the screen is finishing but not yet destroyed.
        assertFalse(activity.isDestroyed());
    }
}
