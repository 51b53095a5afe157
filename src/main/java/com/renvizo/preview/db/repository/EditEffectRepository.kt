/*
 * Runs edit-effect database work on the RxJava io scheduler and hands results to callbacks on the
 * Android main thread, so callers never block on the database. Each public method wraps one DAO
 * call in a Single. Update, getById and getByPath report failures to their callback as false or
 * null; the others only print or log them. The largest routine builds a map from photo path to
 * MediaEffectInfo for a list of photos. It resolves a default theme, loads saved edit entities by
 * the photos' edit ids, picks a theme for each photo, and drops fittings that the cached device
 * detail no longer lists or that FittingResChecker rejects.
 */
package com.renvizo.preview.db.repository

import android.annotation.SuppressLint
import android.text.TextUtils
import com.renvizo.common.album.entity.Photo
import com.renvizo.preview.bean.MediaEffectInfo
import com.renvizo.preview.db.ResourceDataBase
import com.renvizo.preview.db.dao.EditEffectDao
import com.renvizo.preview.db.entity.EditEffectEntity
import com.renvizo.preview.db.entity.ThemeEntity
import com.renvizo.preview.utils.FittingResChecker
import com.renvizo.preview.utils.ImportEditUtils
import com.renvizo.preview.utils.ThemeDeviceCache
import com.renvizo.preview.utils.border.FittingConfig
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging.AppLog

/**
 * A singleton, so the DAO below is resolved only once for the whole process.
 */
object EditEffectRepository {
    const val TAG = "EditEffectRepository"

    /**
     * Resolved on first access, which for every public method happens inside fromCallable and
     * therefore on the io thread.
     */
    private val dao by lazy { provideDao() }

    private fun provideDao(): EditEffectDao {
        return ResourceDataBase.DatabaseHolder.instance.editEffectDao
    }


    /**
     * The callback receives the row id returned by dao.insert on the main thread; on failure it is
     * never called and the error is only printed.
     */
    fun insert(entity: EditEffectEntity, callback: ((id: Long) -> Unit)? = null) {
        Single.fromCallable {
            dao.insert(entity)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { insertedId ->
                    callback?.invoke(insertedId)
                },
                { error -> logInsertError(error) },
            )
    }

    private fun logInsertError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Ids come back in the order dao.insertAll returns them; on failure the callback is skipped.
     */
    fun insertAll(entities: List<EditEffectEntity>, callback: ((ids: List<Long>) -> Unit)? = null) {
        Single.fromCallable {
            dao.insertAll(entities)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { insertedIds ->
                    callback?.invoke(insertedIds)
                },
                { error -> logInsertAllError(error) },
            )
    }

    private fun logInsertAllError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * The DAO's return value is ignored, so the callback gets true whenever the call does not
     * throw, even if no row matched; false only follows an exception.
     */
    fun update(entity: EditEffectEntity, callback: ((success: Boolean) -> Unit)? = null) {
        Single.fromCallable {
            dao.update(entity)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { callback?.invoke(true) },
                { error ->
                    logUpdateError(error)
                    callback?.invoke(false)
                },
            )
    }

    private fun logUpdateError(e: Throwable) {
        e.printStackTrace()
    }

    fun updateAll(entities: List<EditEffectEntity>, callback: (() -> Unit)? = null) {
        Single.fromCallable {
            dao.updateAll(entities)
            // A Single must emit a value; the callback ignores it and only learns that the write
            // finished.
            true
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    callback?.invoke()
                },
                { error -> logUpdateAllError(error) },
            )
    }

    private fun logUpdateAllError(e: Throwable) {
        AppLog.error(TAG, "updateAll error :${e.printStackTrace()}", null)
    }

    /**
     * The callback runs only after a successful delete; failures are printed and the callback is
     * not invoked.
     */
    fun deleteById(id: Long, callback: (() -> Unit)? = null) {
        Single.fromCallable {
            dao.deleteById(id)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { callback?.invoke() },
                { error -> logDeleteByIdError(error) },
            )
    }

    private fun logDeleteByIdError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * A null from the DAO makes RxJava's fromCallable fail, so a missing row also reaches the
     * error branch and ends as callback(null), just like a query exception.
     */
    fun getById(id: Long, callback: (entity: EditEffectEntity?) -> Unit) {
        Single.fromCallable {
            dao.getById(id)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { entity ->
                    callback(entity)
                },
                { error ->
                    error.printStackTrace()
                    callback(null)
                },
            )
    }

    /**
     * Same contract as getById: no match and query failure both deliver null.
     */
    fun getByPath(path: String, callback: (entity: EditEffectEntity?) -> Unit) {
        Single.fromCallable {
            dao.getByPath(path)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { entity -> callback(entity) },
                { error ->
                    error.printStackTrace()
                    callback(null)
                },
            )
    }

    /**
     * Java-facing entry taking a Consumer; it is called once on the main thread, with an empty
     * result if loading fails.
     */
    @SuppressLint("CheckResult")
    fun getMediaEffectInfoMapByPhotos(
        defaultFilter: String?,
        isFitting: Boolean,
        photos: List<Photo>,
        callback: Consumer<MediaEffectInfoMapResult>,
    ) {
        getMediaEffectInfoMapByPhotosInternal(defaultFilter, isFitting, photos) { result ->
            callback.accept(result)
        }
    }

    @SuppressLint("CheckResult")
    private fun getMediaEffectInfoMapByPhotosInternal(
        defaultFilter: String?,
        isFitting: Boolean,
        photos: List<Photo>?,
        callback: (result: MediaEffectInfoMapResult) -> Unit,
    ) {
        // Everything inside this callable runs on the io thread, including all DAO lookups and
        // cache loads.
        Single.fromCallable<MediaEffectInfoMapResult> {
            // default theme
            val db = ResourceDataBase.DatabaseHolder.instance
            val themeDao = db.fittingCustomParamsDao
            val cameraConfigDao = db.effectDao
            var defTheme: ThemeEntity?
            if (!isFitting && !TextUtils.isEmpty(defaultFilter)) {
                defTheme = themeDao.getThemeByKey(defaultFilter)
                defTheme?.let {
                    it.cameraConfigEntity = cameraConfigDao.getByThemeKey(defaultFilter)
                }
            } else {
                defTheme = ThemeEntity.createDefaultTheme()
            }
            // An unknown filter key also falls back to the built-in default, so defTheme is never
            // null past this point.
            if (defTheme == null) {
                defTheme = ThemeEntity.createDefaultTheme()
            }
            // With no photos the result carries just the default theme and an empty map.
            if (photos == null) {
                return@fromCallable MediaEffectInfoMapResult(defTheme, emptyMap())
            }
            // Non-positive edit ids mean no saved edit. Example: editIds [5, 0, 5, 7] become [5,
            // 7].
            val ids = photos.map { it.editId }.filter { it > 0 }.distinct()
            AppLog.info(
                TAG,
                "getMediaEffectInfoMapByPhotos: photos.size=${photos.size}, editIds=${photos.map { "${it.path}->editId=${it.editId}" }}, filteredIds=$ids",
                null,
            )

            // A missing device list yields an empty set, which turns off the theme availability
            // check further down.
            val deviceThemeKeys = ThemeDeviceCache.getOrLoadDeviceList()?.mapNotNull { it.key }?.toSet() ?: emptySet()
            // The same cached detail feeds both the light leakage fitting below and the fitting
            // filter applied to saved edits.
            val deviceDetail = ThemeDeviceCache.getOrLoadDeviceDetail("1869667694347530241")
            // The leak fitting bean is only looked for when the default filter is exactly
            // effect_light_leakage.
            val leakFitBean = if (defaultFilter == "effect_light_leakage") {
                deviceDetail?.fitBeanList?.firstOrNull { "effect_light_leakage" == it.key }
            } else {
                null
            }
            val leakTypeId = leakFitBean?.typeId
            val leakKey = leakFitBean?.key

            if (ids.isEmpty()) {
                // photos without saved edits still get the light leakage fitting applied
                if (defaultFilter == "effect_light_leakage" && leakTypeId != null) {
                    // Each photo gets the default theme and one fitting, keyed by the leak typeId,
                    // whose resKey is the leak key; a repeated path overwrites the earlier entry.
                    val effectMap = LinkedHashMap<String, MediaEffectInfo>()
                    for (photo in photos) {
                        val info = MediaEffectInfo()
                        info.mThemeEntity = defTheme
                        info.mOriginalPath = photo.path
                        info.mFittingConfigMap = HashMap()
                        val config = FittingConfig()
                        config.resKey = leakKey
                        info.mFittingConfigMap[leakTypeId] = config
                        effectMap[photo.path] = info
                    }
                    AppLog.info(
                        TAG,
                        "getMediaEffectInfoMapByPhotos: ids.isEmpty() with effect_light_leakage, built effectMap size=${effectMap.size}",
                        null,
                    )
                    return@fromCallable MediaEffectInfoMapResult(defTheme, effectMap)
                }
                // Otherwise photos without saved edits get no entries at all.
                return@fromCallable MediaEffectInfoMapResult(defTheme, emptyMap())
            }

            // One query loads all distinct ids instead of one lookup per photo.
            val entities = dao.getByIds(ids)
            AppLog.info(
                TAG,
                "getMediaEffectInfoMapByPhotos: queried ${entities.size} entities for ${ids.size} ids, entityIds=${entities.map { it.id }}",
                null,
            )
            // If the DAO returned duplicate ids, the last entity wins.
            val entityMap = entities.associateBy { it.id }
            val effectMap = LinkedHashMap<String, MediaEffectInfo>()
            for (photo in photos) {
                // In this branch photos with editId <= 0 get no entry, even when light leakage is
                // the default filter.
                if (photo.editId > 0L) {
                    val entity = entityMap[photo.editId]
                    // A stale edit id with no stored row is logged and skipped, leaving that photo
                    // out of the map.
                    if (entity == null) {
                        AppLog.warn(
                            TAG,
                            "getMediaEffectInfoMapByPhotos: NO entity found for editId=${photo.editId}, path=${photo.path}",
                            null,
                        )
                        continue
                    }
                    val fittingJsonDesc = if (!entity.fittingConfigJson.isNullOrEmpty()) {
                        "len=${entity.fittingConfigJson!!.length}"
                    } else {
                        "NULL"
                    }
                    AppLog.info(
                        TAG,
                        "getMediaEffectInfoMapByPhotos: found entity id=${entity.id}, themeKey=${entity.themeKey}, fittingJson=$fittingJsonDesc",
                        null,
                    )
                    val themeKey = entity.themeKey
                    // If the key is absent from a non-empty device list, defTheme is used. A
                    // present key, or any key when the list is empty, is loaded from the database
                    // with its camera config. A blank key or "default" gives null. Example: key
                    // "x" with device keys {"a"} gives defTheme.
                    var savedTheme: ThemeEntity? = try {
                        if (!themeKey.isNullOrBlank() && themeKey != "default" &&
                            deviceThemeKeys.isNotEmpty() && !deviceThemeKeys.contains(themeKey)
                        ) {
                            // theme not offered by the current device list
                            defTheme
                        } else if (!themeKey.isNullOrBlank() && themeKey != "default") {
                            themeDao.getThemeByKey(themeKey)?.also {
                                it.cameraConfigEntity = cameraConfigDao.getByThemeKey(themeKey)
                            }
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        AppLog.error(TAG, "getMediaEffectInfoMapByPhotos: loadEntityByKey ERROR for themeKey=$themeKey", e)
                        null
                    }
                    // Covers blank or "default" keys, keys missing from the database, and lookup
                    // errors.
                    if (savedTheme == null) {
                        savedTheme = defTheme
                    }
                    AppLog.info(
                        TAG,
                        "getMediaEffectInfoMapByPhotos: before dbEntity2MediaEffectInfo, savedTheme=${savedTheme?.key}",
                        null,
                    )
                    // The entity's stored data is turned into display info using the theme chosen
                    // above.
                    val info = ImportEditUtils.dbEntity2MediaEffectInfo(entity, savedTheme)

                    // keep only fittings the device detail still lists
                    if (deviceDetail != null && info.mFittingConfigMap != null) {
                        val validResKeys = deviceDetail.fitBeanList?.mapNotNull { it.key }?.toSet() ?: emptySet()
                        if (validResKeys.isNotEmpty()) {
                            for ((key, value) in info.mFittingConfigMap.entries.toList()) {
                                val resKey = value.resKey
                                if (resKey != null && validResKeys.contains(resKey)) {
                                    continue
                                }
                                info.mFittingConfigMap.remove(key)
                            }
                            AppLog.info(
                                TAG,
                                "getMediaEffectInfoMapByPhotos: filtered fitting for path=${photo.path}, validResKeys=$validResKeys",
                                null,
                            )
                        }
                    }
                    // A second pass removes fittings that FittingResChecker flags, using
                    // iterator.remove for the same reason.
                    info.mFittingConfigMap?.let { configMap ->
                        val iterator = configMap.entries.iterator()
                        while (iterator.hasNext()) {
                            if (FittingResChecker.shouldSkip(iterator.next().value.resKey)) {
                                iterator.remove()
                            }
                        }
                    }

                    // restore the custom time mark from the first fitting that carries one
                    val customParams = info.mFittingConfigMap?.values
                        ?.firstOrNull { (it.fittingCustomParams?.customTimeMarkMills ?: -1L) > 0L }
                        ?.fittingCustomParams
                    // The theme takes its time mark from the first remaining fitting with a
                    // positive customTimeMarkMills. The mode is copied only when it is >= 0.
                    // Example: mills 5000 and mode -1 set only the mills.
                    if (customParams != null) {
                        info.mThemeEntity?.customTimeMarkMills = customParams.customTimeMarkMills
                        if (customParams.timeMarkMode >= 0) {
                            info.mThemeEntity?.timeMarkMode = customParams.timeMarkMode
                        }
                        AppLog.info(
                            TAG,
                            "getMediaEffectInfoMapByPhotos: restored customTimeMarkMills=${customParams.customTimeMarkMills}, timeMarkMode=${customParams.timeMarkMode} for path=${photo.path}",
                            null,
                        )
                    }
                    // Keyed by path, so a later photo with the same path replaces the earlier one.
                    effectMap[photo.path] = info
                }
            }
            // The default theme is returned alongside the map so callers can style photos that
            // have no entry.
            MediaEffectInfoMapResult(defTheme, effectMap)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> callback(result) },
                { error ->
                    AppLog.error(TAG, "getMediaEffectInfoMapByPhotos ERROR: ${error.message}", error)
                    error.printStackTrace()
                    // On any failure the result has a null theme and an empty map, so callers must
                    // handle a null theme.
                    callback(MediaEffectInfoMapResult(null, emptyMap()))
                },
            )
    }

}
