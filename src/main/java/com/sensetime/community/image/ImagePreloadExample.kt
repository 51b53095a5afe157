/*
 * Shows how callers drive ImagePreLoader in six scenarios. Each companion function builds a single
 * URL or a list of URLs, picks a priority and sometimes a concurrency limit, and passes an
 * anonymous callback that only logs what it is told. The functions share nothing but the log tag,
 * and each one hands its work to ImagePreLoader and returns without waiting for results. The
 * nested PreloadManager is the only part that keeps state. It records the id of each batch it
 * starts and drops that id when the batch completes. It can also cancel every id still recorded or
 * clear the memory cache.
 */
package com.sensetime.community.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log

import com.sensetime.community.bean.WorkDetail

/**
 * 图片预加载使用示例
 * 展示各种预加载场景的使用方法
 */
class ImagePreloadExample {

    companion object {

        private const val TAG = "ImagePreloadExample"

        /**
         * 示例1：预加载用户头像
         */
        fun preloadUserAvatars(context: Context, avatarUrls: List<String>) {
            Log.d(TAG, "开始预加载用户头像，数量: ${avatarUrls.size}")

            // Requests HIGH priority with at most two concurrent loads. The callback only logs the
            // per-URL progress and the final success and failure totals that preloadBatch reports.
            ImagePreLoader.preloadBatch(
                context,
                avatarUrls,
                ImagePreLoader.Priority.HIGH,
                maxConcurrent = 2,
                callback = object : ImagePreLoader.BatchPreloadCallback {
                    override fun onProgress(current: Int, total: Int, url: String, success: Boolean) {
                        Log.d(TAG, "头像预加载进度: $current/$total, URL: $url, 成功: $success")
                    }

                    override fun onCompleted(successCount: Int, failedCount: Int) {
                        Log.d(TAG, "头像预加载完成，成功: $successCount, 失败: $failedCount")
                    }
                }
            )
        }

        /**
         * 示例2：预加载可见范围图片
         */
        fun preloadVisibleRangeImages(
            context: Context,
            allImageUrls: List<String>,
            firstVisiblePosition: Int,
            lastVisiblePosition: Int
        ) {
            // 预加载可见范围前后2个图片
            val startIndex = maxOf(0, firstVisiblePosition - 2)
            // Widens the visible window by two items on each side and clamps it to the list
            // bounds. With 10 URLs and positions 3 to 6, the range is 1 to 8. With positions 0 to
            // 9, it stays 0 to 9. An empty list makes endIndex -1.
            val endIndex = minOf(allImageUrls.size - 1, lastVisiblePosition + 2)

            Log.d(TAG, "预加载可见范围图片: $startIndex - $endIndex")

            // No priority is passed here, so preloadRange's default applies. The callback logs
            // either the range's success and failure counts or a single error message.
            ImagePreLoader.preloadRange(
                context,
                allImageUrls,
                startIndex,
                endIndex,
                callback = object : ImagePreLoader.RangePreloadCallback {
                    override fun onCompleted(
                        startIndex: Int,
                        endIndex: Int,
                        successCount: Int,
                        failedCount: Int
                    ) {
                        Log.d(TAG, "范围预加载完成: $startIndex-$endIndex, 成功: $successCount, 失败: $failedCount")
                    }

                    override fun onFailed(error: String) {
                        Log.e(TAG, "范围预加载失败: $error")
                    }
                }
            )
        }

        /**
         * 示例3：预加载重要图片（高优先级）
         */
        fun preloadImportantImage(context: Context, imageUrl: String) {
            Log.d(TAG, "预加载重要图片: $imageUrl")

            // IMMEDIATE is the strongest priority used in this file. The nullable drawable handed
            // to onSuccess is ignored, and only the URL is logged.
            ImagePreLoader.preloadSingle(
                context,
                imageUrl,
                ImagePreLoader.Priority.IMMEDIATE,
                callback = object : ImagePreLoader.PreloadCallback {
                    override fun onSuccess(url: String, drawable: Drawable?) {
                        Log.d(TAG, "重要图片预加载成功: $url")
                    }

                    override fun onFailed(url: String, error: String) {
                        Log.e(TAG, "重要图片预加载失败: $url, 错误: $error")
                    }
                }
            )
        }

        /**
         * 示例4：预加载Bitmap到内存
         */
        fun preloadImageToBitmap(context: Context, imageUrl: String, targetWidth: Int, targetHeight: Int) {
            Log.d(TAG, "预加载图片到Bitmap: $imageUrl")

            // Asks for a bitmap at the given target size. The success log prints the bitmap's
            // actual width and height, which can be compared with the requested size.
            ImagePreLoader.preloadToBitmap(
                context,
                imageUrl,
                targetWidth,
                targetHeight,
                callback = object : ImagePreLoader.BitmapPreloadCallback {
                    override fun onSuccess(url: String, bitmap: Bitmap) {
                        Log.d(TAG, "Bitmap预加载成功: $url, 尺寸: ${bitmap.width}x${bitmap.height}")
                    }

                    override fun onFailed(url: String, error: String) {
                        Log.e(TAG, "Bitmap预加载失败: $url, 错误: $error")
                    }
                }
            )
        }

        /**
         * 示例5：预加载作品详情相关图片
         */
        fun preloadWorkDetailImages(context: Context, workDetail: WorkDetail) {
            // Collects URLs in order: the watermark video URL first, then each work's image URL.
            // Null URLs are skipped, and a null imgList adds nothing.
            val imageUrls = mutableListOf<String>()

            // 添加水印视频地址（如果有）
            val watermarkVideoUrl = workDetail.watermarkVideoUrl
            if (watermarkVideoUrl != null) {
                imageUrls.add(watermarkVideoUrl)
            }

            // 添加作品图片
            workDetail.imgList?.forEach { work ->
                val imgUrl = work.imgUrl
                if (imgUrl != null) {
                    imageUrls.add(imgUrl)
                }
            }

            // With no URLs, no batch is started and nothing is logged. Otherwise the list is sent
            // at IMMEDIATE priority with up to three concurrent loads.
            if (imageUrls.isNotEmpty()) {
                Log.d(TAG, "开始预加载作品详情图片，数量: ${imageUrls.size}")

                ImagePreLoader.preloadBatch(
                    context,
                    imageUrls,
                    ImagePreLoader.Priority.IMMEDIATE,
                    maxConcurrent = 3,
                    callback = object : ImagePreLoader.BatchPreloadCallback {
                        override fun onProgress(current: Int, total: Int, url: String, success: Boolean) {
                            Log.d(TAG, "作品图片预加载进度: $current/$total")
                        }

                        override fun onCompleted(successCount: Int, failedCount: Int) {
                            Log.d(TAG, "作品图片预加载完成，成功: $successCount, 失败: $failedCount")
                        }
                    }
                )
            }
        }

        /**
         * 示例6：智能预加载管理器
         */
        class PreloadManager(private val context: Context) {

            /**
             * Holds the ids of batches started by this manager that have neither reported
             * completion nor been cancelled.
             */
            private val preloadTasks = mutableListOf<String>()

            /**
             * 开始预加载任务
             */
            fun startPreload(urls: List<String>) {
                // The id is the one preloadBatch returns, so cancelAllPreloads can cancel the
                // batch with it.
                var taskId = ""
                // maxConcurrent is not passed, so preloadBatch's default concurrency applies to
                // this batch.
                taskId = ImagePreLoader.preloadBatch(
                    context,
                    urls,
                    ImagePreLoader.Priority.NORMAL,
                    callback = object : ImagePreLoader.BatchPreloadCallback {
                        override fun onProgress(current: Int, total: Int, url: String, success: Boolean) {
                            // 进度不做处理
                        }

                        override fun onCompleted(successCount: Int, failedCount: Int) {
                            // Removing the finished id keeps cancelAllPreloads from cancelling a
                            // batch that has already completed.
                            preloadTasks.remove(taskId)
                            Log.d(TAG, "预加载任务完成: $taskId")
                        }
                    }
                )
                // The id is recorded only after preloadBatch has returned it.
                preloadTasks.add(taskId)
            }

            /**
             * 取消所有预加载任务
             */
            fun cancelAllPreloads() {
                // Cancels every batch still recorded, one id at a time.
                preloadTasks.forEach { taskId ->
                    ImagePreLoader.cancelPreload(taskId)
                }
                // Clearing after the loop drops every recorded id. A later cancelAllPreloads
                // therefore reaches only batches started after this call.
                preloadTasks.clear()
            }

            /**
             * 清理预加载缓存
             */
            fun clearCache() {
                // Only the memory cache is cleared, and images in the disk cache are kept.
                ImagePreLoader.clearCache(context, clearMemory = true, clearDisk = false)
            }
        }
    }
}
