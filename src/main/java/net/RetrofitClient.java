package net;

import com.renvizo.network.NetworkHolder;

/** Makes the app's Retrofit services (see {@link NetworkHolder}). */
public final class RetrofitClient {

    public static final class Holder {
        public static final NetworkHolder INSTANCE = NetworkHolder.INSTANCE;

        private Holder() {
        }
    }

    private RetrofitClient() {
    }
}
