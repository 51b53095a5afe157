/*
 * Persists one downloadable resource per string key, with its remote address, expected and local
 * checksums, install path and a numeric download status, and the key also serves as its
 * ResourceCatalog identity. needUpdate builds on isDownloaded, and updateLocalMd5 copies md5 into
 * localMd5 so that a completed install stops reporting a checksum mismatch.
 */
package com.renvizo.preview.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable
import catalog.ResourceCatalog

@Entity(tableName = DarkRoomEntity.TABLE_NAME)
class DarkRoomEntity : ResourceCatalog.Identifiable<String>, Serializable {

    companion object {
        const val TABLE_NAME = "DarkRoomEntity"
    }

    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "key")
    var key: String = ""

    @ColumnInfo(name = "entranceId")
    var entranceId: String? = null

    @ColumnInfo(name = "name")
    var name: String? = null

    @ColumnInfo(name = "description")
    var description: String? = null

    @ColumnInfo(name = "remoteUrl")
    var remoteUrl: String? = null

    @ColumnInfo(name = "md5")
    var md5: String? = null

    @ColumnInfo(name = "localMd5")
    var localMd5: String? = null

    @ColumnInfo(name = "installPath")
    var installPath: String? = null

    @ColumnInfo(name = "createTime")
    var createTime: Long = System.currentTimeMillis()

    @ColumnInfo(name = "updateTime")
    var updateTime: Long = System.currentTimeMillis()

    @ColumnInfo(name = "downloadStatus")
    var downloadStatus: Int = 0

    override fun getIdentity(): String {
        return key
    }

    // Status 2 marks a finished download
    fun isDownloaded(): Boolean {
        return downloadStatus == 2
                && !installPath.isNullOrEmpty()
    }

    /**
     * Returns true when the resource is not downloaded, or when md5 is set and differs from
     * localMd5. For example, status 2 with a path, md5 "a" and a null localMd5 returns true, while
     * a null md5 never forces an update on its own.
     */
    fun needUpdate(): Boolean {
        return !isDownloaded() || (md5 != null && md5 != localMd5)
    }

    fun updateLocalMd5() {
        localMd5 = md5
    }

}
