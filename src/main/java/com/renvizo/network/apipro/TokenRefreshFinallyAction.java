package com.renvizo.network.apipro;

import io.reactivex.functions.Action;

/** Ends a device-token refresh: the next call may start a new one. */
public final class TokenRefreshFinallyAction implements Action {
    private final ApiProPointsManager manager;

    public TokenRefreshFinallyAction(ApiProPointsManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        synchronized (manager) {
            manager.pendingAuth = null;
        }
    }
}
