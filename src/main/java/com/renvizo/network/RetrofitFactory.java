package com.renvizo.network;

/** Makes the app's Retrofit services (see {@link NetworkHolder}). */
public final class RetrofitFactory {

    public static final class Holder {
        public static final NetworkHolder INSTANCE = NetworkHolder.INSTANCE;

        private Holder() {
        }
    }

    private RetrofitFactory() {
    }
}
