/*
 * Maps the config response to a ContactBean by parsing the config value as JSON.
 */
package com.renvizo.main;

import com.google.gson.Gson;
import com.renvizo.main.bean.ContactBean;
import com.renvizo.network.bean.ConfigBean;
import com.renvizo.network.bean.HttpResponse;

import io.reactivex.functions.Function;

/**
 * The "Contact_US" config: its value is the ContactBean as JSON text.
 */
public final class ResetOssCallback implements Function<HttpResponse<ConfigBean>, ContactBean> {
    @Override
    public ContactBean apply(HttpResponse<ConfigBean> response) {
        ConfigBean config = response.getData();
        // A failed response, missing data or a missing value all throw, which the Rx chain
        // delivers as an error carrying the server's status message.
        if (!response.isSuccess() || config == null || config.getValue() == null) {
            throw new IllegalStateException("no contact config: " + response.getStatusMessage());
        }
        // A new Gson on each call; a value that is not valid JSON makes Gson throw.
        return new Gson().fromJson(config.getValue(), ContactBean.class);
    }
}
