/*
 * Room row that keeps one FittingCustomParams object as JSON, keyed by its resKey.
 * fromFittingCustomParams() and toFittingCustomParams() convert in each direction. Each conversion
 * returns null instead of throwing when the input is unusable or Gson fails, and logs the error.
 */
package com.renvizo.preview.db.entity;

import util.Logger2;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;
import com.renvizo.preview.utils.border.FittingCustomParams;

@Entity(tableName = FittingCustomParamsEntity.TABLE_NAME)
public class FittingCustomParamsEntity {

    @Ignore
    public static final String TABLE_NAME = "FittingCustomParamsEntity";

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "resKey")
    public String resKey;

    @ColumnInfo(name = "paramsJson")
    public String paramsJson;

    /**
     * Returns null when params or its resKey is null, or when serialization throws. The key is
     * also kept in its own column as the primary key.
     */
    @Ignore
    public static FittingCustomParamsEntity fromFittingCustomParams(FittingCustomParams params) {
        if(params != null && params.getResKey() != null) {
            FittingCustomParamsEntity entity = new FittingCustomParamsEntity();
            entity.resKey = params.getResKey();
            try {
                entity.paramsJson = new Gson().toJson(params);
                return entity;
            } catch (Exception e) {
                Logger2.error(TABLE_NAME, "fromFittingCustomParams error", e);
            }
        }
        return null;
    }

    /**
     * After parsing, the row's resKey overwrites whatever key the JSON held, so the column is what
     * decides the key. Null JSON, a null parse result or a parse error all give null.
     */
    @Ignore
    public FittingCustomParams toFittingCustomParams() {
        if(paramsJson == null) {
            return null;
        }
        try {
            FittingCustomParams params = new Gson().fromJson(paramsJson, FittingCustomParams.class);
            if(params != null) {
                params.setResKey(resKey);
                return params;
            }
        } catch (Exception e) {
            Logger2.error(TABLE_NAME, "toFittingCustomParams error", e);
        }
        return null;
    }
}
