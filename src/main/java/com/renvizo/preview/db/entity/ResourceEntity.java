/*
 * Room row in table ResourceEntity adding a type string to the base resource fields; the TYPE_
 * constants name the values theme, maka, custom_border_logo and ai_label.
 */
package com.renvizo.preview.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(tableName = ResourceEntity.TABLE_NAME)
public class ResourceEntity extends BaseResourceEntity {
    public static final String TABLE_NAME = "ResourceEntity";
    public static final String TYPE_THEME = "theme";
    public static final String TYPE_MAKA = "maka";
    public static final String TYPE_CUSTOM_BORDER_LOGO = "custom_border_logo";
    public static final String TYPE_AI_LABEL = "ai_label";

    /**
     * 资源类型
     */
    @ColumnInfo(name = "type")
    public String mType;
}
