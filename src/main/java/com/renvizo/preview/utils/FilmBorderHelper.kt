/*
 * Decides whether a border config is a film border and, for film configs, fills in the caption
 * parameters, hook parameters and render state that the config carries. isFilm guards almost every
 * public entry point. The ensure helpers create customParams, hookParams, caption entries and
 * colorwalkRenderState on demand, so callers change the config in place. Caption text lives in
 * customParams and is copied into hookParams by prepareFilmCaptions, which must run again after
 * any caption change. Crop rectangles are written to hookParams and to the render state, and
 * restoreFilmRenderState reapplies them from there.
 */
package com.renvizo.preview.utils

import android.graphics.RectF
import android.text.TextUtils
import android.util.Size
import android.view.Gravity
import com.renvizo.preview.bean.frame.PositionInfo
import com.renvizo.preview.utils.border.FittingConfig
import com.renvizo.preview.utils.border.FittingCustomParam
import com.renvizo.preview.utils.border.FittingCustomParams
import com.renvizo.preview.utils.border.FittingHookParam
import com.renvizo.preview.utils.border.FittingHookParams
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

/**
 * 胶片边框配置帮助类
 */
object FilmBorderHelper {

    /**
     * A config with this resKey counts as film without dependsConfig being consulted.
     */
    const val FILM_RES_KEY = "border_film"

    // 默认文案
    const val DEFAULT_CHINESE_CAPTION = "今天会是美好的一天"
    const val DEFAULT_ENGLISH_CAPTION = "it's a good day to have a good day."
    const val BORDER_TYPE_FILM = "film"

    /**
     * Budget in half units: an ASCII code point costs 1 and any other costs 2, so 40 allows 40
     * ASCII characters or 20 CJK characters.
     */
    const val FILM_CAPTION_HALF_UNITS_PER_LINE = 40
    /**
     * Counts accepted code points, including the one newline allowed.
     */
    const val FILM_CAPTION_MAX_INPUT_CHARS_OVERSEA = 100
    /**
     * One line break allowed, which gives the two lines of FILM_CAPTION_MAX_LINES_OVERSEA.
     */
    const val FILM_CAPTION_MAX_INPUT_NEWLINES_OVERSEA = 1
    const val FILM_CAPTION_MAX_LINES_OVERSEA = 2

    /**
     * Returned for film configs by getUploadRegionRatio; every other config gets "3:2".
     */
    private const val DEFAULT_UPLOAD_REGION_RATIO = "2.35:1"

    /**
     * When several reasons apply, the oversea limiter ranks UNSUPPORTED over TOO_LONG over
     * NORMALIZED; the single-line limiter only ever reports TOO_LONG, NORMALIZED or NONE.
     */
    enum class CaptionInputLimitReason {
        NONE,
        NORMALIZED,
        UNSUPPORTED,
        TOO_LONG
    }

    data class CaptionInputLimitResult(
        val text: String,
        val reason: CaptionInputLimitReason
    )

    /**
     * Order matters: an exact film resKey wins first, and a colorwalk resKey is rejected before
     * dependsConfig is read, so a colorwalk config whose dependsConfig says film is still not
     * film. Either borderType or templateType equal to "film" is enough.
     */
    @JvmStatic
    fun isFilm(config: FittingConfig?): Boolean {
        if (config == null) {
            return false
        }
        if (FILM_RES_KEY == config.resKey) {
            return true
        }
        if (ColorwalkHelper.isColorwalkResKey(config.resKey)) {
            return false
        }
        val dependsConfig = config.dependsConfig ?: return false
        return BORDER_TYPE_FILM == dependsConfig.borderType || BORDER_TYPE_FILM == dependsConfig.templateType
    }

    @JvmStatic
    fun getUploadRegionRatio(config: FittingConfig?): String {
        return if (isFilm(config)) DEFAULT_UPLOAD_REGION_RATIO else "3:2"
    }

    @JvmStatic
    fun isFilmCaptionDataType(dataType: String?): Boolean {
        return TextUtils.equals(dataType, "chinese_caption") || TextUtils.equals(dataType, "english_caption")
    }

    /**
     * Only the English caption in the oversea build gets two lines; the Chinese caption, and
     * English elsewhere, always get 1.
     */
    @JvmStatic
    fun getFilmCaptionMaxLines(dataType: String?): Int {
        return if (CameraOverseaUtils.isOverseaVersion() && TextUtils.equals(dataType, "english_caption")) {
            FILM_CAPTION_MAX_LINES_OVERSEA
        } else {
            1
        }
    }

    /**
     * Reading has a side effect on film configs: customParams and a Chinese caption entry are
     * created if absent, and a null text is filled with the default.
     */
    @JvmStatic
    fun getChineseCaptionText(config: FittingConfig?): String {
        if (!isFilm(config)) {
            return DEFAULT_CHINESE_CAPTION
        }
        val text = ensureCaptionParam(ensureCustomParams(config!!), "chinese_caption", DEFAULT_CHINESE_CAPTION).text
        return text ?: DEFAULT_CHINESE_CAPTION
    }

    @JvmStatic
    fun getEnglishCaptionText(config: FittingConfig?): String {
        if (!isFilm(config)) {
            return DEFAULT_ENGLISH_CAPTION
        }
        val text = ensureCaptionParam(ensureCustomParams(config!!), "english_caption", DEFAULT_ENGLISH_CAPTION).text
        return text ?: DEFAULT_ENGLISH_CAPTION
    }

    /**
     * Copies the four frame fields into a new PositionInfo, so later changes to the contentFrame
     * object do not alter the stored uploadFrame.
     */
    @JvmStatic
    fun applyFilmUploadFrame(config: FittingConfig?, contentFrame: PositionInfo?) {
        if (!isFilm(config) || contentFrame == null) {
            return
        }
        val state = ensureRenderState(config!!)
        val frame = PositionInfo()
        frame.mOffsetX = contentFrame.mOffsetX
        frame.mOffsetY = contentFrame.mOffsetY
        frame.mWidth = contentFrame.mWidth
        frame.mHeight = contentFrame.mHeight
        state.uploadFrame = frame
    }

    /**
     * A null text leaves the stored caption unchanged, while an empty string is written as given;
     * the hook entries are then rebuilt so the renderer sees the new text.
     */
    @JvmStatic
    fun applyGeneratedCaptions(
        config: FittingConfig?,
        chineseText: String?,
        englishText: String?,
        editable: Boolean
    ) {
        if (!isFilm(config) || config == null) {
            return
        }
        val customParams = ensureCustomParams(config)
        val chineseParam = ensureCaptionParam(customParams, "chinese_caption", DEFAULT_CHINESE_CAPTION)
        val englishParam = ensureCaptionParam(customParams, "english_caption", DEFAULT_ENGLISH_CAPTION)
        if (chineseText != null) {
            chineseParam.text = chineseText
        }
        if (englishText != null) {
            englishParam.text = englishText
        }
        prepareFilmCaptions(config, editable)
    }

    /**
     * Null or empty English text keeps the current caption rather than blanking it, but the hook
     * entries are rebuilt either way.
     */
    @JvmStatic
    fun applyTranslatedEnglishCaption(config: FittingConfig?, englishText: String?, editable: Boolean) {
        if (!isFilm(config) || config == null) {
            return
        }
        val customParams = ensureCustomParams(config)
        val englishParam = ensureCaptionParam(customParams, "english_caption", DEFAULT_ENGLISH_CAPTION)
        val safeText = englishText ?: ""
        if (safeText.isNotEmpty()) {
            englishParam.text = safeText
        }
        prepareFilmCaptions(config, editable)
    }

    @JvmStatic
    fun limitFilmCaptionEditInput(
        dataType: String?,
        text: String?,
        oversea: Boolean = CameraOverseaUtils.isOverseaVersion()
    ): String {
        return limitFilmCaptionEditInputWithReason(dataType, text, oversea).text
    }

    /**
     * Oversea English goes to the code-point limiter, which keeps one newline. Every other caption
     * type is flattened to one line within 40 half units. Unknown types are returned unchanged
     * with NONE. Null text is treated as "".
     */
    @JvmStatic
    fun limitFilmCaptionEditInputWithReason(
        dataType: String?,
        text: String?,
        oversea: Boolean = CameraOverseaUtils.isOverseaVersion()
    ): CaptionInputLimitResult {
        val source = text ?: ""
        return when {
            oversea && TextUtils.equals(dataType, "english_caption") -> {
                limitOverseaEnglishCaptionInputWithReason(
                    source,
                    maxChars = FILM_CAPTION_MAX_INPUT_CHARS_OVERSEA,
                    maxNewlines = FILM_CAPTION_MAX_INPUT_NEWLINES_OVERSEA
                )
            }

            TextUtils.equals(dataType, "english_caption") -> {
                limitSingleLineByHalfUnitsWithReason(source, FILM_CAPTION_HALF_UNITS_PER_LINE)
            }

            TextUtils.equals(dataType, "chinese_caption") -> {
                limitSingleLineByHalfUnitsWithReason(source, FILM_CAPTION_HALF_UNITS_PER_LINE)
            }

            else -> CaptionInputLimitResult(source, CaptionInputLimitReason.NONE)
        }
    }

    /**
     * Fits the largest box of the fixed inner-sticker ratio inside the content size. Non-film
     * configs, or a converter result that is unusable, return the clamped content size.
     */
    @JvmStatic
    fun resolveInnerStickerCanvasSize(config: FittingConfig?, contentW: Int, contentH: Int): Size {
        // Clamping to 1 keeps the division below finite and the Size non-zero.
        var width = contentW.coerceAtLeast(1)
        var height = contentH.coerceAtLeast(1)
        val ratio = resolveFixedInnerStickerRatio(config)
        if (ratio <= 0) {
            return Size(width, height)
        }
        // The result is used as height divided by width, because it is compared with
        // currentAspectRatio computed that way.
        val aspectRatio = RatioUtils.getRatio(ratio, 2, false)
        if (aspectRatio <= 0.0f || aspectRatio.isNaN() || aspectRatio.isInfinite()) {
            return Size(width, height)
        }
        val currentAspectRatio = height.toFloat() / width.toFloat()
        // Example: content 1000x500 gives current 0.5; if aspectRatio is 0.75, height is the
        // limit, so width = 500 / 0.75 = 667 and the result is 667x500. A smaller ratio keeps the
        // width and shrinks the height.
        if (aspectRatio > currentAspectRatio) {
            width = (height / aspectRatio).roundToInt().coerceAtLeast(1)
        } else {
            height = (width * aspectRatio).roundToInt().coerceAtLeast(1)
        }
        return Size(width, height)
    }

    @JvmStatic
    fun isUploadRegionOutBorder(config: FittingConfig?): Boolean {
        return ColorwalkHelper.isColorwalk(config) || isFilm(config)
    }

    /**
     * Colorwalk is checked first, so a config matching both gets 34; 0 means no fixed ratio.
     */
    @JvmStatic
    fun resolveFixedOutputRatio(config: FittingConfig?): Int {
        if (ColorwalkHelper.isColorwalk(config)) {
            return 34
        }
        if (isFilm(config)) {
            return 169
        }
        return 0
    }

    @JvmStatic
    fun resolveFixedInnerStickerRatio(config: FittingConfig?): Int {
        if (isFilm(config)) {
            return 169
        }
        return 0
    }

    @JvmStatic
    fun resolveFullOutBorderLayoutRatio(config: FittingConfig?): Int {
        return resolveFixedOutputRatio(config)
    }

    /**
     * The edit path lets the visible caption be edited; the capture path makes both captions
     * read-only.
     */
    @JvmStatic
    fun prepareFilmForEdit(config: FittingConfig?) {
        prepareFilmCaptions(config, true)
    }

    @JvmStatic
    fun prepareFilmForCapture(config: FittingConfig?) {
        prepareFilmCaptions(config, false)
    }

    @JvmStatic
    fun prepareFilmMapForEdit(configMap: Map<String, FittingConfig>?) {
        configMap?.values?.forEach { prepareFilmForEdit(it) }
    }

    @JvmStatic
    fun prepareFilmMapForCapture(configMap: Map<String, FittingConfig>?) {
        configMap?.values?.forEach { prepareFilmForCapture(it) }
    }

    /**
     * Stores the normalized crop on hookParams and mirrors it into the render state. A null or
     * empty crop clears both and resets scale and translate. defaultCropNorm is used only to
     * derive scale and translate.
     */
    @JvmStatic
    fun applyFilmCropHook(config: FittingConfig?, cropNorm: RectF?, defaultCropNorm: RectF? = null) {
        if (!isFilm(config) || config == null) {
            return
        }
        val hookParams = ensureHookParams(config)
        if (cropNorm == null || cropNorm.isEmpty) {
            hookParams.colorwalkCropLeft = null
            hookParams.colorwalkCropTop = null
            hookParams.colorwalkCropRight = null
            hookParams.colorwalkCropBottom = null
            persistFilmCropState(config, null, null)
            return
        }
        hookParams.colorwalkCropLeft = cropNorm.left
        hookParams.colorwalkCropTop = cropNorm.top
        hookParams.colorwalkCropRight = cropNorm.right
        hookParams.colorwalkCropBottom = cropNorm.bottom
        persistFilmCropState(config, cropNorm, defaultCropNorm)
    }

    /**
     * An incomplete or invalid stored crop is replayed as a cleared crop, which also resets scale
     * and translate. A valid crop is replayed with no default, so the saved scale and translate
     * are kept. Returns true for any film config that has a render state.
     */
    @JvmStatic
    fun restoreFilmRenderState(config: FittingConfig?): Boolean {
        if (!isFilm(config)) {
            return false
        }
        val state = config?.colorwalkRenderState ?: return false
        val cropNorm = if (hasValidCropState(state)) {
            RectF(
                state.uploadCropLeft!!,
                state.uploadCropTop!!,
                state.uploadCropRight!!,
                state.uploadCropBottom!!
            )
        } else {
            null
        }
        applyFilmCropHook(config, cropNorm, null)
        return true
    }

    /**
     * A new hookParams takes the config's resKey and is stored on the config, so later calls
     * return the same object.
     */
    private fun ensureHookParams(config: FittingConfig): FittingHookParams {
        var params = config.hookParams
        if (params == null) {
            params = FittingHookParams()
            params.resKey = config.resKey
            config.hookParams = params
        }
        return params
    }

    /**
     * Uses customParams first, then defaultCustomParams; only a freshly created object is assigned
     * to customParams.
     */
    private fun ensureCustomParams(config: FittingConfig): FittingCustomParams {
        var params = config.fittingCustomParams ?: config.parseCustomParams()
        if (params == null) {
            params = FittingCustomParams()
            params.resKey = config.resKey
            params.params = ArrayList()
            config.fittingCustomParams = params
        }
        return params
    }

    private fun ensureCaptionParam(
        customParams: FittingCustomParams,
        dataType: String,
        defaultText: String
    ): FittingCustomParam {
        // The list is created and attached when null, so the add below always has a target.
        val params = customParams.params ?: ArrayList<FittingCustomParam>().also { customParams.params = it }
        // An existing entry is reused and only its null text is defaulted; its show, switch and
        // editable values are left for prepareFilmCaptions.
        val existing = findCaptionParam(customParams, dataType)
        if (existing != null) {
            if (existing.text == null) {
                existing.text = defaultText
            }
            return existing
        }
        // A new entry starts visible and read-only; prepareFilmCaptions later sets editable
        // according to region and mode.
        val param = FittingCustomParam()
        param.id = dataType
        param.dataType = dataType
        param.text = defaultText
        param.show = true
        param.showSwitch = true
        param.editable = false
        params.add(param)
        return param
    }

    private fun ensureRenderState(config: FittingConfig): FittingConfig.ColorwalkRenderState {
        var state = config.colorwalkRenderState
        if (state == null) {
            state = FittingConfig.ColorwalkRenderState()
            config.colorwalkRenderState = state
        }
        return state
    }

    /**
     * All four edges must be present and finite, with positive width and height; for example, left
     * 0.6 and right 0.4 is rejected.
     */
    private fun hasValidCropState(state: FittingConfig.ColorwalkRenderState): Boolean {
        val left = state.uploadCropLeft ?: return false
        val top = state.uploadCropTop ?: return false
        val right = state.uploadCropRight ?: return false
        val bottom = state.uploadCropBottom ?: return false
        return left.isFinite() && top.isFinite() && right.isFinite() && bottom.isFinite() &&
            right > left && bottom > top
    }

    private fun findCaptionParam(customParams: FittingCustomParams, dataType: String): FittingCustomParam? {
        val params = customParams.params ?: return null
        for (param in params) {
            // Matches on id as well, since entries created here set id to the data type. The first
            // match wins.
            if (TextUtils.equals(param.dataType, dataType) || TextUtils.equals(param.id, dataType)) {
                return param
            }
        }
        return null
    }

    private fun limitSingleLineByHalfUnits(text: String, maxHalfUnits: Int): String {
        return limitSingleLineByHalfUnitsWithReason(text, maxHalfUnits).text
    }

    /**
     * CR and LF become spaces before trimming. Length is compared first, so TOO_LONG outranks
     * NORMALIZED. Example: "a\nb" becomes "a b" with NORMALIZED.
     */
    private fun limitSingleLineByHalfUnitsWithReason(text: String, maxHalfUnits: Int): CaptionInputLimitResult {
        val singleLine = text
            .replace('\r', ' ')
            .replace('\n', ' ')
        val limited = limitLineByHalfUnits(singleLine, maxHalfUnits)
        val reason = when {
            limited.length < singleLine.length -> CaptionInputLimitReason.TOO_LONG
            singleLine != text -> CaptionInputLimitReason.NORMALIZED
            else -> CaptionInputLimitReason.NONE
        }
        return CaptionInputLimitResult(limited, reason)
    }

    /**
     * Walks by code point, so a surrogate pair is never split, and stops at the first code point
     * that would exceed the budget. Example: 39 ASCII characters followed by a CJK character reach
     * 41 units, so the result is the 39 characters.
     */
    private fun limitLineByHalfUnits(text: String, maxHalfUnits: Int): String {
        if (text.isEmpty() || maxHalfUnits <= 0) {
            return ""
        }
        val result = StringBuilder()
        var units = 0
        var i = 0
        while (i < text.length) {
            val codePoint = text.codePointAt(i)
            units += halfUnitsOf(codePoint)
            if (units > maxHalfUnits) {
                break
            }
            result.appendCodePoint(codePoint)
            i += Character.charCount(codePoint)
        }
        return result.toString()
    }

    /**
     * Each accepted code point costs one character. A length or newline overflow stops the scan
     * and drops the rest, while unsupported code points are skipped and scanning continues.
     */
    private fun limitOverseaEnglishCaptionInputWithReason(
        text: String,
        maxChars: Int,
        maxNewlines: Int
    ): CaptionInputLimitResult {
        if (text.isEmpty()) {
            return CaptionInputLimitResult("", CaptionInputLimitReason.NONE)
        }
        if (maxChars <= 0 || maxNewlines < 0) {
            return CaptionInputLimitResult("", CaptionInputLimitReason.TOO_LONG)
        }

        val result = StringBuilder()
        var usedChars = 0
        var newlineCount = 0
        var i = 0
        var truncated = false
        var normalized = false
        var unsupported = false
        while (i < text.length) {
            val rawCodePoint = text.codePointAt(i)
            // The index advances before the when, so a break leaves nothing half-consumed and the
            // CR branch can look at the next code point.
            i += Character.charCount(rawCodePoint)
            when (rawCodePoint) {
                '\n'.code -> {
                    if (newlineCount < maxNewlines) {
                        if (usedChars + 1 > maxChars) {
                            truncated = true
                            break
                        }
                        result.append('\n')
                        usedChars += 1
                        newlineCount += 1
                    } else {
                        // A second newline ends the input. Example: "a\nb\nc" becomes "a\nb" with
                        // TOO_LONG.
                        truncated = true
                        break
                    }
                }

                '\r'.code -> {
                    // A lone CR or a CRLF pair becomes one LF and counts as one newline and one
                    // character.
                    normalized = true
                    if (i < text.length && text.codePointAt(i) == '\n'.code) {
                        i += Character.charCount('\n'.code)
                    }
                    if (newlineCount < maxNewlines) {
                        if (usedChars + 1 > maxChars) {
                            truncated = true
                            break
                        }
                        result.append('\n')
                        usedChars += 1
                        newlineCount += 1
                    } else {
                        truncated = true
                        break
                    }
                }

                '\t'.code -> {
                    // A tab becomes a single space.
                    normalized = true
                    if (usedChars + 1 > maxChars) {
                        truncated = true
                        break
                    }
                    result.append(' ')
                    usedChars += 1
                }

                else -> {
                    // Control characters and all non-ASCII code points, such as CJK or emoji, are
                    // dropped, but later printable characters are still kept.
                    if (!isAsciiPrintable(rawCodePoint)) {
                        unsupported = true
                    } else {
                        if (usedChars + 1 > maxChars) {
                            truncated = true
                            break
                        }
                        result.appendCodePoint(rawCodePoint)
                        usedChars += 1
                    }
                }
            }
        }
        val reason = when {
            unsupported -> CaptionInputLimitReason.UNSUPPORTED
            truncated -> CaptionInputLimitReason.TOO_LONG
            normalized -> CaptionInputLimitReason.NORMALIZED
            else -> CaptionInputLimitReason.NONE
        }
        return CaptionInputLimitResult(result.toString(), reason)
    }

    /**
     * ASCII costs 1 and every other code point costs 2.
     */
    private fun halfUnitsOf(codePoint: Int): Int {
        return if (codePoint in 0..127) 1 else 2
    }

    private fun isAsciiPrintable(codePoint: Int): Boolean {
        return codePoint in 0x20..0x7E
    }

    /**
     * Only the caption of the current region decides: oversea builds check the English text,
     * others the Chinese. A null or blank text hides both captions.
     */
    private fun shouldHideCaptionGroup(
        chineseParam: FittingCustomParam,
        englishParam: FittingCustomParam,
        oversea: Boolean
    ): Boolean {
        val text = if (oversea) englishParam.text else chineseParam.text
        return text == null || text.isBlank()
    }

    /**
     * Syncs both caption entries in customParams, then replaces the two caption hook entries built
     * from them; call it after any caption or mode change.
     */
    private fun prepareFilmCaptions(config: FittingConfig?, editable: Boolean) {
        if (!isFilm(config) || config == null) {
            return
        }
        val oversea = CameraOverseaUtils.isOverseaVersion()
        val customParams = ensureCustomParams(config)
        val chineseParam = ensureCaptionParam(customParams, "chinese_caption", DEFAULT_CHINESE_CAPTION)
        val englishParam = ensureCaptionParam(customParams, "english_caption", DEFAULT_ENGLISH_CAPTION)
        // Oversea builds always hide Chinese; otherwise the stored flag is kept, defaulting to
        // true when null.
        chineseParam.show = if (oversea) false else (chineseParam.show ?: true)
        englishParam.show = englishParam.show ?: true
        chineseParam.showSwitch = true
        englishParam.showSwitch = true
        // At most one caption is editable, and only when editable is requested: Chinese in the
        // home build, English oversea.
        chineseParam.editable = editable && !oversea
        englishParam.editable = editable && oversea
        val hideCaptionGroup = shouldHideCaptionGroup(chineseParam, englishParam, oversea)

        val film = config.dependsConfig?.film
        val hookParams = ensureHookParams(config)
        // Existing caption entries are dropped so repeated calls do not pile up duplicates; other
        // hook entries keep their order, and the captions are appended at the end.
        val paramList = hookParams.params
            ?.filterNot { it.dataType == "chinese_caption" || it.dataType == "english_caption" }
            ?.toMutableList()
            ?: ArrayList()

        paramList.add(FittingHookParam().apply {
            dataType = "chinese_caption"
            text = resolveCaptionHookText(chineseParam, DEFAULT_CHINESE_CAPTION)
            // Chinese shows only outside oversea, when the group is not hidden and its own flag is
            // not false.
            show = !hideCaptionGroup && !oversea && chineseParam.show != false
            fontName = film?.androidChineseFontName
            maxLines = getFilmCaptionMaxLines("chinese_caption")
            textGravity = Gravity.CENTER_HORIZONTAL
            clipToPadding = false
            clipChildren = false
        })
        paramList.add(FittingHookParam().apply {
            dataType = "english_caption"
            text = resolveCaptionHookText(englishParam, DEFAULT_ENGLISH_CAPTION)
            show = !hideCaptionGroup && englishParam.show != false
            fontName = film?.androidEnglishFontName
            maxLines = getFilmCaptionMaxLines("english_caption")
            textGravity = Gravity.CENTER_HORIZONTAL
            clipToPadding = false
            clipChildren = false
        })
        // The filtered list is a new object, so it must be assigned back for the changes to take
        // effect.
        hookParams.params = ArrayList(paramList)
    }

    private fun resolveCaptionHookText(param: FittingCustomParam, defaultText: String): String {
        return param.text ?: defaultText
    }

    /**
     * Writes the crop and the scale and translate that map the default crop onto it. With no crop,
     * all of these reset to identity.
     */
    private fun persistFilmCropState(config: FittingConfig, cropNorm: RectF?, defaultCropNorm: RectF?) {
        val state = ensureRenderState(config)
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

        // Without a usable default crop, any scale and translate already saved are kept; only a
        // missing or zero scale is reset to identity.
        if (defaultCropNorm == null
            || defaultCropNorm.isEmpty
            || defaultCropNorm.width() <= 0f
            || defaultCropNorm.height() <= 0f
            || cropNorm.width() <= 0f
            || cropNorm.height() <= 0f
        ) {
            if (state.uploadScale == null || state.uploadScale == 0f) {
                state.uploadScale = 1f
                state.uploadTranslateX = 0f
                state.uploadTranslateY = 0f
            }
            return
        }

        // Example: default 0..1 (width 1, center 0.5) and crop 0.5..1 (width 0.5, center 0.75)
        // give scale 2 and translateX (0.75 - 0.5) / 1 = 0.25.
        state.uploadScale = defaultCropNorm.width() / cropNorm.width()
        state.uploadTranslateX = (cropNorm.centerX() - defaultCropNorm.centerX()) / defaultCropNorm.width()
        state.uploadTranslateY = (cropNorm.centerY() - defaultCropNorm.centerY()) / defaultCropNorm.height()
    }
}
