/*
 * Declares the login operations that a module exposes as an ARouter provider. Callers get a login
 * request as an RxJava Observable of an HttpResponse wrapping a LoginBean, and can register an
 * ILoginCallback to receive outcomes.
 */
package com.sensetime.login.common;

import android.app.Activity;

import androidx.activity.ComponentActivity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.bean.LoginBean;

import io.reactivex.Observable;

import java.util.Map;

public interface ILoginProcessor extends IProvider {
    
    void showPrivacyDialog(ComponentActivity componentActivity);
    
    /**
     * 请求登录
     *
     * @param map
     */
    Observable<HttpResponse<LoginBean>> requestLogin(Map<String, String> map);
    
    void preloadLogin();
    
    void setLoginCallback(ILoginCallback iLoginCallback);
    
    void startOneClickLogin(Activity activity);
    
    void onLoginSuccess();
    
    void logout();
}
