package com.renvizo.main;

import com.renvizo.common.utils.SpUtils;
import com.renvizo.network.NetworkConfig;

/**
 * The developer settings that outlive the app process ("config" preferences): which server
 * environment the app talks to ("change_official_environment", true = official). Opening it puts
 * the stored environment into NetworkConfig.
 */
public final class ConfigHolder {
    public static final String KEY_OFFICIAL_ENVIRONMENT = "change_official_environment";
    private static volatile ConfigHolder instance;

    public final Object store = SpUtils.getInstance("config");

    private ConfigHolder() {
        applyEnvironment(((SpUtils) store).preferences.getBoolean(KEY_OFFICIAL_ENVIRONMENT, true));
    }

    public static ConfigHolder getInstance() {
        if (instance == null) {
            synchronized (ConfigHolder.class) {
                if (instance == null) {
                    instance = new ConfigHolder();
                }
            }
        }
        return instance;
    }

    static void applyEnvironment(boolean official) {
        int env = official ? NetworkConfig.ENV_OFFICIAL : NetworkConfig.ENV_TEST;
        if (NetworkConfig.environment != env) {
            NetworkConfig.environment = env;
            NetworkConfig.needRefresh = true;
        }
    }
}
