/*
 * Edits a copy of a watermark configuration whose entries are keyed by dataType (logo, device,
 * sign, location, camera_params, date) and streams each change to an OnConfigEditListener.
 * setConfigParams deep-copies the input, points one field at the first entry of each type and
 * posts _bindData, which fills the switches, text fields and logo list while isBindingData mutes
 * reporting. Listeners write straight into those shared entries and call _setConfigParams to push
 * the whole object. Confirm validates, hands the object to onConfigConfirm, reports differences
 * from the first copy and saves asynchronously. Tracking events go out only after setAccessConfig
 * supplies a non-empty type and name.
 */
package com.renvizo.preview.widget

import AppLogger.Logger2
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.preview.R
import com.renvizo.preview.utils.border.FittingConfig
import com.renvizo.preview.utils.border.FittingCustomParam
import com.renvizo.preview.utils.border.FittingCustomParams
import com.renvizo.preview.utils.border.FittingParamManager
import com.renvizo.preview.utils.border.FittingStandardProvider
import java.io.File


/**
 * Translates a dataType key into the label sent as the setting field of tracking events; unknown
 * keys fall back to the raw key in full reports but become null in single-point reports.
 */
val typeMap = mapOf(
    "device" to "设备",
    "sign" to "签名",
    "location" to "位置",
    "date" to "时间",
    "camera_params" to "相机参数",
    "logo" to "Logo"
)

/**
 * 描边参数编辑视图
 * 使用参数结构：FittingCustomParams
 */
class OutlineEditParamView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    companion object {
        private const val MAX_TEXT_LENGTH = 24 // 最大字数限制
    }

    // 配置参数（解析后的数据）
    private var configParams: FittingCustomParams? = null

    // 是否需要显示 filter_name_v2（从 FittingCustomParams 读取）
    private var hasFilterNameV2: Boolean = false

    // 配置编辑监听器,接口和配置参数输出
    private var configEditListener: OnConfigEditListener? = null

    fun setConfigEditListener(listener: OnConfigEditListener?) {
        configEditListener = listener
    }

    // 参数的所有数据
    private var logoParam: FittingCustomParam? = null
    // These references are the same objects held in configParams.params, so writing text or show
    // through them changes the config that _setConfigParams passes on.
    private var deviceParam: FittingCustomParam? = null
    private var signParam: FittingCustomParam? = null
    private var locationParam: FittingCustomParam? = null
    private var cameraParamsParam: FittingCustomParam? = null
    private var dateParam: FittingCustomParam? = null

    // 配置参数视图
    private var cancelBtn: ImageView? = null
    private var confirmBtn: ImageView? = null
    private var titleTextView: TextView? = null
    // 水印 - LOGO
    private var logoSwitch: IOSSwitch? = null
    private var logoContent: View? = null
    private var rvOutlineLogoList: RecyclerView? = null
    private var outlineLogoAdapter: OutlineLogoListAdapter? = null
    // 水印 - 镜头信息
    private var cameraParamsInput: TextView? = null
    private var cameraParamsSwitch: IOSSwitch? = null
    private var paramsContent: View? = null
    // 水印 - 设备 + 签名 + 地点
    private var deviceInput: EditText? = null
    private var deviceSwitch: IOSSwitch? = null
    private var deviceIcon: ImageView? = null
    private var deviceContent: View? = null
    private var signInput: EditText? = null
    private var signSwitch: IOSSwitch? = null
    private var signIcon: ImageView? = null
    private var signContent: View? = null
    private var locationInput: EditText? = null
    private var locationSwitch: IOSSwitch? = null
    private var locationIcon: ImageView? = null
    private var locationContent: View? = null
    // 水印 - 日期
    private var dateSwitch: IOSSwitch? = null
    private var timeContent: View? = null

    // 绑定数据标记：避免 bindData 触发 switch 回调时上报
    private var isBindingData = false
    // 设备输入框单次显示期间的软键盘状态，用于检测“键盘收回”动作（触发配置刷新）
    private var deviceKeyboardWasVisible = false
    // Registered once from init and removed in onDetachedFromWindow; on every global layout it
    // refreshes deviceKeyboardWasVisible.
    private var deviceKeyboardHideListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    // 用户是否通过确认/取消关闭了编辑（关闭后键盘收回不再触发配置刷新）
    private var isBackPressed = false

    // 布局容器的引用
    private var editContent: View? = null // 根内容容器（用于设置背景）

    private var fittingConfig: FittingConfig? = null

    // 路由信息
    private val accessInfo = AccessInfo("", "")
    // Id of the selected logo; it, not the image source, is the value reported for the logo
    // setting.
    private var logoId = "default_logo"
    // The adapter receives this same list object, so its selection changes and updateData show up
    // here, and edits made here need a notify on the adapter.
    private val outlineLogoList = mutableListOf<OutlineLogoItem>()

    // Order matters: views must be inflated before _bindViews looks them up, and the listeners and
    // logo list need those references.
    init {
        LayoutInflater.from(context).inflate(R.layout.preview_fragment_outline_edit, this, true)
        _bindViews()
        _bindListener()
        _initOutlineLogoList()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // 布局已在 init 中 inflate，这里仅作为补充
    }

    // ========== 初始化与绑定 ==========

    private fun _bindViews() {
        // Inflating with attachToRoot true makes the layout's root the first child, which
        // setBackground later colors.
        editContent = getChildAt(0)
        cancelBtn = findViewById(R.id.outline_edit_close)
        confirmBtn = findViewById(R.id.outline_edit_ok)
        titleTextView = findViewById(R.id.outline_edit_title)
        // 水印区域
        logoSwitch = findViewById(R.id.outline_edit_logo_switch)
        logoContent = findViewById(R.id.logo_content)
        rvOutlineLogoList = findViewById(R.id.rv_outline_logo_list)
        deviceInput = findViewById(R.id.outline_edit_device_input)
        deviceSwitch = findViewById(R.id.outline_edit_device_switch)
        deviceIcon = findViewById(R.id.outline_edit_device_icon)
        deviceContent = findViewById(R.id.device_content)
        signInput = findViewById(R.id.outline_edit_signature_input)
        signSwitch = findViewById(R.id.outline_edit_signature_switch)
        signIcon = findViewById(R.id.outline_edit_signature_icon)
        signContent = findViewById(R.id.sign_content)
        locationInput = findViewById(R.id.outline_edit_position_input)
        locationSwitch = findViewById(R.id.outline_edit_position_switch)
        locationIcon = findViewById(R.id.outline_edit_position_icon)
        locationContent = findViewById(R.id.location_content)
        cameraParamsInput = findViewById(R.id.outline_edit_params_input)
        cameraParamsSwitch = findViewById(R.id.outline_edit_params_switch)
        paramsContent = findViewById(R.id.params_content)
        dateSwitch = findViewById(R.id.outline_edit_time_switch)
        timeContent = findViewById(R.id.time_content)

        // 布局完成后扩大 EditText 和 ImageView 的点击区域
        post {
            // Posted because hit rectangles are only valid after layout; _expandTouchArea posts
            // once more on each parent.
            _expandTouchArea(deviceInput)
            _expandTouchArea(signInput)
            _expandTouchArea(locationInput)
            _expandTouchArea(deviceIcon)
            _expandTouchArea(signIcon)
            _expandTouchArea(locationIcon)
        }

        // Only the device field flushes the config on blur, because its text watcher does not; the
        // sign and location watchers already flush on every change.
        _bindFocusToggle(
            deviceInput,
            deviceIcon,
            context.getString(R.string.preview_hint_device),
            "device",
            onBlurFlushConfig = { _setConfigParams() }
        )
        _bindFocusToggle(signInput, signIcon, context.getString(R.string.preview_hint_sign), "sign")
        _bindFocusToggle(
            locationInput,
            locationIcon,
            context.getString(R.string.preview_hint_location),
            "location"
        )
        _bindImeAction(deviceInput)
        _bindImeAction(signInput)
        _bindImeAction(locationInput)
    }

    /**
     * 绑定输入框焦点切换：聚焦时隐藏图标；失焦时恢复图标和提示、收起键盘并上报
     */
    private fun _bindFocusToggle(
        editText: EditText?,
        iconView: ImageView?,
        hint: String,
        settingType: String,
        onBlurFlushConfig: (() -> Unit)? = null
    ) {
        // While the field has focus its icon is INVISIBLE rather than GONE, so the row keeps its
        // size. Losing focus, whether from Done, a tap outside or closing, restores the hint only
        // for empty text, hides the keyboard, reports the setting and then runs the optional
        // flush.
        editText?.setOnFocusChangeListener { v, hasFocus ->
            val newVisibility = if (hasFocus) View.INVISIBLE else View.VISIBLE
            if (iconView?.visibility != newVisibility) {
                iconView?.visibility = newVisibility
            }

            if (!hasFocus) {
                editText.hint = if (editText.text.isNullOrEmpty()) hint else null
                Logger2.hideKeyboard(v)
                // 失焦时上报
                _reportedDataSinglePoint(settingType)
                // 可选的额外处理（如配置刷新），不影响上报
                onBlurFlushConfig?.invoke()
            }
        }
    }

    /**
     * 监听软键盘动作，支持键盘上的确认、换行等按钮
     * @param editText 要绑定IME监听的EditText
     */
    private fun _bindImeAction(editText: EditText?) {
        editText?.imeOptions = android.view.inputmethod.EditorInfo.IME_ACTION_DONE
        editText?.setRawInputType(android.text.InputType.TYPE_CLASS_TEXT)

        // Done, or an Enter key-up from a hardware keyboard, hides the keyboard and clears focus,
        // which sends the field through the blur branch of _bindFocusToggle; other actions return
        // false and keep the default handling.
        editText?.setOnEditorActionListener { v, actionId, event ->
            val isEnterConfirmed = event != null
                    && event.keyCode == KeyEvent.KEYCODE_ENTER
                    && event.action == KeyEvent.ACTION_UP // 仅响应抬起事件

            if (actionId == EditorInfo.IME_ACTION_DONE || isEnterConfirmed) {
                Logger2.hideKeyboard(v)
                v?.clearFocus()
                true
            } else {
                false
            }
        }
    }

    private fun _bindListener() {
        // 取消按钮 - 关闭编辑
        cancelBtn?.setOnClickListener {
            // isBackPressed is set first so that the keyboard closing during teardown does not
            // flush the config. An empty device field resets only deviceParam's text to the device
            // display name, not the field itself.
            isBackPressed = true
            deviceInput?.let { editText ->
                if (TextUtils.isEmpty(editText.text)) resetDeviceName()
            }
            // The keyboard is hidden only if the layout listener last saw it open.
            if (deviceKeyboardWasVisible) {
                Logger2.hideKeyboard(this@OutlineEditParamView)
            }
            configEditListener?.onCancel()
        }

        // 确认按钮 - 应用编辑并关闭会话
        confirmBtn?.setOnClickListener {
            isBackPressed = true
            if (deviceKeyboardWasVisible) {
                Logger2.hideKeyboard(this@OutlineEditParamView)
            }
            doConfirmAction()
        }

        // 水印 - LOGO 开关
        logoSwitch?.setOnCheckedChangeListener { _, isChecked ->
            logoParam?.show = isChecked
            _setConfigParams()
            _reportedDataSinglePoint("logo")
        }

        // 设备输入框
        // The device watcher does not call _setConfigParams on each keystroke, unlike the sign and
        // location watchers. The preview is refreshed from the device field on blur, when the
        // keyboard is hidden, or when the switch changes.
        _bindLimitedInput(deviceInput, "设备超过最多字数限制") { text ->
            deviceParam?.text = text
            // Typing switches the entry on; the guard skips this for text set by _bindData, so
            // bound text does not override the saved show flag.
            if (!isBindingData) {
                deviceSwitch?.setChecked(true, !isBindingData)
            }
        }
        deviceSwitch?.setOnCheckedChangeListener { _, isChecked ->
            deviceParam?.show = isChecked
            _setConfigParams()
            _reportedDataSinglePoint("device")
        }
        _bindFocusIcon(deviceIcon, deviceInput)

        // 签名输入框
        _bindLimitedInput(signInput, "签名超过最多字数限制") { text ->
            signParam?.text = text
            if (!isBindingData) {
                signSwitch?.setChecked(true, !isBindingData)
            }
            _setConfigParams()
        }
        signSwitch?.setOnCheckedChangeListener { _, isChecked ->
            signParam?.show = isChecked
            _setConfigParams()
            _reportedDataSinglePoint("sign")
        }
        _bindFocusIcon(signIcon, signInput)

        // 镜头信息开关
        cameraParamsSwitch?.setOnCheckedChangeListener { _, isChecked ->
            cameraParamsParam?.show = isChecked
            // The camera-parameters switch only flushes; it sends no single-point report.
            _setConfigParams()
        }

        // 位置输入框
        _bindLimitedInput(locationInput, "地点超过最多字数限制") { text ->
            locationParam?.text = text
            if (!isBindingData) {
                locationSwitch?.setChecked(true, !isBindingData)
            }
            _setConfigParams()
        }
        locationSwitch?.setOnCheckedChangeListener { _, isChecked ->
            locationParam?.show = isChecked
            _setConfigParams()
            _reportedDataSinglePoint("location")
        }
        _bindFocusIcon(locationIcon, locationInput)

        // 时间开关
        dateSwitch?.setOnCheckedChangeListener { _, isChecked ->
            dateParam?.show = isChecked
            _setConfigParams()
            _reportedDataSinglePoint("date")
        }

        // 键盘收回检测：输入框展示状态下，识别键盘从显示到隐藏的瞬间，用于触发 _setConfigParams()
        _registerDeviceKeyboardHideFlush()
    }

    /**
     * Text longer than the limit is cut with a toast; setText then runs the watcher again with the
     * shorter text, and that second pass hands it to [onText].
     */
    private fun _bindLimitedInput(input: EditText?, overLimitToast: String, onText: (String) -> Unit) {
        // Example: pasting 23 Latin letters yields a 20-letter text and the toast, and the cursor
        // is placed after the last kept character.
        input?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val newText = s.toString()
                val limitedText = _limitText(newText)
                if (limitedText != newText) {
                    ToastUtils.show(overLimitToast, Toast.LENGTH_SHORT)
                    input.setText(limitedText)
                    input.setSelection(limitedText.length)
                } else {
                    onText(newText)
                }
            }
        })
    }

    /** Tapping the field's icon puts the cursor at the end of its text and shows the keyboard. */
    private fun _bindFocusIcon(icon: View?, input: EditText?) {
        icon?.setOnClickListener {
            input?.let { editText ->
                editText.requestFocus()
                val currentText = editText.text?.toString().orEmpty()
                editText.setSelection(currentText.length)
                // Posting lets the focus change settle before the keyboard is requested.
                editText.post { Logger2.showKeyboard(editText) }
            }
        }
    }

    // ========== 绑定数据 ==========

    /**
     * 绑定配置数据到所有视图
     */
    private fun _bindData() {
        // isBindingData stays true until the end, so switch changes made here send no report and
        // field texts set here do not force switches on; the sign and location watchers still
        // flush while it is set.
        isBindingData = true
        // LOGO
        logoContent?.visibility = if (logoParam != null) VISIBLE else GONE
        logoSwitch?.visibility = if (logoParam?.showSwitch == true) VISIBLE else GONE
        logoSwitch?.setChecked(logoParam?.show == true, false)
        // Logos are matched on the part before '?', so a src of a.png?v=2 matches an item whose
        // icon is a.png.
        logoParam?.src?.let {
            var path = it
            if (outlineLogoList.isNotEmpty()) {
                val targetUrl = path.split("?")[0]
                val newSelectedIndex = outlineLogoList.indexOfFirst { logo ->
                    logo.icon.split("?")[0] == targetUrl
                }
                if (newSelectedIndex >= 0) {
                    // Entries are replaced with copies carrying the new flag in the list shared
                    // with the adapter, so only the matched item ends up selected, and logoId
                    // follows it.
                    outlineLogoList.forEachIndexed { i, logo ->
                        if (logo.isSelected != (i == newSelectedIndex)) {
                            outlineLogoList[i] = logo.copy(isSelected = (i == newSelectedIndex))
                        }
                        if (i == newSelectedIndex) {
                            logoId = logo.id
                        }
                    }
                    // 滚动到选中的 logo
                    rvOutlineLogoList?.smoothScrollToPosition(newSelectedIndex)
                    outlineLogoAdapter?.notifyDataSetChanged()
                } else {
                    // 未找到匹配项，选择第一个
                    outlineLogoList[0].isSelected = true
                    path = outlineLogoList[0].icon
                    logoId = outlineLogoList[0].id
                    logoParam?.src = path
                    outlineLogoAdapter?.notifyDataSetChanged()
                }
            } else {
                // With an empty list, a non-http(s) src is resolved to an absolute path and added
                // as the single, selected entry. Example: logos/a.png with installPath /base
                // becomes /base/logos/a.png; a src starting with the separator or containing ':'
                // is kept as is. Once this entry exists, later binds take the matching branch.
                if (!URLUtil.isHttpUrl(path) && !URLUtil.isHttpsUrl(path)) {
                    // 相对路径转换为绝对路径
                    val file = if (path.startsWith(File.separator) || path.contains(":")) {
                        // 已经是绝对路径
                        File(path)
                    } else {
                        // 相对路径，基于安装路径构建
                        File(fittingConfig?.installPath, path)
                    }
                    path = file.absolutePath
                }
                if (path.isEmpty()) {
                    Logger2.logDebug("show logo path is empty")
                }
                val id = logoParam?.id ?: "config_default"
                outlineLogoList.add(OutlineLogoItem(id, path, 100, true))
                outlineLogoAdapter?.notifyDataSetChanged()
            }
            _reportedDataSinglePoint("logo")
        }

        // 设备
        deviceContent?.visibility = if (deviceParam != null) VISIBLE else GONE
        // An empty device name is replaced by the device display name before limiting, so the
        // field starts with that name.
        if (deviceParam?.text.isNullOrEmpty()) {
            resetDeviceName()
        }
        // The trimmed text is written back to the param as well, keeping the preview and the field
        // in step.
        val limitedDeviceText = _limitText(deviceParam?.text.orEmpty())
        deviceParam?.text = limitedDeviceText
        _bindTextOrHint(
            deviceInput,
            limitedDeviceText,
            context.getString(R.string.preview_hint_device)
        )
        deviceSwitch?.visibility = if (deviceParam?.showSwitch == true) VISIBLE else GONE
        deviceSwitch?.setChecked(deviceParam?.show == true, false)

        // 签名
        signContent?.visibility = if (signParam != null) VISIBLE else GONE
        val limitedSignText = _limitText(signParam?.text.orEmpty())
        signParam?.text = limitedSignText
        _bindTextOrHint(signInput, limitedSignText, context.getString(R.string.preview_hint_sign))
        signSwitch?.visibility = if (signParam?.showSwitch == true) VISIBLE else GONE
        signSwitch?.setChecked(signParam?.show == true, false)

        // 位置
        locationContent?.visibility = if (locationParam != null) VISIBLE else GONE
        val limitedLocationText = _limitText(locationParam?.text.orEmpty())
        locationParam?.text = limitedLocationText
        _bindTextOrHint(
            locationInput,
            limitedLocationText,
            context.getString(R.string.preview_hint_location)
        )
        locationSwitch?.visibility = if (locationParam?.showSwitch == true) VISIBLE else GONE
        locationSwitch?.setChecked(locationParam?.show == true, false)

        // 镜头信息
        paramsContent?.visibility = if (cameraParamsParam != null) VISIBLE else GONE
        // hasFilterNameV2 chooses between two hint strings, just as it chooses the title in
        // updateTitleText.
        val cameraParamHint = if (hasFilterNameV2) {
            context.getString(R.string.preview_hint_params_filter_only)
        } else {
            context.getString(R.string.preview_hint_params)
        }
        _bindTextOrHint(
            cameraParamsInput,
            cameraParamsParam?.text,
            cameraParamHint
        )
        cameraParamsSwitch?.visibility= if (cameraParamsParam?.showSwitch == true) VISIBLE else GONE
        cameraParamsSwitch?.setChecked(cameraParamsParam?.show == true, false)

        // 时间
        timeContent?.visibility = if (dateParam != null) VISIBLE else GONE
        dateSwitch?.visibility = if (dateParam?.showSwitch == true) VISIBLE else GONE
        dateSwitch?.setChecked(dateParam?.show == true, false)
        // 更新最后一个可见 content 的 marginBottom
        updateBottomMargin()
        isBindingData = false
    }

    // ========== LOGO 列表相关方法 ==========
    /**
     * 初始化水印Logo列表
     * 用于显示和管理水印相关的logo资源
     */
    private fun _initOutlineLogoList() {
        rvOutlineLogoList?.apply {
            // Horizontal strip. The adapter's click callback runs after the adapter has already
            // moved the selection in the shared list, so only the config, logoId and reports are
            // updated here.
            layoutManager = LinearLayoutManager(this@OutlineEditParamView.context, LinearLayoutManager.HORIZONTAL, false)
            // 初始化适配器，传入点击回调：更新选中的 logo 参数并上报
            outlineLogoAdapter = OutlineLogoListAdapter(outlineLogoList) { logoItem ->
                Logger2.logDebug("outline logo selected: ${logoItem.id}")
                // isLogoChanged is set to true so that consumers of the config can tell the logo was
                // picked by the user.
                logoParam?.src = logoItem.icon
                logoId = logoItem.id
                configParams?.isLogoChanged = true
                _setConfigParams()

                _reportedDataSinglePoint("logo")
            }
            adapter = outlineLogoAdapter
        }
    }

    /**
     * 设置水印Logo列表
     * 更新列表数据并刷新适配器
     * @param logos 新的水印logo列表
     */
    fun setOutlineLogoList(logos: List<OutlineLogoItem>) {
        // updateData clears and refills the very list this view holds, then notifies. The fallback
        // fills the list directly and runs only when outlineLogoAdapter is null, which after init
        // means onDetachedFromWindow has cleared it or the list view was not found.
        outlineLogoAdapter?.updateData(logos) ?: run {
            // 首次设置数据
            outlineLogoList.clear()
            outlineLogoList.addAll(logos)
        }
    }

    // Null or empty text binds as an empty string with the hint; otherwise the hint is removed.
    // Setting text on one of the edit fields also runs its limiting watcher. The posted
    // requestLayout lets the parent re-measure for the new content.
    private fun _bindTextOrHint(textView: TextView?, text: String?, hint: String) {
        if (textView == null) return
        val targetText = if (text.isNullOrEmpty()) "" else text
        val targetHint = if (text.isNullOrEmpty()) hint else null
        textView.text = targetText
        textView.hint = targetHint
        textView.post { (textView.parent as? View)?.requestLayout() }
    }

    /**
     * 让指定控件的可点击区域在四周各扩大 extraDp（dp），并挂载到父容器的 touchDelegate。
     */
    private fun _expandTouchArea(targetView: View?, extraDp: Int = 24) {
        // Grows the hit area by extraDp on each side; at density 3 the default 24 dp adds 72 px. A
        // parent holds one TouchDelegate, so among targets sharing a parent only the last call
        // takes effect.
        val child = targetView ?: return
        val parentView = child.parent as? View ?: return
        parentView.post {
            val hitRect = Rect()
            child.getHitRect(hitRect)
            val extraPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                extraDp.toFloat(),
                resources.displayMetrics
            ).toInt()
            hitRect.left -= extraPx
            hitRect.top -= extraPx
            hitRect.right += extraPx
            hitRect.bottom += extraPx
            parentView.touchDelegate = TouchDelegate(hitRect, child)
        }
    }

    // No state is rebuilt here: edits already sit in configParams through the shared param
    // references, so the listener just receives the current object; nothing is sent while
    // configParams is null.
    private fun _setConfigParams() {
        // 触发配置变化回调
        configParams?.let { configEditListener?.onConfigChanged(it) }
    }

    /**
     * 真正执行确认动作的入口
     */
    private fun doConfirmAction() {
        var params = configParams
        if (params != null) {
            // 设备名称不能为空
            if (deviceParam?.showSwitch != true && deviceParam?.text.toString().isEmpty()) {
                ToastUtils.show("设备不能为空", Toast.LENGTH_SHORT)
                return
            }
            if (signParam?.showSwitch != true && signParam?.text.toString().isEmpty()) {
                ToastUtils.show("签名不能为空", Toast.LENGTH_SHORT)
                return
            }

            // Order: listener first, then tracking of differences from originalConfigParams, then
            // the asynchronous save, whose callback only logs.
            Logger2.logDebug("outline params : ${Gson().toJson(params)}")
            // 确认按钮 - 应用编辑并关闭会话
            configEditListener?.onConfigConfirm(params)
            _reportedDataAll()
            FittingParamManager.writeParamsAsync(params) {
                Logger2.logInfo("FittingParamManager", "save success")
            }
        } else {
            Logger2.logDebug("configParams is null")
        }
    }

    // Changes only the stored param; the field shows the new name after the next _bindData.
    private fun resetDeviceName() {
        deviceParam?.text = FittingStandardProvider.getDeviceDisplayName()
    }

    /**
     * 根据可见的 content 数量，更新最后一个 content 的 marginBottom
     * 如果只有 1 个 content，设置为 100dp
     * 如果有多个 content，设置为 0dp
     */
    private fun updateBottomMargin() {
        // Looks at the six content blocks in layout order and sets the bottom margin of the last
        // visible one only. Example: with only the device block visible it gets 100 dp; with
        // device and date visible, date gets 0.
        val allContents = listOf(logoContent, deviceContent, signContent, locationContent, paramsContent, timeContent)
        val visibleContents = allContents.filter { it?.visibility == VISIBLE }
        val visibleCount = visibleContents.size

        // 找到最后一个可见的 content
        val lastVisibleContent = visibleContents.lastOrNull()

        lastVisibleContent?.let { content ->
            val layoutParams = content.layoutParams as? ViewGroup.MarginLayoutParams
            layoutParams?.let {
                // 如果只有 1 个 content，marginBottom = 100dp
                // 如果有多个 content，marginBottom = 0dp
                it.bottomMargin = if (visibleCount == 1) {
                    DensityUtils.dpToPx(100f)
                } else {
                    0
                }
                content.layoutParams = it
            }
        }
    }

    // ========== 清理资源 ==========

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detach releases the keyboard listener, the config listener and the adapter; after this
        // no config callbacks are delivered, and setOutlineLogoList writes to the list directly.
        deviceKeyboardHideListener?.let { viewTreeObserver.removeOnGlobalLayoutListener(it) }
        deviceKeyboardHideListener = null
        configEditListener = null
        // 清理输入框的监听器
        deviceInput?.setOnEditorActionListener(null)
        signInput?.setOnEditorActionListener(null)
        locationInput?.setOnEditorActionListener(null)
        deviceInput?.removeTextChangedListener(null)
        signInput?.removeTextChangedListener(null)
        locationInput?.removeTextChangedListener(null)
        
        // 清理 RecyclerView 适配器，防止内存泄漏
        rvOutlineLogoList?.adapter = null
        outlineLogoAdapter = null
    }

    // ========== 公开 API ==========

    /**
     * 设置配置参数
     */
    fun setConfigParams(config: FittingCustomParams?) {
        // A Gson round trip gives a copy detached from the caller's object, so edits reach the
        // caller only through the listener. A null config skips the copy but still posts a bind
        // and flush of the current state. If copying throws, the caller's object itself becomes
        // configParams and is edited in place.
        if (config != null) {
            try {
                // 使用Gson进行深拷贝，避免影响原始配置
                val gson = Gson()
                val json = gson.toJson(config)
                val copied = gson.fromJson(json, FittingCustomParams::class.java)
                configParams = copied
                // 读取 hasFilterNameV2 字段，并更新标题文本
                hasFilterNameV2 = copied.hasFilterNameV2
                updateTitleText()
                _createParamQuote()
                // Only the first successful copy is kept as the baseline for _reportedDataAll; it
                // is a separate parse, so edits to configParams never reach it.
                if(originalConfigParams == null) originalConfigParams = gson.fromJson(json, FittingCustomParams::class.java)
            } catch (e: Exception) {
                // 如果深拷贝失败，使用原始配置
                Logger2.logError("OutlineEditParamView", "Failed to copy configParams", e)
                configParams = config
                hasFilterNameV2 = config.hasFilterNameV2
                updateTitleText()
            }
        }
        // Posted so binding runs after the view hierarchy is ready; the flush afterwards sends the
        // bound state, including trimmed text and any default device name.
        post {
            _bindData()
            _setConfigParams()
        }
    }

    /**
     * 更新标题文本
     */
    private fun updateTitleText() {
        val titleRes = if (hasFilterNameV2) {
            R.string.preview_title_edit_border_simple
        } else {
            R.string.preview_title_edit_border
        }
        titleTextView?.text = context.getString(titleRes)
    }

    /**
     * 根据配置参数计算视图应有的高度（像素）。
     * 逻辑：固定部分 + 每个参数内容高度累加（logo内容区较高）+ 可见项数量对应高度。
     * 与布局及 [updateBottomMargin] 中「单项可见时底部留白 100dp、多项时 0」一致。
     */
    fun computeContentHeightPx(params: FittingCustomParams?): Int {
        // Estimates the panel height from which dataTypes occur, without needing bound views.
        // Example: device and sign give 46 + 80 + 80 = 206 dp with no extra for two items;
        // min(206, 290) + 60 = 266, times 414/390 ≈ 282 dp. A lone logo gives 46 + 94 + 100 = 240,
        // then 300, then ≈ 318 dp. Null or empty params return 248 dp unscaled.
        val paramList = params?.params?.takeIf { it.isNotEmpty() } ?: run {
            return DensityUtils.dpToPx(248f)
        }
        val hasLogo = paramList.any { it.dataType == "logo" }
        val hasDevice = paramList.any { it.dataType == "device" }
        val hasSign = paramList.any { it.dataType == "sign" }
        val hasLocation = paramList.any { it.dataType == "location" }
        val hasCameraParams = paramList.any { it.dataType == "camera_params" }
        val hasDate = paramList.any { it.dataType == "date" }

        val visibleCount = listOf(hasLogo, hasDevice, hasSign, hasLocation, hasCameraParams, hasDate).count { it }
        // 固定高度 46dp
        var totalDp = 46f
        // 每个参数内容的高度（约 80dp；logo 内容区较高约 94dp）
        if (hasLogo) totalDp += 94f else totalDp += 0f
        if (hasDevice) totalDp += 80f else totalDp += 0f
        if (hasSign) totalDp += 80f else totalDp += 0f
        if (hasLocation) totalDp += 80f else totalDp += 0f
        if (hasCameraParams) totalDp += 80f else totalDp += 0f
        if (hasDate) totalDp += 64f else totalDp += 0f
        // 多项可见时底部留白为 0；仅 1 项可见时 updateBottomMargin 会加 100dp
        if (visibleCount == 1) totalDp += 100f
        // 内容总高度超过 290dp 时按 290dp 计算，再加 60dp
        val cappedDp = minOf(totalDp, 290f)+60f
        return DensityUtils.dpToPx(cappedDp*414/390)
    }

    /**
     * 设置路由参数（路由类型和fittingID）
     */
    fun setAccessConfig(config: AccessInfo) {
        this.accessInfo.accessType = config.accessType
        this.accessInfo.name = config.name
    }

    /**
     * 设置根布局背景色
     */
    fun setBackground(@ColorInt color: Int) {
        editContent?.setBackgroundColor(color)
    }

    /**
     * 设置 FittingConfig，用于获取绝对路径
     */
    fun setFittingConfig(config: FittingConfig?) {
        if (config != null) {
            this.fittingConfig = config
        }
    }

    // Tests a single UTF-16 Char against the listed CJK ideograph ranges; _limitText uses it both
    // to pick the limit and to weigh each character.
    private fun _isChinese(c: Char): Boolean {
        val ub = c.code
        return c in '\u4E00'..'\u9FFF' || // 汉字
                    c in '\u3400'..'\u4DBF' ||
                    // 扩展CJK统一汉字（Unicode 编码主要在 131072~173791）
                    ub in 0x20000..0x2A6DF ||
                    // 扩展CJK统一汉字（主要在 173824~177983）
                    ub in 0x2A700..0x2B73F ||
                    // 扩展CJK统一汉字（主要在 177984~178207）
                    ub in 0x2B740..0x2B81F ||
                    // 扩展CJK统一汉字（主要在 178208~183983）
                    ub in 0x2B820..0x2CEAF ||
                    // CJK兼容汉字（Unicode 编码范围：F900~FAFF）
                    c in '\uF900'..'\uFAFF' ||
                    // 扩展CJK统一汉字（主要在 194560~195103）
                    ub in 0x2F800..0x2FA1F
    }

    // Each CJK character counts 2 and any other character counts 1. The budget is 24 when every
    // character is CJK and 20 otherwise, and text is cut at the first character that would exceed
    // it. Examples: 15 CJK characters keep 12; 'ab' followed by 15 CJK characters keeps 'ab' plus
    // 9 of them; 30 Latin letters keep 20. Null or empty input yields an empty string.
    private fun _limitText(text: String?): String {
        if (text.isNullOrEmpty()) return ""

        // 判断文本是否全部为中文
        val isChineseText = text.all { _isChinese(it) }
        val limit = if (isChineseText) 24 else 20

        val result = StringBuilder()
        var length = 0
        for (char in text) {
            val charLength = if (_isChinese(char)) 2 else 1
            if (length + charLength > limit) {
                break
            }
            result.append(char)
            length += charLength
        }
        return result.toString()
    }

    // Each field takes the first entry of its dataType; later duplicates are ignored, and a
    // missing type leaves the field null, which hides its block in _bindData.
    private fun _createParamQuote() {
        logoParam = configParams?.params?.find { it.dataType == "logo" }
        deviceParam = configParams?.params?.find { it.dataType == "device" }
        signParam = configParams?.params?.find { it.dataType == "sign" }
        locationParam = configParams?.params?.find { it.dataType == "location" }
        cameraParamsParam = configParams?.params?.find { it.dataType == "camera_params" }
        dateParam = configParams?.params?.find { it.dataType == "date" }
    }

    /**
     * 设备输入框的手机键盘收回后，触发配置刷新（键盘从显到隐）
     */
    private fun _registerDeviceKeyboardHideFlush() {
        // The guard keeps repeated calls from stacking listeners.
        if (deviceKeyboardHideListener != null) return
        deviceKeyboardHideListener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val screenHeight = rootView.height
            // Before the root is laid out its height is 0, and the check is skipped.
            if (screenHeight <= 0) return@OnGlobalLayoutListener
            val keyboardHeight = screenHeight - r.bottom
            // The keyboard counts as open when the window's visible frame ends more than 15% of
            // the root height above its bottom. Example: root 2400 px and visible bottom 1500 give
            // 900 > 360, so it is open.
            val isKeyboardVisible = keyboardHeight > screenHeight * 0.15
            // 键盘由显示 -> 隐藏 且 设备输入框仍处于聚焦状态（在输入中）-> 触发配置刷新
            if (deviceKeyboardWasVisible && !isKeyboardVisible) {
                if (deviceInput?.isFocused == true && !isBackPressed) {
                    _setConfigParams()
                }
            }
            deviceKeyboardWasVisible = isKeyboardVisible
        }
        viewTreeObserver.addOnGlobalLayoutListener(deviceKeyboardHideListener)
    }
    // Baseline from the first config given to setConfigParams; while it is null, _reportedDataAll
    // finds no differences.
    private var originalConfigParams: FittingCustomParams? = null
    /**
     * 对比配置变化并上报
     */
    private fun _reportedDataAll(): List<ChangeInfo>? {
        // 上报数据（如果配置发生变化）
        if (accessInfo.name.isEmpty() || accessInfo.accessType.isEmpty()) {
            Logger2.logDebug("accessConfig is null")
            return null
        }

        // Baseline entries are matched by dataType against current entries, where the last of any
        // duplicates wins; types present in only one of the two are ignored.
        val origin = originalConfigParams?.params ?: emptyList()
        val current = configParams?.params?.associateBy { it.dataType ?: "" } ?: emptyMap()
        // 构建变化列表
        val changes = origin.mapNotNull { p ->
            val key = p.dataType ?: return@mapNotNull null
            val newP = current[key] ?: return@mapNotNull null

            val showChanged = p.show != newP.show
            // For date the value is the show flag itself, so any date change counts as both kinds;
            // logo compares src, and the other types compare text.
            val valueChanged = when (key) {
                "date" -> p.show != newP.show
                "logo" -> p.src != newP.src
                else -> p.text != newP.text
            }

            if (!showChanged && !valueChanged) return@mapNotNull null

            val (changeType, oldV, newV) = when (key) {
                "logo" -> if (valueChanged) Triple("id", logoId, logoId) else Triple(null, null, null)
                "date" -> if (valueChanged) Triple("date", p.show, newP.show) else Triple(null, null, null)
                else -> if (valueChanged) Triple("text", p.text, newP.text) else Triple(null, null, null)
            }

            if (!showChanged && changeType == null) return@mapNotNull null

            ChangeInfo(key, changeType, oldV, newV, p.show, newP.show)
        }

        // One event per difference: setting_value is the new value when the entry is now shown and
        // "off" otherwise; for date that value is the Boolean show.
        changes.forEach {
            val setting = typeMap[it.dataType] ?: it.dataType // 转译后标签

            val data = mutableMapOf<String, Any?>(
                "type" to accessInfo.accessType,
                "accessory" to accessInfo.name,
                "setting" to setting
            )

            // new show/new value（上报 newShow/newValue）
            val newValue = if (it.newShow == true) it.newValue else "off"
            data["setting_value"] = newValue

            Logger2.trackEvent("accessoryEditPage_adjust_update", data)
            Logger2.logDebug("all report success")
        }
        return changes
    }
    /**
     * 单点上报
     */
    private fun _reportedDataSinglePoint(settingType: String) {
        // Called from switch, blur and logo handlers; it returns silently during _bindData and
        // logs when access info is missing.
        if (isBindingData || accessInfo.name.isEmpty() || accessInfo.accessType.isEmpty()) {
            if (!isBindingData) Logger2.logDebug("accessConfig is null")
            return
        }
        val data = mutableMapOf<String, Any?>(
            "type" to accessInfo.accessType,
            "accessory" to accessInfo.name,
            "setting" to typeMap[settingType]
        )
        // setting_value 逻辑：开关打开 → 上报真实值；开关关闭 → 统一上报 "off"
        when (settingType) {
            "logo" -> {
                // A shown logo reports logoId, a shown date reports "on", and other shown entries
                // report their text; anything hidden reports "off".
                data["setting_value"] = if (logoParam?.show == true) logoId else "off"
            }
            "device" -> {
                data["setting_value"] = if (deviceParam?.show == true) deviceParam?.text else "off"
            }
            "sign" -> {
                data["setting_value"] = if (signParam?.show == true) signParam?.text else "off"
            }
            "location" -> {
                data["setting_value"] = if (locationParam?.show == true) locationParam?.text else "off"
            }
            "camera_params" -> {
                data["setting_value"] = if (cameraParamsParam?.show == true) cameraParamsParam?.text else "off"
            }
            "date" -> {
                data["setting_value"] = if (dateParam?.show == true) "on" else "off"
            }
        }
        Logger2.trackEvent("accessoryEditPage_adjust", data)
        Logger2.logDebug("singlePoint report success")
    }

    /**
     * 检测点击事件是否在EditText外部，用于隐藏键盘
     * 支持"点击空白区域关闭手机键盘"功能
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // 检测点击事件是否在EditText外部
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            // Only a focused EditText found through an Activity context is considered; raw screen
            // coordinates are compared with global visible rectangles.
            val currentFocus = (context as? Activity)?.currentFocus
            if (currentFocus is EditText) {
                val outRect = Rect()
                currentFocus.getGlobalVisibleRect(outRect)
                val x = ev.rawX.toInt()
                val y = ev.rawY.toInt()

                // 检查是否点击了任何 ImageView（设备、签名、位置）
                val isClickOnAnyIcon = listOf(deviceIcon, signIcon, locationIcon).any { icon ->
                    val iconRect = Rect()
                    icon?.getGlobalVisibleRect(iconRect)
                    iconRect.contains(x, y)
                }

                // 如果点击在EditText外部且不在任何ImageView上，隐藏键盘
                if (!outRect.contains(x, y) && !isClickOnAnyIcon) {
                    // A press outside the focused field and outside all three icons hides the
                    // keyboard and clears focus, which runs the blur handler. Icon presses are
                    // left alone because they focus a field and show the keyboard themselves.
                    Logger2.hideKeyboard(this@OutlineEditParamView)
                    currentFocus.clearFocus()
                }
            }
        }
        // The event is always passed on, so the pressed view still handles it.
        return super.dispatchTouchEvent(ev)
    }

}
