/*
 * Shows a bitmap under a fixed circle, lets the user drag and pinch it, and returns the circular
 * region it covers. setImageBitmap and onSizeChanged both call initializeImagePosition, which only
 * takes effect once a bitmap and a non-zero size exist. Touch and scale callbacks change
 * mScaleFactor, mFocusX/Y and mTranslateX/Y, and updateMatrix rebuilds mMatrix from them. onDraw,
 * constrainTranslation and getCroppedBitmap all read that one matrix, so every change to those
 * fields must be followed by updateMatrix before drawing or cropping.
 */
package com.sensetime.community.widget

import AppLogger.Logger
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.paging.AppHelpers
import com.renvizo.common.utils.DensityUtils
import kotlin.math.max
import kotlin.math.min

class CircleCropView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Fed every event first in onTouchEvent, so ScaleListener can set mIsScaling and mMode before
     * the drag branch checks them.
     */
    private val mScaleDetector = ScaleGestureDetector(context, ScaleListener())

    enum class Mode { NONE, DRAG, ZOOM }

    private var mMode = Mode.NONE
    private var mActivePointerId = -1
    private var mLastTouchX = 0f
    private var mLastTouchY = 0f

    private val mImagePaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }

    private val mCropPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = DensityUtils.dp2px(2f).toFloat()
        color = Color.WHITE
    }

    private val mMaskPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = Color.parseColor("#99000000")
    }

    private val mClearPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        isAntiAlias = true
    }

    private val mLayerPaint = Paint()

    /**
     * Maps bitmap pixels to view pixels; its inverse maps the crop circle back into the bitmap in
     * getCroppedBitmap.
     */
    private val mMatrix = Matrix()
    /**
     * Reused scratch rect holding the bitmap's current on-screen bounds, refilled by mapRect
     * before each use.
     */
    private val mImageRect = RectF()
    private var mBitmap: Bitmap? = null
    private var mCropRadius = 0f
    private var mCropCenterX = 0f
    private var mCropCenterY = 0f
    private var mScaleFactor = DEFAULT_SCALE
    private var mFocusX = 0f
    private var mFocusY = 0f
    private var mTranslateX = 0f
    private var mTranslateY = 0f
    private var mIsScaling = false
    /**
     * Pointer count from the latest touch event; the drag branch only pans while this is 1.
     */
    private var mPointerCount = 0


    fun setImageBitmap(bitmap: Bitmap) {
        mBitmap = ensureBitmapSize(bitmap)
        initializeImagePosition()
        invalidate()
    }

    /**
     * Scales down so neither side exceeds maxSize while keeping the aspect ratio, e.g. 4096x1024
     * gives scale min(0.5, 2) = 0.5 and 2048x512. If scaling throws, the original bitmap is
     * returned unchanged.
     */
    private fun ensureBitmapSize(bitmap: Bitmap): Bitmap {
        val maxSize = 2048
        val width = bitmap.width
        val height = bitmap.height

        if (width > maxSize || height > maxSize) {
            val scale = Math.min(maxSize.toFloat() / width, maxSize.toFloat() / height)
            val newWidth = (width * scale).toInt()
            val newHeight = (height * scale).toInt()
            Logger.info(
                TAG, "Scaling bitmap from ${width}x$height to ${newWidth}x$newHeight", null
            )
            return try {
                Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
            } catch (e: Exception) {
                Logger.warn(TAG, "Failed to scale bitmap, using original", e)
                bitmap
            }
        }
        return bitmap
    }


    /**
     * Fits the bitmap to the view, enlarges it until it can cover the crop circle, then centres it
     * on the circle. Example: a 2000x1000 bitmap in a 1080x1920 view gets base scale 0.54, giving
     * 1080x540; the diameter is 1080, so the scale doubles to 1.08 and the image is 2160x1080.
     */
    private fun initializeImagePosition() {
        val bitmap = mBitmap ?: return
        val bitmapWidth = bitmap.width.toFloat()
        val bitmapHeight = bitmap.height.toFloat()
        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()

        // Before layout the size is zero, so this does nothing; onSizeChanged calls it again
        // later.
        if (viewWidth.toInt() == 0 || viewHeight.toInt() == 0) {
            return
        }

        // 计算缩放以适应视图
        var baseScale = getScaleValue(bitmapWidth, bitmapHeight, viewWidth, viewHeight)

        // 检查确保裁剪圆完全在内部
        val scaledWidth = bitmapWidth * baseScale
        val scaledHeight = bitmapHeight * baseScale
        val cropDiameter = mCropRadius * 2

        // 如果圆会溢出，计算强制安全缩放
        if (scaledHeight < cropDiameter) {
            baseScale *= cropDiameter / scaledHeight
        }

        mScaleFactor = if (scaledWidth < cropDiameter) baseScale * (cropDiameter / scaledWidth) else baseScale

        // The scale pivot starts at the view centre; ScaleListener later moves it to the pinch
        // focus.
        mFocusX = viewWidth / 2
        mFocusY = viewHeight / 2

        mMatrix.reset()
        mMatrix.postScale(mScaleFactor, mScaleFactor, mFocusX, mFocusY)
        mMatrix.mapRect(mImageRect, RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()))

        // Translation is the gap between the crop centre and the scaled image centre, so the two
        // centres line up after updateMatrix.
        mTranslateX = mCropCenterX - (mImageRect.left + mImageRect.right) / 2f
        mTranslateY = mCropCenterY - (mImageRect.top + mImageRect.bottom) / 2f

        updateMatrix()
    }

    /**
     * 根据缩放和平移更新图像矩阵
     */
    private fun updateMatrix() {
        // Scale runs around the focus point and translation is applied after it, so mTranslateX/Y
        // are in view pixels, not bitmap pixels.
        mMatrix.reset()
        mMatrix.postScale(mScaleFactor, mScaleFactor, mFocusX, mFocusY)
        mMatrix.postTranslate(mTranslateX, mTranslateY)
    }

    /**
     * 在视图大小改变时计算裁剪圆参数
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A 1080x1920 view gets radius 540 centred at (540, 960), so the circle touches the left
        // and right edges.
        mCropRadius = min(w, h) * 0.5f // 占视图较小维度的50%
        mCropCenterX = w / 2f
        mCropCenterY = h / 2f
        // Re-fits any bitmap already set, since the crop circle has just changed.
        initializeImagePosition()
    }

    /**
     * 处理触摸事件以实现平移和缩放
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        mPointerCount = event.pointerCount

        // 首先让缩放检测器处理
        mScaleDetector.onTouchEvent(event)

        val action = event.action
        val actionCode = action and MotionEvent.ACTION_MASK

        when (actionCode) {
            // The first finger starts a drag; its position is the baseline for the deltas in
            // ACTION_MOVE.
            MotionEvent.ACTION_DOWN -> {
                mMode = Mode.DRAG
                mLastTouchX = event.x
                mLastTouchY = event.y
                mActivePointerId = event.getPointerId(0)
                Logger.info(TAG, "ACTION_DOWN: x=${event.x}, y=${event.y}", null)
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                mMode = Mode.ZOOM
                // A second finger switches to ZOOM, which stops the drag branch from panning.
                AppHelpers.logInfo("ACTION_POINTER_DOWN: pointerCount=", mPointerCount, TAG, null)
            }

            MotionEvent.ACTION_MOVE -> {
                // Panning stops while a pinch is running or more than one finger is down, so scale
                // and drag do not fight over the translation.
                if (mMode == Mode.DRAG && mPointerCount == 1 && !mIsScaling) {
                    val x = event.x
                    val y = event.y
                    val dx = x - mLastTouchX
                    val dy = y - mLastTouchY

                    Logger.info(TAG, "DRAG: deltaX=$dx, deltaY=$dy", null)

                    mTranslateX += dx
                    mTranslateY += dy
                    updateMatrix()
                    invalidate()

                    mLastTouchX = x
                    mLastTouchY = y
                }
                // Returns early so a move never reaches the shared return below.
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Snap back only when the gesture ends, so the image can be dragged freely past
                // the circle while the finger is down. constrainTranslation changes fields only,
                // so updateMatrix must follow it.
                constrainTranslation()
                updateMatrix()
                invalidate()

                mMode = Mode.NONE
                mActivePointerId = -1
                mPointerCount = 0

                Logger.info(TAG, "ACTION_UP/CANCEL", null)
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // Shifting drops the action code in the low bits and leaves the index of the
                // finger that lifted.
                val pointerIndex = action shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                val pointerId = event.getPointerId(pointerIndex)

                if (pointerId == mActivePointerId) {
                    // Only the first two indices are considered, so the drag continues from
                    // whichever of those two fingers is still down.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    mLastTouchX = event.getX(newPointerIndex)
                    mLastTouchY = event.getY(newPointerIndex)
                    mActivePointerId = event.getPointerId(newPointerIndex)
                } else {
                    val activeIndex = event.findPointerIndex(mActivePointerId)
                    if (activeIndex >= 0) {
                        mLastTouchX = event.getX(activeIndex)
                        mLastTouchY = event.getY(activeIndex)
                    }
                }

                Logger.warn(TAG, "onTouchEvent: $mPointerCount", null)
                // The count still includes the lifting finger, so 2 means one finger remains and
                // dragging can resume.
                if (mPointerCount == 2) {
                    mMode = Mode.DRAG
                }

                AppHelpers.logInfo("ACTION_POINTER_UP: remaining pointers=", mPointerCount - 1, TAG, null)
            }
        }

        return true
    }

    /**
     * 约束平移以确保裁剪圆在图像边界内保持
     */
    private fun constrainTranslation() {
        val bitmap = mBitmap ?: return
        Logger.warn(TAG, "constrainTranslation: mBitmap size width = ${bitmap.width.toFloat()}" + "height = ${bitmap.height.toFloat()}", null)

        // 获取当前图像矩形
        mMatrix.mapRect(
            mImageRect, RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        )

        // 首先确保有足够的缩放来覆盖裁剪圆
        val requiredSize = mCropRadius * 2
        if (mImageRect.height() < requiredSize || mImageRect.width() < requiredSize) {
            // Uses the larger of the two ratios, so the shorter side also reaches the diameter.
            mScaleFactor *= (requiredSize / mImageRect.height()).coerceAtLeast(
                requiredSize / mImageRect.width()
            )
        }
        // The scale may have changed, so the bounds are recomputed from a rebuilt matrix before
        // the edges are compared.
        updateMatrix()
        // 重新获取图像矩形
        mMatrix.mapRect(
            mImageRect, RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        )

        // 计算需要进行的必要平移调整
        val leftBound = mCropCenterX - mCropRadius - mImageRect.left
        val rightBound = mCropCenterX + mCropRadius - mImageRect.right
        val topBound = mCropCenterY - mCropRadius - mImageRect.top
        val bottomBound = mCropCenterY + mCropRadius - mImageRect.bottom

        // 应用约束
        if (leftBound < 0) {
            mTranslateX += leftBound
        } else if (rightBound > 0) {
            mTranslateX += rightBound
        }

        if (topBound < 0) {
            mTranslateY += topBound
        } else if (bottomBound > 0) {
            mTranslateY += bottomBound
        }
    }

    /**
     * 将图像和蒙版渲染到画布
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val bitmap = mBitmap ?: return

        // 应用变换矩阵并绘制图像
        val saveCount = canvas.save()
        canvas.concat(mMatrix)
        try {
            canvas.drawBitmap(bitmap, 0f, 0f, mImagePaint)
        } finally {
            canvas.restoreToCount(saveCount)
        }

        // 绘制蒙版和裁剪边框
        drawMask(canvas)
        drawCropBorder(canvas)
    }

    /**
     * 在圆形外绘制半透明蒙版
     */
    @SuppressLint("UseKtx")
    private fun drawMask(canvas: Canvas) {
        // An offscreen layer keeps the CLEAR paint inside the mask. Without it, clearing the
        // circle would also erase the bitmap already drawn beneath.
        val saveCount = canvas.saveLayer(
            0f, 0f, width.toFloat(), height.toFloat(), mLayerPaint, Canvas.ALL_SAVE_FLAG
        )

        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), mMaskPaint)

        // Both branches clip to the circle and clear it, punching a hole in the mask; they differ
        // only in how the save is restored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val cropPath = createCropPath()
            val saveCount = canvas.save()
            canvas.clipPath(cropPath)
            try {
                canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), mClearPaint)
            } finally {
                canvas.restoreToCount(saveCount)
            }
        } else {
            canvas.save()
            canvas.clipPath(createCropPath())
            canvas.drawRect(
                0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(),
                mClearPaint
            )
            canvas.restore()
        }
        // Composites the holed mask layer over the image.
        canvas.restoreToCount(saveCount)
    }

    private fun createCropPath(): Path = Path().apply {
        addCircle(mCropCenterX, mCropCenterY, mCropRadius, Path.Direction.CW)
    }

    private fun drawCropBorder(canvas: Canvas) {
        canvas.drawCircle(mCropCenterX, mCropCenterY, mCropRadius, mCropPaint)
    }

    /**
     * 处理缩放手势的内部类
     */
    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        /**
         * Returning true lets the detector go on to deliver onScale events.
         */
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            mIsScaling = true
            mMode = Mode.ZOOM
            AppHelpers.logDebug("Scale begin: ", detector.scaleFactor, TAG, null)
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scaleFactor = detector.scaleFactor
            AppHelpers.logDebug("Scale factor: ", scaleFactor, TAG, null)
            // Each event's factor is relative to the previous one, so it is multiplied in and then
            // kept between MIN_SCALE and MAX_SCALE.
            val oldScale = mScaleFactor
            mScaleFactor *= scaleFactor
            mScaleFactor = max(MIN_SCALE, min(MAX_SCALE, mScaleFactor))
            val ratio = mScaleFactor / oldScale
            val newFocusX = detector.focusX
            val newFocusY = detector.focusY
            // Translation is adjusted so the image zooms around the pinch centre without jumping
            // when the pivot moves.
            mTranslateX = mScaleFactor * (newFocusX - mFocusX) + ratio * (mFocusX + mTranslateX - newFocusX)
            mTranslateY = mScaleFactor * (newFocusY - mFocusY) + ratio * (mFocusY + mTranslateY - newFocusY)

            // The pivot follows the pinch centre, so later updateMatrix calls scale around where
            // the fingers are.
            mFocusX = newFocusX
            mFocusY = newFocusY

            updateMatrix()
            invalidate()

            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            mIsScaling = false
            mMode = Mode.NONE
            Logger.info(TAG, "Scale end", null)
        }
    }

    /**
     * Fits by whichever side is relatively longer, so the whole bitmap fits the view. Example:
     * 2000x1000 (ratio 2) in 1080x1920 (ratio 0.5625) is matched on width, giving 1080/2000 =
     * 0.54.
     */
    private fun getScaleValue(
        MbitmapWidth: Float, MbitmapHeight: Float, viewWidth: Float, viewHeight: Float
    ): Float {
        return if (MbitmapWidth / MbitmapHeight > viewWidth / viewHeight) {
            // 图片宽高比大于view宽高比，以图片宽度对齐view宽度
            viewWidth / MbitmapWidth
        } else {
            viewHeight / MbitmapHeight
        }
    }

    /**
     * Returns a square bitmap of the crop diameter with transparent corners, or null if there is
     * no bitmap or an exception occurs. The crop square in view pixels is mapped through the
     * inverse matrix into bitmap pixels. Example: with scale 2 and no translation around pivot
     * (0,0), the view square 0..1080 maps to bitmap 0..540.
     */
    fun getCroppedBitmap(): Bitmap? {
        val sourceBitmap = mBitmap ?: return null

        try {
            val diameter = (mCropRadius * 2).toInt()
            val resultBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(resultBitmap)

            val srcRect = RectF(
                mCropCenterX - mCropRadius,
                mCropCenterY - mCropRadius,
                mCropCenterX + mCropRadius,
                mCropCenterY + mCropRadius
            )

            val inverseMatrix = Matrix()
            mMatrix.invert(inverseMatrix)
            inverseMatrix.mapRect(srcRect)

            // Clamps each edge to the bitmap, so an area outside the image is not read from past
            // the bitmap bounds.
            srcRect.left = max(0f, min(srcRect.left, sourceBitmap.width.toFloat()))
            srcRect.top = max(0f, min(srcRect.top, sourceBitmap.height.toFloat()))
            srcRect.right = max(0f, min(srcRect.right, sourceBitmap.width.toFloat()))
            srcRect.bottom = max(0f, min(srcRect.bottom, sourceBitmap.height.toFloat()))

            val paint = Paint().apply {
                isAntiAlias = true
                isFilterBitmap = true
            }

            val maskPaint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.FILL
                color = Color.WHITE
            }

            canvas.drawColor(Color.TRANSPARENT)
            val center = diameter / 2f
            // Here the circle is centred in the output bitmap; its radius equals half the output
            // size, so it touches all four edges.
            val cropPath = Path().apply {
                addCircle(center, center, mCropRadius, Path.Direction.CW)
            }

            canvas.save()
            canvas.clipPath(cropPath)
            val src = Rect(
                srcRect.left.toInt(),
                srcRect.top.toInt(),
                srcRect.right.toInt(),
                srcRect.bottom.toInt()
            )
            val dst = Rect(0, 0, diameter, diameter)
            // Stretches the source rect to fill the output, upscaling or downscaling the bitmap
            // pixels to the crop size.
            canvas.drawBitmap(sourceBitmap, src, dst, paint)
            canvas.restore()

            return resultBitmap
        } catch (e: Exception) {
            Logger.warn(TAG, "Error cropping bitmap", e)
            return null
        }
    }

    /**
     * Zeroing first means that if the view has no size yet, the default scale and no offset remain
     * until onSizeChanged re-initialises.
     */
    fun resetTransform() {
        // 重置变换并重新初始化位置
        mScaleFactor = DEFAULT_SCALE
        mTranslateX = 0f
        mTranslateY = 0f
        initializeImagePosition()
        invalidate()
    }

    companion object {
        private const val TAG = "CircleCropView"
        private const val DEFAULT_SCALE = 1.0f
        private const val MIN_SCALE = 0.5f
        private const val MAX_SCALE = 3.0f
    }
}
