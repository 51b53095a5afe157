package com.renvizo.network;

/** Makes the app's Retrofit services (see {@link NetworkHolder}). */
public final class ServiceFactory {
    public static final NetworkHolder instance = NetworkHolder.INSTANCE;

    private ServiceFactory() {
    }

    public static <T> T create(Class<T> service) {
        return NetworkHolder.create(service);
    }
}
