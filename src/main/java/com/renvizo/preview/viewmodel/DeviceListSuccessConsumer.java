package com.renvizo.preview.viewmodel;

import com.renvizo.network.bean.HttpResponse;

import java.util.List;

import io.reactivex.functions.Consumer;
import logging.AppLogger;
import refresh.RefreshLimiter;
import resource.DeviceInfo;
import resourcedao.FittingCustomParamsDao;

/**
 * The server's theme list arrived: it is merged into the theme table (the table observation of
 * loadThemeListFromDb then posts the new list) and the time is recorded, so the list is not
 * fetched again within the refresh interval. A failed answer shows the cached themes.
 */
public final class DeviceListSuccessConsumer implements Consumer<HttpResponse<List<DeviceInfo>>> {

    private final ThemesViewModel viewModel;
    private final FittingCustomParamsDao dao;

    public DeviceListSuccessConsumer(ThemesViewModel viewModel, FittingCustomParamsDao dao) {
        this.viewModel = viewModel;
        this.dao = dao;
    }

    @Override
    public void accept(HttpResponse<List<DeviceInfo>> response) {
        if (response == null || response.getStatusCode() != 200 || response.getData() == null) {
            AppLogger.warn("ThemesViewModel", "requestDeviceList failed", null);
            viewModel.loadCachedThemes();
            return;
        }
        RefreshLimiter.Holder.INSTANCE.recordRefresh("type_theme_list");
        viewModel.syncToDB(dao.queryAllThemes(), response.getData(), false);
    }
}
