package com.renvizo.network;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** Makes the app's Retrofit services (see {@link NetworkHolder}); also Retrofits for a given URL and client. */
public final class ApiServiceFactory {

    public static final class Holder {
        public static final ApiServiceFactory INSTANCE = new ApiServiceFactory();

        private Holder() {
        }
    }

    private ApiServiceFactory() {
    }

    public <T> T create(Class<T> service) {
        return NetworkHolder.create(service);
    }

    public static Retrofit newRetrofit(String baseUrl, OkHttpClient client) {
        return NetworkHolder.newRetrofit(baseUrl, client);
    }

    public static Retrofit createRetrofit(String baseUrl, OkHttpClient client) {
        return NetworkHolder.newRetrofit(baseUrl, client);
    }
}
