package com.renvizo.preview;

import static com.renvizo.preview.DataTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvizo.action.SplashActivity;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The camera screen's wiring: what it starts, the zoom wheel, the community's "shoot with it", the take mode's store. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CameraScreenWiringTest {
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void setUp() throws Exception {
        Context context = DataTestSupport.resetForCameraScreen();
    }

    @After
    public void tearDown() {
        SPGlobal.getNameSPUtils().sharedPreferences.edit().remove("takeMode").remove("key_h5_url")
                .remove("key_h5_id").remove("key_h5_title").commit();
    }

    private static Intent splashNext() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The screen asks for the H5 activity; the stand-in's entry is on (status 0), so the settings row's keys get filled. */
    @Test
    public void screenStoresTheH5ActivityForTheSettingsRow() {
        Robolectric.buildActivity(PreviewActivity.class, splashNext()).setup();
        await("H5 activity stored", () -> !SPGlobal.getNameSPUtils().getString("key_h5_url").isEmpty());
        assertEquals("h5-spring", SPGlobal.getNameSPUtils().getString("key_h5_id"));
    }

    /** Turning the zoom wheel zooms the camera (the wheel hands on a 0..1 progress). */
    @Test
    public void zoomWheelZoomsTheCamera() {
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, splashNext()).setup().get();
        assertNotNull(activity.mZoomWheelView.getOnZoomChangeListener());
        activity.mZoomWheelView.getOnZoomChangeListener().onRotateChanged(0.5f, true);
        assertEquals(0.5f, activity.mCameraView.getZoomRatio(), 0.001f);
    }

    /** In video mode (no small window) a finger dragged across the lens labels brings up the zoom wheel; nothing else opens. */
    @Test
    public void dragAcrossTheLensLabelsShowsTheZoomWheel() throws Exception {
        clearWheelChannel();
        SPGlobal.getNameSPUtils().putInt("takeMode", 1);
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, splashNext()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View labels = activity.findViewById(R.id.layoutCameraScale);
        assertTrue(labels.isShown());
        int[] at = new int[2];
        labels.getLocationInWindow(at);
        float x = at[0] + labels.getWidth() / 2f;
        float y = at[1] + labels.getHeight() / 2f;
        View root = labels.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 16, MotionEvent.ACTION_MOVE, x - step * 20, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x - 100, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.mZoomWheelView.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        clearWheelChannel();
    }

    /**
     * What a fresh process has: no wheel listening on the bus (this class's other screens are left open) and no
     * last event kept there for the next screen's wheel.
     */
    @SuppressWarnings("unchecked")
    private static void clearWheelChannel() throws ReflectiveOperationException {
        java.lang.reflect.Field channels = LiveDataBus.class.getDeclaredField("channels");
        channels.setAccessible(true);
        ((java.util.Map<String, ?>) channels.get(LiveDataBus.Holder.INSTANCE)).remove("key_refresh_wheel_view");
    }

    /** Filter detail's "shoot with it" (route /preview/Preview, ACTION_CHANGE_FILTER) opens the screen with that filter. */
    @Test
    public void shootWithItAppliesTheCommunityFilter() throws Exception {
        ThemeEntity theme = new ThemeEntity();
        theme.setKey("film_portra");
        theme.setId("1001");
        theme.setInstallPath(new File(ApplicationProvider.getApplicationContext().getFilesDir(), "themes/film_portra").getPath());
        DataTestSupport.onDb(() -> {
            ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao().save(theme);
            return null;
        });
        Intent intent = new Intent(splashNext()).setAction("ACTION_CHANGE_FILTER")
                .putExtra("KEY_DEVICE_RESOURCE_KEY", "film_portra");
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // The theme's filter goes to the camera display and the theme is kept as the screen's effect; the shots' filter source is a manual pick.
        await("filter applied", () -> "film_portra".equals(activity.mCameraView.getCameraDisplay().filterName));
        assertEquals("film_portra", SpUtils.getInstance("preview").getString("key_effect_id"));
        assertEquals(MediaEntity.FILTER_SOURCE_MANUAL_SELECT, activity.mEffectController.getFilterSource());
    }

    /** The take mode kept after a video (app store) is the one the screen opens in, and a tap on the photo mode writes it back there. */
    @Test
    public void takeModeLivesInTheAppStore() {
        SPGlobal.getNameSPUtils().putInt("takeMode", 1);
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, splashNext()).setup().get();
        assertEquals(1, activity.mTakeMode);
        for (com.renvizo.preview.widget.VideoPicSelectedLayout.ChildItem item : activity.mSkinFragment.videoPicLayout.childItems) {
            if (item.type == 0) {
                Finger.tap(item.imageView != null ? item.imageView : item.textView);
            }
        }
        assertEquals(0, activity.mTakeMode);
        assertEquals(0, SPGlobal.getNameSPUtils().getInt("takeMode", -1));
    }
}
