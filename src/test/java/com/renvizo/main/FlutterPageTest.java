/*
 * Starts the Flutter page under Robolectric and inspects its Dart executor. The first message sent
 * must go to the cymNative channel with a JSON body named refreshHome. The navigation channel's
 * handler must answer a finish call with success and finish the page.
 */
package com.renvizo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lv.library_ai.FlutterAppActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The Flutter AI page starts, registers its navigation channel and tells Dart to refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlutterPageTest {

    @Test
    public void channelsAreRegistered() throws Exception {
        FlutterAppActivity page = Robolectric.buildActivity(FlutterAppActivity.class).setup().get();
        DartExecutor dart = page.getFlutterEngine().getDartExecutor();

        // Entry 0 is the first message sent during setup; each entry holds the channel name, then
        // the payload, here a JSON string.
        Object[] sent = dart.getSentMessages().get(0);
        assertEquals("cymNative", sent[0]);
        assertEquals("refreshHome", new JSONObject((String) sent[1]).getString("name"));

        MethodChannel.MethodCallHandler navigation =
                (MethodChannel.MethodCallHandler) dart.getMessageHandler("com.example.myapp/navigation");
        // A one-slot array lets the anonymous Result record which callback ran: "ok", the error
        // code, or "none".
        final Object[] answer = new Object[1];
        navigation.onMethodCall(new MethodCall("finish", null), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = "ok";
            }

            @Override
            public void error(String code, String message, Object details) {
                answer[0] = code;
            }

            @Override
            public void notImplemented() {
                answer[0] = "none";
            }
        });
        // Only success writes "ok", so this rules out both error and notImplemented.
        assertEquals("ok", answer[0]);
        assertTrue(page.isFinishing());
    }
}
