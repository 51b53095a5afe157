package com.renvizo.preview.utils;

import com.renvizo.network.bean.HttpResponse;
import com.renvizo.preview.bean.BordBean;
import com.renvizo.preview.bean.DeviceDetailBean;
import com.renvizo.preview.db.entity.ThemeEntity;

import io.reactivex.functions.Function;
import refresh.RefreshLimiter;

/**
 * Turns the server's device detail into the theme's border list: the detail is stored for
 * offline use, the refresh time recorded and the list cached. When the server gives no detail,
 * the stored one is used.
 */
public final class RemoteBorderMapper implements Function<HttpResponse<DeviceDetailBean>, BordBean> {

    private final BorderLoadHelper helper;
    private final String refreshKey;
    private final ThemeEntity themeEntity;
    private final String deviceId;
    private final int bindTypeNum;
    private final String cacheKey;

    public RemoteBorderMapper(BorderLoadHelper helper, String refreshKey, ThemeEntity themeEntity, String deviceId,
            int bindTypeNum, String cacheKey) {
        this.helper = helper;
        this.refreshKey = refreshKey;
        this.themeEntity = themeEntity;
        this.deviceId = deviceId;
        this.bindTypeNum = bindTypeNum;
        this.cacheKey = cacheKey;
    }

    @Override
    public BordBean apply(HttpResponse<DeviceDetailBean> response) throws Exception {
        DeviceDetailBean detail = response == null || response.getStatusCode() != 200 ? null : response.getData();
        if (detail == null) {
            detail = helper.loadDetail(deviceId, bindTypeNum);
            if (detail == null) {
                detail = new DeviceDetailBean();
            }
        } else {
            helper.saveDetail(deviceId, bindTypeNum, detail);
            RefreshLimiter.Holder.INSTANCE.recordRefresh(refreshKey);
        }
        BordBean bordBean = helper.buildBordBean(detail, themeEntity, deviceId, bindTypeNum);
        helper.cache(cacheKey, bordBean);
        return bordBean;
    }
}
