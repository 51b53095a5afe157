package com.renvizo.preview.db.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvizo.preview.bean.IdsBean;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Room type converter for the id lists of ThemeEntity (default, selected and sub filter lists):
 * each list is stored as one JSON text column, and null stays null.
 */
public final class DbTypeConverter {

    private static final Gson GSON = new Gson();

    private static final Type IDS_LIST_TYPE = new TypeToken<List<IdsBean>>() {
    }.getType();

    @TypeConverter
    public static String idsBeanListToJson(List<IdsBean> list) {
        return list == null ? null : GSON.toJson(list, IDS_LIST_TYPE);
    }

    @TypeConverter
    public static List<IdsBean> jsonToIdsBeanList(String json) {
        return json == null ? null : GSON.fromJson(json, IDS_LIST_TYPE);
    }
}
