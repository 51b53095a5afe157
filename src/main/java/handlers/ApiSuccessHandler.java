/*
 * Logs the response's status code with its source index. It then shows a short toast: a fixed text
 * when isSuccess holds, otherwise a prefix followed by the status message.
 */
package handlers;

import android.widget.Toast;

import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.bean.HttpResponse;

import io.reactivex.functions.Consumer;
import logging.Logger;

/** The answer of a developer test call (1: the 401 test), logged and shown. */
public final class ApiSuccessHandler implements Consumer<HttpResponse<?>> {
    /**
     * Used only in the log line; the toast text does not include it.
     */
    public final int source;

    public ApiSuccessHandler(int source) {
        this.source = source;
    }

    @Override
    public void accept(HttpResponse<?> response) {
        Logger.info("LaboratoryActivity", "test call " + source + ": code=" + response.getStatusCode());
        ToastUtils.show(response.isSuccess() ? "401测试成功：请求已通过" : "401测试返回: " + response.getStatusMessage(),
                Toast.LENGTH_SHORT);
    }
}
