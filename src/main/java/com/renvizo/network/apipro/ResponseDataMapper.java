/*
 * Turns a generic HttpResponse into its data for a reactive map step, failing the stream with an
 * ApiProException otherwise.
 */
package com.renvizo.network.apipro;

import com.renvizo.network.bean.HttpResponse;

import java.io.IOException;

import io.reactivex.functions.Function;

/** Unwraps a successful reply's data; an unsuccessful reply fails with its code and message. */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ResponseDataMapper implements Function<HttpResponse, Object> {
    private final int source;

    public ResponseDataMapper(int source) {
        this.source = source;
    }

    @Override
    public Object apply(HttpResponse response) throws Exception {
        // A success reply with null data fails too; a null reply fails with code 0 and an empty
        // message.
        if (response == null || !response.isSuccess() || response.getData() == null) {
            throw new ApiProPointsManager.ApiProException(response == null ? 0 : response.getStatusCode(),
                    response == null ? "" : response.getStatusMessage(), null);
        }
        return response.getData();
    }
}
