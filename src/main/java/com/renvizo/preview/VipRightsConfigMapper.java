package com.renvizo.preview;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvizo.common.bean.VipInfoBean;
import com.renvizo.network.bean.ConfigBean;
import com.renvizo.network.bean.HttpResponse;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Android_Vip_Rights" config holds the benefits banner pages as JSON text in its value; an
 * empty or missing value gives no pages.
 */
public final class VipRightsConfigMapper implements Function<HttpResponse<ConfigBean>, List<VipInfoBean>> {
    @Override
    public List<VipInfoBean> apply(HttpResponse<ConfigBean> response) {
        ConfigBean config = response == null ? null : response.getData();
        String value = config == null ? null : config.getValue();
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        List<VipInfoBean> list = new Gson().fromJson(value, new TypeToken<List<VipInfoBean>>() { }.getType());
        return list == null ? new ArrayList<>() : list;
    }
}
