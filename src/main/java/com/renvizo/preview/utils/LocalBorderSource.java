/*
 * Emits one BordBean per subscription and then completes: the BorderLoadHelper is asked for the
 * stored detail of this device and bind type and either builds the bean from it, or an empty bean
 * is emitted.
 */
package com.renvizo.preview.utils;

import com.renvizo.preview.bean.BordBean;
import com.renvizo.preview.bean.DeviceDetailBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * A theme's border list without asking the server: built from the device detail stored on the
 * last successful request; a device never fetched has no borders.
 */
public final class LocalBorderSource implements ObservableOnSubscribe<BordBean> {

    private final BorderLoadHelper helper;
    private final String deviceId;
    private final int bindTypeNum;

    public LocalBorderSource(BorderLoadHelper helper, String deviceId, int bindTypeNum) {
        this.helper = helper;
        this.deviceId = deviceId;
        this.bindTypeNum = bindTypeNum;
    }

    @Override
    public void subscribe(ObservableEmitter<BordBean> emitter) throws Exception {
        DeviceDetailBean detail = helper.loadDetail(deviceId, bindTypeNum);
        BordBean bordBean;
        if (detail == null) {
            bordBean = new BordBean(deviceId, new ArrayList<>(), bindTypeNum);
            bordBean.mFitTypeEntityList = new ArrayList<>();
            // The fit-type list and fit map get empty collections too, so no collection on the
            // empty bean is left null.
            bordBean.mFitMap = new LinkedHashMap<>();
        } else {
            bordBean = helper.buildBordBean(detail, null, deviceId, bindTypeNum);
        }
        emitter.onNext(bordBean);
        // Completion follows the single value; an exception from loadDetail or buildBordBean
        // leaves subscribe and reaches the subscriber as an error.
        emitter.onComplete();
    }
}
