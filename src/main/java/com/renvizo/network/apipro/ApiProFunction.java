package com.renvizo.network.apipro;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import retrofit2.HttpException;

/**
 * The manager's request steps (one class, picked by index):
 * 0 refresh error: a 403 with code 40302 turns the manager off, then the error is passed on;
 * 1 unwraps the envelope's data ({@link ApiProPointsManager#extractData});
 * 2 asks the points service for the balance with the given session generation.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ApiProFunction implements Function {
    private final Object owner;
    private final int step;

    public ApiProFunction(Object owner, int step) {
        this.owner = owner;
        this.step = step;
    }

    @Override
    public Object apply(Object input) {
        switch (step) {
            case 0: {
                Throwable t = (Throwable) input;
                if (t instanceof HttpException && ApiProPointsManager.getHttpErrorCode(t) == 40302) {
                    ((ApiProPointsManager) owner).disabled = true;
                }
                return Single.error(t);
            }
            case 1:
                return ApiProPointsManager.extractData((ApiProPointsManager) owner, (ApiProPointsManager.ApiResponse) input);
            case 2:
                return ((ApiProPointsManager.DomesticPointsService) owner).getBalance((String) input);
            default:
                throw new IllegalStateException("step " + step);
        }
    }
}
