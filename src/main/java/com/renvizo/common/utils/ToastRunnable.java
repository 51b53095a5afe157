package com.renvizo.common.utils;

import com.renvizo.common.R;

/** Shows the generic "operation failed" toast, formatted with the given arguments. */
public final class ToastRunnable implements Runnable {
    private final Object[] args;

    public ToastRunnable(Object[] args) {
        this.args = args;
    }

    @Override
    public void run() {
        ToastUtils.show(AppUtils.getContext().getString(R.string.common_operation_failed, args));
    }
}
