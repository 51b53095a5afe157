/*
 * Logs the throwable with its source index under the LaboratoryActivity tag and shows its message
 * in a short toast.
 */
package handlers;

import android.widget.Toast;

import com.renvizo.common.utils.ToastUtils;

import io.reactivex.functions.Consumer;
import logging.Logger;

/** A developer test call that failed (1: the 401 test), logged and shown. */
public final class ApiErrorHandler implements Consumer<Throwable> {
    /**
     * Used only in the log text; the toast text does not depend on it.
     */
    public final int source;

    public ApiErrorHandler(int source) {
        this.source = source;
    }

    @Override
    public void accept(Throwable throwable) {
        Logger.error("LaboratoryActivity", "test call " + source + " failed", throwable);
        ToastUtils.show("401测试失败: " + throwable.getMessage(), Toast.LENGTH_SHORT);
    }
}
