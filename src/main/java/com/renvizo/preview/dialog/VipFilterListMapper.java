package com.renvizo.preview.dialog;

import com.google.gson.Gson;
import com.renvizo.network.bean.ConfigBean;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.bean.VipFilterBean;
import com.renvizo.network.bean.VipFilterBeans;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

/**
 * Turns the "android_vip_filters" config into the VIP filters the subscribe dialog's banner
 * shows: the config value is JSON with the list under "default"; a failed or empty answer is an
 * error.
 */
public final class VipFilterListMapper implements Function<HttpResponse<ConfigBean>, List<VipFilterBean>> {
    @Override
    public List<VipFilterBean> apply(HttpResponse<ConfigBean> response) {
        ConfigBean config = response.getData();
        if (!response.isSuccess() || config == null || config.getValue() == null) {
            throw new IllegalStateException("no vip filter config: " + response.getStatusMessage());
        }
        VipFilterBeans beans = new Gson().fromJson(config.getValue(), VipFilterBeans.class);
        List<VipFilterBean> list = beans == null ? null : beans.getVipInfoBeanList();
        return list == null ? new ArrayList<>() : list;
    }
}
