/*
 * Builds the camera screen from the Intent the splash starts. The policy is already accepted, the
 * camera engine type is 1 and one back camera is registered, but no permission is held. The camera
 * permission comes back through the prompt's RxPermissions child fragment: the test grants it on
 * the shadow application and calls that fragment's result callback directly. Microphone and photos
 * are granted outside the prompt, and the prompt picks them up when the activity is paused and
 * resumed. The permission_ready_event channel is nulled before and after each test, so its value
 * can only come from this test's final tap.
 */
package com.renvizo.preview.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.renvizo.action.SplashActivity;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.preview.DataTestSupport;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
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
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera screen opened without the camera permission shows the permission prompt: each row
 * asks for its permission and shows "allowed" once held; the start button is enabled only when
 * camera, microphone and photos are all held, and closing through it tells the app the camera
 * may start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class AuthPromptDialogTest {
    @ClassRule
    public static final Backend BACKEND = new Backend();

    /**
     * Needed because grantPermissions works on the Application's shadow.
     */
    private Application app;
    /**
     * Kept so tearDown can take the activity down. It stays null if the test fails before building
     * it.
     */
    private ActivityController<PreviewActivity> controller;

    @Before
    public void setUp() throws Exception {
        // DataTestSupport.reset returns the application context, which is cast so the shadow can
        // grant permissions.
        Context context = DataTestSupport.reset();
        app = (Application) context;
        SPGlobal.getNameSPUtils().putBoolean("user_agree_policy_state", true);
        // Written with commit into the package-named preferences file, so the value is stored
        // before the activity is built.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("key_camera_engine_type", 1).commit();
        // Registers camera id 0 in Robolectric's camera shadow as back-facing with orientation 90,
        // so code that lists cameras finds one.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        LiveDataBus.get().getChannel("permission_ready_event").setValue(null);
    }

    @After
    public void tearDown() {
        // Null when the test failed before the activity was built. Otherwise the activity goes
        // through pause, stop and destroy in the order the lifecycle requires.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        LiveDataBus.get().getChannel("permission_ready_event").setValue(null);
    }

    @Test
    public void promptAsksEachPermissionAndStartsOnceAllAreHeld() {
        // Runs the splash through its full lifecycle and idles the looper, so the activity it
        // starts is recorded. PreviewActivity is then built from that same Intent, with whatever
        // extras it carries.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        controller = Robolectric.buildActivity(PreviewActivity.class, next).setup();
        PreviewActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Before any grant, only the camera row can be tapped, it reads "unopened", and the start
        // button is disabled.
        AuthPromptDialog dialog = (AuthPromptDialog) activity.getSupportFragmentManager().findFragmentByTag("auth_prompt");
        assertNotNull(dialog);
        assertFalse(dialog.startShotView.isEnabled());
        assertTrue(dialog.cameraAuthView.isEnabled());
        assertEquals(activity.getString(R.string.common_unopened), dialog.cameraAuthView.getText().toString());

        // The camera row asks; the answer arrives through the prompt's permission request.
        Finger.tap(dialog.cameraAuthView);
        // The child fragment tagged RxPermissions exists only once a request has been made, so
        // finding it shows the tap started a request.
        Fragment requester = dialog.getChildFragmentManager().findFragmentByTag("RxPermissions");
        assertNotNull(requester);
        // Both steps are needed. The shadow grant makes later permission checks pass, and the
        // direct callback delivers the answer the system dialog would send.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        requester.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.common_opened), dialog.cameraAuthView.getText().toString());
        assertFalse(dialog.cameraAuthView.isEnabled());
        assertFalse(dialog.startShotView.isEnabled());

        // Microphone and photos granted in the system settings: the prompt re-reads them on resume.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Pausing and then resuming runs onResume, where the prompt re-reads the permissions.
        // After idling, all three are held.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.startShotView.isEnabled());
        // An enabled button alone must not signal readiness: the channel stays null until the
        // button is tapped.
        assertNull(LiveDataBus.get().getChannel("permission_ready_event").getValue());

        Finger.tap(dialog.startShotView);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("auth_prompt"));
        // The tap must both remove the prompt and post an empty string. A null or any other value
        // fails.
        assertEquals("", LiveDataBus.get().getChannel("permission_ready_event").getValue());
    }
}
