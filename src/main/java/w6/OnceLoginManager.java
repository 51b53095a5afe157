package w6;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.renvizo.network.NetworkHolder;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.bean.LoginBean;
import com.renvizo.stub.carrier.CarrierLogin;
import com.sensetime.login.common.ILoginCallback;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import logging.Logger2;
import service.UserLoginService;

/**
 * Carrier one-click login: opens the carrier's authorization page, hands its token to the login
 * callback, and trades the token for the app's tokens at /login/flash. When one-click login can't
 * be offered the callback hears onOpenOnceLoginFailed and the caller falls back to the SMS code.
 */
public final class OnceLoginManager {
    private static final String TAG = "OnceLoginManager";
    private static final OnceLoginManager INSTANCE = new OnceLoginManager();

    /** Whether the last login through the login screen failed. */
    public boolean loginFailed;
    private ILoginCallback loginCallback;

    private OnceLoginManager() {
    }

    public static OnceLoginManager getInstance() {
        return INSTANCE;
    }

    public void setLoginCallback(ILoginCallback callback) {
        loginCallback = callback;
    }

    public void startOnceLogin(Activity activity) {
        if (!CarrierLogin.isAvailable(activity)) {
            Logger2.log(TAG, "one-click login not available", null);
            if (loginCallback != null) {
                loginCallback.onOpenOnceLoginFailed();
            }
            return;
        }
        CarrierLogin.openAuthPage(activity, new CarrierLogin.AuthListener() {
            @Override
            public void onPageShown() {
                if (loginCallback != null) {
                    loginCallback.onOnceLoginPageChanged(true);
                }
            }

            @Override
            public void onPageClosed() {
                if (loginCallback != null) {
                    loginCallback.onOnceLoginPageChanged(false);
                }
            }

            @Override
            public void onToken(String token) {
                if (loginCallback != null) {
                    loginCallback.onOnceLoginSuccess(token);
                }
            }

            @Override
            public void onFailed(boolean cancelled, String message) {
                Logger2.log(TAG, "one-click login failed: " + message, null);
                if (loginCallback != null) {
                    loginCallback.onOnceLoginFailed(cancelled);
                }
            }

            @Override
            public void onOtherLogin(Context context, View view) {
                if (loginCallback != null) {
                    loginCallback.onOtherLoginClicked(context, view);
                }
            }
        });
    }

    /** The /login/flash call for PARAMS {countryCode, flashToken}; null when it can't be built. */
    public Observable<HttpResponse<LoginBean>> requestFlashLogin(Map<String, String> params) {
        try {
            return NetworkHolder.Holder.INSTANCE.create(UserLoginService.class)
                    .requestFlashLogin(new HashMap<>(params));
        } catch (Exception e) {
            Logger2.log(TAG, "requestFlashLogin: " + e, null);
            return null;
        }
    }

    /** Ends the authorization page's waiting state once the app has an answer. */
    public void dismissLoginPage() {
        CarrierLogin.hideLoading();
    }

    /** Closes the authorization page. */
    public void finishAuthActivity() {
        CarrierLogin.closeAuthPage();
    }

    /** Whether the authorization page shows. */
    public boolean isLoginPageShowing() {
        return CarrierLogin.isAuthPageShowing();
    }

    /** Lets go of the authorization page (the login screen is done with it). */
    public void releaseLoginPage() {
        CarrierLogin.closeAuthPage();
    }
}
