/*
 * A Glide bitmap transformation that rounds each corner of an image with its own radius. transform
 * passes the four radii to TransformationUtils.roundedCorners. equals, hashCode and
 * updateDiskCacheKey make two instances with the same per-corner radii count as the same
 * transformation in Glide's memory and disk cache keys.
 */
package com.sensetime.community.image

import android.graphics.Bitmap

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bumptech.glide.util.Util

import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * 部分圆角Transformation
 * 用于创建四个角各自独立圆角半径可以不同
 */
class PartialRoundCornerTransform(
    private val mLeftTopRadius: Int,
    private val mRightTopRadius: Int,
    private val mLeftBottomRadius: Int,
    private val mRightBottomRadius: Int
) : BitmapTransformation() {
    
    companion object {
        private const val ID = "com.shyuhuankj.core.image.PartialRoundCornerTransform"
        /**
         * Encoded once with Glide's key charset and written first into every disk cache key, which
         * keeps these keys apart from those of other transformations.
         */
        private val ID_BYTES = ID.toByteArray(Key.CHARSET)
    }
    
    /**
     * 判断两个transform是否相等，用于缓存比较
     */
    override fun equals(other: Any?): Boolean {
        if (other !is PartialRoundCornerTransform) {
            return false
        }
        // All four radii must match corner by corner, so the same values placed on different
        // corners give unequal transforms.
        return mLeftTopRadius == other.mLeftTopRadius && 
               mLeftBottomRadius == other.mLeftBottomRadius && 
               mRightTopRadius == other.mRightTopRadius && 
               mRightBottomRadius == other.mRightBottomRadius
    }
    
    /**
     * 生成hashCode，用于缓存处理
     */
    override fun hashCode(): Int {
        val accumulator = 17
        // Only the sum of the radii enters the hash. For example, radii 8, 0, 0, 8 and 4, 4, 4, 4
        // both sum to 16 and share a hash, while equals still tells them apart.
        val radius = mLeftTopRadius + mLeftBottomRadius + mRightTopRadius + mRightBottomRadius
        val hash = Util.hashCode(radius, accumulator)
        // The radius hash is then combined with a fixed constant.
        return Util.hashCode(-1811027329, hash)
    }
    
    /**
     * 核心转换方法，将原始图片转换为带有指定圆角的图片
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The radii are passed as left-top, right-top, right-bottom, left-bottom.
        return TransformationUtils.roundedCorners(pool, toTransform,
            mLeftTopRadius.toFloat(), 
            mRightTopRadius.toFloat(), 
            mRightBottomRadius.toFloat(),
            mLeftBottomRadius.toFloat()
        )
    }

    /**
     * 用于磁盘缓存，更新消息摘要
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        // ByteBuffer writes big-endian by default, so each radius takes four bytes, e.g. 30 becomes 00 00 00 1E.
        val bytes = ByteBuffer.allocate(16).putInt(mLeftTopRadius).putInt(mRightTopRadius)
            .putInt(mRightBottomRadius).putInt(mLeftBottomRadius).array()
        // The digest receives the ID bytes followed by the 16 radius bytes, so instances that
        // differ in any corner feed different bytes into the disk cache key.
        messageDigest.update(bytes)
    }
}
