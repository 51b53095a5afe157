/*
 * Wraps a server reply as a status code, a message and a typed payload. It adds a local result
 * flag that error() sets for failures built without any server reply. isSuccess reduces the code
 * to a single check against 200.
 */
package com.renvizo.network.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data is a type parameter, so Gson can build mData as the right class only when it is given the
 * full parameterized type.
 */
public class HttpResponse<Data> implements Serializable {


    /**
     * 本地请求结果，error() 置为 1
     */
    @Expose(serialize = false, deserialize = false)
    private int mResult;


    @SerializedName("code")
    private int mStatusCode;//使用者可用，用于区分是那种错误。如200 表示成功

    /**
     * Stays empty rather than null when the reply lacks "message", because Gson keeps the
     * initializer value for a missing key.
     */
    @SerializedName("message")
    private String mStatusMessage = "";//服务器状态信息

    @SerializedName("data")
    private Data mData;

    public static <T> HttpResponse<T> error(){
        HttpResponse<T> result = new HttpResponse<T>();
        result.setResult(1);
        return result;
    }

    public Data getData() {
        return mData;
    }

    public int getResult() {
        return mResult;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * 服务器返回的状态信息
     */
    public String getStatusMessage() {
        return mStatusMessage;
    }

    public boolean isSuccess(){
        return mStatusCode == 200;
    }

    public boolean isTokenExpire() {
        return mStatusCode == 200;
    }

    public void setData(Data mData) {
        this.mData = mData;
    }

    public void setResult(int mResult) {
        this.mResult = mResult;
    }

    public void setStatusCode(int mStatusCode) {
        this.mStatusCode = mStatusCode;
    }

    public void setStatusMessage(String mStatusMessage) {
        this.mStatusMessage = mStatusMessage;
    }



}
