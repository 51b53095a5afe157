/*
 * Saves a record of one capture into a single state directory. saveTakeShotState can rotate and
 * mirror the source bitmap and write it as a JPEG, then copies the output image already written at
 * HandleInfo.path. It then writes HandleInfo with camera, image, border, media and device details
 * to a pretty-printed JSON file. Files use fixed names, so each save replaces what an earlier save
 * wrote under the same name. A save that skips the source or output image leaves the earlier copy
 * in place. Failures are caught and logged rather than thrown to the caller.
 */
package com.renvizo.preview.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.hardware.Camera
import android.os.Build
import android.text.TextUtils
import com.blankj.utilcode.util.Utils
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.DeviceIdUtils
import com.renvizo.common.utils.DeviceLevelUtils
import com.renvizo.common.utils.StorageUtils
import com.renvizo.core.Effect
import com.renvizo.core.FilterEffect
import com.renvizo.preview.bean.frame.OutBorderBean
import com.renvizo.preview.bean.frame.PositionInfo
import com.renvizo.preview.bean.frame.SizeInfo
import com.renvizo.preview.db.entity.MediaEntity
import com.renvizo.preview.utils.PictureFilter.HandleInfo
import logger.dw
import logger.iw
import logger.tw
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

/**
 * 拍摄状态保存工具类
 * 用于保存HandlerInfo、输入图片信息到本地文件
 */
object TakeShotStateHelper {

    private const val TAG = "TakeShotStateHelper"

    /**
     * Fixed file names inside the state directory; each save writes over the previous file with
     * the same name rather than adding new ones.
     */
    private const val SOURCE_IMAGE_NAME = "source.jpg"      // 原始输出图片


    private const val INFO_FILE_NAME = "info.json"          // 所有信息改为JSON存储


    private const val OUTPUT_IMAGE_NAME = "output.jpg"      // 输出图片


    /**
     * 是否启用拍摄状态保存功能
     */
    val enabled: Boolean by lazy { true }


    /**
     * Lowercases Build.BRAND and tests it with find, so any of the four names appearing anywhere
     * in the string counts. Only when the brand gives no match is Build.MANUFACTURER tested the
     * same way. Any exception is logged and the result is false.
     */
    private fun isTackedDevice():Boolean{
        try {
            if (Pattern.compile("(vivo|oppo|xiaomi|huawei)")
                .matcher(Build.BRAND.lowercase()).find()
            )
            {
                return true
            }
            else if (Pattern.compile("(vivo|oppo|xiaomi|huawei)")
                .matcher(Build.MANUFACTURER.lowercase()).find()
            ){
                return true


            }




        } catch (e: Exception) {
            tw(TAG, "Failed to check tracked device", e)
        }
        return false
    }

    /**
     * 保存拍摄状态
     * @param handleInfo HandlerInfo对象包含所有拍摄相关信息
     * @param sourceBitmap 源输入图片bitmap（可为null）
     */
    fun saveTakeShotState(
        handleInfo: HandleInfo,
        sourceBitmap: Bitmap? = null
    ) {
        // 开关检测
        if (!enabled) {
            return
        }
        // 直播图片模式不保存
        if (handleInfo.picture2Video) {
            // Captures with picture2Video set are skipped entirely, so no image and no JSON is
            // written for them.
            return
        }

        // One try wraps the whole save, so an exception that escapes a step, such as a failed
        // output copy, stops the later steps, including the JSON write, and is only logged.
        try {
            // 确保目录存在
            val stateDir = StorageUtils.getTakeShotStateDir()
            if (!stateDir.exists()) {
                stateDir.mkdirs()
            }

            // 保存原始图片 - 根据相机旋转角度旋转bitmap
            sourceBitmap?.let { bitmap ->
                if (!bitmap.isRecycled) {
                    // rotateBitmapIfNeeded returns the same instance when rotation is 0, the
                    // bitmap is recycled or the transform fails, and a new bitmap otherwise.
                    val rotatedBitmap = rotateBitmapIfNeeded(bitmap, handleInfo)
                    val sourceFile = File(stateDir, SOURCE_IMAGE_NAME)
                    saveBitmapToFile(rotatedBitmap, sourceFile)
                    // 如果创建了新的旋转bitmap，需要回收
                    if (rotatedBitmap != bitmap) {
                        // Only a new bitmap made by the rotation is freed once it is written; the
                        // caller's bitmap is left for the caller to manage.
                        rotatedBitmap.recycle()
                    }
                }
            }


            // 复制输出图片
            if (!handleInfo.picture2Video && !handleInfo.path.isNullOrEmpty()) {
                val destOutputFile = File(handleInfo.path)
                val targetOutputFile = File(stateDir, OUTPUT_IMAGE_NAME)
                // A missing output file is skipped without a log, which leaves any earlier
                // output.jpg in the directory.
                if (destOutputFile.exists()) {
                    // overwrite = true is needed because copyTo otherwise throws
                    // FileAlreadyExistsException when an earlier save already left output.jpg
                    // there.
                    destOutputFile.copyTo(targetOutputFile, overwrite = true)
                    dw(TAG, "Output image copied from: ${destOutputFile.absolutePath} to: ${targetOutputFile.absolutePath}", null)
                }
            }

            // 保存所有信息到JSON文件
            val infoFile = File(stateDir, INFO_FILE_NAME)
            // The JSON is written last, after both images, and it records the destination path
            // rather than the copy's path.
            saveHandlerInfoToJson(handleInfo, infoFile)

            iw(TAG, "Take shot state saved successfully")

        } catch (e: Exception) {
            tw(TAG, "Failed to save take shot state", e)
        }
    }

    /**
     * 根据相机旋转角度旋转bitmap
     */
    private fun rotateBitmapIfNeeded(bitmap: Bitmap, handlerInfo: HandleInfo): Bitmap {
        // 如果不需要旋转，直接返回原bitmap
        if (handlerInfo.rotation == 0 || bitmap.isRecycled) {
            return bitmap
        }

        // The matrix rotates by handleInfo.rotation degrees about the centre, and for the front
        // camera it then flips horizontally. createBitmap sizes the result to fit the transformed
        // image, so a 4000x3000 source rotated by 90 comes out 3000x4000.
        return try {
            val matrix = Matrix()
            // 设置旋转角度
            matrix.setRotate(handlerInfo.rotation.toFloat(), bitmap.width / 2f, bitmap.height / 2f)
            
            // 如果是前置摄像头，需要水平镜像
            if (handlerInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (handlerInfo.cameraVideoRenderRotation == 270) {
                    // postScale runs after the rotation, so it mirrors the already rotated image;
                    // every front-camera branch applies this same flip.
                    matrix.postScale(-1f, 1f) // 水平镜像
                } else if (handlerInfo.deviceDirection * 90 == 90) {
                    matrix.postScale(-1f, 1f) // 水平镜像
                } else {
                    // 其他情况也水平镜像
                    matrix.postScale(-1f, 1f) // 水平镜像
                }
            }
            
            // filter = true asks for bilinear sampling while the matrix is applied to the full
            // source area.
            val rotatedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height,
                matrix, true
            )
            
            dw(TAG, "Bitmap rotated by ${handlerInfo.rotation} degrees, " +
                    "cameraId: ${handlerInfo.facing}, cameraVideoRenderRotation: ${handlerInfo.cameraVideoRenderRotation}, " +
                    "deviceRotation: ${handlerInfo.deviceDirection * 90}", null)
            rotatedBitmap
        } catch (e: Exception) {
            tw(TAG, "Failed to rotate bitmap", e)
            // On failure the unrotated input is returned, so source.jpg is stored without rotation
            // and the caller, seeing the same instance, does not recycle it.
            bitmap
        }
    }

    /**
     * 保存Bitmap到文件
     */
    private fun saveBitmapToFile(bitmap: Bitmap, file: File) {
        try {
            // use closes the stream even if compress throws; quality 100 is the highest JPEG
            // quality setting.
            FileOutputStream(file).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                outputStream.flush()
            }
            dw(TAG, "Bitmap saved to: ${file.absolutePath}", null)
        } catch (e: IOException) {
            // Only IOException is caught here; any other exception reaches saveTakeShotState's
            // catch and skips the output copy and JSON write.
            tw(TAG, "Failed to save bitmap to file: ${file.absolutePath}", e)
        }
    }

    /**
     * 将HandlerInfo信息保存到JSON文件
     */
    private fun saveHandlerInfoToJson(handleInfo: HandleInfo, file: File) {
        try {
            // The top-level object gets camera, image, border, media, device, handlerInfo, time
            // and timestamp keys; handlerInfo repeats most camera and image fields so it can be
            // read on its own.
            val jsonObject = JSONObject()
            
            // 保存HandlerInfo基本信息
            val handlerInfoJson = JSONObject().apply {
                // Only the byte count of data is recorded, not the bytes; null data is stored as
                // 0, and null strings below are stored as "".
                put("dataLength", handleInfo.data?.size ?: 0)
                put("dstPath", handleInfo.path ?: "")
                put("name", handleInfo.name ?: "")
                put("cameraOrientation", handleInfo.rotation)
                put("cameraId", handleInfo.facing)
                put("picture2Video", handleInfo.picture2Video)
                put("outputWidth", handleInfo.outputWidth)
                put("outputHeight", handleInfo.outputHeight)
                // deviceDirection is multiplied by 90 before storing, so a value of 3 is written
                // as 270.
                put("deviceRotation", handleInfo.deviceDirection * 90)
                put("rotation", handleInfo.rotation)
                put("width", handleInfo.pictureWidth)
                put("height", handleInfo.pictureHeight)
                put("cameraVideoRenderRotation", handleInfo.cameraVideoRenderRotation)
                put("outBitmapWidth", handleInfo.outBitmapWidth)
                put("outBitmapHeight", handleInfo.outBitmapHeight)
                put("thumbnailPath", handleInfo.thumbnailPath ?: "")
                put("needThumbnail", handleInfo.needThumbnail)
                put("minSize", handleInfo.minSize)
                put("scale", handleInfo.scale)
                put("pngFmt", handleInfo.picture2Video)
                
                // 保存effects信息
                val effectsArray = JSONArray()
                // A null effects list still produces an empty effects array, so the key is always
                // present.
                handleInfo.effects?.forEach { effect: Effect ->
                    val effectJson = JSONObject().apply {
                        // The type is the effect's runtime class simple name, the path is its
                        // FilterEffect path text parameter, and the id is the raw params entry or
                        // "" when absent.
                        put("type", effect.javaClass.simpleName)
                        put("path", effect.getTextParam(FilterEffect.PARAM_PATH))
                        put("id", effect.params["id"] ?: "")
                    }
                    effectsArray.put(effectJson)
                }
                put("effects", effectsArray)
            }
            
            // 保存相机相关信息
            val cameraJson = JSONObject().apply {
                put("cameraId", handleInfo.facing)
                put("cameraOrientation", handleInfo.rotation)
                put("cameraVideoRenderRotation", handleInfo.cameraVideoRenderRotation)
                put("deviceRotation", handleInfo.deviceDirection * 90)
                put("rotation", handleInfo.rotation)
            }
            jsonObject.put("camera", cameraJson)
            
            // 保存图片相关信息
            val imageJson = JSONObject().apply {
                put("outputWidth", handleInfo.outputWidth)
                put("outputHeight", handleInfo.outputHeight)
                put("width", handleInfo.pictureWidth)
                put("height", handleInfo.pictureHeight)
                put("outBitmapWidth", handleInfo.outBitmapWidth)
                put("outBitmapHeight", handleInfo.outBitmapHeight)
                put("minSize", handleInfo.minSize)
                put("scale", handleInfo.scale)
                put("pngFmt", handleInfo.picture2Video)
                put("picture2Video", handleInfo.picture2Video)
            }
            jsonObject.put("image", imageJson)
            
            // 保存边框信息
            val borderJson = JSONObject()
            // With no outBorder, the empty object is still stored under border. The border,
            // contentFrame and targetSize sub-objects appear only when their source field is
            // non-null.
            handleInfo.outBorder?.let { borderBean: OutBorderBean ->
                borderJson.apply {
                    put("bgImage", borderBean.mBgImage ?: "")
                    put("path", borderBean.mPath ?: "")
                    borderBean.mBorder?.let { positionInfo: PositionInfo ->
                        put("border", JSONObject().apply {
                            put("offsetX", positionInfo.mOffsetX)
                            put("offsetY", positionInfo.mOffsetY)
                            put("width", positionInfo.mWidth)
                            put("height", positionInfo.mHeight)
                        })
                    }
                    borderBean.mContentFrame?.let { positionInfo: PositionInfo ->
                        put("contentFrame", JSONObject().apply {
                            put("offsetX", positionInfo.mOffsetX)
                            put("offsetY", positionInfo.mOffsetY)
                            put("width", positionInfo.mWidth)
                            put("height", positionInfo.mHeight)
                        })
                    }
                    borderBean.mSizeInfo?.let { sizeInfo: SizeInfo ->
                        put("targetSize", JSONObject().apply {
                            put("width", sizeInfo.mWidth)
                            put("height", sizeInfo.mHeight)
                        })
                    }
                }
            }
            jsonObject.put("border", borderJson)
            
            // 保存媒体信息
            val mediaJson = JSONObject()
            // As with border, a null mediaEntity leaves an empty media object rather than a
            // missing key.
            handleInfo.mediaEntity?.let { mediaEntity: MediaEntity ->
                mediaJson.apply {
                    put("id", mediaEntity.id)
                    put("path", mediaEntity.path ?: "")
                    put("takeMode", mediaEntity.takeMode)
                    put("rotation", mediaEntity.rotation)
                    put("firstFramePath", mediaEntity.firstFramePath ?: "")
                    put("picToVideoPath", mediaEntity.picToVideoPath ?: "")
                    put("duration", mediaEntity.duration)
                    put("position", mediaEntity.position)
                    put("themeType", mediaEntity.themeType ?: "")
                    put("deleteStatus", mediaEntity.deleteStatus)
                    put("deleteTime", mediaEntity.deleteTime)
                    put("captureTime", mediaEntity.captureTime)
                    put("themeKey", mediaEntity.themeKey ?: "")
                    put("subThemeKey", mediaEntity.subThemeKey ?: "")
                    put("thumbnailScaleType", mediaEntity.thumbnailScaleType)
                    put("width", mediaEntity.width)
                    put("height", mediaEntity.height)
                    put("validWidth", mediaEntity.validWidth)
                    put("validHeight", mediaEntity.validHeight)
                    put("combineStatus", mediaEntity.combineStatus)
                    put("playTypeKey", mediaEntity.playTypeKey)
                    put("playGameId", mediaEntity.playGameId ?: "")
                }
            }
            jsonObject.put("media", mediaJson)
            
            // 保存设备信息
            val deviceJson = JSONObject()
            // Device details have their own try. If it fails, the fields already put stay and the
            // file is still written with every other section.
            try {
                val context = AppUtils.appContext()
                deviceJson.apply {
                    // 设备等级信息
                    put("cpuLevel", DeviceLevelUtils.cpuLevel())
                    put("memLevel", DeviceLevelUtils.memLevel(context))
                    put("deviceLevel", DeviceLevelUtils.deviceLevel(context))
                    put("deviceLevelConfidence", DeviceLevelUtils.deviceLevelConfidence(context))
                    
                    // 设备基本信息
                    put("brand", Build.BRAND)
                    put("model", Build.MODEL)
                    put("hardware", Build.HARDWARE)
                    put("manufacturer", Build.MANUFACTURER)
                    put("product", Build.PRODUCT)
                    put("device", Build.DEVICE)
                    put("board", Build.BOARD)
                    
                    // 系统版本信息
                    put("sdkInt", Build.VERSION.SDK_INT)
                    put("release", Build.VERSION.RELEASE)
                    put("codename", Build.VERSION.CODENAME)
                    
                    // 设备标识信息
                    put("deviceId", DeviceIdUtils.deviceId())
                    put("deviceToken", DeviceIdUtils.deviceToken())
                    put("umid", if (!TextUtils.isEmpty(DeviceIdUtils.umidString)) {
                        DeviceIdUtils.umidString
                    } else {
                        // 如果umid为空，尝试重新获取
                        try {
                            // When the cached umid is empty it is requested again and stored back
                            // into DeviceIdUtils, so later saves reuse it. If that throws, the
                            // empty value is written.
                            DeviceIdUtils.umidString = com.umeng.commonsdk.UMConfigure.getUMIDString(Utils.getApp())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        DeviceIdUtils.umidString
                    })
                    put("androidId", android.provider.Settings.Secure.getString(AppUtils.appContext().contentResolver, android.provider.Settings.Secure.ANDROID_ID))
                    
                    // 屏幕信息
                    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as android.view.WindowManager
                    val displayMetrics = android.util.DisplayMetrics()
                    // getMetrics gives the area available to the app, which can leave out system
                    // bars; getRealMetrics below gives the full display size.
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics)
                    put("screenWidth", displayMetrics.widthPixels)
                    put("screenHeight", displayMetrics.heightPixels)
                    put("screenDensity", displayMetrics.density)
                    put("screenDensityDpi", displayMetrics.densityDpi)
                    put("screenScaledDensity", displayMetrics.scaledDensity)
                    put("screenXdpi", displayMetrics.xdpi)
                    put("screenYdpi", displayMetrics.ydpi)
                    
                    // 屏幕真实尺寸
                    val realDisplayMetrics = android.util.DisplayMetrics()
                    windowManager.getDefaultDisplay().getRealMetrics(realDisplayMetrics)
                    put("realScreenWidth", realDisplayMetrics.widthPixels)
                    put("realScreenHeight", realDisplayMetrics.heightPixels)
                }
            } catch (e: Exception) {
                tw(TAG, "Failed to get device info", e)
            }
            jsonObject.put("device", deviceJson)
            jsonObject.put("handlerInfo", handlerInfoJson)
            
            // 添加时间戳
            val currentTime = System.currentTimeMillis()
            // time holds the same instant as timestamp, formatted in the default timezone with
            // millisecond precision, while timestamp holds it as epoch milliseconds.
            jsonObject.put("time", SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date(currentTime)))
            jsonObject.put("timestamp", currentTime)

            // toString(2) indents by two spaces, and writeText replaces the whole file using
            // UTF-8.
            val jsonString = jsonObject.toString(2) // 美化输出
            file.writeText(jsonString)
            dw(TAG, "HandlerInfo saved to: ${file.absolutePath}", null)
        } catch (e: Exception) {
            tw(TAG, "Failed to save HandlerInfo to JSON: ${file.absolutePath}", e)
        }
    }

    /**
     * 清理拍摄状态目录
     */
    fun clearTakeShotState() {
        // Only plain files in the directory are deleted; subdirectories and the directory itself
        // remain. A null listFiles result is skipped, and failed deletes are ignored.
        try {
            val stateDir = StorageUtils.getTakeShotStateDir()
            if (stateDir.exists()) {
                stateDir.listFiles()?.forEach { file ->
                    if (file.isFile) {
                        file.delete()
                    }
                }
                iw(TAG, "Take shot state directory cleared")
            }
        } catch (e: Exception) {
            tw(TAG, "Failed to clear take shot state directory", e)
        }
    }

    /**
     * 获取拍摄状态目录路径
     */
    fun getTakeShotStateDirectory(): File {
        // This is the same directory saveTakeShotState writes to, and it is not created here.
        return StorageUtils.getTakeShotStateDir()
    }
}
