package com.renvizo.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.network.NetworkConfig;
import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.bean.LoginBean;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renvizo.network.NetworkHolder;

import org.junit.Assert;
import org.robolectric.Robolectric;

import router.RouterCore;
import routing.RouteRegistry;
import service.UserLoginService;

/** Set-up shared by the settings part's tests. */
public final class SettingsTestSupport {
    private SettingsTestSupport() {
    }

    /** Points the app at the test's Application and forgets any earlier account. */
    public static Context reset() {
        Context context = ApplicationProvider.getApplicationContext();
        AppUtils.appContext = context;
        // SpUtils keeps one instance a name for the process; each test has a new Application, so the
        // package-name store (read elsewhere through the context) is opened afresh.
        com.renvizo.common.utils.SpUtils.spCache.remove(context.getPackageName());
        SPGlobal.getNameSPUtils().sharedPreferences.edit().clear().commit();
        TokenRequest.logout();
        NetworkConfig.environment = NetworkConfig.ENV_OFFICIAL;
        NetworkConfig.needRefresh = true;
        // Click throttling keeps the last click time across tests (each test's clock starts anew).
        try {
            java.lang.reflect.Field last = com.renvizo.common.utils.ClickUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return context;
    }

    /** Runs the main looper (and lets the clock pass) until CONDITION holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Lets 1 s pass, so the next click is not taken for a double click. */
    public static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** As a finger does on a long page: scrolls VIEW onto the screen, then taps it through the window. */
    public static void scrollAndTap(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(view);
    }

    /** Logs in by SMS code through the app's login service and stores the tokens. */
    public static void login(Backend backend, String phone) {
        UserLoginService service = NetworkHolder.Holder.INSTANCE.create(UserLoginService.class);
        service.requestCode(phone, "86").blockingFirst();
        Map<String, String> param = new HashMap<>();
        param.put("phone", phone);
        param.put("countryCode", "86");
        param.put("captcha", backend.smsCode(phone));
        HttpResponse<LoginBean> r = service.requestLogin(param).blockingFirst();
        TokenRequest.updateRefreshToken(r.getData().refreshToken);
        TokenRequest.updateAccessToken(r.getData().mToken);
    }

    /** Opens PATH as the app does (ARouter, route tables from the build), checks it leads to CLS, starts it. */
    public static <A extends Activity> A openByRoute(String path, Class<A> cls, Bundle extras) throws InterruptedException {
        RouteRegistry.init(ApplicationProvider.getApplicationContext(), RouterCore.executor);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build(path).with(extras).navigation(host);
        return followStarted(host, cls);
    }

    /** Settings as the user reaches it: the camera screen's settings icon, then the setting panel's "more" row. */
    public static SettingActivity openFromCameraScreen() throws InterruptedException {
        RouteRegistry.init(ApplicationProvider.getApplicationContext(), RouterCore.executor);
        PreviewActivity camera = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        Finger.tap(camera.mSettingIcon);
        Finger.tap(camera.mCameraSettingView.findViewById(com.renvizo.preview.R.id.layoutMore));
        return followStarted(camera, SettingActivity.class);
    }

    /** The page FROM started next: checks it is CLS and starts it with the intent FROM sent. */
    public static <A extends Activity> A followStarted(Activity from, Class<A> cls) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
