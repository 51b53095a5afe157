/*
 * Request body for redeeming a single code, which Gson writes under the "code" key.
 */
package com.renvizo.base.basebean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExchangeFilterParamBean implements Serializable
{
    public ExchangeFilterParamBean(String code)
    {
        this.code = code;
    }

    @SerializedName("code")
    private String code;
}
