/*
 * Converts edit-effect data between MediaEffectInfo objects, JSON strings and EditEffectEntity
 * rows, and builds Photo objects from MediaEntity rows. Fitting configs are stored as a JSON
 * object holding "configs" plus optional time mark fields, and parsing accepts both that wrapper
 * and a bare config map. Transition and AI effect maps are plain string maps written directly.
 * Before building an entity, mediaEffectInfo2DbEntity fills empty shoot Exif fields, first from
 * the cached camera header when paths match and then from the image file. The JSON converters log
 * errors and return null rather than throwing.
 */
package com.renvizo.preview.utils

import android.webkit.MimeTypeMap
import androidx.exifinterface.media.ExifInterface
import cn.fly.commons.LogHelpers
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.renvizo.common.album.entity.Photo
import com.renvizo.common.utils.CacheUtils
import com.renvizo.preview.bean.CameraExifParams
import com.renvizo.preview.bean.MediaEffectInfo
import com.renvizo.preview.db.entity.EditEffectEntity
import com.renvizo.preview.db.entity.MediaEntity
import com.renvizo.preview.db.entity.ThemeEntity
import com.renvizo.preview.utils.border.FittingConfig
import diagnostics.DebugLog
import logging.Logger2
import java.lang.reflect.Type
import java.util.HashMap
import java.util.Locale

object ImportEditUtils {
    private const val TAG = "UtilsImportEdit"
    /**
     * A single Gson instance serves every conversion in this object.
     */
    private val gson = Gson()

    // Map -> JSON
    @JvmStatic
    fun fittingConfigMapToJson(map: Map<String, FittingConfig>?): String? {
        // A time mark of -1 means none, so a null or empty map yields null here.
        return fittingConfigMapToJson(map, -1L, -1)
    }

    // Map -> JSON
    @JvmStatic
    fun fittingConfigMapToJson(map: Map<String, FittingConfig>?, timeMarkMills: Long): String? {
        return fittingConfigMapToJson(map, timeMarkMills, -1)
    }

    // Map -> JSON
    @JvmStatic
    fun fittingConfigMapToJson(
        map: Map<String, FittingConfig>?,
        timeMarkMills: Long,
        timeMarkMode: Int
    ): String? {
        // Null is returned only when both are absent. For example, an empty map with timeMarkMills
        // 0 still produces JSON, because 0 passes the >= 0 check.
        val hasMap = map != null && map.isNotEmpty()
        val hasTimeMark = timeMarkMills >= 0L
        if (!hasMap && !hasTimeMark) return null
        return try {
            val root = HashMap<String, Any?>()
            // "configs" is put in even when the map is null or empty, so the output stays in the
            // wrapper form the reader recognises.
            root["configs"] = map
            // timeMarkMode is written only together with a non-negative timeMarkMills, so a mode
            // without a mark is dropped.
            if (hasTimeMark) {
                root["timeMarkMills"] = timeMarkMills
                root["timeMarkMode"] = timeMarkMode
            }
            gson.toJson(root)
        } catch (e: Exception) {
            DebugLog.error("fittingConfigMapToJson error: ", e.message, TAG, null)
            null
        }
    }

    // JSON -> Map
    @JvmStatic
    fun jsonToFittingConfigMap(json: String?): Map<String, FittingConfig>? {
        return jsonToFittingConfigMap(json, null)
    }

    // JSON -> Map / MediaEffectInfo
    @JvmStatic
    fun jsonToFittingConfigMap(json: String?, info: MediaEffectInfo?): Map<String, FittingConfig>? {
        // Null or empty input returns before info is touched, so its time mark fields keep their
        // values.
        if (json.isNullOrEmpty()) return null
        return try {
            // If the top level is not a JSON object, asJsonObject throws IllegalStateException,
            // which the matching catch below turns into null.
            val root = JsonParser.parseString(json).asJsonObject
            if (root.has("configs") || root.has("timeMarkMills")) {
                // A missing key resets the field to -1, overwriting any earlier value. With a null
                // info, the safe calls skip both assignments.
                info?.mTimeMarkMills = if (root.has("timeMarkMills")) root.get("timeMarkMills").asLong else -1L
                info?.mTimeMarkMode = if (root.has("timeMarkMode")) root.get("timeMarkMode").asInt else -1
                // A wrapper holding only a time mark still sets info's time mark, but it returns
                // no map.
                val cfgEl = root.get("configs") ?: return null
                if (cfgEl.isJsonNull) return null
                val type: Type = object : TypeToken<Map<String, FittingConfig>>() {}.type
                // No emptiness check is made here, so {"configs":{}} gives an empty map. The same
                // empty map in bare form gives null below.
                val cfgMap = gson.fromJson<Map<String, FittingConfig>>(cfgEl, type)
                return cfgMap
            }
            // Without a "configs" or "timeMarkMills" key the whole string is read as a bare config map, so JSON
            // written before the wrapper object still loads; such input leaves info's time mark
            // fields untouched.
            val type: Type = object : TypeToken<Map<String, FittingConfig>>() {}.type
            val map = gson.fromJson<Map<String, FittingConfig>>(json, type)
            // "{}" has neither wrapper key, so it reaches this branch, parses to an empty map and
            // returns null with a warning.
            if (map != null && map.isNotEmpty()) {
                map
            } else {
                Logger2.warn(TAG, "jsonToFittingConfigMap: parsed result is null or empty", null)
                null
            }
        } catch (e: JsonSyntaxException) {
            DebugLog.error("jsonToFittingConfigMap JsonSyntaxException: ", e.message, TAG, null)
            null
        } catch (e: IllegalStateException) {
            DebugLog.error("jsonToFittingConfigMap IllegalStateException: ", e.message, TAG, null)
            null
        } catch (e: Exception) {
            DebugLog.error("jsonToFittingConfigMap error: ", e.message, TAG, null)
            null
        }
    }

    // HashMap -> JSON Videotransition info
    @JvmStatic
    fun videoTransitionInfoToJson(map: Map<String, String>?): String? {
        // An empty map gives null rather than "{}", so an empty map and a missing map are stored
        // the same way.
        if (map == null || map.isEmpty()) return null
        return try {
            gson.toJson(map)
        } catch (e: Exception) {
            DebugLog.error("videoTransitionInfoToJson error: ", e.message, TAG, null)
            null
        }
    }

    // JSON -> HashMap Videotransition info
    @JvmStatic
    fun jsonToVideoTransitionInfo(json: String?): HashMap<String, String>? {
        if (json.isNullOrEmpty()) return null
        return try {
            val type: Type = object : TypeToken<HashMap<String, String>>() {}.type
            // Gson returns null for the literal text "null", so that case also ends as null
            // without an error.
            gson.fromJson(json, type)
        } catch (e: Exception) {
            DebugLog.error("jsonToVideoTransitionInfo error: ", e.message, TAG, null)
            null
        }
    }

    // HashMap ->JSON AI Effect info
    @JvmStatic
    fun aiEffectInfoToJson(map: Map<String, String>?): String? {
        // Follows the same empty-to-null rule as the transition map.
        if (map == null || map.isEmpty()) return null
        return try {
            gson.toJson(map)
        } catch (e: Exception) {
            DebugLog.error("aiEffectInfoToJson error: ", e.message, TAG, null)
            null
        }
    }

    //JSON -> HashMap AI Effect info
    @JvmStatic
    fun jsonToAiEffectInfo(json: String?):HashMap<String, String>? {
        if (json.isNullOrEmpty()) return null
        return try {
            val type: Type = object : TypeToken<HashMap<String, String>>() {}.type
            // Used for both the AI play column and the AI repair column when reading entities.
            gson.fromJson(json, type)
        } catch (e: Exception) {
            DebugLog.error("jsonToAiEffectInfo error: ", e.message, TAG, null)
            null
        }
    }

    // MediaEffectInfo -> DB Entity
    fun mediaEffectInfo2DbEntity(photo: Photo, info: MediaEffectInfo): EditEffectEntity {
        // Packs the fitting configs and the time mark into one string through the wrapper form
        // above.
        val fittingJson = fittingConfigMapToJson(info.mFittingConfigMap, info.mTimeMarkMills, info.mTimeMarkMode)
        //保存入库前，补全为空的 Exif 参数
        ensureShootExifFromFileOnInfo(photo, info)
        return EditEffectEntity(
            photo.editId,
            photo.mOriginPath ?: photo.path!!,
            null,
            0,
            info.mThemeEntity?.key,
            fittingJson,
            null,
            null,
            null,
            info.mMediaWidth,
            info.mMediaHeight,
            info.mMediaRatio,
            info.mApplyAllStatus,
            info.mShootIso,
            info.mShootFocalLength,
            info.mShootShutter,
            System.currentTimeMillis(),
            System.currentTimeMillis()
        )
    }

    /**
     * 当前 Exif 数据为空时，补读原图 Exif。
     */
    private fun ensureShootExifFromFileOnInfo(photo: Photo, info: MediaEffectInfo) {
        // Without a resolvable path, the method leaves every shoot field as it was.
        val path = ExifUtils.getPhotoPath(photo, info.currentEditPath)
        if (path == null) return
        // The cache runs first, so matching camera values win, and the file's Exif only fills
        // fields still empty.
        fillShootFromHeaderCacheIfPathMatches(info, path)
        try {
            // If the file cannot be read, the constructor throws. The catch keeps whatever the
            // cache step already filled.
            val exif = ExifInterface(path)
            if (info.mShootIso.isNullOrEmpty()) {
                val iso = ExifUtils.readIsoFromExif(exif)
                // An empty reading leaves the field empty, so a later save tries again.
                if (iso.isNotEmpty()) {
                    info.mShootIso = iso
                }
            }
            if (info.mShootFocalLength.isNullOrEmpty()) {
                val fl = ExifUtils.readFocalLengthFromExif(exif)
                if (fl.isNotEmpty()) {
                    info.mShootFocalLength = fl
                }
            }
            if (info.mShootShutter.isNullOrEmpty()) {
                val sh = ExifUtils.readShutterFromExif(exif)
                if (sh.isNotEmpty()) {
                    info.mShootShutter = sh
                }
            }
        } catch (e: Exception) {
            // Exif read failed, ignore
        }
    }

    /**
     * 路径与相机暂存的拍摄参数一致时，用暂存的参数补全为空的 Exif 数据。
     */
    private fun fillShootFromHeaderCacheIfPathMatches(info: MediaEffectInfo, imagePath: String) {
        // The method returns unchanged when there is no cached entry or it has no captured path.
        val cached = CacheUtils.get("cache_key_header_info", "cache_key_header_info") as CameraExifParams? ?: return
        val cachedPath = cached.captureImagePath ?: return
        // Cached values apply only to the exact image the camera recorded, as judged by
        // ExifUtils.isSamePath.
        if (!ExifUtils.isSamePath(cachedPath, imagePath)) return
        // Each field is filled independently. For example, a stored ISO is kept while an empty
        // shutter still takes the cached value.
        if (info.mShootIso.isNullOrEmpty() && cached.iso.isNotEmpty()) {
            info.mShootIso = cached.iso
        }
        if (info.mShootFocalLength.isNullOrEmpty() && cached.focalLength.isNotEmpty()) {
            info.mShootFocalLength = cached.focalLength
        }
        if (info.mShootShutter.isNullOrEmpty() && cached.shutter.isNotEmpty()) {
            info.mShootShutter = cached.shutter
        }
    }

    // DB Entity -> MediaEffectInfo, only theme, fitting configs, media size and shoot params
    @JvmStatic
    fun dbEntity2MediaEffectInfoBasic(entity: EditEffectEntity, themeEntity: ThemeEntity?): MediaEffectInfo {
        // Unlike the full conversion, this leaves out the original path, the transition and AI
        // maps and the time mark. A missing config map stays null instead of becoming empty.
        val info = MediaEffectInfo()
        info.mThemeEntity = themeEntity
        val map = jsonToFittingConfigMap(entity.fittingConfigJson)
        // The parsed map is copied into a new HashMap owned by this info.
        info.mFittingConfigMap = map?.let { HashMap(it) }
        info.mMediaWidth = entity.mediaWidth
        info.mMediaHeight = entity.mediaHeight
        info.mMediaRatio = entity.mediaRatio
        info.mApplyAllStatus = entity.applyAllStatus
        info.mShootIso = entity.shootIso
        info.mShootFocalLength = entity.shootFocalLength
        info.mShootShutter = entity.shootShutter
        return info
    }

    // DB Entity -> MediaEffectInfo
    @JvmOverloads
    fun dbEntity2MediaEffectInfo(entity: EditEffectEntity, themeEntity: ThemeEntity? = null): MediaEffectInfo {
        // @JvmOverloads also gives Java callers a one-argument form with a null theme.
        Logger2.debug(TAG, "dbEntity2MediaEffectInfo ENTER: editId=${entity.id}, themeKey=${entity.themeKey}", null)
        val info = MediaEffectInfo()
        // An exception partway through is only logged, so the returned info keeps the fields set
        // before the failure.
        try {
            info.mOriginalPath = entity.originalPath
            info.mThemeEntity = themeEntity
            val fittingJsonDesc = if (!entity.fittingConfigJson.isNullOrEmpty()) {
                "len=${entity.fittingConfigJson!!.length}"
            } else {
                "NULL/EMPTY"
            }
            Logger2.debug(TAG, "dbEntity2MediaEffectInfo: fittingConfigJson=$fittingJsonDesc", null)
            // Passing info lets the parser fill its time mark. A null result becomes an empty
            // HashMap, so callers get a non-null map.
            info.mFittingConfigMap = jsonToFittingConfigMap(entity.fittingConfigJson, info) ?: HashMap()
            val fittingSize = info.mFittingConfigMap?.size ?: 0
            val fittingKeys = info.mFittingConfigMap?.keys
            Logger2.debug(TAG, "dbEntity2MediaEffectInfo: parsedFittingConfigMap size=$fittingSize, keys=$fittingKeys", null)
            info.mVideoTransitionInfoMap = jsonToVideoTransitionInfo(entity.aiTransitionJson)
            info.mAiPlayInfoMap = jsonToAiEffectInfo(entity.aiPlayJson)
            info.mAiRepairInfoMap = jsonToAiEffectInfo(entity.aiRepairJson)
            // Copies editSourcePath from this same info, read after mOriginalPath has been
            // assigned.
            info.currentEditPath = info.editSourcePath
            info.mMediaWidth = entity.mediaWidth
            info.mMediaHeight = entity.mediaHeight
            info.mMediaRatio = entity.mediaRatio
            info.mApplyAllStatus = entity.applyAllStatus
            info.mShootIso = entity.shootIso
            info.mShootFocalLength = entity.shootFocalLength
            info.mShootShutter = entity.shootShutter
            // The download and border beans are cleared because the entity does not store them.
            info.mThemeDownloadBean = null
            info.mBordBean = null
        } catch (e: Exception) {
            LogHelpers.logError("dbEntity2MediaEffectInfo ERROR: ", e.message, TAG, e)
        }
        return info
    }

    /**
     * Build Photo from MediaEntity
     */
    fun mediaEntity2Photo(entity: MediaEntity): Photo {
        val photo = Photo().apply {
            name = entity.mThemeName
            path = entity.path
            // Live photos get the fixed type "live" and use the first frame as their thumbnail,
            // skipping the MIME lookup.
            if (entity.isLive) {
                type = "live"
                mThumbPath = entity.firstFramePath
            } else {
                type = getMimeTypeByMediaEntity(entity)
            }
            width = entity.width
            height = entity.height
            editId = entity.editId
            // An empty origin path counts as missing. For example, originPath "" with path
            // "/a.jpg" yields "/a.jpg".
            var originPath = entity.originPath?.takeIf { it.isNotEmpty() } ?: entity.path
            mOriginPath = originPath
            // If both paths are null, the backup falls back to the photo's own path.
            mOriginPathBack = originPath ?: path
            setOriginPath4ReadExif(originPath)

            val dbCapture = entity.originalCaptureTime
            // An original capture time of 0 or less falls back to captureTime.
            time = if (dbCapture > 0L) dbCapture else entity.captureTime
        }
        return photo
    }

    /**
     * Resolves a MIME type from the file extension, falling back to a wildcard type by media kind.
     */
    fun getMimeTypeByMediaEntity(entity: MediaEntity): String {
        val path = entity.path
        // getFileExtensionFromUrl can return an empty string for some file paths, so a manual
        // lookup follows.
        var extension = MimeTypeMap.getFileExtensionFromUrl(path)
        if (extension.isNullOrEmpty()) {
            // Searches for the last dot, so "a.b.jpg" yields "jpg"; an unmapped extension ends in
            // the wildcard type below.
            val dot = path.lastIndexOf('.')
            if (dot >= 0) {
                // The extension is lowercased because the MimeTypeMap lookup is case-sensitive.
                extension = path.substring(dot + 1).lowercase(java.util.Locale.getDefault())
            }
        }
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        if (mime != null) return mime
        return if (entity.isVideo) "video/*" else "image/*"
    }
}
