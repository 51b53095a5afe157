/*
 * Derives a background color and a matching text color for the colorwalk border style from an
 * image, and writes them into a FittingConfig together with a randomly chosen texture, a crop
 * rectangle and the sign text. Public entry points take a file path, camera capture bytes or a
 * bitmap, crop the image centrally to the configured bottom-region ratio, and downsample it. They
 * then cluster its pixels with k-means into a palette and score a light candidate (light
 * background, dark text) against a dark one. applyResult rebuilds config.hookParams on every call.
 * The chosen colors, texture and crop are mirrored into the config's ColorwalkRenderState, so that
 * restoreColorwalkRenderState can reapply them after hookParams have been replaced elsewhere.
 * Nearly every public method first checks isColorwalk and re-prepares the texture hook before
 * doing anything else.
 */
package com.renvizo.preview.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.RectF
import com.renvizo.common.utils.ImageUtils
import com.renvizo.common.utils.LogUtils
import com.renvizo.common.utils.YuvUtils
import com.renvizo.preview.R
import com.renvizo.preview.bean.frame.PositionInfo
import com.renvizo.preview.db.entity.BorderEntity
import com.renvizo.preview.utils.border.FittingConfig
import com.renvizo.preview.utils.border.FittingHookParam
import com.renvizo.preview.utils.border.FittingHookParams
import java.io.File
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.random.Random
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import yuv.YuvFrame

/**
 * Holds only constants; all mutable state it reads or writes lives in the FittingConfig passed to
 * each call, in its hookParams and in its ColorwalkRenderState.
 */
object ColorwalkHelper {

    private const val TAG = "ColorwalkHelper"

    /**
     * Lower bound for the longest side after BitmapFactory subsampling: calculateDecodeSampleSize
     * keeps doubling the sample size only while the halved side would still be at least this many
     * pixels.
     */
    private const val MAX_SAMPLE_SIZE = 180

    /**
     * Parsed as width:height, so the default height-over-width crop for palette extraction is 2/3.
     */
    private const val DEFAULT_UPLOAD_REGION_RATIO = "3:2"

    /**
     * Longest side, in pixels, of the bitmap that copyPixelsFromBitmap scales down to before
     * clustering, which caps the pixel count at 180 x 180.
     */
    private const val IOS_PALETTE_MAX_SIDE = 180
    /**
     * Number of k-means clusters requested from extractPalette before similar clusters are merged.
     */
    private const val IOS_DECISION_PALETTE_COUNT = 32
    /**
     * Upper bound on k-means passes; the loop in extractPalette can stop after three passes once
     * no pixel changes cluster.
     */
    private const val IOS_KMEANS_MAX_ITERATIONS = 14

    /**
     * Either of these two resource keys marks a config as colorwalk regardless of its depends
     * config.
     */
    private const val COLORWALK_RES_KEY = "border_colorwalk"
    private const val COLORWALK_RES_KEY_LEGACY = "colorwalk"

    /**
     * dataType values of the FittingHookParam entries that applyResult and the texture hook write
     * into hookParams.
     */
    private const val DATA_TYPE_COLOR_CARD = "color_card"
    private const val DATA_TYPE_COLOR_CARD_TEXTURE = "color_card_texture"
    private const val DATA_TYPE_FILTER_NAME = "filter_name"
    private const val DATA_TYPE_FILTER_NAME_V2 = "filter_name_v2"

    const val DEFAULT_AI_COPYWRITING_TEXT = "Kapi Colorwalk"

    @JvmStatic
    fun isColorwalk(config: FittingConfig?): Boolean {
        if (config == null) return false
        val resKey = config.getResKey()

        if (isColorwalkResKey(resKey)) {
            return true
        }

        if ("border_film" == resKey) {
            return false
        }

        val depends = config.getDependsConfig() ?: config.getBorderEntity()?.getDependsConfig() ?: return false
        return "colorwalk" == depends.borderType || "colorwalk" == depends.templateType
    }

    @JvmStatic
    fun isColorwalk(entity: BorderEntity?): Boolean {
        if (entity == null) return false

        if (isColorwalkResKey(entity.key)) {
            return true
        }

        if ("border_film" == entity.key) {
            return false
        }

        val dependsConfig = entity.getDependsConfig() ?: return false
        return "colorwalk" == dependsConfig.borderType || "colorwalk" == dependsConfig.templateType
    }

    @JvmStatic
    fun isColorwalkResKey(resKey: String?): Boolean {
        return COLORWALK_RES_KEY == resKey || COLORWALK_RES_KEY_LEGACY == resKey
    }

    @JvmStatic
    fun resolvePaletteHeightOverWidth(config: FittingConfig?): Float {
        val ratio = config?.getDependsConfig()?.colorwalk?.bottomRegionRatio ?: DEFAULT_UPLOAD_REGION_RATIO
        return parseHeightOverWidthRatio(ratio)
    }

    @JvmStatic
    fun applyToColorwalkConfig(sourcePath: String?, config: FittingConfig?) {
        if (!isColorwalk(config)) return
        prepareColorwalkTextureHook(config)
        if (sourcePath.isNullOrEmpty()) return

        val bitmap = decodeSampledBitmap(sourcePath) ?: return
        try {
            applyToColorwalkConfig(bitmap, config)
        } finally {
            bitmap.recycle()
        }
    }

    @JvmStatic
    fun applyDefaultAiCopywritingText(config: FittingConfig?): Boolean {
        return applyColorwalkSignText(config, DEFAULT_AI_COPYWRITING_TEXT)
    }

    @JvmStatic
    fun applyPreCaptureDefaultSignText(context: Context, config: FittingConfig?): Boolean {
        return applyColorwalkSignText(
            config,
            context.getString(R.string.preview_colorwalk_pre_capture_sign_text)
        )
    }

    @JvmStatic
    fun getExistingAiCopywritingText(config: FittingConfig?): String? {
        if (!isColorwalk(config) || config == null) return null
        return config.getFittingCustomParams()
            ?.params
            ?.firstOrNull { it.dataType == "sign" }
            ?.text
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
    }

    @JvmStatic
    fun applyAiCopywritingText(config: FittingConfig?, text: String?): Boolean {
        val cleanText = text?.trim()?.takeIf { it.isNotEmpty() } ?: DEFAULT_AI_COPYWRITING_TEXT
        return applyColorwalkSignText(config, cleanText)
    }

    @JvmStatic
    fun applyAiCopywritingTextToConfigs(
        configMap: Map<String, FittingConfig>?,
        text: String?
    ): Boolean {
        if (configMap.isNullOrEmpty()) return false
        var changed = false
        configMap.values.forEach { config ->
            changed = applyAiCopywritingText(config, text) || changed
        }
        return changed
    }

    @JvmStatic
    fun applyCalculatedPaletteToColorwalkConfig(config: FittingConfig?, result: ColorwalkPaletteResult?): Boolean {
        if (!isColorwalk(config) || result == null) return false
        if (config == null) return false
        prepareColorwalkTextureHook(config)
        restoreColorwalkRenderState(config)
        applyResult(config, result)
        return true
    }

    @JvmStatic
    @JvmOverloads
    fun applyColorwalkCropHook(config: FittingConfig?, cropNorm: RectF?, defaultCropNorm: RectF? = null) {
        if (!isColorwalk(config) || config == null) return
        val hookParams = ensureColorwalkHookParams(config)
        if (cropNorm != null && !cropNorm.isEmpty) {
            hookParams.colorwalkCropLeft = cropNorm.left
            hookParams.colorwalkCropTop = cropNorm.top
            hookParams.colorwalkCropRight = cropNorm.right
            hookParams.colorwalkCropBottom = cropNorm.bottom
            persistColorwalkCropState(config, cropNorm, defaultCropNorm)
            return
        }
        hookParams.colorwalkCropLeft = null
        hookParams.colorwalkCropTop = null
        hookParams.colorwalkCropRight = null
        hookParams.colorwalkCropBottom = null
        persistColorwalkCropState(config, null, null)
    }

    @JvmStatic
    fun applyColorwalkUploadFrame(config: FittingConfig?, contentFrame: PositionInfo?) {
        if (!isColorwalk(config) || contentFrame == null || config == null) return
        val state = ensureColorwalkRenderState(config)
        state.uploadFrame = PositionInfo().apply {
            mOffsetX = contentFrame.mOffsetX
            mOffsetY = contentFrame.mOffsetY
            mWidth = contentFrame.mWidth
            mHeight = contentFrame.mHeight
        }
    }

    @JvmStatic
    fun applyToColorwalkConfig(bitmap: Bitmap?, config: FittingConfig?) {
        if (!isColorwalk(config)) return
        prepareColorwalkTextureHook(config)
        if (bitmap == null || bitmap.isRecycled) return

        restoreColorwalkRenderState(config)

        val result = buildPaletteForConfig(bitmap, config!!) ?: return
        applyResult(config, result)
    }

    @JvmStatic
    fun applyCaptureBytesToColorwalkConfig(
        data: ByteArray?,
        format: Int,
        width: Int,
        height: Int,
        cameraOrientation: Int,
        config: FittingConfig?
    ): Boolean {
        if (!isColorwalk(config)) return false
        prepareColorwalkTextureHook(config)
        if (data == null || data.isEmpty()) return false

        // Reads the ratio only from the config's own depends config, the same source
        // resolvePaletteHeightOverWidth uses, so the decode-time target and the later center crop
        // agree.
        val bottomRegionRatio = config?.getDependsConfig()?.colorwalk?.bottomRegionRatio
            ?: DEFAULT_UPLOAD_REGION_RATIO
        val heightOverWidthRatio = parseHeightOverWidthRatio(bottomRegionRatio)
        // YUV frames receive the target ratio at decode time. applyToColorwalkConfig then crops
        // again centrally, which returns the same bitmap when the aspect already matches within
        // 0.01.
        val bitmap = decodeCaptureBitmap(
            data = data,
            format = format,
            width = width,
            height = height,
            cameraOrientation = cameraOrientation,
            targetHeightOverWidth = heightOverWidthRatio
        )
        if (bitmap == null) {
            LogUtils.w(TAG, "applyCaptureBytesToColorwalkConfig: decode failed, format=$format, size=${width}x$height", null)
            return false
        }
        try {
            applyToColorwalkConfig(bitmap, config)
        } finally {
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
        return true
    }

    @JvmStatic
    fun applyRenderedContentToColorwalkConfig(bitmap: Bitmap?, config: FittingConfig?) {
        if (!isColorwalk(config)) return
        prepareColorwalkTextureHook(config)
        if (bitmap == null || bitmap.isRecycled) return

        val result = buildPalette(bitmap)
        restoreColorwalkRenderState(config)
        applyResult(config!!, result)
    }

    @JvmStatic
    fun applyToColorwalkConfigs(sourcePath: String?, configMap: Map<String, FittingConfig>?) {
        if (configMap.isNullOrEmpty()) return
        prepareColorwalkTextureHooks(configMap)
        if (sourcePath.isNullOrEmpty()) return

        val bitmap = decodeSampledBitmap(sourcePath) ?: return
        try {
            applyToColorwalkConfigs(bitmap, configMap)
        } finally {
            bitmap.recycle()
        }
    }

    @JvmStatic
    fun applyToColorwalkConfigs(bitmap: Bitmap?, configMap: Map<String, FittingConfig>?) {
        if (configMap.isNullOrEmpty()) return
        prepareColorwalkTextureHooks(configMap)
        if (bitmap == null || bitmap.isRecycled) return

        configMap.values.forEach { config ->
            if (!isColorwalk(config)) return@forEach
            restoreColorwalkRenderState(config)
            val result = buildPaletteForConfig(bitmap, config) ?: return@forEach
            applyResult(config, result)
        }
    }

    @JvmStatic
    fun applyRenderedContentToColorwalkConfigs(
        bitmap: Bitmap?,
        configMap: Map<String, FittingConfig>?
    ) {
        if (configMap.isNullOrEmpty()) return
        prepareColorwalkTextureHooks(configMap)
        if (bitmap == null || bitmap.isRecycled) return

        val result = buildPalette(bitmap)
        configMap.values.forEach { config ->
            if (!isColorwalk(config)) return@forEach
            restoreColorwalkRenderState(config)
            applyResult(config, result)
        }
    }

    @JvmStatic
    fun applyTextHooksOnly(config: FittingConfig?) {
        if (!isColorwalk(config)) return
        prepareColorwalkTextureHook(config)
        val textColor = config?.hookParams?.params?.firstOrNull { it.dataType == "date" }?.textColor
        val backgroundColor = config?.hookParams?.params?.firstOrNull { it.dataType == DATA_TYPE_COLOR_CARD }
            ?.backgroundColor
        if (config != null && !textColor.isNullOrEmpty() && !backgroundColor.isNullOrEmpty()) {
            applyResult(config, ColorwalkPaletteResult(backgroundColor, textColor))
        }
    }

    @JvmStatic
    fun calculatePaletteForHeightOverWidth(bitmap: Bitmap?, targetHeightOverWidth: Float): ColorwalkPaletteResult? {
        if (bitmap == null || bitmap.isRecycled) return null
        val cropped = cropCenterToHeightOverWidth(bitmap, targetHeightOverWidth)
        try {
            return buildPalette(cropped)
        } finally {
            if (cropped !== bitmap && !cropped.isRecycled) {
                cropped.recycle()
            }
        }
    }

    @JvmStatic
    fun refreshColorwalkTextureHook(config: FittingConfig?): Boolean {
        if (!isColorwalk(config) || config == null) return false

        val state = ensureColorwalkRenderState(config)
        val previousKey = state.textureRandomKey
        val previousPath = state.texturePath
        state.textureRandomKey = null
        state.texturePath = null

        removeColorwalkTextureHook(config)

        val entries = resolveColorwalkTextureEntries(config)
        if (entries.isEmpty()) {
            LogUtils.i(TAG, "refreshColorwalkTextureHook resKey=${config.getResKey()}, no textureMap entries", null)
            return false
        }

        // Prefer a texture different from the previous one when possible
        val candidates = entries.filterNot { it.key == previousKey && it.path == previousPath }
            .ifEmpty { entries }
        // Random.nextInt(size) picks uniformly in 0 until size; candidates is never empty here
        // because of the ifEmpty fallback above it.
        val selected = candidates[Random.nextInt(candidates.size)]
        state.textureRandomKey = selected.key
        state.texturePath = selected.path

        // resolveColorwalkTexturePath finds the key and path just stored in the state, so the hook
        // uses this selection instead of drawing again.
        val refreshed = prepareColorwalkTextureHook(config)
        LogUtils.d(
            TAG,
            "refreshColorwalkTextureHook resKey=${config.getResKey()}, refreshed=$refreshed, " +
                    "previousKey=$previousKey, key=${state.textureRandomKey}, path=${state.texturePath}",
            null
        )
        return refreshed
    }

    @JvmStatic
    fun prepareColorwalkTextureHook(config: FittingConfig?): Boolean {
        if (!isColorwalk(config)) return false
        if (config == null) return false

        removeColorwalkTextureHook(config)
        val textureParam = buildColorwalkTextureHookParam(config) ?: return false

        ensureColorwalkHookParams(config).apply {
            // params can be null, for example on a freshly created FittingHookParams, so a list is
            // created before the texture param is added.
            if (params == null) {
                params = ArrayList()
            }
            params!!.add(textureParam)
        }
        return true
    }

    /**
     * Applies prepareColorwalkTextureHook to every value; non-colorwalk configs return early
     * inside it.
     */
    private fun prepareColorwalkTextureHooks(configMap: Map<String, FittingConfig>) {
        configMap.values.forEach { config ->
            prepareColorwalkTextureHook(config)
        }
    }

    @JvmStatic
    fun hasColorwalkStyleHook(config: FittingConfig?): Boolean {
        if (!isColorwalk(config)) return false
        restoreColorwalkRenderState(config)
        val params = config?.hookParams?.params ?: return false
        return params.any { it.dataType == DATA_TYPE_COLOR_CARD && !it.backgroundColor.isNullOrEmpty() }
                && params.any { it.dataType == "date" && !it.textColor.isNullOrEmpty() }
    }

    @JvmStatic
    fun restoreColorwalkRenderState(config: FittingConfig?): Boolean {
        if (!isColorwalk(config)) return false
        if (config == null) return false

        val textureRefreshed = prepareColorwalkTextureHook(config)

        val state = config.getColorwalkRenderState() ?: return textureRefreshed
        // A style is restored only when both colors were persisted; one color alone is ignored.
        val hasStyle = !state.colorCardBackgroundColor.isNullOrEmpty() && !state.textColor.isNullOrEmpty()
        val hasCrop = hasValidCropState(state)
        if (!hasStyle && !hasCrop) return textureRefreshed

        if (hasCrop) {
            ensureColorwalkHookParams(config).apply {
                colorwalkCropLeft = state.uploadCropLeft
                colorwalkCropTop = state.uploadCropTop
                colorwalkCropRight = state.uploadCropRight
                colorwalkCropBottom = state.uploadCropBottom
            }
        }
        if (hasStyle) {
            applyResult(
                config,
                ColorwalkPaletteResult(
                    backgroundColor = state.colorCardBackgroundColor!!,
                    textColor = state.textColor!!
                )
            )
        }
        return true
    }

    private fun resolveColorwalkTextureEntries(config: FittingConfig): List<ColorwalkTextureEntry> {
        // Drops entries whose key or value is null or blank after trimming. Sorting makes the
        // order independent of the map's iteration order: numeric keys come first in numeric
        // order, then the rest by string. For example, keys "10", "2" and "a" sort as 2, 10, a,
        // since "a" maps to Int.MAX_VALUE.
        val textureMap = config.getDependsConfig()?.colorwalk?.textureMap ?: return emptyList()
        return textureMap.entries.mapNotNull { entry ->
            val key = entry.key?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            val path = entry.value?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            ColorwalkTextureEntry(key, path)
        }.sortedWith(
            compareBy<ColorwalkTextureEntry> { it.key.toIntOrNull() ?: Int.MAX_VALUE }
                .thenBy { it.key }
        )
    }

    private fun buildColorwalkTextureHookParam(config: FittingConfig): FittingHookParam? {
        // Can change state: when no valid selection is stored, resolveColorwalkTexturePath makes
        // and persists a random pick.
        val texturePath = resolveColorwalkTexturePath(config) ?: return null
        return FittingHookParam().apply {
            dataType = DATA_TYPE_COLOR_CARD_TEXTURE
            backgroundImage = texturePath
        }
    }

    private fun removeColorwalkTextureHook(config: FittingConfig) {
        // Replaces the list with a new filtered ArrayList instead of removing in place, so the
        // previous list object itself is left as it was.
        val hookParams = config.hookParams ?: return
        val params = hookParams.params ?: return
        hookParams.params = ArrayList(params.filter { it.dataType != DATA_TYPE_COLOR_CARD_TEXTURE })
    }

    private fun resolveColorwalkTexturePath(config: FittingConfig): String? {
        // Resolves in three steps. A stored key and path that still appear together in the map are
        // kept. Failing that, an entry with the stored path is reused and its key re-synced.
        // Otherwise a random entry is drawn and persisted, so later calls return the same texture
        // until refreshColorwalkTextureHook clears it.
        val entries = resolveColorwalkTextureEntries(config)
        if (entries.isEmpty()) return null

        val state = ensureColorwalkRenderState(config)
        val selectedKey = state.textureRandomKey
        val selectedPath = state.texturePath

        if (!selectedKey.isNullOrEmpty() && !selectedPath.isNullOrEmpty() &&
            entries.any { it.key == selectedKey && it.path == selectedPath }
        ) {
            return selectedPath
        }

        if (!selectedPath.isNullOrEmpty()) {
            entries.firstOrNull { it.path == selectedPath }?.let { entry ->
                state.textureRandomKey = entry.key
                state.texturePath = entry.path
                return entry.path
            }
        }

        val selectedIndex = Random.nextInt(entries.size)
        val selectedEntry = entries[selectedIndex]
        state.textureRandomKey = selectedEntry.key
        state.texturePath = selectedEntry.path
        LogUtils.d(
            TAG,
            "resolveColorwalkTexturePath resKey=${config.getResKey()}, key=${selectedEntry.key}, path=${selectedEntry.path}",
            null
        )
        return selectedEntry.path
    }

    private fun ensureColorwalkHookParams(config: FittingConfig): FittingHookParams {
        // Creates and attaches hook params tagged with the config's resource key when none exist,
        // so callers can always write crop fields or params.
        return config.hookParams ?: FittingHookParams().also {
            it.resKey = config.getResKey()
            config.hookParams = it
        }
    }

    private fun ensureColorwalkRenderState(config: FittingConfig): FittingConfig.ColorwalkRenderState {
        // Lazily creates and attaches the render state, so every writer shares the one instance
        // stored on the config.
        return config.getColorwalkRenderState()
            ?: FittingConfig.ColorwalkRenderState().also { config.setColorwalkRenderState(it) }
    }

    private fun persistColorwalkCropState(
        config: FittingConfig,
        cropNorm: RectF?,
        defaultCropNorm: RectF?
    ) {
        val state = ensureColorwalkRenderState(config)
        if (cropNorm == null || cropNorm.isEmpty) {
            state.uploadCropLeft = null
            state.uploadCropTop = null
            state.uploadCropRight = null
            state.uploadCropBottom = null
            state.uploadScale = 1f
            state.uploadTranslateX = 0f
            state.uploadTranslateY = 0f
            return
        }

        state.uploadCropLeft = cropNorm.left
        state.uploadCropTop = cropNorm.top
        state.uploadCropRight = cropNorm.right
        state.uploadCropBottom = cropNorm.bottom

        if (defaultCropNorm == null || defaultCropNorm.isEmpty ||
            defaultCropNorm.width() <= 0f || defaultCropNorm.height() <= 0f ||
            cropNorm.width() <= 0f || cropNorm.height() <= 0f
        ) {
            // Without a usable default crop, an existing non-zero scale and its offsets are kept;
            // only a missing or zero scale is reset to identity.
            if (state.uploadScale == null || state.uploadScale == 0f) {
                state.uploadScale = 1f
                state.uploadTranslateX = 0f
                state.uploadTranslateY = 0f
            }
            return
        }

        val scale = defaultCropNorm.width() / cropNorm.width()
        state.uploadScale = scale
        state.uploadTranslateX = (cropNorm.centerX() - defaultCropNorm.centerX()) /
                defaultCropNorm.width()
        state.uploadTranslateY = (cropNorm.centerY() - defaultCropNorm.centerY()) /
                defaultCropNorm.height()
    }

    private fun persistColorwalkStyleState(config: FittingConfig, result: ColorwalkPaletteResult) {
        // Called at the end of applyResult, so the persisted colors always match the last applied
        // hook params.
        val state = ensureColorwalkRenderState(config)
        state.colorCardBackgroundColor = result.backgroundColor
        state.textColor = result.textColor
    }

    private fun hasValidCropState(state: FittingConfig.ColorwalkRenderState): Boolean {
        // Valid only when all four edges are set, finite, and span a positive width and height.
        // Values outside 0..1 are not rejected here.
        val left = state.uploadCropLeft ?: return false
        val top = state.uploadCropTop ?: return false
        val right = state.uploadCropRight ?: return false
        val bottom = state.uploadCropBottom ?: return false

        if (!left.isFinite() || !top.isFinite() || !right.isFinite() || !bottom.isFinite()) {
            return false
        }

        return right > left && bottom > top
    }

    @JvmStatic
    fun containsChinese(text: String?): Boolean {
        if (text.isNullOrEmpty()) return false
        for (char in text) {
            if (char.code in 0x4E00..0x9FFF ||
                char.code in 0x3400..0x4DBF ||
                char.code in 0xF900..0xFAFF
            ) {
                return true
            }
        }
        return false
    }

    private fun chooseFont(depends: FittingConfig.DependsConfig?, text: String?): String? {
        // Returns null when there is no colorwalk depends config. Empty or null text counts as
        // non-Chinese and gets the English font.
        val colorwalk = depends?.colorwalk ?: return null
        return if (containsChinese(text)) {
            colorwalk.chineseFont
        } else {
            colorwalk.englishFont
        }
    }

    private fun findCustomText(config: FittingConfig, dataType: String): String? {
        // Reads only getFittingCustomParams; default custom params are not consulted here.
        return config.getFittingCustomParams()?.params?.firstOrNull { it.dataType == dataType }?.text
    }

    private fun applyColorwalkSignText(config: FittingConfig?, text: String): Boolean {
        // When the config has no custom params, the default ones are used, edited and then stored
        // through setCustomParams. Returns false if neither exists or no param has dataType
        // "sign". The sign is also forced visible. applyTextHooksOnly then re-chooses the sign
        // font for the new text.
        if (!isColorwalk(config)) return false
        if (config == null) return false

        val customParams = config.getFittingCustomParams() ?: config.parseCustomParams() ?: return false
        val signParam = customParams.params?.firstOrNull { it.dataType == "sign" } ?: return false
        signParam.text = text
        signParam.show = true
        config.setFittingCustomParams(customParams)
        applyTextHooksOnly(config)
        return true
    }

    private fun extractPalette(bitmap: Bitmap, maxColors: Int): List<PaletteColor> {
        // Pipeline: sample pixels, seed centers with the mean color plus farthest points, refine
        // with k-means, and turn non-empty clusters into HSL colors weighted by their share of
        // pixels. Results are sorted by share and merged. requestCount is at least 3 but never
        // more than the pixel count. For example, maxColors 32 with 21600 pixels gives 32
        // clusters, while a 2x2 image gives only 4.
        val pixels = copyPixelsFromBitmap(bitmap, IOS_PALETTE_MAX_SIDE)
        if (pixels.isEmpty()) return emptyList()

        val requestCount = max(3, maxColors).coerceAtMost(pixels.size)
        val centers = Array(requestCount) { RgbPixel(0f, 0f, 0f) }
        val assignments = IntArray(pixels.size) { -1 }

        // The first center is the average color of all sampled pixels, which anchors
        // farthest-point seeding.
        var mean = RgbPixel(0f, 0f, 0f)
        pixels.forEach { pixel ->
            mean.r += pixel.r
            mean.g += pixel.g
            mean.b += pixel.b
        }
        centers[0] = RgbPixel(
            mean.r / pixels.size.toFloat(),
            mean.g / pixels.size.toFloat(),
            mean.b / pixels.size.toFloat()
        )

        // Seed each further center with the sampled pixel farthest from the existing centers
        val step = max(1, pixels.size / 6000)
        // Farthest-point seeding scans only every step-th pixel to bound cost; a 180x120 sample
        // has 21600 pixels, so step = 3. If all pixels are identical, every distance is 0 and
        // index 0 is chosen each time. The duplicate centers then lose all pixels to center 0,
        // because assignment uses a strict less-than, and are dropped below.
        for (clusterIndex in 1 until requestCount) {
            var bestDistance = -1f
            var bestPixelIndex = 0
            var i = 0
            while (i < pixels.size) {
                var distance = Float.MAX_VALUE
                for (centerIndex in 0 until clusterIndex) {
                    distance = min(distance, rgbDistanceSq(pixels[i], centers[centerIndex]))
                }
                if (distance > bestDistance) {
                    bestDistance = distance
                    bestPixelIndex = i
                }
                i += step
            }
            // Copied because k-means later overwrites center channels in place, which would
            // otherwise modify the sampled pixel.
            centers[clusterIndex] = pixels[bestPixelIndex].copy()
        }

        // k-means refinement
        for (iteration in 0 until IOS_KMEANS_MAX_ITERATIONS) {
            // Each pass assigns every pixel to its nearest center by squared RGB distance, then
            // moves each center to the mean of its pixels.
            var changed = false
            val sumR = FloatArray(requestCount)
            val sumG = FloatArray(requestCount)
            val sumB = FloatArray(requestCount)
            val counts = IntArray(requestCount)

            pixels.forEachIndexed { index, pixel ->
                var bestCluster = 0
                var bestDistance = Float.MAX_VALUE
                for (centerIndex in 0 until requestCount) {
                    val distance = rgbDistanceSq(pixel, centers[centerIndex])
                    if (distance < bestDistance) {
                        bestDistance = distance
                        bestCluster = centerIndex
                    }
                }
                if (assignments[index] != bestCluster) {
                    assignments[index] = bestCluster
                    changed = true
                }
                sumR[bestCluster] += pixel.r
                sumG[bestCluster] += pixel.g
                sumB[bestCluster] += pixel.b
                counts[bestCluster]++
            }

            for (centerIndex in 0 until requestCount) {
                // A center with no pixels keeps its previous position rather than dividing by
                // zero.
                if (counts[centerIndex] <= 0) continue
                centers[centerIndex].r = sumR[centerIndex] / counts[centerIndex]
                centers[centerIndex].g = sumG[centerIndex] / counts[centerIndex]
                centers[centerIndex].b = sumB[centerIndex] / counts[centerIndex]
            }

            // Stops early only after at least three passes (iterations 0 to 2) and only when no
            // assignment changed in this pass.
            if (!changed && iteration >= 2) break
        }

        // Ratios come from the final assignments, so each cluster's ratio is its share of the
        // sampled, non-transparent pixels, and the ratios sum to 1.
        val counts = IntArray(requestCount)
        assignments.forEach { assigned ->
            if (assigned in 0 until requestCount) {
                counts[assigned]++
            }
        }

        val candidates = ArrayList<PaletteColor>()
        for (i in 0 until requestCount) {
            if (counts[i] == 0) continue
            candidates.add(
                PaletteColor.fromRgb(
                    centers[i].r,
                    centers[i].g,
                    centers[i].b,
                    counts[i] / pixels.size.toFloat()
                )
            )
        }
        // Sorting by share puts the largest clusters first, so in mergeSimilarColors they become
        // the anchors that smaller, similar clusters are folded into.
        if (candidates.size > 1) {
            candidates.sortByDescending { it.ratio }
        }
        return mergeSimilarColors(candidates, maxColors)
    }

    private fun copyPixelsFromBitmap(bitmap: Bitmap, maxSide: Int): List<RgbPixel> {
        // Scales so the longest side is at most maxSide and never upscales: 1000x500 with maxSide
        // 180 gives scale 0.18 and 180x90. A bitmap with a non-positive dimension, or a failed
        // scale, yields an empty list, which leads buildPalette to its fixed fallback colors.
        if (bitmap.width <= 0 || bitmap.height <= 0) return emptyList()

        val scale = min(1f, maxSide.toFloat() / max(bitmap.width, bitmap.height).toFloat())
        val targetWidth = max(1, (bitmap.width * scale).roundToInt())
        val targetHeight = max(1, (bitmap.height * scale).roundToInt())
        val scaled = try {
            if (targetWidth == bitmap.width && targetHeight == bitmap.height) {
                bitmap
            } else {
                Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
            }
        } catch (t: Throwable) {
            LogUtils.v(TAG, "copyPixelsFromBitmap scale failed, size=${bitmap.width}x${bitmap.height}", t)
            return emptyList()
        }

        return try {
            val pixels = IntArray(targetWidth * targetHeight)
            scaled.getPixels(pixels, 0, targetWidth, 0, 0, targetWidth, targetHeight)
            val result = ArrayList<RgbPixel>(pixels.size)
            pixels.forEach { pixel ->
                val alpha = (pixel ushr 24) / 255f
                if (alpha < 0.05f) return@forEach

                var r = ((pixel shr 16) and 0xFF) / 255f
                var g = ((pixel shr 8) and 0xFF) / 255f
                var b = (pixel and 0xFF) / 255f
                // Composite translucent pixels over white
                if (alpha < 1f) {
                    val inverse = 1f - alpha
                    r = r * alpha + inverse
                    g = g * alpha + inverse
                    b = b * alpha + inverse
                }
                result.add(RgbPixel(r, g, b))
            }
            result
        } finally {
            // Only the scaled copy is recycled; the caller's bitmap is returned untouched.
            if (scaled !== bitmap && !scaled.isRecycled) {
                scaled.recycle()
            }
        }
    }

    private fun cropCenterToHeightOverWidth(bitmap: Bitmap, targetHeightOverWidth: Float): Bitmap {
        // Keeps the full height or full width and trims the other dimension equally from both
        // sides. A 1000x1000 bitmap with target 2/3 has ratio 1 > 0.667, so cropHeight = 667 and
        // top = 166. Returns the same bitmap when the target is non-positive, the size is invalid,
        // or the ratio already matches within 0.01; callers compare identities before recycling.
        if (targetHeightOverWidth <= 0f || bitmap.width <= 0 || bitmap.height <= 0) return bitmap
        val currentHeightOverWidth = bitmap.height.toFloat() / bitmap.width
        if (abs(currentHeightOverWidth - targetHeightOverWidth) < 0.01f) return bitmap

        var cropWidth = bitmap.width
        var cropHeight = bitmap.height
        if (currentHeightOverWidth > targetHeightOverWidth) {
            cropHeight = (bitmap.width * targetHeightOverWidth).roundToInt().coerceIn(1, bitmap.height)
        } else {
            cropWidth = (bitmap.height / targetHeightOverWidth).roundToInt().coerceIn(1, bitmap.width)
        }
        val left = ((bitmap.width - cropWidth) / 2).coerceAtLeast(0)
        val top = ((bitmap.height - cropHeight) / 2).coerceAtLeast(0)
        if (cropWidth == bitmap.width && cropHeight == bitmap.height) return bitmap
        return Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight)
    }

    private fun buildPaletteForConfig(bitmap: Bitmap, config: FittingConfig): ColorwalkPaletteResult? {
        // Crops to the config's bottom-region ratio before extracting the palette.
        return calculatePaletteForHeightOverWidth(bitmap, resolvePaletteHeightOverWidth(config))
    }

    private fun buildPalette(bitmap: Bitmap): ColorwalkPaletteResult {
        // Never returns null. An empty palette, meaning no usable pixels, gives fixed HSL fallback
        // colors. Otherwise a light and a dark candidate are built and scored, and the scene's
        // dark shares decide how much the dark candidate is favored.
        val palette = extractPalette(bitmap, IOS_DECISION_PALETTE_COUNT)
        if (palette.isEmpty()) {
            return ColorwalkPaletteResult(
                backgroundColor = PaletteColor.fromHsl(40f, 18f, 86f, 0f).hexString(),
                textColor = PaletteColor.fromHsl(20f, 45f, 32f, 0f).hexString()
            )
        }

        val lightCandidate = lightCandidateFromPalette(palette)
        val darkCandidate = darkCandidateFromPalette(palette)
        val lightScore = scoreForCandidate(lightCandidate, palette, true)
        val darkScore = scoreForCandidate(darkCandidate, palette, false)
        val paletteStats = paletteStatsFromPalette(palette)
        // A scene counts as strongly dark when over 42% of pixels are dark, one saturated dark
        // cluster covers over 20%, or dark saturated colors exceed 34%.
        val strongDarkScene = paletteStats.darkRatio > 0.42f ||
                paletteStats.dominantDarkRatio > 0.2f ||
                paletteStats.chromaticDarkRatio > 0.34f

        // Checked in order: a strong dark scene takes the dark candidate if it reaches 4.5:1
        // contrast and scores within 0.75 of the light one. Next, a readable light candidate wins
        // if it scores at least as well, then a readable dark one that scores higher. Finally the
        // higher score wins, with ties going to light. For example, light 6.0, dark 5.5 and dark
        // contrast 7 in a dark scene choose dark, since 5.5 >= 5.25.
        val chosen = if (strongDarkScene && darkCandidate.contrastRatio >= 4.5f && darkScore >= lightScore - 0.75f) {
            darkCandidate
        } else if (lightCandidate.contrastRatio >= 4.5f && lightScore >= darkScore) {
            lightCandidate
        } else if (darkCandidate.contrastRatio >= 4.5f && darkScore > lightScore) {
            darkCandidate
        } else if (lightScore >= darkScore) {
            lightCandidate
        } else {
            darkCandidate
        }

        return ColorwalkPaletteResult(
            backgroundColor = chosen.outerColor.hexString(),
            textColor = chosen.textColor.hexString()
        )
    }

    private fun applyResult(config: FittingConfig, result: ColorwalkPaletteResult) {
        // Builds a brand-new hookParams holding exactly five params (color card, date, sign,
        // filter_name, filter_name_v2) plus the texture param when a texture resolves. Any other
        // params in the old hookParams are dropped; only the crop edges are carried over. When the
        // config has no standard provider, the filter name is empty and gets the English font.
        val depends = config.getDependsConfig()
        val signText = findCustomText(config, "sign")
        val filterName = config.standardProvider?.getFilterName() ?: ""
        val signFontSource = chooseFont(depends, signText)
        val filterFontSource = chooseFont(depends, filterName)
        val previousHookParams = config.hookParams
        // Resolved before hookParams is replaced; this may draw and persist a random texture when
        // none is stored yet.
        val textureHookParam = buildColorwalkTextureHookParam(config)

        val cardParam = FittingHookParam().apply {
            dataType = DATA_TYPE_COLOR_CARD
            backgroundColor = result.backgroundColor
        }
        val dateParam = FittingHookParam().apply {
            dataType = "date"
            textColor = result.textColor
        }
        val signParam = FittingHookParam().apply {
            dataType = "sign"
            textColor = result.textColor
            fontSource = signFontSource
        }
        val filterParam = FittingHookParam().apply {
            dataType = DATA_TYPE_FILTER_NAME
            textColor = result.textColor
            fontSource = filterFontSource
        }
        val filterV2Param = FittingHookParam().apply {
            dataType = DATA_TYPE_FILTER_NAME_V2
            textColor = result.textColor
            fontSource = filterFontSource
        }

        val hookParams = FittingHookParams().apply {
            resKey = config.getResKey()
            colorwalkCropLeft = previousHookParams?.colorwalkCropLeft
            colorwalkCropTop = previousHookParams?.colorwalkCropTop
            colorwalkCropRight = previousHookParams?.colorwalkCropRight
            colorwalkCropBottom = previousHookParams?.colorwalkCropBottom
            params = arrayListOf(
                cardParam,
                dateParam,
                signParam,
                filterParam,
                filterV2Param
            ).apply {
                textureHookParam?.let { add(it) }
            }
        }
        // The style is persisted after assignment so that restoreColorwalkRenderState can later
        // rebuild these same params.
        config.hookParams = hookParams
        persistColorwalkStyleState(config, result)
        LogUtils.d(
            TAG,
            "applyResult resKey=${config.getResKey()}, bg=${result.backgroundColor}, text=${result.textColor}",
            null
        )
    }

    private fun mergeSimilarColors(colors: List<PaletteColor>, maxColors: Int): List<PaletteColor> {
        // Greedy merge over colors sorted by ratio. Each color is folded into the first kept color
        // that is either within 0.055 in unit RGB distance, or within 10 degrees of hue, 12 points
        // of saturation and 8 points of lightness. The merged color becomes the ratio-weighted RGB
        // average, converted back to HSL, and its ratio is the sum. The result is re-sorted and
        // cut to maxColors.
        val merged = ArrayList<PaletteColor>()
        colors.forEach { current ->
            val currentRgb = current.toRgb()
            for (mergedColor in merged) {
                val mergedRgb = mergedColor.toRgb()
                val rgbDistance = sqrt(
                    (currentRgb.r - mergedRgb.r) * (currentRgb.r - mergedRgb.r) +
                            (currentRgb.g - mergedRgb.g) * (currentRgb.g - mergedRgb.g) +
                            (currentRgb.b - mergedRgb.b) * (currentRgb.b - mergedRgb.b)
                )
                val hueDistance = hueDistance(current.h, mergedColor.h)
                val saturationDelta = abs(current.s - mergedColor.s)
                val lightnessDelta = abs(current.l - mergedColor.l)
                if (!(rgbDistance < 0.055f) &&
                    !(hueDistance < 10f && saturationDelta < 12f && lightnessDelta < 8f)
                ) {
                    continue
                }

                val weightA = mergedColor.ratio
                val weightB = current.ratio
                val totalWeight = weightA + weightB
                // Two zero-ratio colors cannot be averaged, so the search moves on to the next
                // kept color.
                if (totalWeight <= 0f) continue

                val newR = (mergedRgb.r * weightA + currentRgb.r * weightB) / totalWeight
                val newG = (mergedRgb.g * weightA + currentRgb.g * weightB) / totalWeight
                val newB = (mergedRgb.b * weightA + currentRgb.b * weightB) / totalWeight
                val hsl = rgbToHsl(newR, newG, newB)
                mergedColor.h = hsl.h
                mergedColor.s = hsl.s
                mergedColor.l = hsl.l
                mergedColor.ratio = totalWeight
                return@forEach
            }

            // A copy is kept so that later merges mutate only the copy and not the caller's
            // candidate list.
            merged.add(current.copy())
        }

        if (merged.size > 1) {
            merged.sortByDescending { it.ratio }
        }

        return if (merged.size > maxColors) merged.take(maxColors) else merged
    }

    private fun lightCandidateFromPalette(palette: List<PaletteColor>): ColorCandidate {
        // Light candidate: pick a background source, lighten it, decide soft-accent mode, and pick
        // and darken a text color. Note that adjustedTextColor and ensureContrast can also change
        // outer.l in place. contrastRatio is measured after all of these adjustments, so it
        // reflects the final pair.
        val source = selectOuterSourceColor(palette)
        val outer = adjustedOuterColor(source)
        val softMode = shouldUseSoftAccentMode(outer, source, palette)
        val textSource = selectTextSourceColor(palette, outer, softMode)
        val text = adjustedTextColor(textSource, outer, softMode)
        ensureContrast(outer, text, true)
        return ColorCandidate(
            outerSourceColor = source,
            textSourceColor = textSource,
            outerColor = outer,
            textColor = text,
            softAccentMode = softMode,
            contrastRatio = contrastRatio(outer, text)
        )
    }

    private fun darkCandidateFromPalette(palette: List<PaletteColor>): ColorCandidate {
        // Dark candidate: a darkened background with a light text color. adjustedLightTextColor
        // and ensureContrast may lower outer.l in place before the final contrast is measured.
        val source = selectDarkOuterSourceColor(palette)
        val outer = adjustedDarkOuterColor(source)
        val textSource = selectLightTextSourceColorForDarkOuter(outer, palette)
        val text = adjustedLightTextColor(textSource, outer)
        ensureContrast(outer, text, false)
        return ColorCandidate(
            outerSourceColor = source,
            textSourceColor = textSource,
            outerColor = outer,
            textColor = text,
            softAccentMode = false,
            contrastRatio = contrastRatio(outer, text)
        )
    }

    private fun selectOuterSourceColor(palette: List<PaletteColor>): PaletteColor {
        // Treated as a dark backdrop when colors with lightness below 25 cover more than 42% of
        // pixels; this raises the target lightness and changes several bonuses below.
        val darkBackdrop = palette.fold(0f) { acc, color ->
            acc + if (color.l < 25f) color.ratio else 0f
        } > 0.42f
        val scene = sceneRatiosFromPalette(palette)
        val greenMintScene = (scene.greenRatio > 0.14f && scene.skyRatio > 0.05f) ||
                (scene.greenRatio > 0.12f && scene.yellowRatio > 0.04f)
        val specialAccent = scene.yellowRatio + scene.coralRatio
        var vividSat = 0f
        var greenBandSat = 0f
        var yellowBandSat = 0f
        var preferredMintSat = 0f
        var preferredYellowSat = 0f
        var preferredSkySat = 0f
        var nearBlackSat = 0f

        // Sums the pixel share of colors in several hue, saturation and lightness bands; these
        // totals switch the per-color bonuses and penalties below.
        palette.forEach { color ->
            if (color.s >= 24f && color.l >= 22f && color.l <= 90f) {
                vividSat += color.ratio
            }
            if (hueInRange(color.h, 24f, 58f) && color.s >= 6f && color.s <= 30f && color.l >= 45f && color.l <= 88f) {
                greenBandSat += color.ratio
            }
            if (hueInRange(color.h, 18f, 58f) && color.s >= 10f && color.s <= 44f && color.l >= 42f && color.l <= 88f) {
                yellowBandSat += color.ratio
            }
            if (hueInRange(color.h, 15f, 45f) && color.s >= 35f && color.l >= 18f && color.l <= 84f) {
                preferredMintSat += color.ratio
            }
            if (hueInRange(color.h, 12f, 45f) && color.s >= 18f && color.l >= 35f && color.l <= 78f) {
                preferredYellowSat += color.ratio
            }
            if (hueInRange(color.h, 185f, 240f) && color.s >= 18f && color.l >= 18f && color.l <= 84f) {
                preferredSkySat += color.ratio
            }
            // Keeps the largest share of any dark, slightly saturated cluster covering at least
            // 16%, used to allow a big dark blob as a background source.
            if (color.ratio >= 0.16f && color.l < 25f && color.s >= 6f) {
                nearBlackSat = max(nearBlackSat, color.ratio)
            }
        }

        // True when the scene has a notable vivid or colored area. It shrinks the bonus for pale
        // near-neutral colors and rewards saturated ones instead.
        val strongMultiSceneExtras =
            vividSat > 0.18f ||
                scene.greenRatio > 0.16f ||
                scene.skyRatio > 0.12f ||
                scene.tealRatio > 0.10f ||
                scene.coralRatio > 0.08f ||
                scene.yellowRatio > 0.10f

        var best: PaletteColor? = null
        var bestScore = -Float.MAX_VALUE
        palette.forEach { color ->
            val h = color.h
            val s = color.s
            val l = color.l
            val r = color.ratio

            // Colors darker than 25 are skipped unless they form a large saturated dark blob,
            // which then gets a +3.35 bonus. Colors lighter than 92 and clusters under 0.6% are
            // always skipped.
            val isBlackBlob = nearBlackSat > 0.2f && r >= 0.12f && l >= 6f && l < 25f && s >= 6f
            if (l < 25f && !isBlackBlob) return@forEach
            if (l > 92f) return@forEach
            if (r < 0.006f) return@forEach

            var score = 0f
            // Area term that saturates once a color covers one sixth of the pixels. For a share of
            // 0.06, sqrt(0.36) = 0.6, which adds 0.27.
            score += min(1f, sqrt(r * 6.0).toFloat()) * 0.45f

            val targetL = if (darkBackdrop) 82f else 76f
            // closenessTo falls off linearly; lightness 70 against target 76 within 45 gives 1 -
            // 6/45 ≈ 0.87, times 0.55.
            score += closenessTo(l, targetL, 45f) * 0.55f
            score += closenessTo(s, 18f, 36f) * 0.5f

            if (l >= 76f && l <= 92f && s >= 2f && s <= 24f) {
                score += if (strongMultiSceneExtras) 0.35f else 1.05f
            }
            if (l >= 66f && l <= 92f && s >= 2f && s <= 18f) {
                score += if (strongMultiSceneExtras) 0.1f else 0.4f
            }

            if (strongMultiSceneExtras) {
                if (s >= 20f && l in 35f..88f) score += 1.1f
                if (s >= 28f && r > 0.015f) score += 0.7f
                if (s < 12f && l > 76f) score -= 0.9f
            }

            if (isBlackBlob) score += 3.35f

            if (greenBandSat > 0.24f && hueInRange(h, 24f, 58f) && s >= 6f && s <= 32f && l in 50f..88f) {
                score += 2.4f
            }
            if (greenBandSat > 0.24f && hueInRange(h, 185f, 240f) && r < greenBandSat) {
                score -= 1.1f
            }
            if (yellowBandSat > 0.12f && preferredSkySat > 0.035f &&
                hueInRange(h, 18f, 58f) && s >= 10f && s <= 48f && l in 42f..88f
            ) {
                score += 3.2f
            }
            if (yellowBandSat > 0.12f && preferredSkySat > 0.035f && hueInRange(h, 185f, 240f)) {
                score -= 2f
            }
            if (preferredMintSat > 0.18f && preferredSkySat > 0.035f &&
                hueInRange(h, 15f, 45f) && s >= 28f && l in 20f..84f
            ) {
                score += 3.1f
            }
            if (preferredMintSat > 0.18f && preferredSkySat > 0.035f && hueInRange(h, 185f, 240f)) {
                score -= 1.65f
            }

            if (preferredYellowSat > 0.16f && hueInRange(h, 12f, 32f) &&
                s >= 20f && s <= 40f && l in 45f..78f
            ) {
                score += 2.25f
            }
            if (specialAccent > 0.08f && preferredMintSat <= 0.18f && s <= 24f && l in 38f..88f) {
                score += 1.35f
            }
            if (specialAccent > 0.08f && preferredMintSat <= 0.18f &&
                (isYellow(h) || isRedCoral(h) || isWarmBrown(h))
            ) {
                if (s >= 24f) score -= 0.85f
            }

            if (scene.skyRatio > 0.08f && isSkyBlue(h)) {
                score += if (strongMultiSceneExtras) 2.35f else 1.5f
                if (r > 0.03f) score += 0.6f
                if (preferredMintSat > 0.18f && preferredSkySat > 0.035f) score -= 1.2f
                if (preferredMintSat > 0.18f && l >= 84f) score -= 1.4f
            }

            if (strongMultiSceneExtras) {
                if (scene.greenRatio > 0.12f && isGreen(h) && l >= 32f) {
                    score += 2.2f
                }
                if (scene.tealRatio > 0.08f && hueInRange(h, 145f, 185f) && l >= 32f) {
                    score += 1.8f
                }
                if (scene.coralRatio > 0.06f && (isRedCoral(h) || isWarmBrown(h)) && l >= 28f) {
                    score += 2.05f
                }
                if (scene.yellowRatio > 0.08f && hueInRange(h, 45f, 75f) && l >= 45f) {
                    score += 1.65f
                }
            }

            if (greenMintScene && hueInRange(h, 45f, 75f) && s >= 22f && l in 55f..82f) {
                score += 2.2f
            }
            if (darkBackdrop) {
                if (hueInRange(h, 210f, 285f) && s >= 10f && l in 25f..72f) score += 2.1f
                if (l >= 72f && l <= 92f && s <= 26f) score += 0.75f
                if (hueInRange(h, 100f, 180f) && l >= 45f) {
                    score += 2.2f
                    if (s > 35f && r < 0.015f) score += 0.6f
                }
                if (hueInRange(h, 150f, 180f) && l >= 65f) score += 0.8f
                if (l < 58f) score -= 0.75f
                if (isWarmBrown(h) && l < 65f) score -= 0.5f
            } else {
                if (hueInRange(h, 45f, 65f) && s >= 25f) score += 0.55f
            }

            if (s > 70f) score -= if (strongMultiSceneExtras) 0.35f else 0.75f
            if (l < 35f) score -= 0.7f
            if (isSkyBlue(h)) score += 0.85f
            if (isMintGreen(h)) score += 0.65f
            if (hueInRange(h, 30f, 45f)) score += 0.30f
            if (isYellow(h)) score += if (s > 20f) 0.4f else 0.2f
            if (isRedCoral(h)) {
                score += if (s < 45f) 0.4f else 0.15f
            }

            if (score > bestScore) {
                bestScore = score
                best = color
            }
        }

        // If every color was filtered out, it falls back to the first, largest, color with
        // lightness 25 to 92, then to the largest color overall. buildPalette calls this only for
        // a non-empty palette.
        return best ?: palette.firstOrNull { it.l in 25f..92f } ?: palette.first()
    }

    /**
     * Scores colors as dark-background sources. Clusters under 0.6%, colors lighter than 56, and
     * small near-black greys are skipped. The target lightness is about 22, with bonuses for large
     * dark areas and for blue, violet, green or warm hues. If every color is skipped, the first
     * and largest palette color is returned.
     */
    private fun selectDarkOuterSourceColor(palette: List<PaletteColor>): PaletteColor {
        val scene = sceneRatiosFromPalette(palette)
        val paletteStats = paletteStatsFromPalette(palette)
        val preferredWarmSat = vividWarmRatioFromPalette(palette)
        var best: PaletteColor = palette.first()
        var bestScore = -Float.MAX_VALUE

        palette.forEach { color ->
            val h = color.h
            val s = color.s
            val l = color.l
            val r = color.ratio
            if (r < 0.006f) return@forEach
            if (l > 56f) return@forEach
            if (l < 8f && s < 6f && r < 0.18f) {
                return@forEach
            }

            var score = 0f
            score += min(1f, sqrt(r * 6.0).toFloat()) * 0.75f
            score += closenessTo(l, 22f, 28f) * 0.95f
            score += closenessTo(s, 32f, 44f) * 0.45f

            if (l in 8f..34f) score += 1.2f
            if (l in 10f..42f && s >= 10f) score += 1f
            if (r >= 0.12f && l < 34f) score += 1.75f
            if (paletteStats.darkRatio > 0.42f) score += 1.35f
            if (paletteStats.dominantDarkRatio > 0.2f && r >= 0.12f && l < 34f) score += 1.65f
            if (hueInRange(h, 210f, 285f) && l in 8f..44f) score += 1.4f
            if (hueInRange(h, 100f, 185f) && l in 12f..46f) score += 1.1f
            if (isWarmBrown(h) && l in 12f..42f) score += 0.75f
            if (isRedCoral(h) && l in 10f..42f) {
                score += 0.85f
            }

            // In warm-accented scenes without a large vivid warm area, small saturated yellow or
            // coral clusters are pushed down as dark backgrounds.
            if ((scene.yellowRatio + scene.coralRatio) > 0.08f &&
                preferredWarmSat <= 0.18f && (isYellow(h) || isRedCoral(h)) &&
                s >= 32f && r < 0.08f
            ) {
                score -= 0.8f
            }
            if (s < 5f && r < 0.16f) score -= 0.6f
            if (l > 42f) score -= 0.65f

            if (score > bestScore) {
                bestScore = score
                best = color
            }
        }

        return best
    }

    private fun shouldUseSoftAccentMode(
        outerColor: PaletteColor,
        sourceColor: PaletteColor,
        palette: List<PaletteColor>
    ): Boolean {
        val scene = sceneRatiosFromPalette(palette)
        val greenMintScene = (scene.greenRatio > 0.12f && scene.yellowRatio > 0.04f)
        return hueInRange(outerColor.h, 45f, 70f) &&
                sourceColor.s >= 25f &&
                outerColor.s >= 42f &&
                outerColor.l in 74f..84f &&
                greenMintScene
    }

    private fun selectTextSourceColor(
        palette: List<PaletteColor>,
        outerColor: PaletteColor,
        softMode: Boolean
    ): PaletteColor {
        val h = outerColor.h
        val scene = sceneRatiosFromPalette(palette)

        var deepWarmRatio = 0f
        var strongOrangeRatio = 0f
        var fallbackWarmRatio = 0f
        var coolRatio = 0f
        palette.forEach { color ->
            if (hueInRange(color.h, 15f, 45f) && color.s >= 35f && color.l >= 18f && color.l <= 84f) {
                deepWarmRatio += color.ratio
            }
            if (hueInRange(color.h, 15f, 55f) && color.s >= 15f && color.l >= 18f && color.l <= 78f) {
                strongOrangeRatio += color.ratio
            }
            if (hueInRange(color.h, 185f, 240f) && color.s >= 18f && color.l >= 18f && color.l <= 84f) {
                fallbackWarmRatio += color.ratio
            }
            if (hueInRange(color.h, 60f, 160f) && color.s >= 5f && color.l >= 18f && color.l <= 75f) {
                coolRatio += color.ratio
            }
        }

        var best: PaletteColor? = null
        var bestScore = -Float.MAX_VALUE

        palette.forEach { color ->
            val hue = color.h
            val s = color.s
            val l = color.l
            val r = color.ratio

            // Very light colors (lightness over 85) stay eligible only as a blue or warm accent;
            // pale greys above lightness 65 and clusters under 0.15% are always skipped.
            val deepNavySceneAccent = (hueInRange(hue, 185f, 240f) && s >= 12f && l <= 84f && r >= 0.0015f)
            val warmSceneAccent = hueInRange(hue, 25f, 70f) && s >= 18f && r >= 0.0015f
            val allowBackgroundLike = l <= 85f || deepNavySceneAccent || warmSceneAccent
            if (!allowBackgroundLike) return@forEach
            if (s < 8f && l > 65f) return@forEach
            if (r < 0.0015f) return@forEach

            var score = 0f
            val diff = hueDistance(hue, h)
            score += closenessTo(s, 46f, 48f) * 0.85f
            score += closenessTo(diff, 180f, 70f) * 0.8f
            score += closenessTo(diff, 34f, 34f) * 0.45f
            score += min(1f, sqrt(r * 6.0).toFloat()) * 0.6f
            score += closenessTo(l, 34f, 42f) * 0.7f

            val readableLight = hueInRange(hue, 145f, 210f) && s >= 10f && l in 35f..65f
            if (readableLight) {
                score += 1.2f
                if (s >= 14f) score += 0.45f
            }
            if (s < 10f && l < 20f) score -= 0.7f
            if (s < 12f && !(isWarmBrown(hue) && l < 35f)) score -= 0.45f
            // Hues within 12 degrees of the background are penalized, more strongly when the
            // lightness is also within 30 points, because such text would blend in.
            if (diff < 12f) score -= if (abs(l - outerColor.l) < 30f) 1.6f else 0.55f
            if (diff < 18f) {
                if ((hueInRange(h, 15f, 65f) && hueInRange(hue, 15f, 65f)) ||
                    (hueInRange(h, 185f, 240f) && hueInRange(hue, 185f, 240f)) ||
                    (hueInRange(h, 145f, 184f) && hueInRange(hue, 145f, 184f))
                ) {
                    score -= 1.15f
                }
            }

            // Soft mode rewards red, coral and orange text and penalizes colors with saturation
            // under 30 or very dark blues.
            if (softMode) {
                if (isRedCoral(hue) || hueInRange(hue, 340f, 360f)) {
                    score += 2.7f
                }
                if (hueInRange(hue, 0f, 35f)) score += 1.4f
                if (hueInRange(hue, 0f, 15f) && s > 40f && l > 40f) score += 0.35f
                if (s < 30f) score -= 0.8f
                if (hueInRange(hue, 185f, 240f) && l < 25f) score -= 1.4f
            } else if (!hueInRange(h, 15f, 65f)) {
                if (isRedCoral(h)) {
                    if ((isRedCoral(hue) || hueInRange(hue, 340f, 360f)) && s >= 18f && r >= 0.0015f) {
                        score += 3.3f
                    } else if (isWarmBrown(hue) && r > 0.012f) {
                        score += 1.35f
                    }
                } else if (isSkyBlue(h)) {
                    if (coolRatio > 0.025f && hueInRange(hue, 60f, 160f) && s >= 5f && r >= 0.008f) {
                        score += 2.7f
                    }
                    if ((isRedCoral(hue) || isWarmBrown(hue) || isYellow(hue)) && s >= 18f && r >= 0.0015f) {
                        score += 2.8f
                    }
                    if (isGreen(hue) && (scene.greenRatio > 0.035f || r > 0.02f)) {
                        score += 1.1f
                    }
                    val neutralLightScene = fallbackWarmRatio > 0.02f &&
                        deepWarmRatio < 0.08f &&
                        strongOrangeRatio < 0.02f &&
                        (scene.yellowRatio + scene.coralRatio) < 0.08f
                    if (neutralLightScene && hueInRange(hue, 185f, 240f) && s >= 18f && l <= 70f && r >= 0.003f) {
                        score += 4.6f
                    }
                    if (isWarmBrown(hue) && r > 0.012f) score += 0.35f
                    if (isSkyBlue(hue)) score -= 0.9f
                } else if (isMintGreen(h)) {
                    if ((isWarmBrown(hue) || isRedCoral(hue)) && r > 0.012f) score += 0.9f
                } else {
                    if (hueInRange(h, 55f, 95f) &&
                        (isRedCoral(hue) || hueInRange(hue, 330f, 360f)) &&
                        s >= 18f &&
                        r >= 0.0015f
                    ) {
                        score += 2.65f
                    }
                    if (outerColor.s < 25f && (scene.yellowRatio + scene.coralRatio) > 0.06f &&
                        s >= 18f &&
                        r >= 0.0015f
                    ) {
                        when {
                            isRedCoral(hue) -> score += 3f
                            isYellow(hue) -> score += 2.35f
                            isWarmBrown(hue) -> score += 1.25f
                        }
                    }
                    if ((isWarmBrown(hue) || isRedCoral(hue) || isGreen(hue)) && r > 0.012f) {
                        score += 0.55f
                    }
                }
            } else {
                if ((scene.greenRatio > 0.24f) && hueInRange(hue, 65f, 130f) && r >= 0.012f) {
                    score += 2.75f
                }
                if (coolRatio > 0.008f && hueInRange(hue, 60f, 160f) && s >= 5f && r >= 0.0015f) {
                    score += 4.35f
                }
                if ((hueInRange(h, 55f, 95f) ||
                            (scene.coralRatio > 0.02f && fallbackWarmRatio < 0.025f && coolRatio < 0.018f)) &&
                    (isRedCoral(hue) || hueInRange(hue, 340f, 360f)) &&
                    s >= 15f &&
                    r >= 0.0015f
                ) {
                    score += 3.55f
                }
                if (deepWarmRatio > 0.18f &&
                    fallbackWarmRatio <= 0.035f &&
                    hueInRange(hue, 25f, 55f) &&
                    s >= 20f &&
                    r >= 0.012f
                ) {
                    score += 2.35f
                }
                if (deepWarmRatio > 0.16f && fallbackWarmRatio < 0.08f &&
                    hueInRange(hue, 25f, 55f) && s >= 25f && r >= 0.003f
                ) {
                    score += 3.35f
                }
                if (hueInRange(h, 15f, 35f) && fallbackWarmRatio < 0.025f && coolRatio < 0.018f &&
                    (isRedCoral(hue) || hueInRange(hue, 340f, 360f)) &&
                    s >= 25f &&
                    r >= 0.0015f
                ) {
                    score += 3.7f
                }
                if (outerColor.s < 18f && deepWarmRatio > 0.1f && hueInRange(hue, 25f, 55f) && s >= 20f && r >= 0.003f) {
                    score += 3.7f
                }
                if (hueInRange(hue, 185f, 240f) && l <= 84f && r >= 0.0015f) {
                    score += 2.4f
                } else if (isTealBlue(hue) && (scene.tealRatio > 0.03f || r > 0.018f)) {
                    score += 2.55f
                }
                if (readableLight && r >= 0.0015f) score += 3.25f
                if ((isWarmBrown(hue) || isRedCoral(hue)) && r > 0.012f) score -= 0.2f
            }

            if (score > bestScore) {
                bestScore = score
                best = color
            }
        }

        // If nothing qualified, it takes the most saturated color below lightness 85, or else the
        // first palette color.
        return best ?: palette.filter { it.l < 85f }.maxByOrNull { it.s } ?: palette.first()
    }

    /**
     * Normalizes the hue first. An end of 360 or more wraps through 0: (340, 360) matches 340 to
     * 359.99 and 0. A start greater than the end also wraps, while an ordinary range is inclusive
     * at both ends.
     */
    private fun hueInRange(value: Float, start: Float, end: Float): Boolean {
        val hue = normalizeHue(value)
        return if (end >= 360f) {
            hue >= start || hue <= end - 360f
        } else if (start <= end) {
            hue >= start && hue <= end
        } else {
            hue >= start || hue <= end
        }
    }

    /**
     * Shortest arc on the color wheel, from 0 to 180: hues 350 and 10 differ by 340, so 20 is
     * returned.
     */
    private fun hueDistance(a: Float, b: Float): Float {
        val diff = abs(normalizeHue(a) - normalizeHue(b))
        return if (diff > 180f) 360f - diff else diff
    }

    /**
     * Linear score from 1 at the target down to 0 at maxDistance or beyond; for example, value 70,
     * target 76 and maxDistance 45 give about 0.87.
     */
    private fun closenessTo(value: Float, target: Float, maxDistance: Float): Float {
        val distance = abs(value - target)
        if (distance >= maxDistance) return 0f
        return 1f - distance / maxDistance
    }

    /**
     * Named hue bands in degrees. Several overlap (for example, warm brown 15 to 45 and red/coral
     * 0 to 25), so one hue can earn more than one bonus in the scoring functions.
     */
    private fun isWarmBrown(h: Float): Boolean = hueInRange(h, 15f, 45f)

    private fun isMintGreen(h: Float): Boolean = hueInRange(h, 100f, 180f)

    private fun isSkyBlue(h: Float): Boolean = hueInRange(h, 185f, 220f)

    private fun isYellow(h: Float): Boolean = hueInRange(h, 45f, 65f)

    private fun isTealBlue(h: Float): Boolean = hueInRange(h, 160f, 220f)

    private fun isRedCoral(h: Float): Boolean = hueInRange(h, 0f, 25f) || hueInRange(h, 340f, 360f)

    private fun isGreen(h: Float): Boolean = hueInRange(h, 60f, 150f)

    /**
     * Ranks a finished candidate. Contrast contributes up to 3, plus 1 at 4.5:1 or more. The pixel
     * shares of the outer and text sources add area terms, and hue differences near 180 or 34
     * degrees add harmony terms. A candidate whose lightness order is inverted for its type (a
     * darker background on the light side, or the reverse) loses 4.
     */
    private fun scoreForCandidate(candidate: ColorCandidate, palette: List<PaletteColor>, isLightBackground: Boolean): Float {
        var score = 0f
        val hueDiff = hueDistance(candidate.outerColor.h, candidate.textColor.h)
        val candidateContrast = if (candidate.contrastRatio > 0f) {
            candidate.contrastRatio
        } else {
            contrastRatio(candidate.outerColor, candidate.textColor)
        }
        score += min(1f, candidateContrast / 4.5f) * 3f
        if (candidateContrast >= 4.5f) score += 1f
        score += min(1f, sqrt(candidate.outerSourceColor.ratio * 6.0).toFloat()) * 1f
        score += min(1f, sqrt(candidate.textSourceColor.ratio * 12.0).toFloat()) * 0.75f
        score += closenessTo(hueDiff, 180f, 85f) * 0.55f
        score += closenessTo(hueDiff, 34f, 38f) * 0.30f
        if (candidate.outerColor.s > 3f) score += 0.25f
        if (candidate.textColor.s > 3f) score += 0.25f

        val paletteStats = paletteStatsFromPalette(palette)
        if (isLightBackground) {
            if (paletteStats.lightRatio > 0.34f) score += 0.75f
            if (paletteStats.darkRatio < 0.34f) score += 0.6f
            if (candidate.outerColor.l < candidate.textColor.l) score -= 4f
        } else {
            if (paletteStats.darkRatio > 0.42f) score += 1.25f
            if (paletteStats.dominantDarkRatio > 0.2f) score += 1.1f
            if (paletteStats.chromaticDarkRatio > 0.2f) score += 0.6f
            if (candidate.outerColor.l > candidate.textColor.l) score -= 4f
        }
        return score
    }

    /**
     * Sums pixel shares by lightness: dark means under 30, light means over 72, and chromatic dark
     * means under 42 with saturation of at least 10. dominantDarkRatio is the largest single dark,
     * saturated cluster covering at least 12%.
     */
    private fun paletteStatsFromPalette(palette: List<PaletteColor>): PaletteStats {
        var darkRatio = 0f
        var lightRatio = 0f
        var dominantDarkRatio = 0f
        var chromaticDarkRatio = 0f
        var hasReadableLightColor = false
        var hasReadableDarkColor = false
        palette.forEach { color ->
            val s = color.s
            val l = color.l
            val r = color.ratio
            if (l < 30f) darkRatio += r
            if (l > 72f) lightRatio += r
            if (r >= 0.12f && l < 30f && s >= 4f) {
                dominantDarkRatio = max(dominantDarkRatio, r)
            }
            if (l < 42f && s >= 10f) {
                chromaticDarkRatio += r
            }
            if (l >= 58f && r >= 0.0015f) {
                hasReadableLightColor = true
            }
            if (l <= 52f && r >= 0.0015f) {
                hasReadableDarkColor = true
            }
        }
        return PaletteStats(
            darkRatio = darkRatio,
            lightRatio = lightRatio,
            dominantDarkRatio = dominantDarkRatio,
            chromaticDarkRatio = chromaticDarkRatio,
            readableLight = hasReadableLightColor,
            readableDark = hasReadableDarkColor
        )
    }

    /**
     * Sums pixel shares per hue family, each with its own minimum saturation and lightness. The
     * bands overlap (green 60 to 150 and teal 145 to 185), so one color can count twice.
     */
    private fun sceneRatiosFromPalette(palette: List<PaletteColor>): SceneRatios {
        var greenRatio = 0f
        var skyRatio = 0f
        var tealRatio = 0f
        var coralRatio = 0f
        var yellowRatio = 0f
        palette.forEach { color ->
            val h = color.h
            val s = color.s
            val l = color.l
            val r = color.ratio
            if (hueInRange(h, 60f, 150f) && l > 20f && s > 5f) greenRatio += r
            if (hueInRange(h, 185f, 220f) && l > 25f && s > 10f) skyRatio += r
            if (hueInRange(h, 145f, 185f) && l > 25f && s > 6f) tealRatio += r
            if ((hueInRange(h, 0f, 25f) || hueInRange(h, 340f, 360f)) && s > 25f && l > 20f) coralRatio += r
            if (hueInRange(h, 45f, 70f) && s > 20f && l > 35f) yellowRatio += r
        }
        return SceneRatios(greenRatio, skyRatio, tealRatio, coralRatio, yellowRatio)
    }

    /**
     * Share of pixels in saturated orange-to-brown colors of mid lightness, using the same band as
     * preferredMintSat in selectOuterSourceColor.
     */
    private fun vividWarmRatioFromPalette(palette: List<PaletteColor>): Float {
        var result = 0f
        palette.forEach { color ->
            if (hueInRange(color.h, 15f, 45f) && color.s >= 35f && color.l >= 18f && color.l <= 84f) {
                result += color.ratio
            }
        }
        return result
    }

    /**
     * Picks the light text for a dark background, favoring lightness near 82 and low saturation.
     * Yellow and blue colors with lightness of at least 50 stay eligible even below lightness 48,
     * and they get extra points. Clusters under 0.15% are skipped. If every color is skipped, the
     * first palette color is returned.
     */
    private fun selectLightTextSourceColorForDarkOuter(
        outerColor: PaletteColor,
        palette: List<PaletteColor>
    ): PaletteColor {
        val scene = sceneRatiosFromPalette(palette)
        var best: PaletteColor = palette.first()
        var bestScore = -Float.MAX_VALUE

        palette.forEach { color ->
            val h = color.h
            val s = color.s
            val l = color.l
            val r = color.ratio

            val chineseYellowSubject = hueInRange(h, 25f, 70f) && s >= 12f && l >= 50f && r >= 0.0015f
            val chineseBlueSubject = hueInRange(h, 185f, 240f) && s >= 10f && l >= 50f && r >= 0.0015f
            val allowChineseLightKeySubject = chineseYellowSubject || chineseBlueSubject
            if (r < 0.0015f) return@forEach
            if (l < 48f && !allowChineseLightKeySubject) return@forEach
            if (l > 97f && s < 4f && r < 0.02f) return@forEach

            val diff = hueDistance(h, outerColor.h)
            var score = 0f
            score += closenessTo(l, 82f, 38f) * 0.9f
            score += closenessTo(s, 18f, 42f) * 0.45f
            score += min(1f, sqrt(r * 6.0).toFloat()) * 0.45f
            score += closenessTo(diff, 180f, 85f) * 0.45f
            score += closenessTo(diff, 34f, 38f) * 0.25f
            if (l >= 65f && l <= 95f) score += 0.75f
            if (chineseYellowSubject) score += 1.25f
            if (chineseBlueSubject) score += 0.9f

            if ((scene.yellowRatio + scene.coralRatio) > 0.06f &&
                (isYellow(h) || isRedCoral(h) || isWarmBrown(h))
            ) {
                if (l >= 50f) score += 1.1f
            }
            if (scene.skyRatio > 0.06f && hueInRange(h, 185f, 220f)) {
                if (l >= 55f) score += 0.85f
            }
            // Penalizes text that is close in both hue and lightness to the background.
            if (diff < 12f && abs(l - outerColor.l) < 42f) score -= 1.2f
            if (s > 64f && l < 72f) score -= 0.4f
            if (l > 96f && s < 5f) score -= 0.45f

            if (score > bestScore) {
                bestScore = score
                best = color
            }
        }

        return best
    }

    /**
     * Maps any finite hue into 0 until 360: -30 becomes 330 and 720 becomes 0. NaN or infinity
     * becomes 0.
     */
    private fun normalizeHue(hue: Float): Float {
        if (!hue.isFinite()) return 0f
        val value = hue % 360f
        return if (value < 0f) value + 360f else value
    }

    private fun clamp(value: Float, minValue: Float, maxValue: Float): Float {
        return max(minValue, min(maxValue, value))
    }

    private fun rgbDistanceSq(a: RgbPixel, b: RgbPixel): Float {
        val dr = a.r - b.r
        val dg = a.g - b.g
        val db = a.b - b.b
        return dr * dr + dg * dg + db * db
    }

    /**
     * Takes RGB channels in 0..1 and returns hue in degrees with saturation and lightness in
     * percent. Greys return hue 0 and saturation 0. For example, (1, 0.5, 0.5) gives l = 0.75,
     * delta = 0.5, s = 0.5 / (2 - 1.5) = 1 and hue 0, which is HSL(0, 100, 75).
     */
    private fun rgbToHsl(r: Float, g: Float, b: Float): HslColor {
        val maxValue = max(r, max(g, b))
        val minValue = min(r, min(g, b))
        val l = (maxValue + minValue) / 2f
        val delta = maxValue - minValue
        if (delta < 0.00001f) {
            return HslColor(0f, 0f, clamp(l * 100f, 0f, 100f))
        }

        val s = delta / if (l > 0.5f) (2f - maxValue - minValue) else (maxValue + minValue)
        val h = when {
            maxValue == r -> ((g - b) / delta + if (g < b) 6f else 0f) / 6f
            maxValue == g -> ((b - r) / delta + 2f) / 6f
            else -> ((r - g) / delta + 4f) / 6f
        }
        return HslColor(
            normalizeHue(h * 360f),
            clamp(s * 100f, 0f, 100f),
            clamp(l * 100f, 0f, 100f)
        )
    }

    /**
     * Inverse of rgbToHsl with clamped inputs; HSL(0, 100, 50) gives q = 1, p = 0, and channels
     * (1, 0, 0).
     */
    private fun hslToRgb(h: Float, sPercent: Float, lPercent: Float): RgbPixel {
        val hue = normalizeHue(h) / 360f
        val s = clamp(sPercent / 100f, 0f, 1f)
        val l = clamp(lPercent / 100f, 0f, 1f)
        if (s <= 0.00001f) {
            return RgbPixel(l, l, l)
        }

        val q = if (l < 0.5f) l * (1f + s) else l + s - l * s
        val p = 2f * l - q
        return RgbPixel(
            hueToRgb(p, q, hue + 1f / 3f),
            hueToRgb(p, q, hue),
            hueToRgb(p, q, hue - 1f / 3f)
        )
    }

    /**
     * Wraps t into 0..1 before evaluating the piecewise hue ramp; red is evaluated at hue + 1/3
     * and blue at hue - 1/3.
     */
    private fun hueToRgb(p: Float, q: Float, t: Float): Float {
        var tt = t
        if (tt < 0f) tt += 1f
        if (tt > 1f) tt -= 1f
        return when {
            tt < 1f / 6f -> p + (q - p) * 6f * tt
            tt < 1f / 2f -> q
            tt < 2f / 3f -> p + (q - p) * (2f / 3f - tt) * 6f
            else -> p
        }
    }

    /**
     * Reads "width:height" and returns height / width: "3:2" gives 0.667 and "16:9" gives 0.5625.
     * Null, a missing colon, extra parts, non-numbers or non-positive values all give 2/3.
     */
    private fun parseHeightOverWidthRatio(ratio: String?): Float {
        if (ratio.isNullOrEmpty()) return 2f / 3f
        val parts = ratio.split(":")
        if (parts.size != 2) return 2f / 3f
        val width = parts[0].toFloatOrNull()
        val height = parts[1].toFloatOrNull()
        if (width == null || height == null || width <= 0f || height <= 0f) {
            return 2f / 3f
        }
        return height / width
    }

    /**
     * Two-pass decode: first only the bounds, then a subsampled decode. Returns null when the file
     * is missing, the bounds are unreadable, or any exception is thrown, in which case the error
     * is logged.
     */
    private fun decodeSampledBitmap(path: String): Bitmap? {
        return try {
            if (!File(path).exists()) return null

            val bounds = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(path, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

            val sampleSize = calculateDecodeSampleSize(bounds.outWidth, bounds.outHeight)
            val options = BitmapFactory.Options().apply {
                inSampleSize = sampleSize
            }
            BitmapFactory.decodeFile(path, options)
        } catch (t: Throwable) {
            LogUtils.e(TAG, "decodeSampledBitmap error path=$path", t)
            null
        }
    }

    /**
     * When the bounds cannot be read, the bytes are passed unchanged to ImageUtils.decodeByteArray
     * without a sample size. Otherwise it decodes subsampled into ARGB_8888. Exceptions are logged
     * and return null.
     */
    private fun decodeSampledByteArray(data: ByteArray): Bitmap? {
        return try {
            val bounds = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeByteArray(data, 0, data.size, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return ImageUtils.decodeByteArray(data)
            }

            val options = BitmapFactory.Options().apply {
                inSampleSize = calculateDecodeSampleSize(bounds.outWidth, bounds.outHeight)
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            BitmapFactory.decodeByteArray(data, 0, data.size, options)
        } catch (t: Throwable) {
            LogUtils.v(TAG, "decodeSampledByteArray error", t)
            null
        }
    }

    /**
     * Returns the largest power of two that keeps the longest side at or above MAX_SAMPLE_SIZE:
     * 4000 gives 16 (250 px), since 32 would give 125. Sides under 360 return 1.
     */
    private fun calculateDecodeSampleSize(width: Int, height: Int): Int {
        val maxSide = max(width, height)
        if (maxSide <= 0) return 1
        var sampleSize = 1
        while (maxSide / (sampleSize * 2) >= MAX_SAMPLE_SIZE) {
            sampleSize *= 2
        }
        return sampleSize
    }

    /**
     * Only YUV_420_888 data with positive dimensions goes to the YUV path. Every other format, or
     * a YUV frame with a zero size, is treated as compressed image bytes.
     */
    private fun decodeCaptureBitmap(
        data: ByteArray,
        format: Int,
        width: Int,
        height: Int,
        cameraOrientation: Int,
        targetHeightOverWidth: Float
    ): Bitmap? {
        return if (format == ImageFormat.YUV_420_888 && width > 0 && height > 0) {
            decodeNv21CaptureBitmap(data, width, height, cameraOrientation, targetHeightOverWidth)
        } else {
            decodeSampledByteArray(data)
        }
    }

    /**
     * keepRatio is the inverse of the target, width over height, so 2/3 becomes 1.5; a
     * non-positive target passes 0. The frame is described to YuvUtils.decode as NV21 with the
     * camera orientation. Any exception is logged and returns null.
     */
    private fun decodeNv21CaptureBitmap(
        data: ByteArray,
        width: Int,
        height: Int,
        cameraOrientation: Int,
        targetHeightOverWidth: Float
    ): Bitmap? {
        return try {
            val keepRatio = if (targetHeightOverWidth > 0f) {
                1f / targetHeightOverWidth
            } else {
                0f
            }
            val frame = YuvFrame().apply {
                this.data = data
                this.width = width
                this.height = height
                format = ImageFormat.NV21
                orientation = cameraOrientation
            }
            YuvUtils.decode(frame, keepRatio, 0)
        } catch (t: Throwable) {
            LogUtils.v(TAG, "decodeNv21CaptureBitmap error, size=${width}x$height", t)
            null
        }
    }

    /**
     * Colors as "#RRGGBB" strings produced by PaletteColor.hexString; this is also the form
     * persisted in the render state.
     */
    data class ColorwalkPaletteResult(
        val backgroundColor: String,
        val textColor: String
    )

    /**
     * A trimmed, non-blank key and path taken from the depends config's textureMap.
     */
    data class ColorwalkTextureEntry(
        val key: String,
        val path: String
    )

    /**
     * Applies the sRGB transfer curve to a clamped channel, giving linear light; for example, 0.5
     * becomes ((0.555) / 1.055)^2.4 ≈ 0.214.
     */
    private fun sRgbToLinear(value: Float): Float {
        val channel = clamp(value, 0f, 1f)
        return if (channel <= 0.03928f) {
            channel / 12.92f
        } else {
            ((channel + 0.055f) / 1.055f).toDouble().pow(2.4).toFloat()
        }
    }

    /**
     * Luminance from the linearized channels with green weighted most; white gives 1 and black
     * gives 0.
     */
    private fun relativeLuminance(color: PaletteColor): Float {
        val rgb = color.toRgb()
        return 0.2126f * sRgbToLinear(rgb.r) + 0.7152f * sRgbToLinear(rgb.g) + 0.0722f * sRgbToLinear(rgb.b)
    }

    /**
     * Ratio of the lighter to the darker luminance, each offset by 0.05, so it ranges from 1
     * (identical) to 21 (black on white: 1.05 / 0.05). The 4.5 threshold used throughout is
     * compared against this value.
     */
    private fun contrastRatio(a: PaletteColor, b: PaletteColor): Float {
        val la = relativeLuminance(a)
        val lb = relativeLuminance(b)
        val bright = max(la, lb)
        val dark = min(la, lb)
        return (bright + 0.05f) / (dark + 0.05f)
    }

    /**
     * Clamps saturation by band: very grey sources stay nearly grey, and blue-to-violet and
     * green-to-teal sources allow up to 54, with blues raised toward min(34, s + 4). Lightness is
     * forced dark: under 10 becomes 14 or 16, up to 42 is clamped into 12 to 30, and anything
     * lighter becomes 24. Example: HSL(220, 40, 50) becomes (220, 40, 24).
     */
    private fun adjustedDarkOuterColor(source: PaletteColor): PaletteColor {
        val h = source.h
        val s = source.s
        val l = source.l
        var outS: Float
        var outL: Float

        outS = when {
            s < 6f -> clamp(s, 4f, 14f)
            s < 18f -> clamp(s, 8f, 24f)
            hueInRange(h, 185f, 285f) -> clamp(s, 18f, 54f)
            hueInRange(h, 100f, 185f) -> clamp(s, 18f, 54f)
            else -> clamp(s, 12f, 48f)
        }
        if (hueInRange(h, 185f, 285f) && s >= 18f) {
            outS = max(outS, min(34f, s + 4f))
        }

        outL = when {
            l < 10f -> if (outS >= 10f) 14f else 16f
            l <= 28f -> clamp(l, 12f, 26f)
            l <= 42f -> clamp(l, 16f, 30f)
            else -> 24f
        }

        return PaletteColor.fromHsl(h, outS, outL, 0f)
    }

    /**
     * Clamps the text lightness to 78 to 94; a near-white grey source above 95 becomes 88. It then
     * enforces a lightness gap of at least 52 by lifting the text toward 94 and, if that is not
     * enough, lowering outerColor.l in place (not below 6). Example: outer 30 and source 80 gives
     * a gap of 50, so the text becomes max(80, 82) = 82.
     */
    private fun adjustedLightTextColor(source: PaletteColor, outerColor: PaletteColor): PaletteColor {
        val h = source.h
        val outL: Float
        val outS = when {
            source.s < 8f -> clamp(source.s, 4f, 14f)
            hueInRange(h, 25f, 70f) -> clamp(source.s, 12f, 38f)
            hueInRange(h, 185f, 240f) -> clamp(source.s, 10f, 36f)
            else -> clamp(source.s, 8f, 32f)
        }

        outL = clamp(source.l, 78f, 94f).let { baseL ->
            if (source.l > 95f && source.s < 5f) 88f else baseL
        }
        var resultL = outL
        if (resultL - outerColor.l < 52f) {
            resultL = min(94f, max(resultL, outerColor.l + 52f))
            if (resultL - outerColor.l < 52f) {
                outerColor.l = max(6f, min(outerColor.l, resultL - 52f))
            }
        }

        return PaletteColor.fromHsl(h, outS, resultL, 0f)
    }

    /**
     * Lightens a background source within the range from outerRangeForSourceColor, with a minimum
     * lightness from 82 to 88 that rises as saturation falls. Example: HSL(200, 30, 60) uses the
     * blue range (38 to 58 saturation, 82 to 90 lightness). Saturation stays 30 and then rises to
     * min(32, 36) = 32. Lightness is lifted to 86, the minimum for saturated blues, giving (200,
     * 32, 86).
     */
    private fun adjustedOuterColor(source: PaletteColor): PaletteColor {
        val range = outerRangeForSourceColor(source)
        val h = source.h
        val s = source.s

        var outS = when {
            s >= 28f -> clamp(s, min(range.sMin, s), range.sMax)
            s >= 12f -> clamp(s, 8f, min(range.sMax, 36f))
            else -> clamp(s, 4f, min(range.sMax, 18f))
        }
        if (hueInRange(h, 185f, 240f) && s >= 18f) {
            outS = min(range.sMax, max(outS, min(32f, s + 6f)))
        }

        val outL = clamp(source.l, range.lMin, range.lMax).let { sourceL ->
            val minL = when {
                s >= 45f -> 82f
                s >= 28f -> 84f
                s >= 12f -> 86f
                else -> 88f
            }
            min(range.lMax, max(sourceL, if (hueInRange(h, 185f, 240f) && s >= 28f) max(minL, 86f) else minL))
        }

        return PaletteColor.fromHsl(h, outS, outL, 0f)
    }

    /**
     * Darkens text so it sits at least 46 lightness points below the background, or 12 in soft
     * mode, and can raise outerColor.l in place. Saturated yellow text keeps its lightness and
     * lifts the background instead. Example: outer 84 and source HSL(200, 50, 40) gives a gap of
     * 44, so the text drops to min(40, 84 - 46) = 38, reaching a gap of 46.
     */
    private fun adjustedTextColor(source: PaletteColor, outerColor: PaletteColor, softMode: Boolean): PaletteColor {
        val h = source.h
        val outS = if (softMode) min(source.s, 75f) else min(source.s, 68f)
        var outL = if (softMode) {
            clamp(source.l, 50f, 68f)
        } else {
            val l = clamp(source.l, 18f, 46f)
            if (hueInRange(h, 25f, 55f) && source.s >= 30f) clamp(source.l, 36f, 44f) else l
        }

        val minContrast = if (softMode) 12f else 46f
        val lightCap = if (softMode) 56f else 18f
        val capByContrast = outerColor.l - minContrast
        if (outerColor.l - outL < minContrast) {
            if (!softMode && isYellow(h) && source.s >= 35f && outL > capByContrast) {
                outerColor.l = min(92f, max(outerColor.l, outL + minContrast))
            } else {
                outL = max(lightCap, min(outL, capByContrast))
            }
            if (outerColor.l - outL < minContrast) {
                val backgroundCap = if (softMode) 84f else 92f
                outerColor.l = min(backgroundCap, max(outerColor.l, outL + minContrast))
            }
        }

        return PaletteColor.fromHsl(h, outS, outL, 0f)
    }

    // Nudges lightness, then saturation, until the pair reaches a 4.5:1 contrast ratio
    private fun ensureContrast(outerColor: PaletteColor, textColor: PaletteColor, isLightBackground: Boolean) {
        // Mutates both colors in place. It first shifts text lightness, then background lightness,
        // then reduces text saturation, in steps until 4.5:1 is reached. Each loop stops at its
        // limit, so the pair can end below 4.5; callers record the final ratio in the candidate.
        if (contrastRatio(outerColor, textColor) >= 4.5f) return

        if (isLightBackground) {
            while (contrastRatio(outerColor, textColor) < 4.5f && textColor.l > 10f) {
                textColor.l -= 1f
            }
            while (contrastRatio(outerColor, textColor) < 4.5f && outerColor.l < 95f) {
                outerColor.l += 1f
            }
            while (contrastRatio(outerColor, textColor) < 4.5f && textColor.s > 4f) {
                textColor.s -= 2f
            }
        } else {
            while (contrastRatio(outerColor, textColor) < 4.5f && textColor.l < 96f) {
                textColor.l += 1f
            }
            while (contrastRatio(outerColor, textColor) < 4.5f && outerColor.l > 6f) {
                outerColor.l -= 1f
            }
            while (contrastRatio(outerColor, textColor) < 4.5f && textColor.s > 4f) {
                textColor.s -= 2f
            }
        }
    }

    /**
     * The first matching rule wins, so the order matters: pale near-neutrals are checked before
     * the saturated hue bands, and the broader low-saturation bands come last. adjustedOuterColor
     * reads sMin, sMax, lMin and lMax from the result.
     */
    private fun outerRangeForSourceColor(source: PaletteColor): HslRange {
        val h = source.h
        val s = source.s
        val l = source.l

        return when {
            s < 12f && l >= 70f -> HslRange(4f, 14f, 84f, 90f, 8f, 87f)
            s >= 28f && isRedCoral(h) -> HslRange(34f, 58f, 76f, 84f, 48f, 80f)
            s >= 28f && isWarmBrown(h) -> HslRange(34f, 58f, 76f, 84f, 48f, 80f)
            s >= 28f && hueInRange(h, 45f, 70f) -> HslRange(45f, 65f, 76f, 82f, 55f, 79f)
            s >= 28f && hueInRange(h, 70f, 150f) -> HslRange(28f, 52f, 74f, 84f, 42f, 80f)
            s >= 28f && hueInRange(h, 150f, 184f) -> HslRange(24f, 46f, 76f, 86f, 36f, 82f)
            s >= 28f && hueInRange(h, 185f, 240f) -> HslRange(38f, 58f, 82f, 90f, 48f, 86f)
            s >= 18f && isRedCoral(h) -> HslRange(24f, 42f, 80f, 88f, 34f, 84f)
            s >= 18f && isWarmBrown(h) -> HslRange(24f, 42f, 80f, 88f, 34f, 84f)
            s >= 18f && hueInRange(h, 185f, 240f) && l >= 78f && s <= 24f -> HslRange(18f, 32f, 88f, 92f, 26f, 90f)
            s >= 18f && hueInRange(h, 70f, 184f) -> HslRange(18f, 36f, 80f, 88f, 28f, 84f)
            s >= 18f && hueInRange(h, 185f, 240f) -> HslRange(26f, 42f, 86f, 92f, 34f, 89f)
            hueInRange(h, 45f, 70f) && s >= 25f -> HslRange(45f, 65f, 76f, 82f, 55f, 79f)
            hueInRange(h, 45f, 70f) -> HslRange(18f, 32f, 78f, 84f, 25f, 81f)
            hueInRange(h, 30f, 45f) -> HslRange(18f, 32f, 78f, 84f, 25f, 81f)
            isRedCoral(h) -> HslRange(18f, 30f, 88f, 92f, 24f, 90f)
            hueInRange(h, 185f, 220f) && s < 18f -> HslRange(6f, 18f, 84f, 90f, 12f, 87f)
            hueInRange(h, 185f, 220f) -> HslRange(18f, 32f, 88f, 92f, 25f, 90f)
            hueInRange(h, 150f, 184f) && s < 18f -> HslRange(6f, 18f, 84f, 90f, 12f, 87f)
            hueInRange(h, 150f, 184f) -> HslRange(18f, 32f, 82f, 88f, 25f, 85f)
            hueInRange(h, 100f, 160f) -> HslRange(18f, 32f, 82f, 88f, 25f, 85f)
            else -> HslRange(8f, 32f, 84f, 92f, 20f, 88f)
        }
    }

    /**
     * Pixel shares per hue family, filled only by sceneRatiosFromPalette.
     */
    data class SceneRatios(
        var greenRatio: Float = 0f,
        var skyRatio: Float = 0f,
        var tealRatio: Float = 0f,
        var coralRatio: Float = 0f,
        var yellowRatio: Float = 0f
    )

    /**
     * Lightness-based pixel shares used to detect dark scenes and to weight candidate scores.
     */
    data class PaletteStats(
        var darkRatio: Float = 0f,
        var lightRatio: Float = 0f,
        var dominantDarkRatio: Float = 0f,
        var chromaticDarkRatio: Float = 0f,
        var readableLight: Boolean = false,
        var readableDark: Boolean = false
    )

    /**
     * Hue in degrees 0..360, saturation and lightness in percent 0..100, and ratio as a share of
     * sampled pixels 0..1. The fields are mutable because the adjust, merge and ensureContrast
     * steps change colors in place.
     */
    data class PaletteColor(
        var h: Float,
        var s: Float,
        var l: Float,
        var ratio: Float
    ) {
        fun toRgb(): RgbPixel = hslToRgb(h, s, l)

        /**
         * Clamps each channel before rounding to 0..255; HSL(0, 100, 50) gives "#FF0000".
         */
        fun hexString(): String {
            val rgb = toRgb()
            val r = (clamp(rgb.r, 0f, 1f) * 255f).roundToInt().coerceIn(0, 255)
            val g = (clamp(rgb.g, 0f, 1f) * 255f).roundToInt().coerceIn(0, 255)
            val b = (clamp(rgb.b, 0f, 1f) * 255f).roundToInt().coerceIn(0, 255)
            return String.format("#%02X%02X%02X", r, g, b)
        }

        companion object {
            fun fromRgb(r: Float, g: Float, b: Float, ratio: Float): PaletteColor {
                val hsl = rgbToHsl(r, g, b)
                return fromHsl(hsl.h, hsl.s, hsl.l, ratio)
            }

            /**
             * Normalizes the hue and clamps the other fields into their ranges; this is the only
             * factory used for derived colors, which always pass ratio 0.
             */
            fun fromHsl(h: Float, s: Float, l: Float, ratio: Float): PaletteColor {
                return PaletteColor(
                    h = normalizeHue(h),
                    s = clamp(s, 0f, 100f),
                    l = clamp(l, 0f, 100f),
                    ratio = clamp(ratio, 0f, 1f)
                )
            }
        }
    }

    /**
     * One light or dark proposal, keeping the palette colors it was derived from, whose ratios
     * feed scoreForCandidate, and its final contrast ratio.
     */
    data class ColorCandidate(
        val outerSourceColor: PaletteColor,
        val textSourceColor: PaletteColor,
        val outerColor: PaletteColor,
        val textColor: PaletteColor,
        val softAccentMode: Boolean,
        val contrastRatio: Float
    )

    data class HslColor(
        var h: Float,
        var s: Float,
        var l: Float
    )

    /**
     * Bounds for a background derived from a source color; sMin and sMax clamp saturation and lMin
     * and lMax clamp lightness.
     */
    data class HslRange(
        val sMin: Float,
        val sMax: Float,
        val lMin: Float,
        val lMax: Float,
        val preferS: Float,
        val preferL: Float
    )

    /**
     * RGB channels as floats in 0..1. They are mutable so that k-means centers can be moved in
     * place.
     */
    data class RgbPixel(
        var r: Float,
        var g: Float,
        var b: Float
    )
}
