/*
 * Lets the user crop an image, given by content URI, in a circular crop view, and hands back the
 * path of a JPEG of the crop. A caller starts it through startForResult. initData reads the URI,
 * then loadImage reads the image bounds, picks a power-of-two sample size that brings the longer
 * side toward 2048 pixels, and shows the decoded bitmap in the crop view. Confirm asks the view
 * for the cropped bitmap, writes it to the cache directory and returns its path with RESULT_OK.
 * Each failure in loading, cropping or saving logs and finishes with RESULT_CANCELED.
 */
package com.sensetime.community

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.TextView

import com.renvizo.base.activity.BaseFullActivity
import com.sensetime.community.widget.CircleCropView

import logging.Logger2

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import kotlin.math.min

class CircleCropActivity : BaseFullActivity() {

    private lateinit var mCropView: CircleCropView
    private lateinit var mCancelBtn: TextView
    private lateinit var mConfirmBtn: TextView

    private var mImageUri: Uri? = null
    /**
     * Decoded, downsampled image handed to the crop view and recycled in onDestroy.
     */
    private var mOriginalBitmap: Bitmap? = null
    private var mScaledBitmap: Bitmap? = null

    override fun getLayoutId(): Int = R.layout.activity_circle_crop

    override fun initView() {
        mCropView = findViewById(R.id.circle_crop_view)!!
        mCancelBtn = findViewById(R.id.btn_cancel)!!
        mConfirmBtn = findViewById(R.id.btn_confirm)!!
    }

    override fun initData() {
        mImageUri = intent.getParcelableExtra(EXTRA_IMAGE_URI)

        // Without a URI there is nothing to load, so the activity cancels at once and returns
        // before loadImage runs.
        if (mImageUri == null) {
            Logger2.error(TAG, "Image URI is null", null)
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        loadImage()
    }

    override fun initListener() {
        mCancelBtn.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        mConfirmBtn.setOnClickListener {
            cropImage()
        }
    }

    private fun loadImage() {
        try {
            // The bounds are read first so the sample size can be chosen before any pixel memory
            // is allocated.
            val sizeResult = getImageSize(mImageUri!!)
            if (sizeResult == null) {
                Logger2.error(TAG, "Failed to get image size", null)
                setResult(RESULT_CANCELED)
                finish()
                return
            }

            val (originalWidth, originalHeight) = sizeResult
            Logger2.info(TAG, "Original image size: ${originalWidth}x${originalHeight}", null)

            val targetScale = calculateOptimalScale(originalWidth, originalHeight)
            Logger2.info(TAG, "Calculated scale: $targetScale", null)

            // Opens a second stream for the URI, because the bounds pass has already read through
            // the first one.
            mOriginalBitmap = loadScaledBitmap(mImageUri!!, targetScale)
            if (mOriginalBitmap == null) {
                Logger2.error(TAG, "Failed to load scaled image", null)
                setResult(RESULT_CANCELED)
                finish()
                return
            }

            Logger2.info(TAG, "Loaded bitmap size: ${mOriginalBitmap!!.width}x${mOriginalBitmap!!.height}", null)

            mCropView.setImageBitmap(mOriginalBitmap!!)

        } catch (e: Exception) {
            Logger2.error(TAG, "Error loading image", e)
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Returns the factor that fits both sides within MAX_IMAGE_SIZE, capped at 1 so small images
     * are never enlarged. For 8192x4096 it is min(0.25, 0.5, 1) = 0.25, and for 1000x800 it is 1.
     */
    private fun calculateOptimalScale(originalWidth: Int, originalHeight: Int): Float {
        val scaleX = MAX_IMAGE_SIZE.toFloat() / originalWidth
        val scaleY = MAX_IMAGE_SIZE.toFloat() / originalHeight

        return min(min(scaleX, scaleY), 1.0f)
    }

    private fun getImageSize(uri: Uri): Pair<Int, Int>? {
        var inputStream: InputStream? = null
        return try {
            inputStream = contentResolver.openInputStream(uri)
            val options = BitmapFactory.Options().apply {
                // Only the header is parsed, so decodeStream returns no bitmap and just fills
                // outWidth and outHeight. These stay non-positive when the stream is not a
                // decodable image, which makes the method return null.
                inJustDecodeBounds = true
            }

            BitmapFactory.decodeStream(inputStream, null, options)
            inputStream?.close()

            if (options.outWidth > 0 && options.outHeight > 0) {
                Pair(options.outWidth, options.outHeight)
            } else {
                null
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "Error getting image size", e)
            null
        }
    }

    private fun loadScaledBitmap(uri: Uri, scale: Float): Bitmap? {
        var inputStream: InputStream? = null
        return try {
            inputStream = contentResolver.openInputStream(uri)
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = false
                inSampleSize = calculateInSampleSize(scale)
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }

            val bitmap = BitmapFactory.decodeStream(inputStream, null, options)
            inputStream?.close()
            bitmap
        } catch (e: Exception) {
            Logger2.error(TAG, "Error loading scaled bitmap", e)
            null
        }
    }

    // Rounds the sample size up to the next power of two
    private fun calculateInSampleSize(scale: Float): Int {
        // Truncates the reciprocal, so a scale of 0.25 gives 4 and stays 4. A 12288-pixel-wide
        // image has a scale of about 0.1667, which gives 6 and is then raised to 8. A scale of 1
        // gives 1, meaning no downsampling.
        val inSampleSize = (1.0f / scale).toInt().coerceAtLeast(1)

        val powerOfTwo = Integer.highestOneBit(inSampleSize)
        return if (powerOfTwo != inSampleSize) {
            powerOfTwo shl 1
        } else {
            powerOfTwo
        }
    }

    private fun cropImage() {
        try {
            // A null result from the view counts as a failed crop and cancels instead of returning
            // a path.
            val croppedBitmap = mCropView.getCroppedBitmap()
            if (croppedBitmap != null) {
                val croppedImagePath = saveCroppedImage(croppedBitmap)
                val resultIntent = Intent().apply {
                    putExtra(EXTRA_CROPPED_IMAGE_PATH, croppedImagePath)
                }
                setResult(RESULT_OK, resultIntent)
                finish()
            } else {
                Logger2.error(TAG, "Failed to crop image", null)
                setResult(RESULT_CANCELED)
                finish()
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "Error cropping image", e)
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    @Throws(IOException::class)
    private fun saveCroppedImage(bitmap: Bitmap): String {
        // The millisecond timestamp gives each save a fresh name in the cache directory, so a
        // later crop writes a new file rather than reusing an earlier name.
        val fileName = "cropped_avatar_${System.currentTimeMillis()}.jpg"
        val file = File(cacheDir, fileName)

        try {
            val outputStream = FileOutputStream(file)
            val quality = 90
            // The stream is flushed and closed before the result is checked. A false result
            // becomes an IOException, which cropImage turns into RESULT_CANCELED.
            val compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            outputStream.flush()
            outputStream.close()
            if (!compressed) {
                throw IOException("Bitmap could not be encoded as JPEG")
            }

            return file.absolutePath
        } catch (e: IOException) {
            Logger2.error(TAG, "Error saving cropped image", e)
            throw e
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recycled after super.onDestroy, once the activity is going away; the crop view was given
        // this same bitmap.
        mOriginalBitmap?.recycle()
        mScaledBitmap?.recycle()
    }

    companion object {
        private const val TAG = "CircleCropActivity"
        private const val MAX_IMAGE_SIZE = 2048
        const val EXTRA_IMAGE_URI = "extra_image_uri"

        const val EXTRA_CROPPED_IMAGE_PATH = "extra_cropped_image_path"
        const val REQUEST_CROP_IMAGE = 1001

        /**
         * Launches the crop screen with REQUEST_CROP_IMAGE. On RESULT_OK the caller finds the
         * saved file path under EXTRA_CROPPED_IMAGE_PATH in the result intent.
         */
        fun startForResult(activity: Activity, imageUri: Uri) {
            val intent = Intent(activity, CircleCropActivity::class.java).apply {
                putExtra(EXTRA_IMAGE_URI, imageUri)
            }
            activity.startActivityForResult(intent, REQUEST_CROP_IMAGE)
        }
    }
}
