package com.renvizo.preview.db.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvizo.preview.bean.DBEffectParamBean;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Room type converter for the parameter list of EffectParamEntity, stored as one JSON text
 * column; null stays null.
 */
public final class OssInitCallback {

    private static final Gson GSON = new Gson();

    private static final Type PARAM_LIST_TYPE = new TypeToken<List<DBEffectParamBean>>() {
    }.getType();

    @TypeConverter
    public static String paramListToJson(List<DBEffectParamBean> list) {
        return list == null ? null : GSON.toJson(list, PARAM_LIST_TYPE);
    }

    @TypeConverter
    public static List<DBEffectParamBean> jsonToParamList(String json) {
        return json == null ? null : GSON.fromJson(json, PARAM_LIST_TYPE);
    }
}
