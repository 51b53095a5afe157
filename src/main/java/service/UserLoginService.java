package service;

import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.bean.LoginBean;
import com.renvizo.network.bean.UserInfo;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Login endpoints (paths as TokenManager names them): the SMS code, phone-code login, carrier
 * one-click ("flash") login, and the logged-in user's profile.
 */
public interface UserLoginService {

    /** Sends a login code by SMS to PHONE. */
    @GET("/login/code")
    Observable<HttpResponse<Object>> requestCode(@Query("phone") String phone, @Query("countryCode") String countryCode);

    /** Logs in with {phone, countryCode, captcha}. */
    @POST("/login/phone")
    Observable<HttpResponse<LoginBean>> requestLogin(@Body Map<String, String> param);

    /** Logs in with {countryCode, flashToken}, the token the carrier SDK handed out. */
    @POST("/login/flash")
    Observable<HttpResponse<LoginBean>> requestFlashLogin(@Body Map<String, String> param);

    /** The profile of TARGET_USER_ID, or of the logged-in user when it is empty. */
    @GET("/user")
    Observable<HttpResponse<UserInfo>> requestUerInfo(@Query("targetUserID") String targetUserId);
}
