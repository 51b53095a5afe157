package com.renvizo.main;

import com.renvizo.common.utils.SpUtils;
import com.renvizo.network.TokenRequest;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Switches the server environment (official when the switch is on, else test): it is stored, the
 * network layer builds its client for the new base URL, and the session of the old server ends.
 */
public final class ChangeEnvironmentSource implements SingleOnSubscribe<Boolean> {
    public final LaboratoryActivity activity;
    public final Object newValue;

    public ChangeEnvironmentSource(LaboratoryActivity activity, Object newValue) {
        this.activity = activity;
        this.newValue = newValue;
    }

    @Override
    public void subscribe(SingleEmitter<Boolean> emitter) {
        boolean official = (Boolean) newValue;
        SpUtils store = (SpUtils) ConfigHolder.getInstance().store;
        store.putBoolean(ConfigHolder.KEY_OFFICIAL_ENVIRONMENT, official);
        ConfigHolder.applyEnvironment(official);
        TokenRequest.logout();
        emitter.onSuccess(official);
    }
}
