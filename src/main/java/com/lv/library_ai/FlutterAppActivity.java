/*
 * Hosts a Flutter screen inside an Android activity and connects it to native code. On creation it
 * registers a handler on the "com.example.myapp/navigation" method channel and sends one message
 * on the "cymNative" channel. On every resume it reapplies a fullscreen, edge-to-edge window
 * setup. It also fixes the exit animation and overrides the task description shown in recents.
 */
package com.lv.library_ai;

import android.app.ActivityManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.exoplayer2.analytics.NavigationHandler;
import com.renvizo.base.R;
import com.xiaomi.push.PushLog;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import org.json.JSONObject;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

public class FlutterAppActivity extends FlutterActivity {
    public static final int INITIAL_VALUE = 0;

    @Override
    public final void finish() {
        super.finish();
        // The exit transition is skipped when the device brand equals this string, compared
        // case-insensitively. It is applied after super.finish() so that it replaces the default
        // animation.
        if (!"huawei".equalsIgnoreCase(Build.BRAND)) {
            overridePendingTransition(R.anim.kapi_slide_left_in, R.anim.kapi_slide_right_out);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before super.onCreate attaches content, or the window
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        PushLog.logDebug("FlutterAppActivity", "onCreate", null);
        FlutterEngine flutterEngine = getFlutterEngine();
        // Without an engine, neither channel is set up and the message is never sent.
        if (flutterEngine == null) {
            return;
        }
        DartExecutor dartExecutor = flutterEngine.getDartExecutor();

        MethodChannel channel = new MethodChannel(dartExecutor, "com.example.myapp/navigation");
        channel.setMethodCallHandler(new NavigationHandler(INITIAL_VALUE, this));

        BasicMessageChannel<Object> basicMessageChannel = new BasicMessageChannel<>(dartExecutor, "cymNative",
                StandardMessageCodec.INSTANCE, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", "refreshHome");
            // The JSON is sent as a plain string, so the Dart side receives text rather than a
            // map. The null reply handler means any reply is ignored.
            basicMessageChannel.send(jsonObject.toString(), null);
            PushLog.logDebug("FlutterAppActivity", "send = " + jsonObject, null);
        } catch (Throwable e) {
            // This catch covers both JSON building and send failures, so onCreate never fails
            // here.
            PushLog.logError("FlutterAppActivity", "send msg error", null);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // layoutInDisplayCutoutMode only exists from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            try {
                window.setAttributes(lp);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Window window = getWindow();
        // The translucent status flag is cleared and the bar-background flag is added first,
        // because setStatusBarColor has no effect otherwise.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置透明的导航栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
    @Override
    public final void setTaskDescription(ActivityManager.TaskDescription taskDescription) {
        // Whatever description a caller passes is discarded. The app-name label, no icon and a
        // white color are always used.
        super.setTaskDescription(new ActivityManager.TaskDescription(getString(com.renvizo.ai.R.string.ai_kapi_app_name), null, Color.WHITE));
    }
}
