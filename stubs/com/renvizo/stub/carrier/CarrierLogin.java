// Stand-in for the carrier one-click ("flash") login SDK, which is not served and whose API the
// app's code never names (its wrapper, w6.OnceLoginManager, is the only user). Plain behaviour:
// one-click login is offered when the SIM is ready and the carrier server is known (the backend
// stand-in, at the app's base-URL setting "app.api.baseUrl"); its authorization page is a dialog
// over the calling screen with a one-click button, an "other number" button and back; the
// one-click button asks POST <server>/carrier/flash-token for a token and hands it on.
package com.renvizo.stub.carrier;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class CarrierLogin {

    /** What the authorization page reports. */
    public interface AuthListener {
        void onPageShown();

        void onPageClosed();

        /** The one-click token for this SIM's number. */
        void onToken(String token);

        /** No token: CANCELLED when the user went back, else the carrier refused. */
        void onFailed(boolean cancelled, String message);

        /** The "log in with another number" button. */
        void onOtherLogin(Context context, View view);
    }

    public static final String SERVER_PROPERTY = "app.api.baseUrl";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Dialog page;
    public static Button oneClickButton;
    public static Button otherButton;

    private CarrierLogin() {
    }

    /** Whether one-click login can be offered on this device now. */
    public static boolean isAvailable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String server = System.getProperty(SERVER_PROPERTY);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY
                && server != null && !server.isEmpty();
    }

    /** Shows the authorization page over ACTIVITY. */
    public static void openAuthPage(Activity activity, AuthListener listener) {
        closeAuthPage();
        Dialog dialog = new Dialog(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText("本机号码一键登录");
        content.addView(title);
        Button oneClick = new Button(activity);
        oneClick.setText("一键登录");
        Button other = new Button(activity);
        other.setText("其他手机号登录");
        content.addView(oneClick);
        content.addView(other);
        dialog.setContentView(content);
        dialog.setOnCancelListener(d -> {
            page = null;
            listener.onPageClosed();
            listener.onFailed(true, "cancelled");
        });
        oneClick.setOnClickListener(v -> {
            v.setEnabled(false);
            requestToken(listener);
        });
        other.setOnClickListener(v -> listener.onOtherLogin(activity, v));
        page = dialog;
        oneClickButton = oneClick;
        otherButton = other;
        dialog.show();
        listener.onPageShown();
    }

    /** Closes the authorization page, if it shows. */
    public static void closeAuthPage() {
        Dialog dialog = page;
        page = null;
        oneClickButton = null;
        otherButton = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnCancelListener(null);
            dialog.dismiss();
        }
    }

    /** Ends the page's waiting state after the app has used a token, so it can be tried again. */
    public static void hideLoading() {
        if (oneClickButton != null) {
            oneClickButton.setEnabled(true);
        }
    }

    public static boolean isAuthPageShowing() {
        return page != null && page.isShowing();
    }

    private static void requestToken(AuthListener listener) {
        String server = System.getProperty(SERVER_PROPERTY);
        new Thread(() -> {
            String token = null;
            String message = "carrier unavailable";
            try {
                URL url = new URL(server.endsWith("/") ? server + "carrier/flash-token" : server + "/carrier/flash-token");
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write("{}".getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = c.getInputStream()) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    for (int n; (n = in.read(b)) > 0; ) {
                        buf.write(b, 0, n);
                    }
                    JSONObject reply = new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
                    JSONObject data = reply.optJSONObject("data");
                    if (data != null && !data.optString("token").isEmpty()) {
                        token = data.optString("token");
                    } else {
                        message = reply.optString("message", message);
                    }
                }
            } catch (Exception e) {
                message = String.valueOf(e.getMessage());
            }
            final String result = token;
            final String error = message;
            MAIN.post(() -> {
                if (result != null) {
                    listener.onToken(result);
                } else {
                    listener.onFailed(false, error);
                }
            });
        }, "carrier-login").start();
    }
}
