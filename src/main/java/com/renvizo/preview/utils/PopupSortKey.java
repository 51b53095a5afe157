package com.renvizo.preview.utils;

import com.renvizo.network.bean.PopupConfigBean;

import java.util.function.ToLongFunction;

/** Popups are shown in the order their show windows open (earliest start first). */
public final class PopupSortKey implements ToLongFunction<PopupConfigBean> {
    @Override
    public long applyAsLong(PopupConfigBean bean) {
        return bean.getStartTime();
    }
}
