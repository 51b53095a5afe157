package com.renvizo.preview.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.renvizo.preview.db.entity.EditEffectEntity

import io.reactivex.Single

/**
 * 图片效果编辑信息 DAO
 */
@Dao
interface EditEffectDao {

    /**
     * 插入实体
     * @return 插入行的 ID
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
     fun insert(entity: EditEffectEntity): Long

    /**
     * 批量插入
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<EditEffectEntity>): List<Long>

    /**
     * 更新实体
     */
    @Update
     fun update(entity: EditEffectEntity)

    /**
     * 批量更新
     */
    @Update
     fun updateAll(entities: List<EditEffectEntity>)

    /**
     * 根据 ID 删除
     */
    @Query("DELETE FROM edit_effect_info WHERE id = :id")
     fun deleteById(id: Long)

    /**
     * 根据 ID 查询
     */
    @Query("SELECT * FROM edit_effect_info WHERE id = :id")
     fun getById(id: Long): EditEffectEntity?

    /**
     * 根据 ID 异步查询
     */
    @Query("SELECT * FROM edit_effect_info WHERE id = :id")
     fun getByIdAsync(id: Long): Single<EditEffectEntity>

    /**
     * 根据多个 ID 查询
     */
    @Query("SELECT * FROM edit_effect_info WHERE id IN (:ids)")
     fun getByIds(ids: List<Long>): List<EditEffectEntity>

    /**
     * 获取所有记录，按更新时间降序
     */
    @Query("SELECT * FROM edit_effect_info ORDER BY update_time DESC")
     fun getAll(): List<EditEffectEntity>

    /**
     * 根据原始文件路径查询
     */
    @Query("SELECT * FROM edit_effect_info WHERE original_path = :path ORDER BY update_time DESC LIMIT 1")
     fun getByPath(path: String): EditEffectEntity?

    /**
     * 根据原始文件路径异步查询
     */
    @Query("SELECT * FROM edit_effect_info WHERE original_path = :path ORDER BY update_time DESC LIMIT 1")
     fun getByPathAsync(path: String): Single<EditEffectEntity?>

    /**
     * 删除过期记录
     * @param expireTime 过期时间戳
     */
    @Query("DELETE FROM edit_effect_info WHERE update_time < :expireTime")
     fun deleteExpired(expireTime: Long)

    /**
     * 根据原始文件hash查询
     */
    @Query("SELECT * FROM edit_effect_info WHERE original_hash = :hash ORDER BY update_time DESC LIMIT 1")
     fun getByHash(hash: String): EditEffectEntity?
}
