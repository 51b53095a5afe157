package com.renvizo.preview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvizo.action.SplashActivity;
import com.renvizo.camera.display.BaseCameraDisplay;
import com.renvizo.camera.engine.Camera1;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.CacheUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.network.NetworkConfig;
import com.renvizo.network.NetworkHolder;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.fragment.ThemesResourceFragment;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import timestamp.TimestampManager;

/** Set-up shared by the data part's tests: app context, an empty resource database, a login, waiting for async work. */
public final class DataTestSupport {

    private static final ExecutorService DB_THREAD = Executors.newSingleThreadExecutor();

    private DataTestSupport() {
    }

    /**
     * Points the app at this test's Application, empties the resource database and logs out (an
     * earlier test's login would send a token the stand-in no longer knows). What the process keeps
     * across tests starts empty as in a fresh process: the in-memory caches (an earlier test's
     * border lists), the list refresh times (TimestampManager holds the first test's preferences)
     * and the last click.
     */
    public static Context reset() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        AppUtils.appContext = context;
        TokenRequest.logout();
        SPGlobal.getPackageSPUtils().sharedPreferences.edit().clear().commit();
        CacheUtils.INSTANCE.clearAll();
        TimestampManager.Holder.instance.storage.prefs.sharedPreferences.edit().clear().commit();
        resetClickThrottle();
        onDb(() -> {
            ResourceDataBase.DatabaseHolder.instance.clearAllTables();
            return null;
        });
        return context;
    }

    /**
     * {@link #reset()}, then what a camera-screen test starts from: the agreement accepted, the Camera1
     * engine, the camera permission (and {@code morePermissions}) granted, and one back camera at 90°.
     * The camera screen's own store ("preview": the start-up queue's update record, the last theme) is
     * emptied, so the start-up queue begins as on a fresh install instead of at a guide that covers the screen.
     */
    public static Context resetForCameraScreen(String... morePermissions) throws Exception {
        Context context = reset();
        SpUtils.getInstance("preview").sharedPreferences.edit().clear().commit();
        SPGlobal.getNameSPUtils().putBoolean("user_agree_policy_state", true);
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("key_camera_engine_type", 1).commit();
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        shadowOf((Application) context).grantPermissions(morePermissions);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        return context;
    }

    /** Splash (consent given) opens the camera screen; returns the screen's controller, set up. */
    public static ActivityController<PreviewActivity> openFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PreviewActivity.class, next).setup();
    }

    /** The window gives the camera screen's GL view its 480x800 surface; returns the screen's camera display. */
    public static BaseCameraDisplay giveSurface(PreviewActivity activity) {
        giveSurface(activity.mCameraView.glSurfaceView, 480, 800);
        return activity.mCameraView.getCameraDisplay();
    }

    /** The window gives a laid-out GL view its surface at the view's size. */
    public static void giveSurface(SurfaceView view) {
        giveSurface(view, view.getWidth(), view.getHeight());
    }

    /** The window gives the GL view a surface through its holder's callbacks (created, then its size), so its GL thread draws. */
    public static void giveSurface(SurfaceView view, int width, int height) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
    }

    /** {@link #giveSurface}, then waits until the camera previews; returns the screen. */
    public static PreviewActivity startPreview(PreviewActivity activity) {
        BaseCameraDisplay display = giveSurface(activity);
        await("camera preview", () -> display.cameraEngine != null && display.cameraEngine.previewing && display.cameraReady);
        return activity;
    }

    /** The Camera1 preview delivers one NV21 frame of its preview size. */
    public static void deliverFrame(BaseCameraDisplay display) {
        Camera1 engine = (Camera1) display.cameraEngine;
        shadowOf(engine.camera).invokePreviewCallback(new byte[engine.previewWidth * engine.previewHeight * 3 / 2]);
    }

    /** The camera screen goes away as the app would leave it; the preference files it cached are dropped. */
    public static void closeScreen(ActivityController<PreviewActivity> screen) {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        SpUtils.instances.clear();
    }

    /** Taps the theme in whichever list of the camera's theme sheet holds it (free or VIP). */
    public static void pickTheme(ThemesResourceFragment sheet, String key) {
        int type = indexOf(sheet.freeThemes, key) >= 0 ? 0 : 1;
        sheet.onItemClick(indexOf(type == 0 ? sheet.freeThemes : sheet.vipThemes, key), type);
    }

    /**
     * Taps the theme's row, through the window, in whichever list of the camera's theme sheet holds
     * it (free or VIP), once the list has scrolled it to its start.
     */
    public static void tapTheme(ThemesResourceFragment sheet, String key) {
        boolean free = indexOf(sheet.freeThemes, key) >= 0;
        RecyclerView list = free ? sheet.themesRecycler : sheet.vipThemesRecycler;
        int position = indexOf(free ? sheet.freeThemes : sheet.vipThemes, key);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    public static int indexOf(List<ThemeEntity> themes, String key) {
        for (int i = 0; i < themes.size(); i++) {
            if (key.equals(themes.get(i).getKey())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Forgets the last click: ClickUtils keeps it across tests, and each test's clock starts anew, so
     * an earlier test's click would make this test's first click a "double click" that is ignored.
     */
    public static void resetClickThrottle() {
        try {
            java.lang.reflect.Field last = com.renvizo.common.utils.ClickUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs database work off the main thread, as the app does, and returns its result. */
    public static <T> T onDb(Callable<T> work) throws Exception {
        return DB_THREAD.submit(work).get();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Runs the clock by 20 ms steps until the condition holds (15 s at most). */
    public static void await(String what, BooleanSupplier condition) {
        long until = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > until) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in by SMS code against the stand-in, as the login page does. */
    public static void login(Backend backend, String phone) throws IOException {
        post("/login/code", "{\"phone\":\"" + phone + "\"}");
        JsonObject bean = post("/login/phone", "{\"phone\":\"" + phone + "\",\"captcha\":\"" + backend.smsCode(phone) + "\"}");
        TokenRequest.updateRefreshToken(bean.get("refreshToken").getAsString());
        TokenRequest.updateAccessToken(bean.get("token").getAsString());
    }

    private static JsonObject post(String path, String json) throws IOException {
        Request request = new Request.Builder()
                .url(NetworkConfig.getBaseUrl() + path.substring(1))
                .post(RequestBody.create(MediaType.parse("application/json"), json))
                .build();
        try (Response response = NetworkHolder.getOkHttpClient().newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (reply.get("code").getAsInt() != 200) {
                throw new IOException("stand-in refused " + path + ": " + reply);
            }
            return reply.getAsJsonObject("data");
        }
    }

    /**
     * A first visit shows a page's guides over it (over the window, or over the content as
     * CustomGuideHelper does); the user taps through them until they are gone.
     */
    public static void tapThroughGuide(android.app.Activity activity) {
        android.view.ViewGroup decor = (android.view.ViewGroup) activity.getWindow().getDecorView();
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        for (int step = 0; step < 6; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            android.view.View top = content.getChildAt(content.getChildCount() - 1);
            if (decor.getChildCount() > 1) {
                top = decor.getChildAt(decor.getChildCount() - 1);
            } else if (!(top instanceof com.renvizo.common.widget.CustomGuideHelper.GuideOverlayView)) {
                return;
            }
            com.renvizo.testsupport.Finger.tap(top);
        }
    }
}
