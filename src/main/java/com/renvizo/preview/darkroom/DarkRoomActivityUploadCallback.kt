/*
 * Handles a result-image upload outcome: an error message goes into the shared reference, a
 * success URL onto the activity, and either path then calls checkCompletion.
 */
package com.renvizo.preview.darkroom

import AppLogger.Logger2
import com.renvizo.preview.fragment.H5WebFragment
import kotlin.jvm.internal.Ref

class DarkRoomActivityUploadCallback(
    private val activity: DarkRoomActivity,
    private val checkCompletion: () -> Unit,
    private val resultUploadError: Ref.ObjectRef<String?>
) : H5WebFragment.UploadCallback {
    
    override fun onError(error: String) {
        Logger2.w("DarkRoomActivity", "结果图上传失败: $error", null)
        resultUploadError.element = error
        // Runs after the error is stored, so the completion check already sees it set.
        checkCompletion()
    }
    override fun onSuccess(resultUrl: String) {
        Logger2.d("DarkRoomActivity", "结果图上传成功: $resultUrl", null)
        activity.mFilteredImageUrl = resultUrl
        checkCompletion()
    }
}
