package com.renvizo.preview.utils;

import com.renvizo.common.utils.SpUtils;
import com.renvizo.preview.utils.border.FittingConfig;

import java.util.HashMap;

/**
 * Fitting state kept across edits: the date chosen for each theme's time watermark (also saved
 * in the "fitting_config" preferences), the last edited config of each fitting (a snapshot with
 * its time and version) and the store other fitting values go to.
 */
public final class FittingConfigManager {
    private static final FittingConfigManager INSTANCE = new FittingConfigManager();

    public final SpUtils store = SpUtils.getInstance("fitting_config");
    public final HashMap<String, DateInfo> dateInfoMap = new HashMap<>();
    private final HashMap<String, FittingConfigSnapshot> snapshots = new HashMap<>();

    public static FittingConfigManager getInstance() {
        return INSTANCE;
    }

    public void saveDateInfo(String key, DateInfo dateInfo) {
        store.putLong("date_mills_" + key, dateInfo.dateTimeMills);
        store.putInt("date_mode_" + key, dateInfo.dateMode);
    }

    public synchronized FittingConfigSnapshot getSnapshot(String key) {
        return snapshots.get(key);
    }

    public synchronized void saveSnapshot(String key, FittingConfig config, long timestamp, int version) {
        FittingConfigSnapshot snapshot = new FittingConfigSnapshot();
        snapshot.config = config;
        snapshot.timestamp = timestamp;
        snapshot.version = version;
        snapshots.put(key, snapshot);
    }

    public static final class DateInfo {
        public long dateTimeMills;
        public int dateMode;
    }

    public static final class FittingConfigSnapshot {
        public FittingConfig config;
        public long timestamp;
        public int version;
    }
}
