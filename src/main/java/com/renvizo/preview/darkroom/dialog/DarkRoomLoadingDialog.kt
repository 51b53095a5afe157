/*
 * Shows a fixed-size, centered loading dialog with an optional message and an endlessly spinning
 * image. The message comes from the fragment arguments in onCreate or from updateMessage, and is
 * written to the text view when the view is set up or updated while attached. The rotation
 * animator is created in onStart only when none exists. onStop, onDestroyView, onDestroy and
 * onDetach all clear it, so each return to the started state builds a fresh animator that begins
 * at 0 degrees. safeShow and safeDismiss wrap the fragment transactions and swallow their
 * exceptions.
 */
package com.renvizo.preview.darkroom.dialog

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.renvizo.base.dialog.BaseDialogFragment
import com.renvizo.common.utils.DensityUtils
import com.renvizo.preview.R

import java.lang.ref.WeakReference

class DarkRoomLoadingDialog : BaseDialogFragment() {

    /**
     * Nullable view references, set in initView and cleared in onDestroyView so the fragment holds
     * no views after its hierarchy is torn down.
     */
    private var mLoadingImageView: ImageView? = null
    private var mMessageTextView: TextView? = null
    private var mRotationAnimator: ValueAnimator? = null
    /**
     * Last requested message, kept even without a view so initView can apply it once the layout
     * exists.
     */
    private var mMessage: String = ""

    companion object {
        private const val ARG_MESSAGE = "arg_message"

        fun newInstance(): DarkRoomLoadingDialog {
            return DarkRoomLoadingDialog()
        }

        /**
         * Puts the message in the arguments bundle, so it is read back in onCreate rather than set
         * directly on the field.
         */
        fun newInstance(message: String): DarkRoomLoadingDialog {
            val dialog = DarkRoomLoadingDialog()
            val args = Bundle()
            args.putString(ARG_MESSAGE, message)
            dialog.arguments = args
            return dialog
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.preview_dialog_darkroom_loading
    }

    override fun getWidth(): Int {
        return DensityUtils.dp2px(context, 146.5f)
    }

    override fun getHeight(): Int {
        return DensityUtils.dp2px(context, 144.36f)
    }

    override fun getGravity(): Int = Gravity.CENTER

    override fun isCanceledOnTouchOutside(): Boolean = false

    override fun getDimAmount(): Float = 0.3f

    override fun outSideTouchable(): Boolean = true

    override fun initView(view: View) {
        super.initView(view)

        // 初始化加载动画视图
        mLoadingImageView = view.findViewById(R.id.iv_loading)

        // 初始化消息文本视图
        mMessageTextView = view.findViewById(R.id.tv_message)
        mMessageTextView?.text = mMessage
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 获取传入的消息
        arguments?.let {
            // Falls back to an empty message when the key is absent, as with the no-argument
            // newInstance.
            mMessage = it.getString(ARG_MESSAGE, "")
        }
    }

    override fun onStart() {
        super.onStart()
        // 开始动画
        if (mRotationAnimator == null) {
            startRotationAnimation()
        }
    }

    override fun onStop() {
        super.onStop()
        // 停止动画
        stopRotationAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 确保彻底清理所有资源
        stopRotationAnimation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 确保在视图销毁时也清理动画
        stopRotationAnimation()
        // 清理视图引用，防止内存泄漏
        mLoadingImageView = null
        mMessageTextView = null
    }

    override fun onDetach() {
        super.onDetach()
        // Fragment与Activity解绑时的最后清理
        stopRotationAnimation()
    }

    /**
     * 开始旋转动画
     */
    private fun startRotationAnimation() {
        // Does nothing if the image view is missing, leaving the field null so the next onStart
        // tries again.
        mLoadingImageView?.let { imageView ->
            mRotationAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
                // One full 0 to 360 degree turn every 1000 ms, repeated forever at constant speed.
                duration = 1000
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()

                // 使用静态内部类避免内存泄漏
                addUpdateListener(RotationUpdateListener(imageView))
            }
            mRotationAnimator?.start()
        }
    }

    /**
     * 静态内部类处理动画更新，避免内存泄漏
     */
    class RotationUpdateListener(imageView: ImageView) : ValueAnimator.AnimatorUpdateListener {
        /**
         * Only a weak reference is held, so the running animator does not keep the image view
         * reachable.
         */
        private val mImageViewRef: WeakReference<ImageView> = WeakReference(imageView)

        override fun onAnimationUpdate(animation: ValueAnimator) {
            val imageView = mImageViewRef.get()
            if (imageView != null) {
                val value = animation.animatedValue as Float
                imageView.rotation = value
            } else {
                // ImageView已被回收，停止相关动画
                animation.removeUpdateListener(this)
            }
        }
    }

    /**
     * 停止旋转动画
     */
    private fun stopRotationAnimation() {
        // Repeated calls from several lifecycle callbacks do nothing after the first, because the
        // field is null by then.
        mRotationAnimator?.let { animator ->
            try {
                // 移除所有监听器，避免内存泄漏
                animator.removeAllUpdateListeners()
                animator.removeAllListeners()

                // 只有在动画运行时才cancel
                if (animator.isRunning) {
                    animator.cancel()
                }
            } catch (e: Exception) {
                // 防止动画状态异常导致崩溃
            } finally {
                // 确保引用被清空
                mRotationAnimator = null
            }
        }
    }

    /**
     * 更新加载消息
     */
    fun updateMessage(message: String) {
        mMessage = message
        // 检查Fragment状态和视图状态
        if (isAdded && !isDetached && view != null) {
            mMessageTextView?.text = message
        }
    }

    /**
     * 安全地显示Dialog
     */
    fun safeShow(fragmentManager: FragmentManager, tag: String) {
        try {
            // 检查Fragment状态
            if (!this@DarkRoomLoadingDialog.isAdded && !fragmentManager.isDestroyed) {
                this@DarkRoomLoadingDialog.show(fragmentManager, tag)
            }
        } catch (e: Exception) {
            // 防止重复添加或状态异常
        }
    }

    /**
     * 安全地关闭Dialog
     */
    fun safeDismiss() {
        try {
            // 检查Fragment状态
            if (!isDetached) {
                // Uses the state-loss variant so dismissing after the host has saved its state
                // does not throw; skipped once detached.
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            // 防止状态异常导致的崩溃
        }
    }
}
