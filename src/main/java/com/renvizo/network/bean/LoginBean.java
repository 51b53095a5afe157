/*
 * Login reply holder: the token maps from "token", while refreshToken and isNewUser match JSON
 * keys by their field names.
 */
package com.renvizo.network.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginBean implements Serializable {
    @SerializedName("token")
    public String mToken;// 用户token
    public String refreshToken; //自动登录票据
    public boolean isNewUser;// 是否新用户
}
