package com.renvizo.common.utils;

/** Rx helpers: the io-to-main transformer. */
@SuppressWarnings("rawtypes")
public final class RxUtils {
    public static final IoMainTransformer ioToMain = SchedulerTransformer.INSTANCE;

    private RxUtils() {
    }
}
