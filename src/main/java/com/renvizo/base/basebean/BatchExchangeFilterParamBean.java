/*
 * Request body for a batch exchange, carrying a device id and the list of redeem codes to submit
 * together. Gson writes each field under the key given in its annotation.
 */
package com.renvizo.base.basebean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BatchExchangeFilterParamBean implements Serializable
{
    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("redeemCodes")
    private List<String> redeemCodes;

    public BatchExchangeFilterParamBean(String deviceId, List<String> redeemCodes)
    {
        this.deviceId    = deviceId;
        this.redeemCodes = redeemCodes;
    }
}
