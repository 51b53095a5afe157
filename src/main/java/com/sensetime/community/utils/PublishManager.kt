/*
 * Singleton that runs a content publish from images to server post. startPublish records the
 * cover, image count, activity name and filter source, then sets up the OSS upload helper once.
 * handlePublish stores a draft under a timestamp key, and doPublish uploads every image, maps the
 * results to ImageResource items and calls publishContent. Progress, success and failure reach
 * stateLiveData as UploadResult values built by checkResult. publishingKeys and isPublishing stop
 * clear() from releasing the helper while a publish runs, and rePublish replays a stored draft
 * along the same path.
 */
package com.sensetime.community.utils

import AppLogger.Logger
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.renvizo.common.utils.NetworkUtils
import com.sensetime.community.bean.BaseImageInfo
import com.sensetime.community.bean.ImageInfo
import com.sensetime.community.bean.ImageItem
import com.sensetime.community.bean.ImageResource
import com.sensetime.community.bean.OssUploadResult
import com.sensetime.community.bean.PublishDraft
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.bean.UploadResult
import com.sensetime.community.repository.CommunityRepo
import com.sensetime.community.service.OssUploadCallback
import com.sensetime.community.service.OssUploadHelper
import com.sensetime.community.service.OssUploadHelper.UploadInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Only reachable through the lazy companion instance, so drafts, flags and the LiveData are shared
 * by every caller.
 */
class PublishManager private constructor() {

    private val uploadHelper = OssUploadHelper.getInstance()
    /**
     * Holds every Rx subscription made here; clear() disposes them all at once.
     */
    private val disposables = CompositeDisposable()
    private val communityRepo = CommunityRepo()

    /**
     * Becomes true only after the helper's init reports success; clear() and a failed init reset
     * it, so the next startPublish initializes again.
     */
    private var isInit = false
    private var isPublishing = false
    /**
     * Timestamp keys of publishes still in flight; isPublishing is recomputed from whether this
     * set is empty when one finishes.
     */
    private val publishingKeys = HashSet<String>()

    val stateLiveData = MutableLiveData<UploadResult>()

    /**
     * These describe the latest startPublish call rather than a key; checkResult copies them into
     * every result it builds, whichever key it reports.
     */
    private var publishSize = 0
    private var publishCoverUrl: String? = null
    private var activityName: String? = null
    /**
     * Insertion-ordered drafts keyed by the timestamp tag; entries stay after success or failure
     * and are removed only by clear(true).
     */
    private val draftMap = LinkedHashMap<String, PublishDraft>()
    private var publishFilterSource: String? = null

    val publishDraftMap: Map<String, PublishDraft>
        get() = draftMap

    /**
     * Builds a result for one key and stamps the shared fields onto it; progress -1 is what the
     * failure paths pass.
     */
    fun checkResult(
        key: String,
        progress: Int,
        state: Int,
        msg: String? = null,
    ): UploadResult {
        return UploadResult(key, progress, state, msg).apply {
            coverUrl = publishCoverUrl
            size = publishSize
            activityName = this@PublishManager.activityName
            filterSource = publishFilterSource
        }
    }

    /**
     * Does nothing while any publish is running. Otherwise it disposes subscriptions, releases the
     * helper and marks it uninitialized, keeping drafts unless clearAll is true.
     */
    fun clear(clearAll: Boolean) {
        if (isPublishing) return
        disposables.clear()
        isInit = false
        uploadHelper.release()
        if (clearAll) {
            draftMap.clear()
        }
    }

    /**
     * 发布内容
     *
     * @param title 标题
     * @param description 描述
     * @param activityID 活动ID
     * @param imageUrls 图片URLs
     * @param onSuccess 成功回调
     * @param onFailed 失败回调
     */
    fun publishContent(
        title: String, description: String, activityID: String, imageUrls: List<ImageResource>,
        onSuccess: (Any) -> Unit,
        onFailed: (code: Int, msg: String) -> Unit
    ) {
        Logger.i(TAG, "publishContent, activityID :$activityID", null)
        disposables.add(
            communityRepo.publishContent(title, description, activityID, imageUrls)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (!response.isSuccess) {
                        // These two status codes are reported as STATE_FAILED_INVALID and any
                        // other unsuccessful response as STATE_FAILED_OTHER, with "发布失败" used when
                        // the server sends no message.
                        if (response.getStatusCode() == 1090006 || response.getStatusCode() == 1090005) {
                            onFailed.invoke(UploadResult.STATE_FAILED_INVALID, response.getStatusMessage() ?: "发布失败")
                        } else {
                            onFailed.invoke(UploadResult.STATE_FAILED_OTHER, response.getStatusMessage() ?: "发布失败")
                        }
                        return@subscribe
                    }

                    Logger.i(TAG, "发布成功: ${response.data}", null)
                    onSuccess.invoke(response.data)
                }, { throwable ->
                    Logger.e(TAG, "发布异常: ${throwable?.message}", null)
                    // A thrown error is always reported as STATE_FAILED_NET, with the message
                    // taken from NetworkChecker.checkNetError.
                    onFailed.invoke(UploadResult.STATE_FAILED_NET, NetworkChecker.checkNetError(throwable))
                })
        )
    }

    /**
     * An unknown tag is ignored and null draft fields become empty strings. startPublish creates a
     * fresh key, so the old draft stays and a new entry is added.
     */
    fun rePublish(context: Context, tag: String) {
        val draft = draftMap[tag] ?: return
        val title = draft.title ?: ""
        val description = draft.description ?: ""
        val activityID = draft.activityID ?: ""
        val activityName = draft.activityName ?: ""
        startPublish(context, title, description, activityID, activityName, draft.getSelectedImages())
    }

    /**
     * 提交发布请求（主入口）
     */
    fun startPublish(
        context: Context,
        title: String,
        description: String,
        activityID: String,
        activityName: String?,
        selectedImages: List<BaseImageInfo>
    ) {
        // The key is the current time in milliseconds as text; two publishes started in the same
        // millisecond would share one key and one draft entry.
        val tag = System.currentTimeMillis().toString()
        // selectedImages must be non-empty; the first image's file path is used as the cover.
        publishCoverUrl = selectedImages[0].filePath//封面图
        publishSize = selectedImages.size
        this.activityName = activityName
        publishFilterSource = getFilterSourceFromImages(selectedImages)
        // When not yet initialized, the publish starts only from the init success callback. On
        // failure a -1 result with the fail code is posted and no draft is stored.
        if (!isInit) {
            initOssUpload(context, {
                isInit = true
                handlePublish(tag, selectedImages, title, description, activityID)
            }, { failCode ->
                stateLiveData.postValue(checkResult(tag, -1, failCode))
                isInit = false
            })
        } else {
            handlePublish(tag, selectedImages, title, description, activityID)
        }
    }

    /**
     * 执行完整发布流程
     */
    private fun doPublish(
        title: String,
        description: String,
        activityID: String,
        selectedImages: List<BaseImageInfo>,
        onSuccess: (Any) -> Unit,
        onFailed: (code: Int, msg: String) -> Unit,
        onProgress: (progress: Int) -> Unit,
    ) {
        // 1. 准备上传文件
        val uploadInfos = selectedImages.map { image ->
            UploadInfo(image.filePath, image.imgWidth, image.imgHeight)
        }

        // 2. 启动上传
        val keyProgressMap = LinkedHashMap<String, Int>()
        // Used as the divisor that averages per-file progress over all files.
        val total = uploadInfos.size
        disposables.add(
            uploadHelper.uploadFiles(uploadInfos, null, object : OssUploadCallback {
                override fun onProgress(objectKey: String, progress: Int, currentSize: Long, totalSize: Long) {
                    super.onProgress(objectKey, progress, currentSize, totalSize)
                    keyProgressMap[objectKey] = progress
                    // Files that have not reported yet count as zero. For example, with three
                    // files at 100, 50 and not started, the sum 150 divided by 3 reports 50.
                    val totalProgress = keyProgressMap.values.sumOf { it }
                    onProgress(totalProgress / total)
                }

                // Failure is reported with an empty message as soon as any single file fails.
                override fun onFailure(objectKey: String, error: Exception) {
                    onFailed(getFailCode(), "")
                }
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ uploadResults ->
                    val successCount = uploadResults.count { it is OssUploadResult.Success }
                    // Every file must upload successfully; a single Failure result sends the whole
                    // publish to onFailed.
                    if (successCount == uploadInfos.size) {
                        // 从上传结果中提取 objectKey 和 filterId，创建 ImageResource 列表
                        val imageResourceList = mapUploadResultsToImageResources(uploadResults, uploadInfos, selectedImages)
                        // Mapping can drop items, for example a count mismatch or a non-ImageItem
                        // entry, so a shorter list is treated as a failed publish.
                        if (imageResourceList.size != uploadInfos.size) {
                            onFailed(getFailCode(), "")
                            return@subscribe
                        }
                        // 3. 调用发布内容接口
                        publishContent(title, description, activityID, imageResourceList, onSuccess, onFailed)
                    } else {
                        onFailed(getFailCode(), "")
                    }
                }, { throwable ->
                    onFailed(getFailCode(), "")
                })
        )
    }

    /**
     * Checked when a failure is reported: no connectivity gives STATE_FAILED_NET, and anything
     * else gives STATE_FAILED_OTHER.
     */
    fun getFailCode(): Int {
        return if (!NetworkUtils.isNetworkConnected()) UploadResult.STATE_FAILED_NET else UploadResult.STATE_FAILED_OTHER
    }

    // 只要有一张图片来自AI推荐即视为AI推荐，否则为手动选择
    private fun getFilterSourceFromImages(selectedImages: List<BaseImageInfo>): String {
        // The first ImageItem marked as AI recommended decides the result. Entries that are not
        // ImageItem are ignored, and an empty list yields the manual value.
        for (element in selectedImages) {
            if (element is ImageItem && element.filterSource == FILTER_SOURCE_AI_RECOMMEND) {
                return FILTER_SOURCE_AI_RECOMMEND
            }
        }
        return FILTER_SOURCE_MANUAL_SELECT
    }

    private fun handlePublish(
        key: String,
        selectedImages: List<BaseImageInfo>,
        title: String,
        description: String,
        activityID: String
    ) {
        // Set before the upload starts so clear() cannot release the helper underneath it. It is
        // set back to false by the success or failure callbacks once no other publish is running.
        publishingKeys.add(key)
        isPublishing = true
        // The draft is stored before uploading so rePublish can replay this key whatever the
        // outcome.
        draftMap[key] = PublishDraft(key, selectedImages, title, description, activityID)
        // Both terminal callbacks drop the key and clear isPublishing only when no other key
        // remains. Each progress update re-adds the key and forces isPublishing back to true.
        doPublish(title, description, activityID, selectedImages, onSuccess = {
            val checkResult = checkResult(key, 100, UploadResult.STATE_SUCCESS)
            checkResult.publishResponse = it as RecommendItemBean
            stateLiveData.postValue(checkResult)
            publishingKeys.remove(key)
            isPublishing = publishingKeys.isNotEmpty()
        }, onFailed = { code: Int, msg: String ->
            stateLiveData.postValue(checkResult(key, -1, code, msg))
            publishingKeys.remove(key)
            isPublishing = publishingKeys.isNotEmpty()
        }, onProgress = { progress ->
            stateLiveData.postValue(checkResult(key, progress, UploadResult.STATE_PROGRESS))
            publishingKeys.add(key)
            isPublishing = true
        })
    }

    /**
     * Any false result or thrown error is turned into a fail code by getFailCode, taken at that
     * moment.
     */
    private fun initOssUpload(context: Context, onSuccess: () -> Unit, onFailed: (code: Int) -> Unit) {
        disposables.add(
            uploadHelper.initOssUpload(context, "publish")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ success ->
                    if (success) {
                        onSuccess()
                        Logger.i(TAG, "OSS初始化成功", null)
                    } else {
                        onFailed(getFailCode())
                        Logger.e(TAG, "OSS初始化失败", null)
                    }
                }, { throwable ->
                    onFailed(getFailCode())
                    Logger.e(TAG, "OSS初始化异常", throwable)
                })
        )
    }

    /**
     * 将上传结果映射为 ImageResource 列表
     *
     * @param results 上传结果列表
     * @param uploadInfos 上传信息列表
     * @param electedImages 选中的图片列表
     */
    private fun mapUploadResultsToImageResources(
        results: List<OssUploadResult>,
        uploadInfos: List<UploadInfo>,
        electedImages: List<BaseImageInfo>
    ): List<ImageResource> {
        val imageResourceList = ArrayList<ImageResource>()
        var successCount = 0
        var failureCount = 0

        // 确保结果数量和选中的图片数量一致
        if (results.size != electedImages.size) {
            Logger.e(TAG, "mapUploadResultsToImageResources: 结果数量不匹配 - results.size=${results.size}, mSelectedImages.size=${electedImages.size}", null)
            // Returning an empty list makes doPublish's size check fail whenever images were
            // selected.
            return imageResourceList
        }

        results.forEachIndexed { index, result ->
            when (result) {
                is OssUploadResult.Success -> {
                    try {
                        // An entry that is not an ImageItem throws a ClassCastException here. The
                        // catch below counts it as a failure and skips that index.
                        val imageItem = electedImages.get(index) as ImageItem
                        val uploadInfo = uploadInfos[index]

                        // Height is passed before width, and non-positive dimensions are clamped
                        // to 0; a width of -1 becomes 0.
                        val imageInfo = ImageInfo(
                            if (uploadInfo.height > 0) uploadInfo.height else 0,
                            if (uploadInfo.width > 0) uploadInfo.width else 0
                        )

                        // Combines the uploaded object key with the image's work type and filter
                        // id, keeping the order of the selected images.
                        val imageResource = ImageResource(
                            imageItem.workType,
                            result.objectKey,
                            imageItem.filterId,
                            imageInfo
                        )

                        imageResourceList.add(imageResource)
                        successCount++
                        Logger.i(TAG, "mapUploadResultsToImageResources: 创建ImageResource成功 - index=$index, objectKey=${result.objectKey}, eTag=${result.eTag}, filterId=${imageItem.filterId}, width=${imageItem.width}, height=${imageItem.height}", null)
                    } catch (e: Exception) {
                        failureCount++
                        Logger.e(TAG, "mapUploadResultsToImageResources: 创建ImageResource异常 - index=$index, error=${e.message}", null)
                    }
                }

                is OssUploadResult.Failure -> {
                    failureCount++
                    Logger.e(TAG, "mapUploadResultsToImageResources: 上传失败 - index=$index, objectKey=${result.objectKey}, error=${result.error.message}", null)
                }
            }
        }

        Logger.i(TAG, "mapUploadResultsToImageResources: 处理完成 - 成功:$successCount, 失败:$failureCount, 总计:${imageResourceList.size}", null)
        return imageResourceList
    }

    companion object {
        private const val TAG = "PublishManager"
        const val FILTER_SOURCE_AI_RECOMMEND = "aiRecommend"
        const val FILTER_SOURCE_MANUAL_SELECT = "manualSelect"

        /**
         * Created on first access; Kotlin's default lazy is synchronized, so all threads get the
         * same instance.
         */
        val instance: PublishManager by lazy {
            PublishManager()
        }

    }
}
