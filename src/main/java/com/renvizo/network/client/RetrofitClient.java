package com.renvizo.network.client;

import com.renvizo.network.NetworkHolder;

/** Makes the app's Retrofit services (see {@link NetworkHolder}). */
public final class RetrofitClient {
    public static final NetworkHolder instance = NetworkHolder.INSTANCE;

    private RetrofitClient() {
    }
}
