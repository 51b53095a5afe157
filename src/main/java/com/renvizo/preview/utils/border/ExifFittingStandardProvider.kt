/*
 * Reads focal length, shutter and ISO from the photo's EXIF once at construction and serves them
 * as display strings. Any value that is missing, non-positive or unreadable falls back to a fixed
 * default when read.
 */
package com.renvizo.preview.utils.border

import androidx.exifinterface.media.ExifInterface
import com.renvizo.common.utils.LogUtils
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * 从照片 EXIF 中读取参数的提供者
 */
class ExifFittingStandardProvider(originPath: String) : FittingStandardProvider() {

    private val cachedFocal: String
    private val cachedShutter: String
    private val cachedISO: String

    init {
        // 初始化时读取 EXIF，读取失败的项保留空串
        var focal = ""
        var shutter = ""
        var iso = ""
        try {
            val exif = ExifInterface(originPath)
            // 焦距：优先 35mm 等效，其次实际焦距
            val eq35 = exif.getAttributeInt(ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM, 0)
            // Focal length from the 35 mm equivalent wins. Otherwise the actual focal length is
            // rounded to a whole number, for example 4.7 becomes "5".
            focal = if (eq35 > 0) eq35.toString() else {
                val actualFocal = exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0.0)
                if (actualFocal > 0) actualFocal.roundToInt().toString() else ""
            }
            // 快门：ExposureTime (秒)
            val expSec = exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0.0)
            shutter = when {
                // Exposures of a second or more print as whole seconds, for example 2.4 becomes
                // "2". Shorter ones print as a reciprocal, for example 0.004 becomes "1/250". The
                // lower bound of 1 keeps the denominator positive.
                expSec > 0 -> if (expSec >= 1.0) expSec.roundToInt().toString()
                              else "1/" + (1.0 / expSec).roundToLong().coerceAtLeast(1L)
                else -> ""
            }
            // ISO: PHOTOGRAPHIC_SENSITIVITY
            val isoInt = exif.getAttributeInt(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, 0)
            iso = if (isoInt > 0) isoInt.toString() else ""
            LogUtils.log(TAG, "EXIF parsed: focal=$focal, shutter=$shutter, iso=$iso, path=$originPath")
        } catch (e: Exception) {
            LogUtils.e(TAG, "Failed to read EXIF from $originPath", e)
        }
        cachedFocal = focal
        cachedShutter = shutter
        cachedISO = iso
    }

    /**
     * The defaults are substituted only when the value is read; the cached fields stay blank.
     */
    override fun getFocalLength(): String = cachedFocal.ifEmpty { DEFAULT_FOCAL_LENGTH }
    override fun getShutter(): String = cachedShutter.ifEmpty { DEFAULT_SHUTTER }
    override fun getISO(): String = cachedISO.ifEmpty { DEFAULT_ISO }

    companion object {
        private const val TAG = "ExifFittingStdProvider"
        // EXIF 缺失时的默认值（24mm/100ISO/1/1000）
        private const val DEFAULT_FOCAL_LENGTH = "24"
        private const val DEFAULT_SHUTTER = "1/1000"
        private const val DEFAULT_ISO = "100"
    }
}
