/*
 * Method-call handler of the Flutter page's navigation channel ("com.example.myapp/navigation"),
 * picked by index as the merged original did. Case 0 (FlutterAppActivity): Dart asks the native
 * side to leave the page ("finish"/"back"/"pop") or to open a native page by its route ("openPage"
 * with argument "path"); any other method is answered not-implemented.
 */
package com.google.android.exoplayer2.analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class NavigationHandler implements MethodChannel.MethodCallHandler {
    public final int type;
    public final Object owner;

    public NavigationHandler(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (type != 0) {
            result.notImplemented();
            return;
        }
        Activity activity = (Activity) owner;
        switch (call.method) {
            case "finish":
            case "back":
            case "pop":
                activity.finish();
                result.success(null);
                break;
            case "openPage":
                String path = call.argument("path");
                if (TextUtils.isEmpty(path)) {
                    result.error("no_path", "path is empty", null);
                } else {
                    ARouter.getInstance().build(path).navigation(activity);
                    result.success(null);
                }
                break;
            default:
                result.notImplemented();
        }
    }
}
