/*
 * Holds one Room row per edited media item in the edit_effect_info table, linking the source path
 * and hash to a theme resource key. Each kind of edit is kept as a serialized JSON string,
 * alongside the source dimensions, an apply-to-all flag and shooting details stored as text. All
 * fields are val, so a changed record is built as a new instance, for example with copy.
 */
package com.renvizo.preview.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id defaults to 0, so Room assigns a new value on insert. Both timestamps default to the
 * clock at construction in epoch milliseconds, so copy keeps an existing updateTime unless a new
 * one is passed.
 */
@Entity(tableName = "edit_effect_info")
data class EditEffectEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long = 0,

    /**
     *原始图片路径
     */
    @ColumnInfo(name = "original_path")
    val originalPath: String,

    /**
     *原始图片hash
     */
    @ColumnInfo(name = "original_hash")
    val originalHash: String? = null,

    /**
     *媒体类型
     */
    @ColumnInfo(name = "media_type")
    val mediaType:Int = 0,

    /**
     *套底滤镜对应资源库的key
     */
    @ColumnInfo(name = "theme_key")
    val themeKey:String? = null,

    //调色信息
    @ColumnInfo(name = "fitting_config_json")
    val fittingConfigJson: String? = null,

    //AI修饰信息
    @ColumnInfo(name = "ai_play_json")
    val aiPlayJson: String? = null,

    //修复信息
    @ColumnInfo(name = "ai_repair_json")
    val aiRepairJson: String? = null,

    @ColumnInfo(name = "ai_transition_json")
    val aiTransitionJson:String? = null,

    //源图宽
    @ColumnInfo(name = "media_width")
    val mediaWidth: Int = 0,

    //源图高
    @ColumnInfo(name = "media_height")
    val mediaHeight: Int = 0,

    //源图宽高比
    @ColumnInfo(name = "media_ratio")
    val mediaRatio: Int = 0,

    /**
     *是否被"应用"到整个相册
     */
    @ColumnInfo(name = "apply_all_status")
    val applyAllStatus: Boolean = false,

    /**
     *拍摄信息
     * 感光度
     */
    @ColumnInfo(name = "shoot_iso")
    val shootIso: String? = null,

    /**
     *拍摄信息
     * 焦段
     */
    @ColumnInfo(name = "shoot_focal_length")
    val shootFocalLength: String? = null,

    /**
     *拍摄信息
     * 快门速度
     */
    @ColumnInfo(name = "shoot_shutter")
    val shootShutter: String? = null,

    /**
     *创建时间
     */
    @ColumnInfo(name = "create_time")
    val createTime: Long = System.currentTimeMillis(),

    /**
     *更新时间
     */
    @ColumnInfo(name = "update_time")
    val updateTime: Long = System.currentTimeMillis()
)
