/*
 * Builds an outer border overlay from a JSON layout file in the fitting's install directory and
 * keeps the created views in step with camera state. bindView reads the file and hands the root
 * node to bindItem, which recursively turns each node into an OutItem and then, through
 * createView, into a FrameLayout, LinearLayout, ImageView or TextView family view, with sizes
 * given as fractions of mViewWidth. Bound views are recorded in id maps and in image, text and
 * background lists, so setRecording, setTakeMode and updateFilterIconDisplay can refresh them
 * later without parsing again. Decoded images share a SoftReference cache keyed by absolute file
 * path. Network images also get a disk copy, and filter icons are pre-scaled into their own cache,
 * which clearLayout recycles. The companion also extracts the user-customisable elements of a
 * fitting (parseCustomOutParams) and offers the layout-parameter helpers.
 */
package com.renvizo.preview.utils.border

import AppLogger.Logger2
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextClock
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renvizo.common.tools.KExecutors
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.BitmapUtils
import com.renvizo.common.utils.FileUtils
import com.renvizo.preview.R
import com.renvizo.preview.bean.BorderItem
import com.renvizo.preview.widget.StrokeTextClock
import com.xiaomi.push.DisplayAndGlHelpers
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.SoftReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the state of one bound layout: maps from element id to view and to parsed item, three
 * binding lists that later mode changes walk, and the recording and edit-preview flags.
 * mViewWidth, mFittingInstallPath, mItemContainer and mTakeMode are inherited. Every size here is
 * a fraction of mViewWidth, so it has to be positive before views are created, or sizes collapse
 * to 0 or 1 pixel.
 */
@SuppressLint("UseKtx")
class LayoutOutBorder : BaseLayoutBorder() {
    companion object {
        private const val TAG = "LayoutOutBorder"
        
        /**
         * Three background variants that updateBackgroundImage chooses between: the recording one
         * while isRecording is set, the photo one when mTakeMode is 0, and the plain one as the
         * fallback.
         */
        private const val KEY_BG_IMAGE_RECORDING = "background_image_recording"
        private const val KEY_BG_IMAGE_PHOTO = "background_image_photo"
        private const val KEY_BG_IMAGE = "background_image"
        private const val KEY_LAYOUT = "layout"
        
        /**
         * Values of a node's data_type field. createView uses them to decide where a text gets its
         * content, and the image loaders use them to decide whether a logo needs extra processing.
         * They are public so other code can match the same strings.
         */
        const val DATA_TYPE_SIGN = "sign"
        const val DATA_TYPE_LOCATION = "location"
        const val DATA_TYPE_FILTER_NAME = "filter_name"
        const val DATA_TYPE_FILTER_NAME_V2 = "filter_name_v2"
        const val DATA_TYPE_FILTER_ICON_PREFIX = "filter_icon_"
        const val DATA_TYPE_DEVICE = "device"
        const val DATA_TYPE_FILTER_NAME_DEFAULT = "filter_name_default"
        const val DATA_TYPE_CAMERA_ISO = "camera_iso"
        const val DATA_TYPE_CAMERA_SHUTTER = "camera_shutter"
        const val DATA_TYPE_CAMERA_FOCAL = "camera_focal"
        const val DATA_TYPE_CAMERA_PARAMS = "camera_params"
        const val DATA_TYPE_DATE = "date"
        const val DATA_TYPE_LOGO = "logo"
        private const val TYPE_DATE = "date"
        
        /**
         * Pattern used both as the TextClock format and for the static SimpleDateFormat text in
         * edit preview whenever a date item has no date_formatter. It yields a four-digit year, a
         * two-digit month and a two-digit day separated by dots.
         */
        private const val DEFAULT_DATE_FORMAT = "yyyy.MM.dd"
        
        /**
         * Field names of a layout node. Each node carries type, id and data_type, an optional
         * value, an optional layout object, and for layout nodes an items array of child nodes
         * parsed the same way.
         */
        private const val KEY_TYPE = "type"
        private const val KEY_DATA_TYPE = "data_type"
        private const val KEY_EDITABLE = "editable"
        private const val KEY_ID = "id"
        private const val KEY_WIDTH = "width"
        private const val KEY_HEIGHT = "height"
        private const val KEY_MARGIN_LEFT = "margin_left"
        private const val KEY_MARGIN_RIGHT = "margin_right"
        private const val KEY_MARGIN_TOP = "margin_top"
        private const val KEY_MARGIN_BOTTOM = "margin_bottom"
        private const val KEY_WEIGHT = "weight"
        private const val KEY_GRAVITY = "gravity"
        private const val KEY_SUB_GRAVITY = "sub_gravity"
        private const val KEY_SIZE_MODE = "size_mode"
        private const val KEY_ITEMS = "items"
        private const val KEY_STROKE_COLOR = "stroke_color"
        private const val KEY_STROKE_WIDTH = "stroke_width"
        private const val KEY_ORIENTATION = "orientation"
        private const val KEY_VISIBILITY = "visibility"
        private const val KEY_ENABLE_CUSTOM = "enable_custom"
        private const val KEY_SHOW_SWITCH = "show_switch"
        private const val KEY_TEXT_COLOR = "text_color"
        private const val KEY_TEXT_SIZE = "text_size"
        private const val KEY_FONT_SOURCE = "font_source"
        private const val KEY_FONT_NAME = "fontName"

        private const val KEY_SHADOW_COLOR = "shadow_color"
        private const val KEY_SHADOW_RADIUS = "shadow_radius"
        private const val KEY_SHADOW_DX = "shadow_dx"
        private const val KEY_SHADOW_DY = "shadow_dy"
        private const val KEY_DATE_FORMATTER = "date_formatter"
        private const val KEY_TEXT_STYLE = "text_style"
        private const val KEY_FILTER_ICONS = "filter_icons"
        private const val KEY_TEXT_KERN = "text_kern"
        /**
         * Only bold and italic are matched in initTextView. Any other text_style, "normal"
         * included, maps to Typeface.NORMAL.
         */
        private const val TEXT_STYLE_NORMAL = "normal"
        private const val TEXT_STYLE_BOLD = "bold"
        private const val TEXT_STYLE_ITALIC = "italic"
        
        /**
         * scale_type strings accepted by valueOfScaleType. They mirror the ImageView.ScaleType
         * constants one to one.
         */
        private const val KEY_SCALE_TYPE = "scale_type"
        private const val SCALE_TYPE_FIT_XY = "fitXY"
        private const val SCALE_TYPE_FIT_START = "fitStart"
        private const val SCALE_TYPE_FIT_CENTER = "fitCenter"
        private const val SCALE_TYPE_FIT_END = "fitEnd"
        private const val SCALE_TYPE_CENTER = "center"
        private const val SCALE_TYPE_CENTER_CROP = "centerCrop"
        private const val SCALE_TYPE_CENTER_INSIDE = "centerInside"
        private const val SCALE_TYPE_MATRIX = "matrix"

        /**
         * Holds the text of text nodes and the image path or URL of image nodes. Filter icon
         * entries use it for their file path.
         */
        private const val KEY_VALUE = "value"

        /**
         * The only node types parseOutItem accepts. A node of any other type is dropped together
         * with its whole subtree.
         */
        private const val TYPE_LAYOUT = "layout"
        private const val TYPE_IMAGE = "image"
        private const val TYPE_TEXT = "text"

        /**
         * A background key set to this marker means no background in that mode. An empty key
         * instead falls back to background_image.
         */
        private const val VALUE_NONE = "none"

        /**
         * Visibility codes of a node: 0 shows it, 1 hides it, and 2 shows it only while
         * editPreviewMode is set. A node without the key keeps OutItem's default of 0.
         */
        private const val VISIBILITY_YES = 0
        private const val VISIBILITY_NO = 1
        private const val VISIBILITY_YES_IN_EDIT_PREVIEW = 2

        /**
         * Collects the elements a user may customise from the first out-border item of a fitting.
         * It reads the first existing layout file among the 1:1, 3:4 and 9:16 variants, in that
         * order. It returns null when the bean, the border items, the file or its text is missing,
         * and also when no node has enable_custom true. A JSON parse error is logged and then also
         * gives null, because the params list stays empty.
         */
        @JvmStatic
        fun parseCustomOutParams(fittingConfig: FittingConfig): FittingCustomParams? {
            val fittingBean = fittingConfig.fittingBean ?: return null
            val outs = fittingBean.outBorderItem ?: return null
            val binParams = outs.getOrNull(0) ?: return null

            val split = File.separator
            val files = listOf(
                binParams.r1_1,
                binParams.r3_4,
                binParams.r9_16,
            )
            // Every ratio name is resolved under installPath and the first file that exists wins.
            // For example, if the 1:1 file is absent but the 3:4 file is present, the 3:4 layout
            // is the one parsed.
            val outFile = files.map {
                val path = "${fittingConfig.installPath}$split${it}"
                File(path)
            }.firstOrNull {
                it.exists()
            } ?: return null

            val jsonStr = FileUtils.readFileText(outFile, "utf-8") ?: return null
            val customParams = FittingCustomParams().also {
                it.resKey = fittingConfig.resKey
                // hasFilterNameV2 comes from a plain text search before parsing, so it is set even
                // when the JSON later fails to parse.
                it.hasFilterNameV2 = checkHasFilterNameV2(jsonStr)
            }
            // The list is attached to customParams before parsing because parseCustomItems fills
            // it in place.
            val params = ArrayList<FittingCustomParam>()
            customParams.params = params
            try {
                val json = JSONObject(jsonStr)
                val items = json.optJSONArray(KEY_ITEMS)
                parseCustomItems(items, params)
            } catch (e: Exception) {
                Logger2.error(TAG, "parseEditableOutParams error", e)
            }
            // An empty list is turned into null, so callers treat a layout with no customisable
            // element the same as having no custom params at all.
            val result = if (AppUtils.isEmpty(customParams.params)) null else customParams
            Logger2.info(TAG, "parseCustomOutParams: ${result?.resKey} ${result?.params?.size}", null)
            return result
        }

        /**
         * Matches only two spellings of the pair: no whitespace after the colon, or exactly one
         * space. Other formatting of the same JSON returns false.
         */
        private fun checkHasFilterNameV2(jsonContent: String): Boolean {
            return jsonContent.contains("\"$KEY_DATA_TYPE\":\"$DATA_TYPE_FILTER_NAME_V2\"") ||
                    jsonContent.contains("\"$KEY_DATA_TYPE\": \"$DATA_TYPE_FILTER_NAME_V2\"")
        }

        /**
         * Picks the LayoutParams subclass that matches the parent, so updateLayoutParam can set
         * gravity and weight through its type checks. It starts at 0 by 0, which is what a
         * non-text view keeps when its layout gives no width or height.
         */
        fun createLayoutParams(parent: ViewGroup): ViewGroup.MarginLayoutParams {
            return when (parent) {
                is LinearLayout -> LinearLayout.LayoutParams(0, 0)
                is FrameLayout -> FrameLayout.LayoutParams(0, 0)
                else -> ViewGroup.MarginLayoutParams(0, 0)
            }
        }

        /**
         * Converts an item's LayoutParam into pixel values on the view's existing layout params. A
         * non-negative width or height is a fraction of mViewWidth, with 0 kept as 0 so weight can
         * share space. A positive fraction that truncates to 0 becomes 1 pixel; for example,
         * 0.0005 of 1080 is 0.54, which truncates to 0 and is raised to 1. The sentinel -1 gives
         * MATCH_PARENT and -2 gives WRAP_CONTENT, while any other negative value leaves the
         * current size alone.
         */
        fun updateLayoutParam(layoutBorder: BaseLayoutBorder, view: View, item: OutItem) {
            // With no layout object every field is null. A TextView then wraps its content in both
            // directions, and other views keep the sizes already in lp.
            val layoutParam = item.layoutParam ?: run {
                Logger2.warn(TAG, "miss layout: ${item.id} $view", null)
                LayoutParam()
            }
            // Nothing is applied if the view has no layout params yet, which is why createView
            // assigns createLayoutParams before calling this.
            val lp = view.layoutParams ?: return
            layoutParam.width?.also {
                if (it >= 0f) {
                    if (it == 0f) {
                        lp.width = 0
                    } else {
                        // For example, with mViewWidth 1080 a width of 0.25 gives 270 pixels.
                        var viewWidth = getHPixelSize(layoutBorder, it)
                        if (viewWidth == 0) {
                            viewWidth = 1
                        }
                        lp.width = viewWidth
                    }
                } else if (it == LayoutParam.SIZE_MODE_FILL) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                } else if (it == LayoutParam.SIZE_MODE_WRAP) {
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            layoutParam.height?.also {
                if (it >= 0F) {
                    if (it == 0F) {
                        lp.height = 0
                    } else {
                        var viewHeight = getVPixelSize(layoutBorder, it)
                        if (viewHeight == 0) {
                            viewHeight = 1
                        }
                        lp.height = viewHeight
                    }
                } else if (it == LayoutParam.SIZE_MODE_FILL) {
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                } else if (it == LayoutParam.SIZE_MODE_WRAP) {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            // A missing width or height only gets a default for text views. Other views keep the 0
            // set by createLayoutParams and just log a warning, so an image or layout without a
            // size stays invisible unless weight or MATCH_PARENT applies.
            if (layoutParam.width == null) {
                if (view is TextView) {
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    Logger2.warn(TAG, "${item.id} width is null $view", null)
                }
            }

            if (layoutParam.height == null) {
                if (view is TextView) {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    Logger2.warn(TAG, "${item.id} height is null $view", null)
                }
            }

            // Missing margins count as 0. Left and right margins go through getHPixelSize and top
            // and bottom through getVPixelSize, using the same fraction rule as the sizes.
            if (lp is ViewGroup.MarginLayoutParams) {
                val marginLeft = layoutParam.marginLeft?.let { getHPixelSize(layoutBorder, it) } ?: 0
                val marginRight = layoutParam.marginRight?.let { getHPixelSize(layoutBorder, it) } ?: 0
                val marginTop = layoutParam.marginTop?.let { getVPixelSize(layoutBorder, it) } ?: 0
                val marginBottom = layoutParam.marginBottom?.let { getVPixelSize(layoutBorder, it) } ?: 0
                lp.setMargins(marginLeft, marginTop, marginRight, marginBottom)
                // An unparseable gravity string still yields 0 rather than null, so it is applied
                // and clears any earlier gravity. Gravity is set only on FrameLayout and
                // LinearLayout params, and weight only on LinearLayout params.
                val g = layoutParam.gravity?.let { LayoutParam.valueOfGravity(it) }
                if (lp is FrameLayout.LayoutParams && g != null) {
                    lp.gravity = g
                }
                if (lp is LinearLayout.LayoutParams) {
                    if (g != null) {
                        lp.gravity = g
                    }
                    layoutParam.weight?.also {
                        lp.weight = it
                    }
                }
                // sub_gravity positions the children inside a LinearLayout itself, as opposed to
                // gravity, which positions the view within its parent.
                val sg = layoutParam.subGravity?.let { LayoutParam.valueOfGravity(it) }
                if (view is LinearLayout && sg != null) {
                    view.gravity = sg
                }
            }
            // Reassigning the params, even the same instance, makes the view request a new layout
            // so the changed values take effect.
            view.layoutParams = lp
        }

        /**
         * Multiplies the fraction by mViewWidth and truncates toward zero. For example, 0.333 of
         * 1080 is 359.64, which becomes 359. While mViewWidth is 0 every fraction maps to 0.
         */
        fun getHPixelSize(layoutBorder: BaseLayoutBorder, fraction: Float): Int {
            return (layoutBorder.mViewWidth * fraction).toInt()
        }

        fun getVPixelSize(layoutBorder: BaseLayoutBorder, fraction: Float): Int {
            return (layoutBorder.mViewWidth * fraction).toInt()
        }

        /**
         * Sets only the keys present, so updateLayoutParam can tell an absent value (null) from an
         * explicit 0. A numeric key holding a non-number reads as NaN, which matches none of the
         * size branches and leaves the view's size unchanged.
         */
        fun parseLayoutParam(data: JSONObject): LayoutParam {
            val param = LayoutParam()
            if (data.has(KEY_WIDTH)) {
                param.width = data.optDouble(KEY_WIDTH).toFloat()
            }
            if (data.has(KEY_HEIGHT)) {
                param.height = data.optDouble(KEY_HEIGHT).toFloat()
            }
            if (data.has(KEY_WEIGHT)) {
                param.weight = data.optDouble(KEY_WEIGHT).toFloat()
            }
            if (data.has(KEY_MARGIN_LEFT)) {
                param.marginLeft = data.optDouble(KEY_MARGIN_LEFT).toFloat()
            }
            if (data.has(KEY_MARGIN_RIGHT)) {
                param.marginRight = data.optDouble(KEY_MARGIN_RIGHT).toFloat()
            }
            if (data.has(KEY_MARGIN_TOP)) {
                param.marginTop = data.optDouble(KEY_MARGIN_TOP).toFloat()
            }
            if (data.has(KEY_MARGIN_BOTTOM)) {
                param.marginBottom = data.optDouble(KEY_MARGIN_BOTTOM).toFloat()
            }
            if (data.has(KEY_GRAVITY)) {
                param.gravity = data.optString(KEY_GRAVITY)
            }
            if (data.has(KEY_SUB_GRAVITY)) {
                param.subGravity = data.optString(KEY_SUB_GRAVITY)
            }
            if (data.has(KEY_SIZE_MODE)) {
                param.sizeMode = data.optString(KEY_SIZE_MODE)
            }
            if (data.has(KEY_ORIENTATION)) {
                param.orientation = data.optString(KEY_ORIENTATION)
            }
            return param
        }

        /**
         * Walks the node tree depth first and records only nodes with enable_custom true. Children
         * are visited before their parent's own entry, so a customisable parent appears after its
         * customisable children in the list.
         */
        private fun parseCustomItems(items: JSONArray?, list: MutableList<FittingCustomParam>) {
            if (items == null) return
            val length = items.length()
            for (i in 0 until length) {
                val obj = items.optJSONObject(i) ?: continue
                val subItems = obj.optJSONArray("items")
                parseCustomItems(subItems, list)
                val enableCustom = obj.optBoolean(KEY_ENABLE_CUSTOM)
                // Nodes without enable_custom are skipped, but their children have already been
                // searched on the line above.
                if (!enableCustom) continue
                val customParam = FittingCustomParam()
                customParam.id = obj.optString(KEY_ID)
                customParam.dataType = obj.optString(KEY_DATA_TYPE)
                customParam.editable = obj.optBoolean(KEY_EDITABLE)
                val type = obj.optString(KEY_TYPE)
                val value = if (obj.has(KEY_VALUE)) obj.optString(KEY_VALUE) else null
                // A text is kept only for plain text nodes without a data_type and for sign nodes,
                // and an image source only for logo images. Other data types get their content at
                // render time from the camera state.
                if (TYPE_TEXT == type) {
                    val dataType = customParam.dataType
                    if (dataType.isNullOrEmpty()) {
                        customParam.text = value
                    } else {
                        if (customParam.dataType == DATA_TYPE_SIGN) {
                            customParam.text = value
                        }
                    }
                } else if (TYPE_IMAGE == type) {
                    if (customParam.dataType == DATA_TYPE_LOGO) {
                        customParam.src = value
                    }
                }
                // show is true when visibility is absent or 0. Code 2, which is visible only in
                // edit preview, is recorded as show=false.
                if (obj.has(KEY_VISIBILITY)) {
                    val v = obj.optInt(KEY_VISIBILITY)
                    customParam.show = (v == VISIBILITY_YES)
                } else {
                    customParam.show = true
                }
                if (obj.has(KEY_SHOW_SWITCH)) {
                    customParam.showSwitch = obj.optBoolean(KEY_SHOW_SWITCH)
                }
                list.add(customParam)
            }
        }

        /**
         * Builds one OutItem from a node, or returns null for a missing or unknown type, which
         * makes bindItem skip that node and its children. Shared fields are read for every type,
         * and type-specific fields only for image and text items. Optional style fields stay null
         * unless their key is present.
         */
        private fun parseOutItem(data: JSONObject): OutItem? {
            val type = data.optString(KEY_TYPE)
            if (TextUtils.isEmpty(type)) return null
            val item = when (type) {
                TYPE_LAYOUT -> OutLayoutItem()
                TYPE_IMAGE -> OutImageItem()
                TYPE_TEXT -> OutTextItem()
                else -> return null
            }
            item.id = data.optString(KEY_ID)
            item.type = type
            item.dataType = data.optString(KEY_DATA_TYPE)
            if (data.has(KEY_VISIBILITY)) {
                item.visibility = data.optInt(KEY_VISIBILITY)
            }
            // Background keys are read for every type, but bindItem applies them only to layout
            // and text views.
            item.backgroundImage = data.optString(KEY_BG_IMAGE)
            item.backgroundImageRecording = data.optString(KEY_BG_IMAGE_RECORDING)
            item.backgroundImagePhoto = data.optString(KEY_BG_IMAGE_PHOTO)
            val layoutParam = data.optJSONObject(KEY_LAYOUT)
            if (layoutParam != null) {
                item.layoutParam = parseLayoutParam(layoutParam)
            }
            // An image's src is taken from value here and may later be replaced by a custom
            // param's src in createView.
            if (item is OutImageItem) {
                item.src = data.optString(KEY_VALUE)
                // 添加 scale_type 属性解析
                if (data.has(KEY_SCALE_TYPE)) {
                    item.scaleType = data.optString(KEY_SCALE_TYPE)
                }
            } else if (item is OutTextItem) {
                item.text = data.optString(KEY_VALUE)
                if (data.has(KEY_TEXT_COLOR)) {
                    item.textColor = data.optString(KEY_TEXT_COLOR)
                }
                if (data.has(KEY_TEXT_SIZE)) {
                    item.textSize = data.optDouble(KEY_TEXT_SIZE).toFloat()
                }
                if (data.has(KEY_STROKE_COLOR)) {
                    item.strokeColor = data.optString(KEY_STROKE_COLOR)
                }
                if (data.has(KEY_STROKE_WIDTH)) {
                    item.strokeWidth = data.optDouble(KEY_STROKE_WIDTH).toFloat()
                }
                if (data.has(KEY_FONT_SOURCE)) {
                    item.fontSource = data.optString(KEY_FONT_SOURCE)
                }
                if (data.has(KEY_FONT_NAME)){
                    item.fontName = data.optString(KEY_FONT_NAME)
                }
                if (data.has(KEY_TEXT_KERN)){
                    item.textKern = data.optDouble(KEY_TEXT_KERN).toFloat()
                }
                if (data.has(KEY_SHADOW_COLOR)) {
                    item.shadowColor = data.optString(KEY_SHADOW_COLOR)
                }
                if (data.has(KEY_SHADOW_RADIUS)) {
                    item.shadowRadius = data.optDouble(KEY_SHADOW_RADIUS).toFloat()
                }
                if (data.has(KEY_SHADOW_DX)) {
                    item.shadowDx = data.optDouble(KEY_SHADOW_DX).toFloat()
                }
                if (data.has(KEY_SHADOW_DY)) {
                    item.shadowDy = data.optDouble(KEY_SHADOW_DY).toFloat()
                }
                if (data.has(KEY_DATE_FORMATTER)) {
                    item.dateFormatter = data.optString(KEY_DATE_FORMATTER)
                }
                if (data.has(KEY_TEXT_STYLE)) {
                    item.textStyle = data.optString(KEY_TEXT_STYLE)
                }
                // 解析 filter_icons 数组
                if (data.has(KEY_FILTER_ICONS)) {
                    // Icons are kept only when both id and value are non-empty. Their width and
                    // height are optional fractions of mViewWidth; when either one is missing,
                    // preloadFilterIcon keeps the decoded size.
                    val filterIconsArray = data.optJSONArray(KEY_FILTER_ICONS)
                    if (filterIconsArray != null && filterIconsArray.length() > 0) {
                        val filterIcons = mutableListOf<FilterIconItem>()
                        for (i in 0 until filterIconsArray.length()) {
                            val iconObj = filterIconsArray.optJSONObject(i)
                            if (iconObj != null) {
                                val iconId = iconObj.optString(KEY_ID)
                                val iconValue = iconObj.optString(KEY_VALUE)
                                // 必须确保 id 和 value 都存在
                                if (!iconId.isNullOrEmpty() && !iconValue.isNullOrEmpty()) {
                                    // 解析 layout 对象（可选）
                                    val layout = if (iconObj.has(KEY_LAYOUT)) {
                                        iconObj.optJSONObject(KEY_LAYOUT)
                                    } else {
                                        null
                                    }
                                    // 从 layout 中解析 width 和 height
                                    val width = if (layout != null && layout.has(KEY_WIDTH)) {
                                        layout.optDouble(KEY_WIDTH).toFloat()
                                    } else {
                                        null
                                    }
                                    val height = if (layout != null && layout.has(KEY_HEIGHT)) {
                                        layout.optDouble(KEY_HEIGHT).toFloat()
                                    } else {
                                        null
                                    }

                                    val filterIcon = FilterIconItem(iconId, iconValue, width, height)
                                    filterIcons.add(filterIcon)
                                }
                            }
                        }
                        // filterIcons stays null, not an empty list, when the array is absent or
                        // empty.
                        item.filterIcons = filterIcons
                    }
                }
            }
            return item
        }
        
        /**
         * Returns null, which leaves the ImageView's default scale type, for an empty string
         * silently and for an unknown string after a warning.
         */
        private fun valueOfScaleType(scaleTypeStr: String): ImageView.ScaleType? {
            if (scaleTypeStr.isEmpty()) return null
            
            return when (scaleTypeStr) {
                SCALE_TYPE_FIT_XY -> ImageView.ScaleType.FIT_XY
                SCALE_TYPE_FIT_START -> ImageView.ScaleType.FIT_START
                SCALE_TYPE_FIT_CENTER -> ImageView.ScaleType.FIT_CENTER
                SCALE_TYPE_FIT_END -> ImageView.ScaleType.FIT_END
                SCALE_TYPE_CENTER -> ImageView.ScaleType.CENTER
                SCALE_TYPE_CENTER_CROP -> ImageView.ScaleType.CENTER_CROP
                SCALE_TYPE_CENTER_INSIDE -> ImageView.ScaleType.CENTER_INSIDE
                SCALE_TYPE_MATRIX -> ImageView.ScaleType.MATRIX
                else -> {
                    Logger2.warn(TAG, "Unknown scaleType: $scaleTypeStr", null)
                    null
                }
            }
        }
    }

    /**
     * Keyed by element id, so a duplicate id keeps only the last bound view and item.
     */
    private val itemViewMap = HashMap<String, View>()
    private val itemDataMap = HashMap<String, OutItem>()
    /**
     * Each list keeps item and view together so later updates can re-run the loaders on the
     * existing views instead of rebuilding the tree.
     */
    private val bindImageItems = arrayListOf<Pair<OutImageItem, ImageView>>()
    private val bindTextItems = arrayListOf<Pair<OutTextItem, TextView>>()
    private val bindBackgroundItems = arrayListOf<Pair<OutItem, View>>()
    /**
     * Selects the recording background variant in updateBackgroundImage. It is changed only
     * through setRecording.
     */
    private var isRecording = false
    
    // Bitmap缓存：使用SoftReference，key为图片文件的绝对路径
    // 用于缓存已加载的Bitmap，无论是本地文件还是网络图片（从缓存文件加载）
    private val bitmapCache = HashMap<String, java.lang.ref.SoftReference<Bitmap>>()
    
    // Filter icon缓存：key为 value路径+width+height 的组合，value为处理后的 Bitmap
    private val filterIconCache = HashMap<String, Bitmap>()
    
    // 编辑预览模式标记：true表示编辑预览模式，false表示非编辑模式
    private var editPreviewMode = false

    // Per-element overrides by data type (colour-walk card and text colours, film captions),
    // read from the fitting's hook params each time the layout is bound.
    private var hookData = FittingHookData()

    /**
     * Glide target for network images that are not logos. On success it schedules the disk copy,
     * stores a soft reference under the cache file's absolute path so a later loadLocalImage of
     * that file hits memory, and shows the bitmap. A failed load clears the image.
     */
    private class ImageCallback(private val url: String, private val layoutBorder: LayoutOutBorder, private val view: ImageView) : CustomTarget<Bitmap>() {
        override fun onLoadCleared(placeholder: Drawable?) {
            // 加载被取消或清除时的回调
        }
        
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            layoutBorder.saveBitmapToCache(url, resource)
            val hashKey = layoutBorder.getCacheFile(url)?.absolutePath ?: ""
            layoutBorder.bitmapCache[hashKey] = java.lang.ref.SoftReference(resource)
            view.setImageBitmap(resource)
        }
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            view.setImageBitmap(null)
        }
    }

    /**
     * Same flow as ImageCallback, except the view shows the processLogoBitmap result while the
     * cache holds the unprocessed bitmap. A later cache hit in loadLocalImage therefore processes
     * it again.
     */
    private class LogoImageCallback(private val url: String, private val layoutBorder: LayoutOutBorder, private val view: ImageView) : CustomTarget<Bitmap>() {
        override fun onLoadCleared(placeholder: Drawable?) {
            // 加载被取消或清除时的回调
        }
        
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            layoutBorder.saveBitmapToCache(url, resource)
            val hashKey = layoutBorder.getCacheFile(url)?.absolutePath ?: ""
            layoutBorder.bitmapCache[hashKey] = java.lang.ref.SoftReference(resource)
            view.setImageBitmap(BitmapUtils.processLogoBitmap(resource))
        }
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            view.setImageBitmap(null)
        }
    }

    /**
     * Binds one node and, recursively, its children. The order is: parse, register the item,
     * preload filter icons, create the view, register the view, fill content, apply background,
     * bind children, and only then attach the view to its parent. Because attaching comes last,
     * the view has no measured size while its image decodes, so decodeBitmapWithSampleSize sizes
     * the image from the layout params instead.
     */
    private fun bindItem(parent: ViewGroup, data: JSONObject, customData: FittingCustomData) {
        // An unknown or missing type returns here, so none of that node's children are bound
        // either.
        val item = parseOutItem(data) ?: return
        item.id?.also {
            itemDataMap[it] = item
        }
        // 如果是文本类型且包含 filter_name_v2，预加载所有 filterIcons
        if (item is OutTextItem && DATA_TYPE_FILTER_NAME_V2 == item.dataType) {
            // Preloading needs mViewWidth above 0 and the icon file present; otherwise it does
            // nothing and the icon is loaded again later by updateTextItem or
            // preloadAllFilterIcons.
            item.filterIcons?.forEach { iconItem ->
                preloadFilterIcon(iconItem)
            }
        }
        // A null view, for an item class createView does not build, also ends the binding of this
        // node's subtree.
        val view = createView(parent, item, customData) ?: return
        item.id?.also {
            itemViewMap[it] = view
        }
        // createView pairs image items with ImageView and text items with a TextView or its
        // subclasses, so both branches apply to every image and text item it builds.
        if (item is OutImageItem && view is ImageView) {
            bindImageItems.add(item to view)
            updateImageItem(item, view)
        } else if (item is OutTextItem && view is TextView) {
            bindTextItems.add(item to view)
            // 时间模式为 2（自定义时间）时使用自定义的时间戳
            val mode = getCurrTimeMode()
            if (mode == 2) {
                val baseTime = getCustomMills()
                updateTextItem(item, view, baseTime, mode)
            }else{
                updateTextItem(item, view, -1L, mode)
            }
        }
        // 处理背景图片（仅非图片类型的 view 可以设置背景）
        if (item !is OutImageItem) {
            // Any one of the three keys counts. The per-mode choice, including the "none" marker,
            // is left to updateBackgroundImage, so an item can be registered and still end up with
            // no background.
            val hasBackground = !TextUtils.isEmpty(item.backgroundImage) ||
                    !TextUtils.isEmpty(item.backgroundImageRecording) ||
                    !TextUtils.isEmpty(item.backgroundImagePhoto)
            if (hasBackground) {
                bindBackgroundItems.add(item to view)
                updateBackgroundImage(item, view)
            }
        }
        // Children are bound into this view before it is added to its parent. A node with no items
        // array has size 0 and binds nothing.
        if (item is OutLayoutItem && view is ViewGroup) {
            val items = data.optJSONArray(KEY_ITEMS)
            val size = items?.length() ?: 0
            for (i in 0 until size) {
                items ?: continue
                val subData = items.optJSONObject(i) ?: continue
                bindItem(view, subData, customData)
            }
        }
        // The view joins the parent only after its whole subtree is built.
        parent.addView(view)
    }

    /**
     * Turns a parsed item into a view and decides its final content and visibility. Hook values
     * for the item's data type are written into the item first. Custom params then adjust
     * visibility and content, and data-type sources fill camera texts. At the end the shared steps
     * set visibility, layout params and hook styling. Returns null only for item classes it does
     * not handle.
     */
    private fun createView(
        parent: ViewGroup,
        item: OutItem,
        customData: FittingCustomData
    ): View? {
        val id = item.id
        val type = item.type
        // 获取调试信息用于日志记录
        val debugInfo = when (item) {
            is OutTextItem -> item.dataType
            is OutImageItem -> item.dataType
            else -> null
        } ?: "N/A"
        Logger2.info(TAG, "createView: start, id=$id, type=$type, dataType=$debugInfo", null)
        val context = parent.context
        val layoutParam = item.layoutParam
        // The hook lookup is by data type, so one hook entry affects every element of that type.
        // Its values overwrite fields of the parsed item itself.
        val hook = hookData.findHookParamByDataType(item.dataType)
        hook?.backgroundImage?.also { item.backgroundImage = it }
        if (item is OutTextItem && hook != null) {
            hook.textColor?.also { item.textColor = it }
            hook.fontSource?.also { item.fontSource = it }
            hook.fontName?.also { item.fontName = it }
            hook.text?.also { item.text = it }
        }
        // For example, visibility 2 is shown when editPreviewMode is true and hidden otherwise;
        // visibility 1 is always hidden at this step.
        var visible = item.visibility == VISIBILITY_YES ||
                (editPreviewMode && item.visibility == VISIBILITY_YES_IN_EDIT_PREVIEW)
        item.id?.also { id ->
            val customParam = customData.findCustomParamById(id)
            // A custom param can hide an element; an editable text whose custom text was set empty
            // is hidden as well.
            if (customParam != null && customParam.show == false) {
                Logger2.info(TAG, "createView: customParam show=false, id=$id", null)
                visible = false
            }
            if (item.type == TYPE_TEXT && customParam != null && customParam.editable == true
                && customParam.text == "") {
                Logger2.info(TAG, "createView: customParam show=false for empty text, id=$id", null)
                visible = false
            }
        }
        // Hook show is applied after the custom-param checks and so has the last word, except that
        // an empty filter name can still hide the text further down.
        hook?.show?.also { visible = it }
        val itemView = when (item) {
            is OutImageItem -> ImageView(context).also { iv ->
                // 根据 scaleType 字段设置 ImageView 的 scaleType
                item.scaleType?.let { scaleTypeStr ->
                    valueOfScaleType(scaleTypeStr)?.let { scaleType ->
                        iv.scaleType = scaleType
                        Logger2.info(TAG, "createView: ImageView scaleType=$scaleTypeStr -> $scaleType", null)
                    } ?: run {
                        Logger2.warn(TAG, "createView: Unknown scaleType=$scaleTypeStr", null)
                    }
                }
                // Any non-null custom src replaces the template source, which then decides between
                // the network and local loaders in updateImageItem.
                item.id?.also { id ->
                    val customParam = customData.findCustomParamById(id)
                    if (customParam?.src != null) {
                        Logger2.info(TAG, "createView: ImageView customParam src=${customParam.src}, id=$id", null)
                        item.src = customParam.src
                    }
                }
            }

            is OutLayoutItem -> {
                // Only horizontal and vertical orientations give a LinearLayout. Anything else,
                // including none or a missing value, gives a FrameLayout whose children overlap
                // and are placed by gravity.
                if (layoutParam?.orientation == LayoutParam.ORIENTATION_HORIZONTAL) {
                    LinearLayout(context).apply {
                        this.orientation = LinearLayout.HORIZONTAL
                    }
                } else if (layoutParam?.orientation == LayoutParam.ORIENTATION_VERTICAL) {
                    LinearLayout(context).apply {
                        this.orientation = LinearLayout.VERTICAL
                    }
                } else {
                    FrameLayout(context)
                }
            }
            is OutTextItem ->  {
                // 有描边配置时使用自定义的StrokeTextClock，支持勾边功能
                val textView = if (item.dataType == DATA_TYPE_DATE) {
                    // Date items with neither stroke color nor stroke width get a static TextView
                    // in edit preview, filled by updateTextItem, or a self-updating TextClock
                    // otherwise. Any stroke setting selects StrokeTextClock, whose mode
                    // updateTextItem sets. Texts of other data types are plain TextViews.
                    if(item.strokeColor == null && item.strokeWidth == null) {
                        // 在编辑预览模式下使用静态TextView，非编辑模式下使用动态TextClock
                        if (editPreviewMode) {
                            // 编辑预览模式：使用普通TextView显示静态时间文本
                            TextView(context)
                        } else {
                            // 非编辑模式：使用动态TextClock显示随时间变化的文本
                            TextClock(context)
                        }
                    }else {
                        StrokeTextClock(context)
                    }
                } else {
                    TextView(context)
                }
                // Styling comes from the item and does not depend on the text, so it is applied
                // before the content is chosen below.
                initTextView(textView, item)

                item.id?.also { id ->
                    val customParam = customData.findCustomParamById(id)
                    val text = customParam?.text
                    // An editable custom text with content takes priority over every data-type
                    // source. Otherwise the data type decides and the template value stays for
                    // types not listed.
                    if (customParam?.editable == true && !text.isNullOrEmpty()) {
                        Logger2.info(TAG, "createView: TextView customParam text=${customParam.text}, id=$id", null)
                        item.text = customParam.text
                    } else {
                        when (item.dataType) {
                            // The ISO, shutter and focal cases share one rule: a non-empty
                            // provider value replaces the template text, and an empty value blanks
                            // the text only outside edit preview.
                            DATA_TYPE_CAMERA_ISO -> {
                                // 从状态管理器获取参数
                                var iso = ""
                                getFittingConfig()?.standardProvider?.getISO()?.also {
                                    iso = it
                                }
                                Logger2.info(TAG, "createView: TextView DATA_TYPE_CAMERA_ISO, text=$iso", null)
                                if (iso.isNotEmpty()) {
                                    item.text = iso
                                } else {
                                    // 编辑预览模式下没有数据时保留模板中的占位文字
                                    if (!editPreviewMode) {
                                        item.text = iso
                                    }
                                }
                            }
                            DATA_TYPE_CAMERA_SHUTTER -> {
                                // 从状态管理器获取参数
                                var shutter = ""
                                getFittingConfig()?.standardProvider?.getShutter()?.also {
                                    shutter = it
                                }
                                Logger2.info(TAG, "createView: TextView DATA_TYPE_CAMERA_FOCAL, text=$shutter", null)
                                if (shutter.isNotEmpty()) {
                                    item.text = shutter
                                } else {
                                    // 编辑预览模式下没有数据时保留模板中的占位文字
                                    if (!editPreviewMode) {
                                        item.text = shutter
                                    }
                                }
                            }
                            // The filter name always replaces the template text. An empty name
                            // hides the view in every mode, after hook show has already been
                            // applied.
                            DATA_TYPE_FILTER_NAME -> {
                                // 从状态管理器获取参数
                                var name = ""
                                getFittingConfig()?.standardProvider?.getFilterName()?.also {
                                    name = it
                                }
                                Logger2.info(TAG, "createView: TextView DATA_TYPE_FILTER_NAME, text=$name", null)
                                item.text = name
                                if (item.text.isNullOrEmpty()) {
                                    visible = false
                                }
                            }
                            DATA_TYPE_CAMERA_FOCAL -> {
                                // 从状态管理器获取参数
                                var focalLength = ""
                                getFittingConfig()?.standardProvider?.getFocalLength()?.also {
                                    focalLength = it
                                }
                                Logger2.info(TAG, "createView: TextView DATA_TYPE_CAMERA_FOCAL, text=$focalLength", null)
                                if (focalLength.isNotEmpty()) {
                                    item.text = focalLength
                                } else {
                                    // 编辑预览模式下没有数据时保留模板中的占位文字
                                    if (!editPreviewMode) {
                                        item.text = focalLength
                                    }
                                }
                            }
                            // The icon is matched by filter key against the icon ids. On a match
                            // only filterMatchedIcon is recorded and the text is left as is;
                            // without a match the filter name becomes the text. updateTextItem
                            // repeats the match when it fills the view.
                            DATA_TYPE_FILTER_NAME_V2 -> {
                                val matchFilterName = getFittingConfig()?.standardProvider?.getFilterKey()?:""
                                var name = ""
                                getFittingConfig()?.standardProvider?.getFilterName()?.also {
                                    name = it
                                }
                                Logger2.trace(TAG)
                                // 查找匹配的 filterIcon
                                val matchedFilterIcon = findMatchedFilterIcon(item, matchFilterName)

                                if (matchedFilterIcon != null) {
                                    // 找到匹配的 icon，记录下来
                                    item.filterMatchedIcon = matchedFilterIcon
                                    // 图标会在 updateTextItem 中加载
                                } else {
                                    // 否则显示文字
                                    item.text = name
                                }
                            }
                            // Assembles focal length, shutter and ISO into one line through
                            // getCameraParams.
                            DATA_TYPE_CAMERA_PARAMS -> {
                                // 从状态管理器获取参数
                                val text = getCameraParams()
                                Logger2.info(TAG, "createView: TextView DATA_TYPE_CAMERA_PARAMS, text=$text", null)
                                item.text = text
                            }
                            DATA_TYPE_DEVICE -> {
                                val text = getDeviceName()
                                Logger2.info(TAG, "createView: TextView DATA_TYPE_DEVICE, text=$text", null)
                                item.text = text
                            }
                            else -> {}
                        }
                    }
                }
                textView
            }
            else -> return null
        }.also {
            // Visibility is set before the layout params; a GONE view takes no space in a
            // LinearLayout parent.
            if (!visible) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
            Logger2.trace(TAG)
            // The params must exist before updateLayoutParam runs, because it returns without
            // changes when the view has none.
            it.layoutParams = createLayoutParams(parent)
            updateLayoutParam(this, it, item)
            // An unparseable hook color is logged and leaves the view's background as it was.
            hook?.backgroundColor?.also { color ->
                try {
                    it.setBackgroundColor(Color.parseColor(color))
                } catch (e: Exception) {
                    Logger2.error(TAG, "parseColor error, color=$color", e)
                }
            }
            // Hook maxLines and text gravity apply only to text views and replace anything set
            // earlier.
            if (it is TextView) {
                hook?.maxLines?.also { lines -> it.maxLines = lines }
                hook?.textGravity?.also { gravity -> it.gravity = gravity }
            }
            // The clip flags go on the parent, not the view, so they affect all its children. When
            // siblings carry different hook values, the last child created decides.
            hook?.clipToPadding?.also { clip -> parent.clipToPadding = clip }
            hook?.clipChildren?.also { clip -> parent.clipChildren = clip }
        }
        if (item is OutTextItem && DATA_TYPE_FILTER_NAME_V2 == item.dataType && itemView is TextView) {
            itemView.post {
            }
        }
        return itemView
    }

    /**
     * 加载本地图片文件
     * @param imageView 目标ImageView
     * @param filePath 本地图片文件路径
     * @param dataType 图片数据类型
     */
    private fun loadLocalImage(imageView: ImageView, filePath: String, dataType: String?) {
        try {
            // Accepts either an absolute path (leading separator or a colon) or a path relative to
            // mFittingInstallPath. For example, a relative path such as img/logo.png resolves
            // inside the install directory.
            Logger2.info(TAG, "loadLocalImage: path=$filePath, dataType=$dataType", null)
            
            // 处理文件路径：如果是相对路径，拼接安装目录；如果是绝对路径，直接使用
            val targetFile = if (filePath.startsWith(File.separator) || filePath.contains(":")) {
                // 以分隔符开头或包含 : 的视为绝对路径，直接使用
                File(filePath)
            } else {
                // 相对路径，拼接安装目录
                File(mFittingInstallPath, filePath)
            }
            
            // A missing file clears the image instead of keeping an earlier bitmap.
            if (!targetFile.exists()) {
                Logger2.warn(TAG, "loadLocalImage: file not exists, path=$filePath, file=${targetFile.absolutePath}", null)
                imageView.setImageBitmap(null)
                return
            }
            
            // The absolute path is the same key form used by updateBackgroundImage and the Glide
            // callbacks. A bitmap decoded for one view is therefore reused by any other view
            // showing the same file, whatever size it was decoded for.
            val filePathKey = targetFile.absolutePath
            
            // 先从bitmapCache缓存中查询Bitmap
            val cachedBitmap = bitmapCache[filePathKey]?.get()
            if (cachedBitmap != null && !cachedBitmap.isRecycled) {
                Logger2.info(TAG, "loadLocalImage: cache hit, file=$filePathKey, bitmapSize=${cachedBitmap.width}x${cachedBitmap.height}, dataType=$dataType", null)
                // Logo processing runs on every display, so the cache always keeps the unprocessed
                // bitmap.
                val bitmapToDisplay = if (DATA_TYPE_LOGO == dataType) BitmapUtils.processLogoBitmap(cachedBitmap) else cachedBitmap
                imageView.setImageBitmap(bitmapToDisplay)
                return
            }
            
            // 缓存未命中，从文件加载Bitmap
            Logger2.info(TAG, "loadLocalImage: cache miss, loading from file: $filePathKey", null)
            // A failed decode also drops any entry whose soft reference was already cleared, so
            // the next attempt decodes again.
            val bitmap = decodeBitmapWithSampleSize(filePathKey, imageView)
            if (bitmap == null) {
                // 加载失败，清理可能存在的缓存条目
                bitmapCache.remove(filePathKey)
                imageView.setImageBitmap(null)
                return
            }
            
            // 将Bitmap缓存到bitmapCache中（key为文件路径）
            bitmapCache[filePathKey] = java.lang.ref.SoftReference(bitmap)
            Logger2.info(TAG, "loadLocalImage: cached, file=$filePathKey, bitmapSize=${bitmap.width}x${bitmap.height}, dataType=$dataType", null)
            
            // Logo 类型需要额外处理后再显示
            val bitmapToDisplay = if (DATA_TYPE_LOGO == dataType) {
                BitmapUtils.processLogoBitmap(bitmap)
            } else {
                bitmap
            }
            
            imageView.setImageBitmap(bitmapToDisplay)
        } catch (e: Exception) {
            Logger2.error(TAG, "loadLocalImage error, path=$filePath, dataType=$dataType", e)
            imageView.setImageBitmap(null)
        }
    }

    /**
     * 加载网络图片
     * @param imageView 目标ImageView
     * @param url 网络图片URL
     * @param dataType 图片数据类型（用于判断是否为 Logo）
     */
    private fun loadNetworkImage(imageView: ImageView, url: String, dataType: String?) {
        try {
            // 先检查缓存文件是否存在，如果存在则从缓存文件读取，避免重复下载
            val cacheFile = getCacheFile(url)
            // The cache file path is absolute, so loadLocalImage uses it directly and the memory
            // cache is shared with local images.
            if (cacheFile != null && cacheFile.exists()) {
                Logger2.info(TAG, "loadNetworkImage: cache hit, loading from cache: ${cacheFile.absolutePath}", null)
                // 有缓存文件，直接从缓存文件读取
                loadLocalImage(imageView, cacheFile.absolutePath, dataType)
                return
            }
            
            // 缓存不存在，从网络加载
            Logger2.info(TAG, "loadNetworkImage: cache miss, loading from network: $url", null)
            // Glide loads asynchronously. Until the callback fires, the view keeps whatever it
            // showed before.
            val isLogo = DATA_TYPE_LOGO == dataType
            if (isLogo) {
                Glide.with(imageView.context)
                    .asBitmap()
                    .load(url)
                    .into(LogoImageCallback(url, this, imageView))
            } else {
                Glide.with(imageView.context)
                    .asBitmap()
                    .load(url)
                    .into(ImageCallback(url, this, imageView))
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "loadNetworkImage error", e)
            imageView.setImageBitmap(null)
        }
    }
    
    /**
     * Decodes a file scaled down toward the size of the target view, in two passes: bounds only,
     * then pixels with the computed sample size. The target size is the measured size, then the
     * layout params size, then the screen size. Returns null on a decode failure or an exception.
     */
    private fun decodeBitmapWithSampleSize(filePath: String, view: View): Bitmap? {
        try {
            // 第一次解码：只读取图片尺寸，不加载像素数据
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(filePath, options)
            
            val originalWidth = options.outWidth
            val originalHeight = options.outHeight
            Logger2.info(TAG, "original image size=${originalWidth}x${originalHeight}, file=$filePath", null)
            
            // 获取View的实际显示尺寸（如果有布局尺寸则使用布局尺寸，否则使用屏幕尺寸）
            val targetWidth = if (view.width > 0) {
                view.width
            } else {
                // A layout width of MATCH_PARENT (-1) or WRAP_CONTENT (-2) is not positive, so it
                // falls through to the screen size below.
                view.layoutParams?.width ?: 0
            }
            val targetHeight = if (view.height > 0) {
                view.height
            } else {
                view.layoutParams?.height ?: 0
            }
            
            // 如果尺寸无效，使用屏幕尺寸作为兜底
            val finalTargetWidth = if (targetWidth > 0) targetWidth else {
                view.context.resources.displayMetrics.widthPixels
            }
            val finalTargetHeight = if (targetHeight > 0) targetHeight else {
                view.context.resources.displayMetrics.heightPixels
            }
            
            // 根据目标尺寸和原始尺寸计算采样率
            val inSampleSize = calculateInSampleSize(options, finalTargetWidth, finalTargetHeight)
            // The sample size can only shrink the image by powers of two, so the final bitmap is
            // usually still somewhat larger than the target.
            Logger2.info(TAG, "target view size=${finalTargetWidth}x${finalTargetHeight}, calculated sampleSize=$inSampleSize", null)

            // 第二次解码：使用计算出的 inSampleSize 进行采样加载
            options.inJustDecodeBounds = false
            // The same options object is reused, so the second decode reads pixels at the computed
            // sample size.
            options.inSampleSize = inSampleSize
            
            val bitmap = BitmapFactory.decodeFile(filePath, options)
            if (bitmap != null) {
                Logger2.info(TAG, "loaded successfully, original=${originalWidth}x${originalHeight}, final=${bitmap.width}x${bitmap.height}, sampleSize=$inSampleSize, file=$filePath", null)
            } else {
                Logger2.warn(TAG, "failed to decode bitmap, file=$filePath", null)
            }
            return bitmap
        } catch (e: Exception) {
            Logger2.error(TAG, "decode bitmap error, file=$filePath", e)
            return null
        }
    }
    
    /**
     * Finds the largest power of two that keeps both halved dimensions at or above the target. For
     * example, a 4000x3000 image for a 1000x750 target gives 2, then 4, and stops at 8 because
     * 2000/8 is 250, below 1000; the decode is 1000x750. An image that already fits returns 1.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        targetWidth: Int,
        targetHeight: Int
    ): Int {
        // 采样率按 2 的幂递增，直到缩小一半后的尺寸小于目标尺寸
        val originalHeight = options.outHeight
        val originalWidth = options.outWidth
        var inSampleSize = 1

        if (originalHeight > targetHeight || originalWidth > targetWidth) {
            val halfHeight = originalHeight / 2
            val halfWidth = originalWidth / 2
            while ((halfHeight / inSampleSize) >= targetHeight && (halfWidth / inSampleSize) >= targetWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Width and height are part of the key, so the same file at different sizes is cached
     * separately. A missing size appears as the text null in the key.
     */
    private fun getCacheKey(iconItem: FilterIconItem): String {
        return "${iconItem.value}_${iconItem.width}_${iconItem.height}"
    }

    /**
     * For example, focal 26, shutter 1/100 and ISO 200 give "26mm 1/100s ISO200". Missing values
     * leave only the units, as in "mm s ISO".
     */
    private fun getCameraParams(): String {
        val state = getFittingConfig()?.standardProvider
        return "${state?.getFocalLength()?:""}mm " +
                "${state?.getShutter()?:""}s " +
                "ISO${state?.getISO()?:""}"
    }

    /**
     * Falls back to the static display name when there is no fitting config or provider, or when
     * the provider returns null.
     */
    private fun getDeviceName(): String {
        return getFittingConfig()?.standardProvider?.getDeviceName()?:FittingStandardProvider.getDeviceDisplayName()
    }

    /**
     * Applies the item's static style to a text view. Colors go through Color.parseColor, and text
     * size, stroke width and kerning are fractions of mViewWidth. Each step that can throw is
     * caught on its own, so a bad value skips only that attribute.
     */
    private fun initTextView(textView: TextView, item: OutTextItem) {
        if (!TextUtils.isEmpty(item.textColor)) {
            try {
                textView.setTextColor(Color.parseColor(item.textColor))
            } catch (e: Exception) {
                Logger2.error(TAG, "parseColor error, color=${item.textColor}", e)
            }
        }
        
        // 去掉字体的额外内边距
        textView.setIncludeFontPadding(false)
        
        // The size is in pixels. For example, 0.04 with mViewWidth 1080 gives 43.2, truncated to
        // 43 px. Zero or negative sizes keep the default.
        item.textSize?.let {
            if (it > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getHPixelSize(this, it).toFloat())
            }
        }
        
        // 设置描边属性 
        if (!item.strokeColor.isNullOrEmpty() && textView is StrokeTextClock) {
            try {
                textView.setStrokeColor(Color.parseColor(item.strokeColor))
            } catch (e: Exception) {
                Logger2.error(TAG, "setStrokeColor error, color=${item.strokeColor}", e)
            }
        }
        
        // Stroke width is set on every StrokeTextClock, as 0 when the item has none.
        if (textView is StrokeTextClock) {
            // 设置描边宽度（单位转换为像素） 
            val strokeWidth = item.strokeWidth ?: 0f
            val pixelSize = getHPixelSize(this, strokeWidth)
            textView.setStrokeWidth(pixelSize.toFloat())
        }
        
        // 加载自定义字体文件
        if (!item.fontSource.isNullOrEmpty()){
            // The font path is relative to the install directory. A missing or invalid file is
            // logged and the previous typeface stays.
            try {
                val fontPath = File(mFittingInstallPath, item.fontSource)
                val typeface = Typeface.createFromFile(fontPath)
                textView.setTypeface(typeface)
            } catch (e: Exception) {
                Logger2.error(TAG, "createFromFile error, fontSource=${item.fontSource}", e)
            }
        }
        
        // 判断字体粗体样式：优先使用 fontName，如果没有再使用 textStyle
        if (shouldApplyBoldStyle(item.fontName)){
            // A font name containing bold, semibold or medium forces BOLD and text_style is then
            // ignored. The style is derived from the typeface already on the view, including a
            // custom font loaded just above.
            textView.setTypeface(textView.typeface, Typeface.BOLD)
        } else if (!TextUtils.isEmpty(item.textStyle)) {
            val style = when (item.textStyle) {
                TEXT_STYLE_BOLD -> Typeface.BOLD
                TEXT_STYLE_ITALIC -> Typeface.ITALIC
                else -> Typeface.NORMAL
            }
            textView.setTypeface(textView.typeface, style)
        }

        //文字间距处理，具体为字符间的距离
        val kern = item.textKern
        val fontSize = item.textSize
        // Both values are fractions of the same width, so their ratio gives letter spacing in ems,
        // independent of mViewWidth. For example, kern 0.004 and size 0.04 give 0.1.
        if (kern != null && fontSize != null) {
            if (kern > 0 && fontSize > 0) {
                // 方案：LetterSpacing = A / B（A 为间距，B 为字号）
                val letterSpacing = kern / fontSize
                textView.letterSpacing = letterSpacing
            }
        }
        
        // 设置阴影 
        if (!item.shadowColor.isNullOrEmpty()) {
            try {
                val color = Color.parseColor(item.shadowColor)
                val radius = item.shadowRadius ?: 0f
                val dx = item.shadowDx ?: 0f
                val dy = item.shadowDy ?: 0f
                // Radius and offsets are passed as given in pixels, without the mViewWidth scaling
                // used for sizes; absent values default to 0.
                textView.setShadowLayer(radius, dx, dy, color)
            } catch (e: Exception) {
                Logger2.error(TAG, "setShadowLayer error, color=${item.shadowColor}", e)
            }
        }

        // The same pattern is set for both 12- and 24-hour formats, so the device's hour setting
        // does not change the output.
        if (DATA_TYPE_DATE == item.dataType && textView is android.widget.TextClock) {
            val format = item.dateFormatter ?: DEFAULT_DATE_FORMAT
            // 12小时格式
            textView.setFormat12Hour(format)
            // 24小时格式
            textView.setFormat24Hour(format)
        }
    }

    private fun updateImageItem(item: OutImageItem, view: ImageView) {
        if (view.visibility == View.VISIBLE) {
            val src = item.src
            if (src.isNullOrEmpty()) {
                view.setImageBitmap(null)
                return
            }
            
            // 判断是网络图片还是本地图片
            val isNetworkImage = src.startsWith("http://") || src.startsWith("https://")
            
            if (isNetworkImage) {
                loadNetworkImage(view, src, item.dataType)
            } else {
                loadLocalImage(view, src, item.dataType)
            }
        } else {
            view.setImageBitmap(null)
        }
    }

    /**
     * Fills a text view from its item. The filter_name_v2 branch shows either a matched icon with
     * empty text or the current filter name with no icon. Every other type shows item.text, and
     * date items then get time handling. baseDate matters only when mode is 2 and the view is a
     * StrokeTextClock outside edit preview.
     */
    @SuppressLint("SimpleDateFormat")
    private fun updateTextItem(item: OutTextItem, view: TextView, baseDate: Long, mode: Int) {
        // 优先显示匹配的 filter icon（filter_name_v2）
        if (DATA_TYPE_FILTER_NAME_V2 == item.dataType) {
            var matchFilterName = getFittingConfig()?.standardProvider?.getFilterKey()?:""
            var name = ""
            // 查找匹配的 filterIcon
            val matchedFilterIcon = findMatchedFilterIcon(item, matchFilterName)

            // The filter key is read fresh on every call, so calling again after a filter change
            // switches between icon and name.
            if (matchedFilterIcon != null) {
                // 有匹配的 icon，清空文字，显示图标
                view.text = ""
                loadFilterIcon(view, matchedFilterIcon)
            } else {
                // 没有匹配的 icon，显示滤镜名称
                val matchedFilterName = getFittingConfig()?.standardProvider?.getFilterName()?:""
                name = name.ifEmpty { matchedFilterName }
                view.text = name
                view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                view.post {
                }
            }}
        else {
            // item.text is set first so the date handling below can replace it for static views.
            view.text = item.text
            if (DATA_TYPE_DATE == item.dataType) {
                // 在编辑预览模式下，需要根据view类型来设置时间
                if(editPreviewMode) {
                    // In edit preview a date view shows the current time once and does not tick.
                    if(view is StrokeTextClock) {
                        // 编辑预览模式下使用StrokeTextClock的STATIC_MODE（2）来设置时间
                        val currentTime = System.currentTimeMillis()
                        view.showMode = 2
                        view.updateToTime(currentTime)
                        Logger2.info(TAG, "updateTextItem: editPreviewMode, StrokeTextClock set STATIC_MODE, currentTime=$currentTime", null)
                    } else {
                        // 编辑预览模式下，普通TextView需要手动设置静态时间文本
                        val dateFormatter = item.dateFormatter ?: DEFAULT_DATE_FORMAT
                        val currentTime = System.currentTimeMillis()
                        // SimpleDateFormat here uses the default locale, which the suppressed lint
                        // check covers.
                        val formatter = SimpleDateFormat(dateFormatter)
                        val dateText = formatter.format(Date(currentTime))
                        view.text = dateText
                        Logger2.info(TAG, "updateTextItem: editPreviewMode, TextView set static text=$dateText", null)
                    }
                } else {
                    // 非编辑预览模式：根据时间模式处理StrokeTextClock
                    if (view is StrokeTextClock) {
                        // Outside edit preview only StrokeTextClock is driven from here; a plain
                        // TextClock keeps its own formats and ticks by itself.
                        if (mode == 2) {
                            // 自定义时间模式：使用StrokeTextClock的CUSTOM_MODE（3）
                            view.showMode = 3
                            // 设置基准时间戳
                            view.setBaseTime(baseDate)
                            // 触发时间更新
                            view.updateToTime(baseDate)
                            Logger2.info(TAG, "updateTextItem: set CUSTOM_MODE, baseTime=$baseDate", null)
                        } else {
                            // 使用当前系统时间（StrokeTextClock的SYSTEM_MODE，1）
                            view.showMode = 1
                            val currentTime = System.currentTimeMillis()
                            // 触发时间更新
                            view.updateToTime(currentTime)
                            Logger2.info(TAG, "updateTextItem: set SYSTEM_MODE, currentTime=$currentTime", null)
                        }
                    }
                }
            }
        }
    }

    /**
     * 加载 filter icon
     * 如果已有处理好的 Bitmap 则复用，没有则加载并处理
     */
    private fun loadFilterIcon(view: TextView, iconItem: FilterIconItem) {
        // Shows the icon as the left compound drawable at the bitmap's own size. On a cache miss
        // it decodes synchronously on the calling thread through preloadFilterIcon and reads the
        // cache again. If the decode still produced nothing, for instance because mViewWidth is 0
        // or the file is missing, the drawable is cleared.
        if (iconItem.value.isEmpty()) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            return
        }
        // The key includes width and height, so an icon scaled for one size is not reused for
        // another.
        val cacheKey = getCacheKey(iconItem)
        val cachedBitmap = filterIconCache[cacheKey]
        if (cachedBitmap != null && !cachedBitmap.isRecycled) {
            val drawable = BitmapDrawable(view.context.resources, cachedBitmap)
            drawable.setBounds(0, 0, cachedBitmap.width, cachedBitmap.height)
            view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            return
        }

        preloadFilterIcon(iconItem)
        val processedBitmap = filterIconCache[cacheKey]
        if (processedBitmap != null && !processedBitmap.isRecycled) {
            val drawable = BitmapDrawable(view.context.resources, processedBitmap)
            drawable.setBounds(0, 0, processedBitmap.width, processedBitmap.height)
            view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        } else {
            // 加载失败，清除任何旧图标，避免残留旧图标
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }

    }

    // 预加载所有 filterIcons，处理好 Bitmap 缓存
    private fun preloadAllFilterIcons() {
        // 遍历所有文本项，找到 filter_name_v2 类型并预加载
        bindTextItems.forEach { (item, view) ->
            if (DATA_TYPE_FILTER_NAME_V2 == item.dataType && item.filterIcons != null && item.filterIcons!!.isNotEmpty()) {
                // 预加载所有 filterIcons
                item.filterIcons?.forEach { iconItem ->
                    preloadFilterIcon(iconItem)
                }
                // 初次绑定时立即更新图标显示
                var matchFilterName = getFittingConfig()?.standardProvider?.getFilterKey()?:""
                // This runs after the whole tree is bound, so icons that could not be preloaded
                // during bindItem are tried again. Views are refreshed from the cache only; a
                // missing bitmap clears the icon instead of loading it.
                val matchedIcon = findMatchedFilterIcon(item, matchFilterName)
                if (matchedIcon != null) {
                    view.text = ""
                    displayCachedFilterIcon(view, matchedIcon)
                } else {
                    val name = getFittingConfig()?.standardProvider?.getFilterName()?:""
                    view.text = name
                    view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
            }
        }
    }

    // 预加载单个 filterIcon，处理好 Bitmap 缓存
    // 如果已有缓存的处理好的 Bitmap，则跳过
    // 如果 width/height 为空，不做缩放
    private fun preloadFilterIcon(iconItem: FilterIconItem) {
        // Decodes an icon file from the install directory, scales it to its width and height
        // fractions of mViewWidth, and stores it under getCacheKey. A live cached bitmap makes it
        // return at once, while a recycled one is dropped and decoded again.
        val cacheKey = getCacheKey(iconItem)
        if (filterIconCache.containsKey(cacheKey)) {
            val cachedBitmap = filterIconCache[cacheKey]
            if (cachedBitmap != null && !cachedBitmap.isRecycled) {
                return
            } else {
                // 缓存的 Bitmap 已被回收，移除缓存条目
                filterIconCache.remove(cacheKey)
            }
        }
        
        // Nothing is cached while mViewWidth is unknown, even for icons without a size, so the
        // next call tries again.
        if (mViewWidth <= 0) return
        val filePath = File(mFittingInstallPath, iconItem.value)
        if (!filePath.exists()) return
        
        try {
            // A file that cannot be decoded yields null and stores nothing.
            val decodedBitmap = BitmapFactory.decodeFile(filePath.absolutePath)
            decodedBitmap?.let {
                var bitmap = decodedBitmap
                val iconWidth = iconItem.width
                val iconHeight = iconItem.height
                // Scaling needs both dimensions. For example, 0.05 by 0.05 with mViewWidth 1080
                // gives 54x54 pixels.
                if (iconWidth != null && iconHeight != null) {
                    val targetWidthPx = getHPixelSize(this, iconWidth)
                    val targetHeightPx = getVPixelSize(this, iconHeight)
                    if (targetWidthPx > 0 && targetHeightPx > 0) {
                        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidthPx, targetHeightPx, true)
                        // createScaledBitmap can return the same bitmap when the size already
                        // matches, so the original is recycled only when a new one was created.
                        if (scaledBitmap != bitmap) {
                            bitmap.recycle()
                        }
                        bitmap = scaledBitmap
                    }
                }
                
                filterIconCache[cacheKey] = bitmap
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "preloadFilterIcon error, file=${filePath.absolutePath}", e)
        }
    }

    // 显示已缓存的 filter icon，没有可用缓存时清除图标
    private fun displayCachedFilterIcon(view: TextView, iconItem: FilterIconItem) {
        // Reads the cache only, never decodes. A missing or recycled bitmap removes any icon the
        // view still showed.
        val cacheKey = getCacheKey(iconItem)
        val cachedBitmap = filterIconCache[cacheKey]
        if (cachedBitmap != null && !cachedBitmap.isRecycled) {
            val drawable = BitmapDrawable(view.context.resources, cachedBitmap)
            drawable.setBounds(0, 0, cachedBitmap.width, cachedBitmap.height)
            view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    // 根据滤镜 key 查找 id 匹配的 FilterIcon
    private fun findMatchedFilterIcon(item: OutTextItem, filterKey: String): FilterIconItem? {
        // An empty key means no filter is known, so the caller falls back to the name.
        if (filterKey.isEmpty()) {
            return null
        }
        
        val filterIcons = item.filterIcons
        if (filterIcons != null && filterIcons.isNotEmpty()) {
            // Exact, case-sensitive id match; with duplicate ids the first icon in the list wins.
            return filterIcons.find { it.id == filterKey }
        }
        
        return null
    }

    /**
     * Resets the state of one binding. The id maps and binding lists are emptied and every filter
     * icon bitmap is recycled, so those bitmaps must not be drawn afterwards. bitmapCache is left
     * as is, so decoded images can be reused by the next bindView.
     */
    override fun clearLayout() {
        super.clearLayout()
        itemViewMap.clear()
        itemDataMap.clear()
        bindImageItems.clear()
        bindTextItems.clear()
        bindBackgroundItems.clear()
        // 清理filter icon缓存，回收所有 Bitmap
        filterIconCache.values.forEach { bitmap ->
            bitmap.recycle()
        }
        // Entries are removed after recycling, so preloadFilterIcon decodes fresh icons on the
        // next bind.
        filterIconCache.clear()
    }

    /**
     * Builds the layout from the JSON file at path inside the install directory. It first tries to
     * give mViewWidth a value, then rebuilds custom and hook data for this fitting, binds the root
     * into mItemContainer, and finally refreshes filter icons. Any exception, including malformed
     * JSON, is logged, and views bound before the failure stay in place.
     */
    override fun bindView(
        path: String,
        rotate: Int
    ) {
        try {
            // 在绑定之前，确保 mViewWidth 已经正确初始化
            // 因为 bindItem 方法中会使用 mViewWidth 来判断 filter icon 是否可以加载
            if (mViewWidth <= 0 && mView != null) {
                // 尝试从 View 的布局参数或实际尺寸初始化 mViewWidth
                val layoutParams = mView!!.layoutParams
                // A positive width in the layout params wins over the measured width. When neither
                // is positive, mViewWidth stays as it was and sizes resolve to 0 or 1 pixel.
                val width = layoutParams?.width ?: 0
                if (width > 0) {
                    mViewWidth = width
                } else if (mView!!.width > 0) {
                    mViewWidth = mView!!.width
                }
                Logger2.warn(TAG, "bindView: force init mViewWidth=$mViewWidth from view", null)
            }
            
            // An unreadable or empty file returns before anything is bound.
            val jsonStr = FileUtils.readPathText(
                "${mFittingInstallPath}${File.separator}${path}",
                "utf-8"
            )
            val fileMd5 = getFittingConfig()?.borderEntity?.localMd5
            Logger2.debug(TAG, "bindView fit md5: ${fileMd5}, mViewWidth=$mViewWidth")
            if (jsonStr.isNullOrEmpty()) {
                return
            }
            // Custom data and hookData are read from the current fitting config on every bind, so
            // changes to either take effect on the next bindView.
            val customData = FittingCustomData(getFittingConfig()?.fittingCustomParams)
            hookData = FittingHookData(getFittingConfig()?.hookParams)
            val root = JSONObject(jsonStr)
            // The root node goes through the same bindItem path as its children, so a root of
            // unknown type binds nothing.
            bindItem(mItemContainer, root, customData)
            // 初次绑定时预加载所有 filterIcons
            preloadAllFilterIcons()
        } catch (e: Exception) {
            Logger2.error(TAG, "bindView error ", e)
        }
    }

    /**
     * Returns the first out-border item, or null when there is none.
     */
    override fun obtainBorderData(): BorderItem? {
        val items = mContentBean.outBorderItem
        val isEmpty = AppUtils.isEmpty(items)
        if (isEmpty) {
            return null
        }
        return items?.get(0)
    }

    /**
     * Makes the container wrap its content, so the border is sized by its bound children. It also
     * reads the edit-preview flag from the view tag.
     */
    override fun setView(view: ViewGroup?) {
        super.setView(view)
        // 重置ViewGroup尺寸为自适应内容
        view?.also {
            it.layoutParams?.also { lp ->
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.layoutParams = lp
            }
            // 从tag中读取编辑预览模式标记
            val editPreviewModeTag = it.getTag(R.id.editPreviewMode)
            // A missing or non-Boolean tag keeps the previous flag. The flag affects views only
            // when set before bindView, since createView reads it when it builds them.
            if (editPreviewModeTag is Boolean) {
                editPreviewMode = editPreviewModeTag
            }
        }
    }

    /**
     * Re-runs the text binding for filter_name_v2 items. The time arguments have no effect for
     * that data type.
     */
    override fun updateFilterIconDisplay() {
        bindTextItems.forEach { (item, view) ->
            if (DATA_TYPE_FILTER_NAME_V2 == item.dataType) {
                // 再次调用完整的 updateTextItem 逻辑，确保获取到最新的滤镜名称并显示对应的 icon
                updateTextItem(item, view, -1L, 0)
            }
        }
    }

    /**
     * Only backgrounds depend on the recording flag, so only the background list is refreshed.
     */
    override fun setRecording(isRecording: Boolean) {
        this.isRecording = isRecording
        bindBackgroundItems.forEach { (item, view) ->
            updateBackgroundImage(item, view)
        }
    }

    /**
     * Backgrounds are re-chosen for the new mode, which super.setTakeMode stores as mTakeMode.
     */
    override fun setTakeMode(type: Int): Boolean {
        super.setTakeMode(type)
        bindBackgroundItems.forEach { (item, view) ->
            updateBackgroundImage(item, view)
        }
        // true means some item has a background configured, not that a background is visible now;
        // a mode whose key is "none" still counts.
        val isSetBackground = bindBackgroundItems.isNotEmpty()
        return isSetBackground
    }

    /**
     * 应用背景图片
     * 根据录制状态和拍摄模式选择不同的背景图片配置
     */
    private fun updateBackgroundImage(item: OutItem, view: View) {
        // Picks the background file: the recording variant while recording, the photo variant when
        // mTakeMode is 0, and otherwise the plain one. In each mode the variant's "none" marker
        // means no background, and an empty variant falls back to background_image. For example,
        // recording with the recording key set to "none" clears the background even if a photo
        // variant exists.
        val bgPath = when {
            isRecording -> {
                if(VALUE_NONE != item.backgroundImageRecording && !TextUtils.isEmpty(item.backgroundImageRecording)){
                    item.backgroundImageRecording
                }else if(VALUE_NONE == item.backgroundImageRecording){
                    null
                }else{
                    item.backgroundImage
                }
            }
            // 拍照模式
            mTakeMode == 0 -> {
                if(VALUE_NONE != item.backgroundImagePhoto && !TextUtils.isEmpty(item.backgroundImagePhoto)){
                    item.backgroundImagePhoto
                }else if(VALUE_NONE == item.backgroundImagePhoto){
                    null
                }else{
                    item.backgroundImage
                }
            }
            else -> item.backgroundImage
        }

        // A null or empty choice clears the background.
        if (!bgPath.isNullOrEmpty()){
            // Background paths are always relative to the install directory. A missing file clears
            // any earlier background.
            val targetFile = File(mFittingInstallPath, bgPath)
            if (!targetFile.exists()) {
                view.background = null
                return
            }
            
            try {
                val filePathKey = targetFile.absolutePath
                val cachedBitmap = bitmapCache[filePathKey]?.get()
                // Shares bitmapCache with loadLocalImage, keyed by absolute path, so an image and
                // a background of the same file decode once.
                val bitmap: Bitmap = if (cachedBitmap != null && !cachedBitmap.isRecycled) {
                    Logger2.info(TAG, "updateBackgroundImage: cache hit, file=$filePathKey, bitmapSize=${cachedBitmap.width}x${cachedBitmap.height}", null)
                    cachedBitmap
                } else {
                    Logger2.info(TAG, "updateBackgroundImage: cache miss, loading from file: $filePathKey", null)
                    val decodedBitmap = decodeBitmapWithSampleSize(filePathKey, view)
                    if (decodedBitmap == null) {
                        bitmapCache.remove(filePathKey)
                        view.background = null
                        return
                    }
                    bitmapCache[filePathKey] = java.lang.ref.SoftReference(decodedBitmap)
                    Logger2.info(TAG, "updateBackgroundImage: cached, file=$filePathKey, bitmapSize=${decodedBitmap.width}x${decodedBitmap.height}", null)
                    decodedBitmap
                }
                // A new drawable is created on every call, so a mode change replaces the
                // background even when the bitmap is the same.
                val drawable = BitmapDrawable(view.context.resources, bitmap)
                view.background = drawable
            } catch (e: Exception) {
                Logger2.error(TAG, "updateBackgroundImage error, file=${targetFile.absolutePath}", e)
                view.background = null
            }
        }else{
            view.background = null
        }
    }

    /**
     * 将图片保存到缓存
     * 文件写入在 IO 线程执行
     */
    internal fun saveBitmapToCache(url: String, bitmap: Bitmap) {

        // The cache file is resolved on the calling thread, which also creates the cache directory
        // when needed. Compression and writing run on KExecutors.IO, while the same bitmap may
        // already be on screen.
        val cacheFile = getCacheFile(url)
        if (cacheFile == null) {
            Logger2.warn(TAG, "saveBitmapToCache: failed to get cache file, url=$url", null)
            return
        }

        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        Logger2.info(TAG, "saveBitmapToCache: start saving, url=$url, bitmapSize=${bitmapWidth}x${bitmapHeight}, cacheFile=${cacheFile.absolutePath}", null)
        KExecutors.IO.execute {
            try {
                // 根据URL后缀确定压缩格式
                val urlExtension = getUrlExtension(url)?.lowercase(Locale.ROOT)?:"jpg"
                // The format follows the URL extension, with jpg assumed when there is none: png
                // and webp keep their formats and everything else becomes JPEG, all at quality
                // 100.
                val format = when {
                    "png" == urlExtension -> Bitmap.CompressFormat.PNG
                    "webp" == urlExtension -> Bitmap.CompressFormat.WEBP
                    else -> Bitmap.CompressFormat.JPEG
                }
                val quality = 100
                
                // 同步写入文件
                FileOutputStream(cacheFile).use { out ->
                    bitmap.compress(format, quality, out)
                    out.flush()
                }
                val fileSize = cacheFile.length()
                Logger2.info(
                    TAG,
                    "saveBitmapToCache success: url=$url, cacheFile=${cacheFile.absolutePath}, fileSize=${fileSize}bytes",
                    null
                )
            } catch (e: Exception) {
                Logger2.error(TAG, "saveBitmapToCache error, url=$url, cacheFile=${cacheFile.absolutePath}", e)
            }
        }
    }
    
    /**
     * 获取缓存文件
     * @param url 网络图片URL，用于生成唯一的缓存文件名
     * @return 缓存文件对象，如果获取失败返回null
     */
    private fun getCacheFile(url: String): File? {
        // The file lives in a cache folder under the install path. Its name comes from
        // DisplayAndGlHelpers.md5FileName for the URL plus the URL's extension, or jpg. Any
        // exception, for example from the name helper, gives null, and callers then skip the disk
        // cache.
        try {
            // 获取缓存目录：mFittingInstallPath + "/cache"
            val cacheDir = File(mFittingInstallPath, "cache")
            // mkdirs failing is only logged; the returned file may then point into a directory
            // that does not exist, and writing to it fails inside saveBitmapToCache.
            if (cacheDir.exists().not()) {
                val created = cacheDir.mkdirs()
                Logger2.info(TAG, "getCacheFile: cache directory created=$created, path=${cacheDir.absolutePath}", null)
            }

            // 根据URL生成文件名
            val fileName = DisplayAndGlHelpers.md5FileName(url)
            // For example, a URL ending in /photo.png?size=2 gets the extension png, so the cached
            // file name ends in .png.
            val extension = getUrlExtension(url) ?: "jpg"
            return File(cacheDir, "$fileName.$extension")
        } catch (e: Exception) {
            Logger2.error(TAG, "getCacheFile error, url=$url", e)
            return null
        }
    }

    /**
     * Takes the text after the last dot when that dot comes after the last slash and is not the
     * final character. A query after it is cut off. For example, a URL ending in /pic.webp?s=2
     * gives webp, and one ending in /pic gives null.
     */
    private fun getUrlExtension(url: String): String? {
        try {
            // 从最后一个路径段的文件后缀判断（在?之前）
            val dotIndex = url.lastIndexOf('.')
            val lastSlashIndex = url.lastIndexOf('/')
            // A dot inside a directory name, as in /a.b/pic, lies before the last slash and yields
            // null.
            if (dotIndex > lastSlashIndex && dotIndex < url.length - 1) {
                var extension = url.substring(dotIndex + 1)
                val queryIndex = extension.indexOf('?')
                // The check is greater than 0, so a question mark directly after the dot is not
                // cut off.
                if (queryIndex > 0) {
                    extension = extension.substring(0, queryIndex)
                }
                return extension
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "getUrlExtension error", e)
        }
        return null
    }
   
    // 判断是否需要应用粗体样式
    // 如果 fontName 已经明确是 bold，则不需要再设置 textStyle
    private fun shouldApplyBoldStyle(fontName: String?): Boolean {
        // Case-insensitive substring check; semibold already contains bold, so for example
        // Roboto-Medium and Inter-SemiBold are true and Roboto-Regular is false.
        if (fontName.isNullOrEmpty()) {
            return false
        }
        // 解析字体类型，判断是否是 bold
        // 支持 Bold, SemiBold, Medium
        val lowerFontName = fontName.lowercase(java.util.Locale.ROOT)
        return lowerFontName.contains("bold") || 
               lowerFontName.contains("semibold") || 
               lowerFontName.contains("medium")
    }
    
    /**
     * One entry of filter_icons. id is compared with the current filter key, value is an image
     * path relative to the install directory, and width and height are optional fractions of
     * mViewWidth.
     */
    data class FilterIconItem(
        val id: String,
        val value: String,
        val width: Float? = null,
        val height: Float? = null
    )

    /**
     * Layout of one node as parsed from JSON. null means the key was absent. width and height are
     * fractions of mViewWidth or one of the SIZE_MODE sentinels, and gravity strings are resolved
     * by valueOfGravity.
     */
    class LayoutParam {
        var gravity: String? = null
        var height: Float? = null
        var marginBottom: Float? = null
        var marginLeft: Float? = null
        var marginRight: Float? = null
        var marginTop: Float? = null
        var orientation: String? = null
        var sizeMode: String? = null
        var subGravity: String? = null
        var weight: Float? = null
        var width: Float? = null

        companion object {
            const val GRAVITY_BOTTOM = "bottom"
            const val GRAVITY_CENTER = "center"
            const val GRAVITY_CENTER_HORIZONTAL = "center_horizontal"
            const val GRAVITY_CENTER_VERTICAL = "center_vertical"
            const val GRAVITY_LEFT = "left"
            const val GRAVITY_RIGHT = "right"
            const val GRAVITY_TOP = "top"
            const val ORIENTATION_HORIZONTAL = "horizontal"
            const val ORIENTATION_NONE = "none"
            const val ORIENTATION_VERTICAL = "vertical"
            /**
             * Sentinels written in the width or height field of the JSON layout: -1 fills the
             * parent and -2 wraps the content.
             */
            const val SIZE_MODE_FILL = -1.0f
            const val SIZE_MODE_WRAP = -2.0f

            // 将以 | 分隔的 gravity 字符串转换为 Gravity 标志位
            @SuppressLint("RtlHardcoded")
            fun valueOfGravity(gravity: String): Int {
                if (TextUtils.isEmpty(gravity)) {
                    return 0
                }
                // Trailing empty parts from a final | are dropped, and any other empty part simply
                // matches nothing.
                val parts = gravity.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                var result = 0
                for (part in parts) {
                    when (part) {
                        GRAVITY_BOTTOM -> result = result or Gravity.BOTTOM
                        GRAVITY_CENTER -> result = result or Gravity.CENTER
                        GRAVITY_CENTER_VERTICAL -> result = result or Gravity.CENTER_VERTICAL
                        GRAVITY_TOP -> result = result or Gravity.TOP
                        GRAVITY_LEFT -> result = result or Gravity.LEFT
                        GRAVITY_RIGHT -> result = result or Gravity.RIGHT
                        GRAVITY_CENTER_HORIZONTAL -> result = result or Gravity.CENTER_HORIZONTAL
                        else -> {}
                    }
                }
                return result
            }
        }
    }

    /**
     * Fields shared by all node types. createView may overwrite them from hook data before the
     * view is built.
     */
    open class OutItem {
        var id: String? = null
        var type: String? = null
        var dataType: String? = null
        /**
         * 0 is the shown code, so a node without a visibility key is visible.
         */
        var visibility: Int = 0
        var backgroundImage: String? = null
        var backgroundImageRecording: String? = null
        var backgroundImagePhoto: String? = null
        var layoutParam: LayoutParam? = null
    }

    class OutLayoutItem : OutItem()
    /**
     * src is a file path relative to the install directory, an absolute path, or an http(s) URL;
     * scaleType is the raw scale_type string.
     */
    class OutImageItem : OutItem() {
        var src: String? = null
        var scaleType: String? = null
    }
    /**
     * Colors are strings for Color.parseColor, such as #RRGGBB. Sizes, stroke width and kerning
     * are fractions of mViewWidth, while the shadow values are plain pixels.
     */
    class OutTextItem : OutItem() {
        var text: String? = null
        var textColor: String? = null
        var textSize: Float? = null
        var strokeColor: String? = null
        var strokeWidth: Float? = null
        var fontSource: String? = null
        var fontName: String? = null

        var shadowColor: String? = null
        var shadowRadius: Float? = null
        var shadowDx: Float? = null
        var shadowDy: Float? = null

        var textKern: Float? = null

        var dateFormatter: String? = null

        var textStyle: String? = null
        
        /**
         * Parsed once from filter_icons; findMatchedFilterIcon picks the entry whose id equals the
         * current filter key.
         */
        var filterIcons: List<FilterIconItem>? = null

        // 运行时匹配到的 filterIcon（根据滤镜 key 匹配）
        var filterMatchedIcon: FilterIconItem? = null
    }

}
