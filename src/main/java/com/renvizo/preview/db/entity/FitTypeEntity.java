/*
 * Fit type row that works both as a Room entity and as a Gson bean. @SerializedName maps JSON
 * fields onto the columns, for example JSON "icon" to the iconUrl column. The key decides the list
 * layout through getViewType(), and it marks the AI retouch entry. getIdentity() supplies the id
 * to ResourceCatalog.
 */
package com.renvizo.preview.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import catalog.ResourceCatalog;

@Entity(tableName = FitTypeEntity.TABLE_NAME)
public class FitTypeEntity implements ResourceCatalog.Identifiable<String> {
    public static final String TABLE_NAME = "FitTypeEntity";

    @SerializedName("id")
    @NonNull
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "Id")
    private String id;

    @SerializedName("name")
    @ColumnInfo(name = "name")
    private String name;

    @SerializedName("icon")
    @ColumnInfo(name = "iconUrl")
    private String iconUrl;

    @SerializedName("key")
    @ColumnInfo(name = "key")
    private String mKey;

    @Expose(serialize = false, deserialize = false)
    @ColumnInfo(name = "lastClickTime")
    private long mLastClickTime;

    @Override
    public String getIdentity() {
        return id;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLastClickTime() {
        return mLastClickTime;
    }

    public void setLastClickTime(long lastClickTime) {
        mLastClickTime = lastClickTime;
    }

    /**
     * Prints only id, name and iconUrl, and leaves out key and lastClickTime.
     */
    @Override
    public String toString() {
        return "FitTypeEntity{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                '}';
    }

    public static final int LAYOUT_NORMAL = 0;
    public static final int LAYOUT_LONG = 1;

    /**
     * The two watermark keys get the long layout, and every other key, including null, gets the
     * normal one.
     */
    public int getViewType() {
        return isWaterMark() ? LAYOUT_LONG : LAYOUT_NORMAL;
    }

    public boolean isWaterMark() {
        return "style_time".equals(mKey)
                || "accessory_watermark".equals(mKey);
    }

    /** The AI retouch tab ("AI_change_pic", AI修图), an edit made after the shot. */
    public boolean isAiPostEdit() {
        return "AI_change_pic".equals(mKey);
    }
}
