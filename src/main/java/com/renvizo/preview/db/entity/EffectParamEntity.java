/*
 * Room row that stores a list of DBEffectParamBean under a single string key built by buildKey()
 * from a sub-directory path and a resource key. copy() gives a deep copy, so the copy's beans can
 * be edited without touching the original entity.
 */
package com.renvizo.preview.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.renvizo.preview.bean.DBEffectParamBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Entity(tableName = EffectParamEntity.TABLE_NAME)
public class EffectParamEntity implements Serializable {
    public static final String TABLE_NAME = "EffectParam";
    @NonNull
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "composeKey")
    private String mComposeKey;

    /**
     * Room can store this list column only through a type converter registered on the database.
     */
    @ColumnInfo(name = "paramList")
    private List<DBEffectParamBean> mDBEffectParamBeanList;

    /**
     * Joins the two parts with an underscore. For example, ("dir", "res1") gives "dir_res1", and a
     * null part shows up as "null".
     */
    public static String buildKey(String subDirPath, String resKey) {
        return subDirPath + "_" + resKey;
    }

    /**
     * A null list stays null in the copy. Otherwise every bean is copied with its own copy() into
     * a new list.
     */
    public EffectParamEntity copy() {
        EffectParamEntity effectParamEntity = new EffectParamEntity();
        effectParamEntity.setComposeKey(mComposeKey);
        if (mDBEffectParamBeanList != null) {
            List<DBEffectParamBean> beanList = new ArrayList<>();
            effectParamEntity.setDBEffectParamBeanList(beanList);
            for (DBEffectParamBean bean : mDBEffectParamBeanList) {
                beanList.add(bean.copy());
            }
        }
        return effectParamEntity;
    }

    public String getComposeKey() {
        return mComposeKey;
    }

    public void setComposeKey(String composeKey) {
        this.mComposeKey = composeKey;
    }

    public List<DBEffectParamBean> getDBEffectParamBeanList() {
        return mDBEffectParamBeanList;
    }

    public void setDBEffectParamBeanList(List<DBEffectParamBean> DBEffectParamBeanList) {
        this.mDBEffectParamBeanList = DBEffectParamBeanList;
    }
}
