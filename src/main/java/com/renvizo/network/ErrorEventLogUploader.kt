/*
 * Reports a known error type by zipping recent logs and any crash files, uploading the archive,
 * then sending a feedback record that points at the uploaded file's URL. reportLog checks the
 * type, the free space and a per-type interval, then reportLogReal does the zip, upload and
 * feedback in one coroutine on the IO scope. Each type's last report time lives in its bean inside
 * typeMap.
 */
package com.renvizo.network

import android.os.Build
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.AppVersionUtils
import com.renvizo.common.utils.DeviceIdUtils
import com.renvizo.common.utils.FileUtils
import com.renvizo.common.utils.StorageUtils
import com.renvizo.common.utils.ZipUtils
import com.renvizo.network.bean.UpdateLogBean
import com.renvizo.network.service.UpdateLogService
import common.Logger2
import common.PathUtils
import com.renvizo.network.ServiceFactory
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

object ErrorEventLogUploader {

    const val TAG = "ErrorEventLogUploader"

    /**
     * SupervisorJob keeps one failed report coroutine from cancelling the scope, so later reports
     * can still launch.
     */
    val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    const val TYPE_SAVE_MEDIA_ERROR = 1//保存媒体文件失败
    const val TYPE_MISSING_AUDIO_TRACK = 2//录制的视频漏音轨

    /**
     * One bean per type lives as long as the object, so the lastReportTime set in reportLog
     * carries between calls; a type missing here is dropped.
     */
    val typeMap: Map<Int, ErrorLogBean> by lazy {
        mapOf(
            TYPE_SAVE_MEDIA_ERROR to ErrorLogBean(TYPE_SAVE_MEDIA_ERROR, "保存媒体文件失败"),
            TYPE_MISSING_AUDIO_TRACK to ErrorLogBean(TYPE_MISSING_AUDIO_TRACK, "录制音轨缺失")
        )
    }

    //两次log上报最小间隔
    const val REPORT_INTERVAL = 10 * 60 * 1000

    val updateLogService: UpdateLogService by lazy {
        ServiceFactory.create(UpdateLogService::class.java)
    }

    /**
     * Blocks on the first emission of uploadFile, so it must run off the main thread. It returns
     * null when the response data is null, and throws if the call fails.
     */
    private fun updateLog(logPath: String): String? {
        val file = File(logPath)
        val mediaType = "multipart/form-data".toMediaTypeOrNull()
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("dirName", "log")
        builder.addFormDataPart("file", file.name, RequestBody.create(mediaType, file))
        val requestBody = builder.build()

        val data = updateLogService.uploadFile(requestBody).blockingFirst().data as UpdateLogBean?
        return data?.mUrl
    }

    private fun zipLog(): String {
        AppUtils.getContext()
        val logDir = StorageUtils.getLogDir()
        val entrys = mutableListOf<ZipUtils.Entry>()

        //只收集最近一天修改过的日志
        val keepTime = 24 * 60 * 60 * 1000L
        // keepTime is 86,400,000 ms; a log changed 25 hours ago (90,000,000 ms) is left out.
        entrys.add(ZipUtils.Entry(logDir.path) {
            val now = System.currentTimeMillis()
            now - it!!.lastModified() < keepTime
        })
        AppUtils.getContext()
        val crashDir = StorageUtils.getCrashDir()
        // The null from listFiles counts as empty, so a missing or empty crash directory adds no
        // entry.
        if (crashDir.exists() && crashDir.listFiles()?.isNotEmpty() == true) {
            entrys.add(ZipUtils.Entry(crashDir.path, null))
        }
        // The millisecond timestamp in the name keeps each archive apart, as in
        // <millis>_feedback.zip2.
        val zipOutPath = StorageUtils.getFeedbackDir()
            .toString() + File.separator + "${System.currentTimeMillis()}_feedback.zip2"
        ZipUtils.zip(zipOutPath, entrys)
        Logger2.i(TAG, "zipFile finish", null)
        return zipOutPath
    }


    fun reportLog(type: Int) {
        Logger2.d(TAG,"reportLog")
        val errorBean = typeMap[type]
        if (errorBean == null) {
            Logger2.d(TAG,"reportLog null")
            return
        }
        // Reports are skipped below 200 after two divisions by 1024, which the log shows as
        // megabytes.
        val freeSpace = FileUtils.getFreeSpace() / 1024 / 1024
        if (freeSpace<200){
            Logger2.d(TAG,"reportLog return freeSpace = ${freeSpace}M")
            return
        }
        val useTime = System.currentTimeMillis()
        // REPORT_INTERVAL is 600,000 ms; a call 300,000 ms after the last report of the same type
        // is dropped.
        if (useTime - errorBean.lastReportTime < REPORT_INTERVAL) {
            Logger2.d(TAG,"reportLog in interval return")
            return
        }
        // The time is set before the async upload, so a failed upload still blocks that type for
        // the full interval.
        errorBean.lastReportTime = useTime
        reportLogReal(errorBean.showText)
    }

    private fun reportLogReal(showText: String) {
        scope.launch {
            Logger2.d(TAG, "reportLogReal showText = $showText")
            val logPathZip = zipLog()
            if (!PathUtils.isFileExists(logPathZip)) {
                return@launch
            }
            try {
                val logUrl = updateLog(logPathZip)
                // A null URL ends the report before the delete, so the zip stays in the feedback
                // directory.
                if (logUrl == null) {
                    return@launch
                }
                Logger2.d(TAG, "reportLogReal logUrl = $logUrl")
                // The zip is uploaded; the local copy goes.
                FileUtils.deleteFile(logPathZip)

                val map = HashMap<String, String>()
                map["questionDesc"] = showText
                map["contacts"] = "demo_contact"
                map["platform"] = "1"
                AppUtils.getContext()
                map["version"] = AppVersionUtils.getVersionName()
                //设备名
                val isRegistered = DeviceIdUtils.isRegistered()
                // Example result: Brand/Model/13-N, where -N marks an unregistered device.
                val device = "${Build.BRAND}/${Build.MODEL}/${Build.VERSION.RELEASE}${if (isRegistered) "" else "-N"}"
                map["device"] = device
                // sendFeedback completes after this block, so its errors go to the subscribe
                // callback, not to the catch below.
                map["logzip"] = logUrl

                //上传log 地址
                updateLogService.sendFeedback(map).subscribe({}, { Logger2.e(TAG, "reportLogReal", it) })
            } catch (e: Throwable) {
                Logger2.e(TAG,"reportLogReal", e)
            }
        }
    }
}
