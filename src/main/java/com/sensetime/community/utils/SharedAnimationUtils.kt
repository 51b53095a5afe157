/*
 * Supports shared-element transitions by writing a flag into a saved-state Bundle on stop and by
 * deriving stable transition names from image URLs.
 */
package com.sensetime.community.utils

import android.app.Activity
import android.app.Instrumentation
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.blankj.utilcode.util.EncryptUtils

/**
 * 共享元素动画相关逻辑
 */
object SharedAnimationUtils {

    const val KEY_FIX_TRANSITION_SAVE_TAG = "FIX_TRANSITION_SAVE_TAG"

    /**
     * 修复转场动画回退后动画逻辑
     */
    fun fixTransitionAnimationOnStop(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !activity.isFinishing) {
            // Runs the activity's save-state path into a fresh Bundle preset with the flag, only
            // on API 29+ and only while the activity is not finishing.
            Instrumentation().callActivityOnSaveInstanceState(
                activity,
                Bundle().apply { putBoolean(KEY_FIX_TRANSITION_SAVE_TAG, true) }
            )
        }
    }

    /**
     * 转场动画回退后能避免动画播放是否修复逻辑
     */
    fun isFixTransitionAnimation(state: Bundle): Boolean {
        return state.getBoolean(KEY_FIX_TRANSITION_SAVE_TAG, false)
    }

    private const val SHARE_IMAGE_PREFIX = "shared_image_"

    /**
     * 动态创建页面跳转图片共享动画的共享名称
     *
     * 去掉图片链接的查询参数后生成名称，解析失败时直接使用原链接
     */
    @Suppress("HardCodedStringLiteral")
    fun makeImageTransitionName(imageUrl: String): String {
        return try {
            // Dropping the query makes URLs that differ only in parameters, such as a.jpg?w=100
            // and a.jpg?w=200, map to the same name.
            val uri = Uri.parse(imageUrl).buildUpon().clearQuery().build()
            SHARE_IMAGE_PREFIX + EncryptUtils.encryptMD5ToString(uri.toString())
        } catch (e: Exception) {
            // If parsing throws, the raw URL, query included, is hashed instead.
            SHARE_IMAGE_PREFIX + EncryptUtils.encryptMD5ToString(imageUrl)
        }
    }
}
