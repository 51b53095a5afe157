/*
 * Receives the operation settings, drops this request from the network checker, marks the check as
 * finished and publishes each part of the settings to its own LiveData on the view model.
 */
package com.renvizo.preview.viewmodel;

import android.content.Context;

import com.renvizo.network.bean.OperationTag;
import com.sensetime.community.utils.NetworkChecker;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The server's operation settings arrived: the camera screen gets the operation tags, start-up
 * pop-ups, oversea banner, new-year activity and splash screen they carry.
 */
public final class PreviewFetchCallback implements Function1<OperationTag, Unit> {

    private final PreviewViewModel viewModel;
    private final int index;
    private final Context context;
    private final String requestId;

    public PreviewFetchCallback(PreviewViewModel viewModel, int index, Context context, String requestId) {
        this.viewModel = viewModel;
        this.index = index;
        this.context = context;
        this.requestId = requestId;
    }

    @Override
    public Unit invoke(OperationTag tag) {
        // The request succeeded, so its context is removed from the network checker.
        NetworkChecker.INSTANCE.unregisterRequestContext(requestId);
        // The flags change before any LiveData update, so observers triggered by those updates
        // already see the check as finished.
        viewModel.isOperationTagChecking = false;
        viewModel.isOperationTagChecked = true;
        // LiveData.setValue must run on the main thread and notifies active observers at once, so
        // this callback has to be invoked there.
        viewModel.operationTagLiveData.setValue(tag.getOperationTagList());
        viewModel.popupConfigLiveData.setValue(tag.getPopupConfigList());
        viewModel.overseaBannerLiveData.setValue(tag.getOverseaBannerInfo());
        viewModel.newYearLiveData.setValue(tag.getAppActivity());
        viewModel.splashLiveData.setValue(tag.getSplashScreen());
        return Unit.INSTANCE;
    }
}
