package com.renvizo.common.utils;

/** The io-to-main transformer, under the names its callers use. */
@SuppressWarnings("rawtypes")
public final class SchedulerTransformer {
    public static final IoMainTransformer INSTANCE = new IoMainTransformer();
    public static final IoMainTransformer IO_TO_MAIN = INSTANCE;
    public static final IoMainTransformer TRANSFORMER = INSTANCE;
    public static final IoMainTransformer ioMain = INSTANCE;
    public static final IoMainTransformer ioToMain = INSTANCE;
    public static final IoMainTransformer transformer = INSTANCE;

    private SchedulerTransformer() {
    }
}
