/*
 * Drives a panel of four camera adjustment items (exposure compensation, color temperature,
 * shutter speed, ISO) that sits over the camera preview and edits a shared CameraConfig. The host
 * must hand in the camera view, config entity, adjust icon, both value layouts and the color
 * layout before making the view visible, because setVisibility builds the items from the camera's
 * ranges and reads all of them. Tapping an item icon goes through selectItem, which fades the
 * matching editing panel in. The panels call back into valueListener or colorTempListener, which
 * write each new value into mCameraConfig and push it to the CameraEngine. The adjust icon slides
 * the panels out and hides the view, and the reset icon returns exposure, ISO and shutter to auto.
 */
package com.renvizo.preview.widget

import adjustitem.AdjustItem
import adjustitem.ExposureAdjustItem
import adjustitem.ShutterAdjustItem
import adjustlistener.HideListener
import adjustlistener.HideSewenListener
import adjustlistener.ShowEndListener
import adjustlistener.SwitchItemListener
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import camerainfo.CameraInfo
import com.renvizo.camera.CameraView
import com.renvizo.camera.display.BaseCameraDisplay
import com.renvizo.camera.engine.CameraEngine
import com.renvizo.preview.PreviewActivity
import com.renvizo.preview.R
import com.renvizo.preview.bean.CameraConfig
import com.renvizo.preview.db.entity.CameraConfigEntity
import AppLogger.Logger2
import logging.AppLogger

class CameraAdjustView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

    /**
     * Items keyed by key_exp, key_sewen, key_shutter_sp and key_iso; cleared and rebuilt each time
     * the view is made visible, so click handling, tints and rotation work on the latest set.
     */
    private val adjustItems: HashMap<String, AdjustItem> = HashMap()
    private var cameraView: CameraView? = null
    private lateinit var cameraDisplay: BaseCameraDisplay
    private lateinit var cameraController: CameraEngine
    private var cameraInfo: CameraInfo? = null
    private var shutterItem: ShutterAdjustItem? = null
    private var isoItem: AdjustItem? = null
    private var colorItem: AdjustItem? = null
    private var exposureItem: ExposureAdjustItem? = null
    private lateinit var cameraConfigEntity: CameraConfigEntity
    /**
     * True only when the camera reports both a usable shortest and longest exposure time; computed
     * in setVisibility and checked by selectItem before shutter or ISO can open.
     */
    private var paramsSupported = false
    lateinit var valueAdjustLayout: CameraValueAdjustLayout
    lateinit var valueAdjustLayoutAnim: CameraValueAdjustLayout
    lateinit var colorTemperatureAdjustLayout: ColorTemperatureAdjustLayout
        private set
    /**
     * Key of the item whose panel is open, or null when none is; setVisibility clears it whenever
     * the view is hidden.
     */
    var currentKey: String? = null
    private var mCameraConfig: CameraConfig = CameraConfig()
        set(value) {
            // Every assigned config is handed the current camera info when one is known; with no
            // info yet the config is stored as is.
            field = value
            cameraInfo?.let { field.setCameraInfo(it) }
        }
    private var previewActivity: PreviewActivity? = null
    private lateinit var adjustView: View
    private lateinit var resetView: ImageView
    private var adjustIcon: ImageView? = null
    /**
     * Set true while a switch between two value items is fading; the adjust icon ignores clicks
     * meanwhile, and the close animation hides the view only when it is false.
     */
    var animating = false
    private var runnableOnHidden: Runnable? = null

    /**
     * Guards the inflation so the children are added once, not on every show.
     */
    private var inflated = false

    /**
     * Drops the display's info listener, which may point at valueAdjustLayout's display listener,
     * so the display stops calling into this view once it is detached; skipped when setCameraView
     * never ran.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!::cameraDisplay.isInitialized) return
        cameraDisplay.cameraInfoListener = null
    }

    /**
     * Receives slider changes from valueAdjustLayout (registered in setCameraValueAdjustLayout)
     * and turns them into manual camera parameters.
     */
    private val valueListener = object : CameraValueAdjustLayout.CameraEventListener {

        override fun onExposureChanged(exposure: Int, isTouchEvent: Boolean) {
            // The exposure slider (-20..20) goes to the camera as its compensation.
            setCameraExposure(exposure.toLong())
        }

        override fun onIsoChanged(
            iso: Long,
            isTouchEvent: Boolean
        ) {
            // A non-positive ISO is ignored before anything reaches the camera or the config.
            if (iso <= 0) return
            // 1：ISO
            cameraController.setManualParam(1, iso)
            // Only a user drag marks ISO as changed; it also clears a set exposure compensation in
            // the config and item, and releases an auto-exposure lock together with the focus
            // marker's locked state.
            if (isTouchEvent) {
                mCameraConfig.setISOChanged(true)
                if (mCameraConfig.isExpChanged) {
                    exposureItem?.dot?.visibility = GONE
                    mCameraConfig.resetExposureValue()
                    exposureItem?.currentValue = 0L
                }
                if (cameraController.autoExposureLock) {
                    cameraController.setAutoExposureLock(false)
                    cameraView?.autoFocusMarker?.setExposureLocked(false)
                }
            }
            // Stored for touch and programmatic updates alike, then the config's white balance is
            // pushed again.
            mCameraConfig.setISOValue(iso)
            applyCameraParams()
            // The dot marks a changed value; only a touch change also switches it to the selected
            // style.
            isoItem?.run {
                dot.visibility = VISIBLE
                if (isTouchEvent) dot.setBackgroundResource(R.drawable.preview_adjust_dot_selected)
            }
        }

        override fun onShutterChanged(
            shutterSpeed: Long,
            isTouchEvent: Boolean
        ) {
            // Ignored when not positive, which also keeps the division below from dividing by
            // zero.
            if (shutterSpeed <= 0) return
            if (isTouchEvent) {
                mCameraConfig.setShutterSpChanged(true)
                if (mCameraConfig.isExpChanged) {
                    exposureItem?.dot?.visibility = GONE
                    mCameraConfig.resetExposureValue()
                    exposureItem?.currentValue = 0L
                }
                if (cameraController.autoExposureLock) {
                    cameraController.setAutoExposureLock(false)
                    cameraView?.autoFocusMarker?.setExposureLocked(false)
                }
            }
            // shutterSpeed is the x of 1/x second: 250 gives 1,000,000,000 / 250 = 4,000,000 ns,
            // that is 4 ms.
            val value = 1000000000L / shutterSpeed
            // 2：曝光时间（纳秒）
            cameraController.setManualParam(2, value)
            mCameraConfig.setShutterSpeedValue(shutterSpeed)
            applyCameraParams()
            shutterItem?.run {
                dot.visibility = VISIBLE
                if (isTouchEvent) dot.setBackgroundResource(R.drawable.preview_adjust_dot_selected)
            }
        }

    }

    /**
     * Receives changes from colorTemperatureAdjustLayout; mode and offset changes are only
     * reported as analytics events, while temperature and tone are written into the config and
     * pushed as white balance.
     */
    private val colorTempListener = object : ColorTemperatureAdjustLayout.ColorTemperatureEventListener {
        override fun onAutoWhiteBalanceChanged(
            colorMode: Int,
            isTouchEvent: Boolean
        ) {
            reportAdjustEvent("sewen", "AUTO")
        }

        override fun onWhiteBalanceOffsetChanged(offset: Int) {
            reportAdjustEvent("sewen", "HAND")
        }

        override fun onColorModeListChanged(
            colorMode: Int,
            isTouchEvent: Boolean
        ) {
            // Touch-driven list changes are reported as manual, all others as automatic.
            reportAdjustEvent("sewen", if (isTouchEvent) "HAND" else "AUTO")
        }

        override fun onTemperatureChanged(
            temperature: Int,
            isTouchEvent: Boolean,
            isByColorSeek: Boolean
        ) {
            // A change while color mode is auto flags the color as changed; outside auto mode the
            // flag is left as it is.
            if (mCameraConfig.isColorModeAuto()) {
                mCameraConfig.setColorChanged(true)
            }
            // Maps Kelvin onto a fraction: 5000 K gives (5000 - 2500) / 7500 = 0.333, and
            // applyCameraParams turns 0.333 back into 5000.
            mCameraConfig.setColorTemperatureValue((temperature - 2500) / 7500f)
            applyCameraParams()
            // Changes coming from the panel's own color seek bar leave the item dot untouched.
            if (!isByColorSeek) {
                colorItem?.run {
                    dot.visibility = VISIBLE
                    if (isTouchEvent) dot.setBackgroundResource(R.drawable.preview_adjust_dot_selected)
                }
            }
        }

        override fun onToneChanged(
            tone: Int,
            isTouchEvent: Boolean,
            isByColorSeek: Boolean
        ) {
            if (mCameraConfig.isColorModeAuto()) {
                mCameraConfig.setColorChanged(true)
            }
            // Shifts tone by 50 and divides by 100: -50 gives 0, 0 gives 0.5, 50 gives 1.
            mCameraConfig.setToneValue((tone + 50) / 100f)
            applyCameraParams()
            if (!isByColorSeek) {
                colorItem?.run {
                    dot.visibility = VISIBLE
                    if (isTouchEvent) dot.setBackgroundResource(R.drawable.preview_adjust_dot_selected)
                }
            }
        }

    }

    /**
     * Must run before the first selection, since valueAdjustLayout is lateinit and selectItem,
     * showAdjustItem and the close click all use it.
     */
    fun setCameraValueAdjustLayout(layout: CameraValueAdjustLayout) {
        valueAdjustLayout = layout
        valueAdjustLayout.setCameraEventListener(valueListener)
    }

    /**
     * Must run before the view is shown: rotateIcons, called from setVisibility, reads this
     * layout's visibility.
     */
    fun setColorTemperatureAdjustLayout(layout: ColorTemperatureAdjustLayout) {
        colorTemperatureAdjustLayout = layout
        colorTemperatureAdjustLayout.setEventListener(colorTempListener)
    }

    /**
     * Needs a non-null view and a PreviewActivity context; it takes the display and engine from
     * the view, gets the camera info for that engine and seeds its frame rate from the engine's
     * fps. setVisibility(VISIBLE) depends on the info set here.
     */
    fun setCameraView(cameraView: CameraView?) {
        this.cameraView = cameraView
        this.cameraDisplay = this.cameraView!!.cameraDisplay
        this.cameraController = cameraDisplay.cameraEngine
        this.cameraInfo = (context as PreviewActivity).cameraInfoOf(this.cameraController)
        this.cameraInfo!!.frameRate = this.cameraController.fps
    }

    /**
     * Replaces the info without passing it to mCameraConfig; setVisibility(VISIBLE) needs it
     * non-null.
     */
    fun setCameraInfo(info: CameraInfo?) {
        cameraInfo = info
    }

    /**
     * Turns a slider step into a bias of step / 20; both branches give the same quotient, e.g. 10
     * gives 0.5, -10 gives -0.5, 0 gives 0. Does nothing until setCameraView has run.
     */
    fun setCameraExposure(exposure: Long) {
        if (!::cameraController.isInitialized) return
        if (exposure > 0) cameraController.setExposureBias(exposure / 20f)
        else cameraController.setExposureBias(-(exposure / -20f))
    }

    /**
     * Holds the per-item enabled flags (1 means enabled); setVisibility reads it, so it must be
     * set before showing.
     */
    fun setCameraConfigEntity(entity: CameraConfigEntity) {
        cameraConfigEntity = entity
    }

    fun setRunnableOnHidden(runnable: Runnable?) {
        runnableOnHidden = runnable
    }

    fun setCameraValueAdjustLayout4Anim(valueAdjustLayout: CameraValueAdjustLayout) {
        this.valueAdjustLayoutAnim = valueAdjustLayout
    }

    fun setIvAdjust(ivAdjust: ImageView) {
        adjustIcon = ivAdjust
    }

    /**
     * A null config is ignored; otherwise the mCameraConfig setter attaches the current camera
     * info.
     */
    fun setCameraConfig(cameraConfig: CameraConfig?) {
        if (cameraConfig == null) return
        mCameraConfig = cameraConfig
    }

    /**
     * Showing rebuilds every item from the current config and camera info, restores dots, tints
     * and click handlers, and slides the panel in; hiding only clears the selection. Both paths
     * end in super.setVisibility.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility == VISIBLE) {
            if (!inflated) {
                LayoutInflater.from(context).inflate(R.layout.preview_camera_adjust, this, true)
                adjustView = findViewById<View>(R.id.ivAdjust)!!
                resetView = findViewById<ImageView>(R.id.ivAdjustReset)!!
                inflated = true
            }
            // Items are recreated on every show so their ranges and values follow the latest
            // camera info and config.
            adjustItems.clear()
            val resources = resources
            //曝光
            val exposureView = ExposureAdjustItem(
                    "key_exp",
                    findViewById(R.id.ivExp),
                    findViewById(R.id.dotExp),
                    -20,
                    20,
                    mCameraConfig.exposureValue,
                    resources.getString(R.string.preview_tips_exp)
            )
            exposureItem = exposureView
            adjustItems["key_exp"] = exposureView

            //色温
            val colorTemperatureItem = AdjustItem(
                    "key_sewen",
                    findViewById(R.id.ivSewen),
                    findViewById(R.id.dotSeWen),
                    2000,
                    10000,
                    0,
                    resources.getString(R.string.preview_tips_tone)
            )
            colorItem = colorTemperatureItem
            adjustItems["key_sewen"] = colorItem!!

            //快门速度
            val cameraInfo = cameraInfo!!
            // A 0 from here, when the camera reports no longest exposure, later disables shutter
            // and ISO through paramsSupported.
            val minShutterSpeed = getMinShutterSpeed(cameraInfo)
            val maxShutterSpeed = if (cameraInfo.minShutter <= 0) {
                0
            } else { // 最短曝光时间换算成快门速度，不超过 2000
                // Shortest exposure as 1/x: 100,000 ns gives 10,000, capped to 2000.
                minOf(1000000000 / cameraInfo.minShutter, 2000)
            }.toInt()
            // Either bound being 0 marks shutter and ISO as unavailable on this camera; selectItem
            // and the tints below follow it.
            paramsSupported = maxShutterSpeed != 0 && minShutterSpeed != 0

            //配置中保存的快门速度
            val shutterSpeedValue = if (mCameraConfig.shutterSpeedValue == 0L) {
                // A stored 0 means no manual shutter, so the item starts at the slowest speed.
                minShutterSpeed.toLong()
            } else {
                mCameraConfig.shutterSpeedValue
            }

            val shutterSpeedItem = ShutterAdjustItem(
                    "key_shutter_sp",
                    findViewById(R.id.ivShutter),
                    findViewById(R.id.dotShutter),
                    minShutterSpeed,
                    maxShutterSpeed,
                    shutterSpeedValue,
                    resources.getString(R.string.preview_tips_shutter_speed)
            )
            shutterItem = shutterSpeedItem
            adjustItems["key_shutter_sp"] = shutterSpeedItem

            //ISO

            /**
             * 如果当前值为0，则取相机最小ISO
             */
            val isoValue =
                if (mCameraConfig.isoValue == 0L) cameraInfo.minIso.toLong() else mCameraConfig.isoValue
            val isoAdjustItem = AdjustItem(
                    "key_iso",
                    findViewById(R.id.ivISO),
                    findViewById(R.id.dotISO),
                    cameraInfo.minIso,
                    cameraInfo.maxIso,
                    isoValue,
                    resources.getString(R.string.preview_tips_iso)
            )
            isoItem = isoAdjustItem
            adjustItems["key_iso"] = isoItem!!


            //已修改的参数显示圆点
            Logger2.log("CameraAdjustView", "mCameraConfig.isColorChanged = ${mCameraConfig.isColorChanged}", null)
            // Dots for values changed earlier show in the unselected style, since no item is
            // selected right after a show.
            if (mCameraConfig.isExpChanged) {
                exposureItem?.dot?.visibility = VISIBLE
                exposureItem?.dot?.setBackgroundResource(R.drawable.preview_adjust_dot_unselected)
            } else {
                exposureItem?.dot?.visibility = GONE
            }
            if (mCameraConfig.isColorChanged) {
                colorItem?.dot?.visibility = VISIBLE
                colorItem?.dot?.setBackgroundResource(R.drawable.preview_adjust_dot_unselected)
            } else {
                colorItem?.dot?.visibility = GONE
            }
            if (mCameraConfig.isShutterSpChanged) {
                shutterItem?.dot?.visibility = VISIBLE
                shutterItem?.dot?.setBackgroundResource(R.drawable.preview_adjust_dot_unselected)
            } else {
                shutterItem?.dot?.visibility = GONE
            }
            if (mCameraConfig.isISOChanged) {
                isoItem?.dot?.visibility = VISIBLE
                isoItem?.dot?.setBackgroundResource(R.drawable.preview_adjust_dot_unselected)
            } else {
                isoItem?.dot?.visibility = GONE
            }
            // Exposure and color tints follow the entity flags alone; shutter and ISO are dimmed
            // whenever the camera lacks the exposure range, whatever their flags.
            exposureItem?.icon?.imageTintList =
                    if (cameraConfigEntity.exposureEnabled == 1) whiteTint else dimTint
            colorItem?.icon?.imageTintList =
                    if (cameraConfigEntity.colorEnabled == 1) whiteTint else dimTint
            if (paramsSupported) {
                shutterItem?.icon?.imageTintList =
                        if (cameraConfigEntity.shutterSpEnabled == 1) whiteTint else dimTint
                isoItem?.icon?.imageTintList =
                        if (cameraConfigEntity.isoEnabled == 1) whiteTint else dimTint
            } else {
                shutterItem?.icon?.imageTintList = dimTint
                isoItem?.icon?.imageTintList = dimTint
            }
            // The unsupported flag follows the entity only; selectItem tests paramsSupported first
            // for shutter and ISO.
            isoItem?.unsupported = cameraConfigEntity.isoEnabled != 1
            colorItem?.unsupported = cameraConfigEntity.colorEnabled != 1
            shutterItem?.unsupported = cameraConfigEntity.shutterSpEnabled != 1
            exposureItem?.unsupported = cameraConfigEntity.exposureEnabled != 1


            // Icons are the same views across shows because inflation happens once, so each show
            // replaces the previous listeners with ones bound to the new items.
            for (entry in adjustItems.entries) {
                val item = entry.value
                item.icon.setOnClickListener { selectItem(entry.key, item) }
            }
            // The adjust icon closes the panel: each visible panel slides right from 0 to its own
            // width, then the whole view and the secondary layout hide; with no selection they
            // hide at once.
            adjustView.setOnClickListener {
                if (animating) return@setOnClickListener
                Logger2.log("CameraAdjustView", "====== adjust icon click =======", null)
                if (currentKey != null) {
                    // The secondary layout is always included; the color panel takes the main
                    // value panel's place when the color item is open.
                    val views = if (currentKey == "key_sewen") {
                        arrayOf(valueAdjustLayoutAnim, colorTemperatureAdjustLayout)
                    } else {
                        arrayOf(valueAdjustLayoutAnim, valueAdjustLayout)
                    }
                    val animators =
                            ArrayList<ValueAnimator>()
                    for (view in views) {
                        if (view.visibility == VISIBLE) {
                            val animator = ValueAnimator.ofFloat(1.0f, 0.0f)
                            animator.addUpdateListener { animation ->
                                val value = (animation.animatedValue as Float)
                                view.translationX = ((1 - value) * view.width)
                            }
                            animators.add(animator)
                        }
                    }
                    if (animators.isNotEmpty()) {
                        AnimatorSet().apply {
                            playTogether(animators.toList())
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    // If a switch has set animating while the slide ran, the view
                                    // is left showing.
                                    if (!animating) {
                                        this@CameraAdjustView.visibility = GONE
                                        valueAdjustLayoutAnim.visibility = GONE
                                        currentKey = null
                                    }
                                }
                            })
                            start()
                        }

                    } else {
                        // No panel was visible to slide, so hide straight away.
                        this@CameraAdjustView.visibility = GONE
                        valueAdjustLayoutAnim.visibility = GONE
                    }
                } else {
                    this@CameraAdjustView.visibility = GONE
                    valueAdjustLayoutAnim.visibility = GONE
                }
            }
            // Reset clears exposure, ISO and shutter and logs the event under the exposure key.
            resetView.setOnClickListener {
                Logger2.log("CameraAdjustView", "reset : item key = $currentKey", null)
                resetAdjust()
                reportAdjustEvent("exp", "重置")
            }
            // Item icons take the adjust icon's current angle without animation.
            rotateIcons(adjustIcon!!.rotation.toInt(), false)
            // Starts transparent; the post runs after layout, when width is known, then the view
            // slides to 0 and fades in over 300 ms.
            alpha = 0f
            post {
                if (adjustIcon!!.visibility == VISIBLE) {
                    val width = width
                    val iconPos = getPositionInfo(adjustIcon!!)
                    // With a View parent, left and offsetX cancel, so the start offset is half the
                    // icon width minus half this view's width, e.g. 48 / 2 - 600 / 2 = -276 px.
                    translationX = (iconPos.view.left + iconPos.offsetX + adjustIcon!!.width / 2 - width / 2).toFloat()
                }
                animate().translationX(0F).alpha(1.0f).setDuration(300).start()
            }
        } else {
            // Hiding drops the selection; panel visibility is left to callers.
            currentKey = null
        }
        super.setVisibility(visibility)
    }

    fun setPreviewActivity(activity: PreviewActivity) {
        previewActivity = activity
    }

    /**
     * Handles an item tap: refuses unavailable items with a tip, closes the panel on a second tap
     * of the open item, otherwise retints the items and fades the matching panel in. The tip paths
     * need previewActivity set.
     */
    private fun selectItem(key: String, item: AdjustItem) {
        // Shutter and ISO are refused before the per-item flag is checked when the camera lacks an
        // exposure range.
        if (!paramsSupported) {
            if (key == "key_shutter_sp" || key == "key_iso") { //快门快速和ISO
                previewActivity!!.showTips(previewActivity!!.getString(R.string.preview_tips_device_not_support_param), false)
                return
            }
        }
        if (item.unsupported) {
            val tips = String.format(previewActivity!!.getString(R.string.preview_tips_effect_not_support_param), item.tips)
            previewActivity!!.showTips(tips, false)
            return
        }
        // 当前已选择，取消选择
        if (key == currentKey) {
            // A second tap closes both panels and stops the per-frame camera info.
            item.icon.imageTintList = whiteTint
            currentKey = null
            valueAdjustLayout.setCurrKey(null)
            valueAdjustLayout.visibility = GONE
            colorTemperatureAdjustLayout.visibility = GONE
            setNeedCameraInfo(false)
            return
        }

        adjustItems[key]?.run {
            previewActivity?.showTips(tips, false)
        }

        // 取消其他选项的选择状态
        for (i in adjustItems.entries) {
            // Identity check on the tapped item: it gets the theme tint and a selected dot; every
            // other item is white, or dim when unsupported or lacking camera range.
            if (i.value === item) {
                i.value.icon.imageTintList = themeTint

                if (i.value.dot.visibility == VISIBLE)
                    i.value.dot.setBackgroundResource(R.drawable.preview_adjust_dot_selected)

            } else {
                if (i.value.dot.visibility == VISIBLE) i.value.dot.setBackgroundResource(R.drawable.preview_adjust_dot_unselected)
                if (paramsSupported) {
                    i.value.icon.imageTintList = if (i.value.unsupported) dimTint else whiteTint
                } else {
                    if(i.value.key == "key_shutter_sp" || i.value.key == "key_iso") {
                        i.value.icon.imageTintList = dimTint
                    }else{
                        i.value.icon.imageTintList = if (i.value.unsupported) dimTint else whiteTint
                    }
                }
            }
        }


        // prevKey picks the transition: from nothing, from the color panel, or between two value
        // items.
        val prevKey = currentKey
        currentKey = key
        valueAdjustLayout.setCurrKey(key)
        // A view's animator keeps its listener across animations, so listeners from an earlier
        // transition are cleared before the fades below reuse these animators.
        valueAdjustLayoutAnim.animate().setListener(null)
        colorTemperatureAdjustLayout.animate().setListener(null)
        valueAdjustLayout.animate().setListener(null)
        // Color item: its panel fades in with the current config and icon angle, and the main
        // value panel fades out if another item was open.
        if ("key_sewen" == key) {

            colorTemperatureAdjustLayout.visibility = VISIBLE
            colorTemperatureAdjustLayout.setCameraConfig(mCameraConfig)
            //同步色温数值到控件
            colorTemperatureAdjustLayout.updateValueAdjustView()

            //刷新图标旋转角度
            colorTemperatureAdjustLayout.updateRotation(resetView.rotation.toInt(), false)

            colorTemperatureAdjustLayout.alpha = 0f
            colorTemperatureAdjustLayout.animate()
                    .alpha(1f)
                    .setDuration(300L)
                    .setListener(ShowEndListener(this))
                    .start()
            if (prevKey != null) {
                valueAdjustLayout.animate().alpha(0.0f).setDuration(300).start()
            }
        } else {
            if (prevKey != null) {
                // From color to a value item: the color panel fades out under HideSewenListener
                // while the main panel is filled and fades in.
                if ("key_sewen" == prevKey) {
                    colorTemperatureAdjustLayout.animate()
                            .alpha(0f)
                            .setDuration(300)
                            .setListener(HideSewenListener(this))
                            .start()
                    showAdjustItem(item)
                    valueAdjustLayout.alpha = 0f
                    valueAdjustLayout.animate().alpha(1f).setDuration(300L).start()
                } else {
                    // When switching between two value items, a second layout fades in with the
                    // new item while the main one fades out. SwitchItemListener hands the item
                    // over and ends the animating flag.
                    valueAdjustLayoutAnim.visibility = VISIBLE
                    valueAdjustLayoutAnim.updateView(
                            adjustItems[key],
                            mCameraConfig,
                            true
                    )
                    valueAdjustLayoutAnim.updateIconRotation(resetView.rotation.toInt(), false)
                    valueAdjustLayoutAnim.alpha = 0f
                    valueAdjustLayoutAnim.animate()
                            .alpha(1f)
                            .setDuration(300L)
                            .setListener(HideListener(this))
                            .start()
                    valueAdjustLayout.currItem = item
                    valueAdjustLayout.cameraConfig = mCameraConfig
                    // Blocks the adjust-icon close until the switch ends.
                    animating = true
                    valueAdjustLayout.animate()
                            .alpha(0.0f)
                            .setDuration(300)
                            .setListener(SwitchItemListener(this, item))
                            .start()
                }
            } else {
                // Nothing was open, so only the main panel is filled and faded in.
                showAdjustItem(item)
                valueAdjustLayout.alpha = 0f
                valueAdjustLayout.animate().alpha(1f).setDuration(300).start()
            }
        }
    }

    /**
     * Fills the main value panel with item and hides the color panel; only ISO and shutter ask the
     * display for per-frame camera info.
     */
    fun showAdjustItem(item: AdjustItem) {
        when (item.key) {
            "key_iso", "key_shutter_sp" -> {
                setNeedCameraInfo(true)
            }
            else -> {
                setNeedCameraInfo(false)
            }
        }
        valueAdjustLayout.visibility = VISIBLE
        valueAdjustLayout.updateView(item, mCameraConfig, true)
        colorTemperatureAdjustLayout.visibility = GONE
        valueAdjustLayout.updateIconRotation(resetView.rotation.toInt(), false)
    }

    /**
     * Returns exposure compensation, ISO and shutter to their neutral values in the config, the
     * camera and the items; the color panel is not refreshed here.
     */
    fun resetAdjust() {
        mCameraConfig.setExposureValue(0)
        mCameraConfig.setISOMode(0)
        mCameraConfig.setISOValue(0)
        mCameraConfig.setShutterSpeedValue(0)
        mCameraConfig.resetExcludeSewen()
        // The camera follows the config: no exposure compensation, ISO and exposure time back to
        // auto (0).
        setCameraExposure(0)
        // Lets reset run before setCameraView; the config is still cleared.
        if (::cameraController.isInitialized) {
            cameraController.setManualParam(1, 0)
            cameraController.setManualParam(2, 0)
        }
        // Items do not exist before the first show, hence the null checks.
        if (exposureItem != null) {
            exposureItem!!.currentValue = 0
            exposureItem!!.dot.visibility = GONE
        }
        if (shutterItem != null) {
            shutterItem!!.currentValue = shutterItem!!.defaultValue
            shutterItem!!.dot.visibility = GONE
        }
        if (isoItem != null) {
            isoItem!!.currentValue = isoItem!!.defaultValue
            isoItem!!.dot.visibility = GONE
        }

        //曝光
        if ("key_exp" == currentKey) {
            // Only an open value panel is redrawn; with the color item or nothing open, the new
            // values appear on the next selection.
            valueAdjustLayout.updateView(exposureItem, mCameraConfig, false)
        } else if ("key_shutter_sp" == currentKey) {
            valueAdjustLayout.updateView(shutterItem, mCameraConfig, false)
        } else if ("key_iso" == currentKey) {
            valueAdjustLayout.updateView(isoItem, mCameraConfig, false)
        }
    }

    /**
     * Applies one angle to all item icons and to the adjust and reset icons, animated over 250 ms
     * or set at once, then forwards it to the visible panel, color first. Needs
     * colorTemperatureAdjustLayout set; valueAdjustLayout is read only while the color panel is
     * hidden.
     */
    fun rotateIcons(rotation: Int, isAnim: Boolean) {
        for (item in adjustItems.entries) {
            val iv = item.value.icon
            if (isAnim) {
                iv.animate().rotation(rotation.toFloat()).setDuration(250).start()
            } else {
                iv.rotation = rotation.toFloat()
            }
        }
        if (isAnim) {
            adjustView.animate().rotation(rotation.toFloat()).setDuration(250).start()
            resetView.animate().rotation(rotation.toFloat()).setDuration(250).start()
        } else {
            adjustView.rotation = rotation.toFloat()
            resetView.rotation = rotation.toFloat()
        }
        if (colorTemperatureAdjustLayout.visibility == VISIBLE) {
            colorTemperatureAdjustLayout.updateRotation(rotation, isAnim)
        } else if (valueAdjustLayout.visibility == VISIBLE) {
            valueAdjustLayout.updateIconRotation(rotation, isAnim)
        }
    }

    /**
     * Shows the modified icon when the config reports any changed parameter.
     */
    fun updateAdjustIcon() {
        adjustIcon?.run {
            setImageResource(if (!mCameraConfig.isParamChanged) R.drawable.preview_ic_adjust else R.drawable.preview_ic_adjust_mod)
        }
    }

    /**
     * Returns the icon's parent with offsetX set to minus the parent's left, or the icon itself
     * with offset 0 when it has no View parent.
     */
    private fun getPositionInfo(child: ImageView): AdjustPosition {
        val parent = child.parent
        val position = AdjustPosition()
        if (parent is View) {
            position.view = parent
            position.offsetX = -(parent.left)
        } else {
            position.view = child
        }
        return position
    }

    private fun setNeedCameraInfo(needInfo: Boolean) {
        // Returns quietly before setCameraView.
        if (!::cameraDisplay.isInitialized) return
        // The display reads the camera's exposure on each frame only while asked; the readings go
        // to the open value panel (ISO or shutter).
        cameraDisplay.setNeedCameraInfo(needInfo)
        cameraDisplay.cameraInfoListener = if (needInfo) valueAdjustLayout.displayListener else null
    }

    /**
     * Hands the config's white balance to the camera (-1: auto white balance); ISO and shutter
     * went to it as they changed.
     */
    private fun applyCameraParams() {
        // Without an engine nothing is sent; the config keeps the value.
        if (!::cameraController.isInitialized) return
        cameraController.setWhiteBalance(
            if (mCameraConfig.isColorTempDefault) -1 else (mCameraConfig.colorTemperatureValue * 7500f + 2500f).toInt()
        )
    }

    /**
     * Theme tint marks the selected item, white the available ones, dim the unavailable ones.
     */
    private val themeTint: ColorStateList = ColorStateList.valueOf(resources.getColor(R.color.common_theme_color))
    private val whiteTint: ColorStateList = ColorStateList.valueOf(Color.WHITE)
    private val dimTint: ColorStateList = ColorStateList.valueOf(Color.parseColor("#33ffffff"))

    /**
     * Result of getPositionInfo: the view whose left is used and a horizontal offset added to it.
     */
    class AdjustPosition {
        var offsetX = 0
        lateinit var view: View
    }

    /**
     * Sends an analytics event with the status and, when the activity is known, its theme key as
     * filterName.
     */
    private fun reportAdjustEvent(key: String, status: String) {
        val map = HashMap<String, Any?>()
        map["status"] = status
        previewActivity?.run {
            map["filterName"] = mThemeEntity.key
        }
        AppLogger.onEvent(key, map)
    }

    companion object {

        const val NO_VALUE = 0

        /**
         * Longest exposure as 1/x: 30,000,000 ns gives 33, 1,000,000,000 ns gives 1 and is raised
         * to 8; a non-positive maximum means no range and gives 0.
         */
        fun getMinShutterSpeed(info: CameraInfo): Int {
            return if (info.maxShutter <= 0) {
                0
            } else { // 最长曝光时间换算成快门速度，不小于 8
                maxOf(1000000000 / info.maxShutter, 8L).toInt()
            }
        }

    }
}
