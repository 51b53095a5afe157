/*
 * Opens the oversea guide through its ARouter route and checks its pages under Robolectric, moving
 * time forward by advancing the main looper with idle instead of sleeping. setUp rebinds ARouter
 * to this test's application. openGuide then navigates from a plain host activity, picks up the
 * started intent with nextStarted, and builds GuideActivity from it. The tests reach into
 * GuideFragment's binding and adapter and into its FilterInfoFragment pages to check the pager,
 * the continue button's intent, and how the intro slide moves the split between the left and right
 * views.
 */
package com.sensetime.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.testsupport.Finger;
import com.sensetime.oversea.fragment.FilterInfoFragment;
import com.sensetime.oversea.fragment.GuideFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import router.RouterCore;
import routing.RouteRegistry;

/** The oversea onboarding: route /oversea/Guide pages through the guide filters and its continue button opens the pay page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class OverseaGuideTest {

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        // These statics are set before anything that reads the application context runs.
        AppUtils.appContext = app;
        com.blankj.utilcode.util.Utils.init(app); // as AppApplication.onCreate does first
        // ARouter keeps the application of the test that first initialised it; the guide's
        // context-free navigation() starts its page from that one unless ARouter starts again here.
        ARouter.openDebug();
        // Init, destroy, then init again: destroy drops the state kept from whichever test first
        // initialised ARouter, and the second init rebuilds it on this test's application.
        RouteRegistry.init(app, RouterCore.executor);
        ARouter.getInstance().destroy();
        RouteRegistry.init(app, RouterCore.executor);
    }

    private ActivityController<GuideActivity> openGuide() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing the host activity makes it the starter, so its shadow records the guide's
        // intent.
        ARouter.getInstance().build("/oversea/Guide").navigation(from);
        Intent intent = nextStarted(from);
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class, intent).setup();
        // Gives the guide's fragments time on the looper to attach and fill the pager.
        idle(200);
        return controller;
    }

    @Test
    public void theGuideShowsTheFiltersAndContinueOpensThePayPage() {
        GuideActivity guide = openGuide().get();
        GuideFragment fragment = (GuideFragment) guide.getSupportFragmentManager().findFragmentByTag("payGuide");
        assertNotNull(fragment);
        assertEquals(2, fragment.payBinding.viewPage2.getAdapter().getItemCount());
        // The adapter keeps references to the page fragments it created; get(0).get() dereferences
        // the first one.
        FilterInfoFragment first = (FilterInfoFragment) fragment.adapter.getFragmentRefs().get(0).get();
        assertEquals("NOKIA", first.filterBinding.tvFilterName.getText().toString());

        Finger.tap(fragment.payBinding.layoutContinue);
        Intent pay = nextStarted(guide);
        assertEquals(H5GoogleBillingActivity.class.getName(), pay.getComponent().getClassName());
        // The continue button tells the pay page it was opened from the guide through the fromPath
        // extra.
        assertEquals("guide", pay.getStringExtra("fromPath"));
    }

    /** A page's intro slide plays once, blocks dragging while it runs, and leaving the page snaps the split back to the middle. */
    @Test
    public void theSlidePlaysOnceAndLeavingThePageRecentresTheSplit() {
        GuideActivity guide = openGuide().get();
        GuideFragment fragment = (GuideFragment) guide.getSupportFragmentManager().findFragmentByTag("payGuide");
        // Lets the first page's own start-up finish before the test switches pages.
        idle(1000);
        FilterInfoFragment page = (FilterInfoFragment) fragment.adapter.getFragmentRefs().get(1).get();
        assertFalse(page.getHasPlayedSlideAnim());
        // Switching without smooth scrolling selects page 1 at once, so the slide has started by
        // the next assertion.
        fragment.payBinding.viewPage2.setCurrentItem(1, false);
        assertTrue(page.getHasPlayedSlideAnim());
        // Dragging is blocked while the slide plays.
        assertTrue(page.filterBinding.dragLayout.getDisableTouch());
        // After a further second the slide has finished and dragging is allowed again.
        idle(1000);
        assertFalse(page.filterBinding.dragLayout.getDisableTouch());
        int half = page.getDragWidth();
        // Worked example: if getDragWidth is 300, the left view ends at 150 and the right view at
        // 450, so together they fill twice the drag width.
        assertEquals(half / 2, page.filterBinding.viewLeft.getLayoutParams().width);
        assertEquals(half * 2 - half / 2, page.filterBinding.viewRight.getLayoutParams().width);

        fragment.payBinding.viewPage2.setCurrentItem(0, false);
        idle(50);
        // Leaving the page resets the split: within 50 ms the left view is back at the drag width.
        assertEquals(half, page.filterBinding.viewLeft.getLayoutParams().width);
        fragment.payBinding.viewPage2.setCurrentItem(1, false);
        idle(1000);
        // Coming back does not replay the slide, so after a full second both views still equal the
        // drag width.
        assertEquals(half, page.filterBinding.viewLeft.getLayoutParams().width);
        assertEquals(half, page.filterBinding.viewRight.getLayoutParams().width);
    }

    /**
     * Polls for up to ten seconds of wall time, advancing the looper by 100 ms each round, and
     * fails if nothing was started. getNextStartedActivity removes the intent it returns, whereas
     * peek only looks.
     */
    private static Intent nextStarted(Activity from) {
        long end = System.currentTimeMillis() + 10_000L;
        while (shadowOf(from).peekNextStartedActivity() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no activity started");
            }
            idle(100);
        }
        return shadowOf(from).getNextStartedActivity();
    }

    private static void idle(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task that becomes
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
