package com.renvizo.preview.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.preview.bean.BeautyBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The beauty values of the camera: the one-key preset (smooth or normal) and the values the user
 * set per item on top of it, kept in the "preview" preferences. Item keys are those of the beauty
 * panel (101 white, 103 smooth skin, 201 face, 202 eye, 306 nose, 315 dark circles, 316 folds).
 */
public final class BeautyDataManager {
    private static final String KEY_CUSTOM = "key_beauty_custom_values";
    private static final String KEY_SMOOTH = "key_beauty_smooth_enabled";

    public static final class BeautyDataManagerHolder {
        public static final BeautyDataManager INSTANCE = new BeautyDataManager();

        private BeautyDataManagerHolder() {
        }
    }

    public boolean smoothEnabled;
    public final List<BeautyBean> smoothBeans = presets(new int[]{103, 201, 202, 306, 315, 316, 101},
            new float[]{0.6f, 0.3f, 0.3f, 0.2f, 0.4f, 0.4f, 0.3f});
    public final List<BeautyBean> normalBeans = presets(new int[]{103, 201, 202, 306, 315, 316, 101},
            new float[]{0.3f, 0.1f, 0.1f, 0f, 0.2f, 0.2f, 0.2f});
    /** The values the user set, by item key. */
    public final HashMap<Integer, Float> customValues = new HashMap<>();

    private final Gson gson = new Gson();

    private BeautyDataManager() {
        SpUtils sp = SpUtils.getInstance("preview");
        smoothEnabled = sp.getBoolean(KEY_SMOOTH, false);
        String json = sp.getString(KEY_CUSTOM);
        if (json != null && !json.isEmpty()) {
            Map<Integer, Float> stored = gson.fromJson(json, new TypeToken<HashMap<Integer, Float>>() { }.getType());
            if (stored != null) {
                customValues.putAll(stored);
            }
        }
    }

    private static List<BeautyBean> presets(int[] keys, float[] values) {
        List<BeautyBean> list = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            BeautyBean bean = new BeautyBean();
            bean.key = keys[i];
            bean.value = values[i];
            list.add(bean);
        }
        return list;
    }

    /** The one-key preset alone, by item key. */
    public HashMap<Integer, BeautyBean> getAutoBeautyMap() {
        HashMap<Integer, BeautyBean> map = new HashMap<>();
        for (BeautyBean bean : smoothEnabled ? smoothBeans : normalBeans) {
            map.put(bean.key, bean.copy());
        }
        return map;
    }

    /** The preset with the user's values over it, by item key. */
    public HashMap<Integer, BeautyBean> getBeautyMap() {
        HashMap<Integer, BeautyBean> map = getAutoBeautyMap();
        for (Map.Entry<Integer, Float> entry : customValues.entrySet()) {
            BeautyBean bean = new BeautyBean();
            bean.key = entry.getKey();
            bean.value = entry.getValue();
            map.put(bean.key, bean);
        }
        return map;
    }

    public void setValue(float value, int key) {
        customValues.put(key, value);
    }

    public void save() {
        SpUtils sp = SpUtils.getInstance("preview");
        sp.putString(KEY_CUSTOM, gson.toJson(customValues));
        sp.putBoolean(KEY_SMOOTH, smoothEnabled);
    }
}
