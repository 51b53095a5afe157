package com.renvizo.common.utils;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.ConcurrentHashMap;

/** App-wide event channels by name, each a MutableLiveData. One bus, reached through several holders. */
public final class LiveDataBus {
    private final ConcurrentHashMap<String, MutableLiveData<Object>> channels = new ConcurrentHashMap<>();

    private LiveDataBus() {
    }

    public static final class Holder {
        public static final LiveDataBus INSTANCE = new LiveDataBus();
        public static final LiveDataBus instance = INSTANCE;

        private Holder() {
        }
    }

    public static final class InstanceHolder {
        public static final LiveDataBus INSTANCE = Holder.INSTANCE;
        public static final LiveDataBus instance = Holder.INSTANCE;

        private InstanceHolder() {
        }
    }

    public static final class SingletonHolder {
        public static final LiveDataBus INSTANCE = Holder.INSTANCE;

        private SingletonHolder() {
        }
    }

    public static LiveDataBus get() {
        return Holder.INSTANCE;
    }

    /** The channel of this name, made on first use. */
    public MutableLiveData<Object> with(String key) {
        MutableLiveData<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new MutableLiveData<>();
            MutableLiveData<Object> old = channels.putIfAbsent(key, channel);
            if (old != null) {
                channel = old;
            }
        }
        return channel;
    }

    public MutableLiveData<Object> getChannel(String key) {
        return with(key);
    }
}
