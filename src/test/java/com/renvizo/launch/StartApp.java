/*
 * Walks the app's first screens under Robolectric, one activity at a time. It builds the splash
 * activity and presses Agree if the button exists. It then takes each activity's next started
 * intent, builds that activity and draws its decor view into a PNG file. The walk ends at
 * MAX_SCREENS, at an activity that starts nothing, or at a class that is not on the classpath.
 */
package com.renvizo.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.renvizo.action.SplashActivity;
import com.renvizo.testsupport.Backend;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric with the backend stand-in running: the Application, then the
 * launcher screen, through the consent dialog (Agree), on to the screens it opens, saving a PNG of
 * each screen shown under target/screens/. Not part of the test run (its name matches no test
 * pattern); run it with
 * <pre>mvn test -Dkotlin.compiler.daemon=false -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class StartApp {
    /**
     * The consent screen counts as screen 1, so the loop below visits at most four more screens.
     */
    private static final int MAX_SCREENS = 5;

    /**
     * As a class rule, the backend starts once for the whole class and its address is printed for
     * reference.
     */
    @ClassRule
    public static final Backend BACKEND = new Backend();

    private final File dir = new File("target/screens");

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        System.out.println("[StartApp] backend at " + BACKEND.baseUrl());
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        save(activity, "1-" + name(activity) + "-consent");
        View agree = activity.findViewById(com.renvizo.main.R.id.main_tv_agree);
        // When the layout has no Agree button, the walk goes straight to whatever the splash
        // screen started.
        if (agree != null) {
            agree.performClick();
            idle();
        }
        for (int i = 2; i <= MAX_SCREENS; i++) {
            // getNextStartedActivity consumes the recorded intent. A null intent, or one without a
            // component, ends the walk.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("[StartApp] " + name(activity) + " opens " + next.getComponent().getClassName());
            Class<? extends Activity> type;
            try {
                // forName fails for screens outside this build's classpath. The walk then stops
                // with a message instead of failing the test.
                type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("[StartApp] not in this build: " + next.getComponent().getClassName());
                break;
            }
            activity = Robolectric.buildActivity(type, next).setup().get();
            idle();
            save(activity, i + "-" + name(activity));
        }
    }

    private static String name(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    private static void idle() {
        // idle() runs only the main-looper tasks that are due now; it does not move the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup() and idle() give it under
        // the configured 360×780 dp screen. Native graphics mode makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[StartApp] saved " + file.getPath());
    }
}
