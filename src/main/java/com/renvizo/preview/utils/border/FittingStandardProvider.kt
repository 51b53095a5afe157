/*
 * Gathers the values a photo border prints: a 35mm-equivalent focal length read through
 * CameraManager for the bound CameraView's lens facing, ISO and shutter from the bound FrameInfo,
 * a filter key and name set by callers, and a device display name. The camera view and frame info
 * are held only through weak references, so bindCamera and bindFrameInfo must come first, and each
 * getter returns an empty string when nothing is bound or the object has been collected. The
 * numeric getters also return an empty string instead of zero or negative values, so callers can
 * treat empty as "not available".
 */
package com.renvizo.preview.utils.border

import base.FrameInfo
import base.Logger2

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.Build
import android.provider.Settings

import com.blankj.utilcode.util.Utils
import com.renvizo.camera.CameraView
import com.renvizo.common.tools.KDeviceName

import java.lang.ref.WeakReference

import kotlin.math.sqrt

open class FittingStandardProvider {

    var photoTime = -1L

    /**
     * Weak, so these fields do not keep the frame info or camera view alive; the getters read them
     * again on every call.
     */
    private var frameInfo = WeakReference<FrameInfo?>(null)
    private var cameraRef = WeakReference<CameraView?>(null)
    /**
     * Key and name both start empty, change only through their setters, and are stored
     * independently of each other.
     */
    private var filterName: String = ""
    private var filterKey = ""

    /**
     * 使用原生 CameraManager 获取焦距
     * 返回 35mm 等效焦距（mm），如 24、50等
     * 如果获取失败，返回 0.0
     */
    private fun getFocalLengthFromCameraManager(context: Context, cameraId: Int): Float {
        // The loop returns at the first camera whose facing matches, so only the first listed
        // front or back lens is measured; any exception, or no matching camera, ends at the final
        // return of 0.
        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return 0f

            // 根据相机ID选择相机朝向
            val lensFacing = if (cameraId == 1) CameraMetadata.LENS_FACING_FRONT else CameraMetadata.LENS_FACING_BACK

            // 遍历所有相机，找到对应方向的相机
            cameraManager.cameraIdList.forEach { id ->
                val characteristics = cameraManager.getCameraCharacteristics(id)
                val facing = characteristics.get(CameraCharacteristics.LENS_FACING)

                // 找到对应方向的相机
                if (facing == lensFacing) {
                    // 获取焦距列表
                    val focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                    if (focalLengths != null && focalLengths.isNotEmpty()) {
                        // 使用第一个焦距（通常只有一个值）
                        val focalLength = focalLengths[0]

                        // 获取传感器物理尺寸
                        val sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                        if (sensorSize != null) {
                            // 计算等效35mm焦距：实际焦距 * (43.3 / 传感器对角线长度)
                            val diagonalLength = sqrt((sensorSize.height * sensorSize.height + sensorSize.width * sensorSize.width).toDouble())
                            // Example: a 6.4 x 4.8 mm sensor has an 8.0 mm diagonal, so a 4.38 mm
                            // lens gives 43.3 / 8.0 * 4.38 ≈ 23.7, which getFocalLength rounds to
                            // "24".
                            val equivalent35mmFocalLength = (43.3 / diagonalLength * focalLength).toFloat()
                            return equivalent35mmFocalLength
                        }

                        // 如果无法获取传感器尺寸，返回原始焦距
                        return focalLength
                    }
                    // 第一个对应方向的相机没有焦距信息时直接返回 0
                    return 0f
                }
            }
        } catch (e: CameraAccessException) {
            Logger2.error(TAG, "getFocalLengthFromCameraManager CameraAccessException", e)
        } catch (e: Exception) {
            Logger2.error(TAG, "getFocalLengthFromCameraManager error", e)
        }
        return 0f
    }

    fun bindCamera(cameraView: CameraView) {
        cameraRef = WeakReference(cameraView)
    }

    fun bindFrameInfo(frameInfo: FrameInfo?) {
        this.frameInfo = WeakReference(frameInfo)
    }

    fun getDeviceName(): String {
        return getDeviceDisplayName()
    }

    open fun getFocalLength(): String {
        val cameraView = cameraRef.get()
        if (cameraView == null) {
            return ""
        }
        return try {
            // A cameraIndex of 1 selects the front lens in the lookup; any other index selects the
            // back lens.
            val cameraId = cameraView.getCameraDisplay().cameraIndex
            val focalLength = getFocalLengthFromCameraManager(cameraView.context, cameraId)
            // The lookup returns 0 for failure or missing data, so that case becomes an empty
            // string rather than "0".
            if (focalLength > 0) {
                Math.rint(focalLength.toDouble()).toInt().toString()
            } else {
                ""
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "getFocalLength error", e)
            ""
        }
    }

    open fun getISO(): String {
        // A missing frame info, a null iso, or an iso of 0 or below all give an empty string.
        val frameInfo = frameInfo.get()?.iso  ?: return ""
        return if (frameInfo > 0) {
            frameInfo.toString()
        } else {
            ""
        }
    }

    open fun getShutter(): String {
        val frameInfo = frameInfo.get()?.exposureTime ?: return ""
        return if (frameInfo > 0) {
            // The value is divided into one billion, i.e. treated as nanoseconds: 8_000_000 gives
            // 125, so "1/125". From two seconds up the quotient rounds to 0 (2_000_000_000 gives
            // 0.5, and rint rounds that to 0), and coerceAtLeast turns it into "1/1".
            val denominator = (1_000_000_000.0 / frameInfo).let { quotient -> Math.rint(quotient).toLong() }
            "1/${denominator.coerceAtLeast(1L)}"
        } else {
            ""
        }
    }

    fun setFilterKey(key: String) {
        Logger2.info(TAG, "dev20000101 setFilterKey: $key", null)
        filterKey = key
    }

    fun setFilterName(name: String) {
        Logger2.info(TAG, "dev20000101 setFilterName: $name", null)
        filterName = name
    }

    open fun getFilterKey(): String {
        return filterKey
    }

    open fun getFilterName(): String {
        return filterName
    }

    /**
     * Always returns an empty string.
     */
    fun getLocation(): String {
        return ""
    }

    companion object {
        private const val TAG = "FittingStandardProvider"
        fun getDeviceDisplayName(): String {
            // 优先使用市场名，其次用系统设置中的设备名，再退回品牌名
            val deviceName = KDeviceName.obtainMarketName()
            if (deviceName.isNotEmpty()) return deviceName
            try {
                // The settings lookup runs only on API 25 (N_MR1) and later; older versions fall
                // straight through to Build.BRAND.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
                    val bluetoothDeviceName =
                        Settings.Global.getString(Utils.getApp().contentResolver, "device_name")
                    // A user-set name equal to Build.MODEL is skipped, so the brand is returned
                    // instead of the bare model string.
                    if (!bluetoothDeviceName.isNullOrEmpty() && bluetoothDeviceName != Build.MODEL) {
                        return bluetoothDeviceName
                    }
                }
            } catch (e: Exception) {
                // Any failure while reading settings is only printed, and the brand is returned.
                e.printStackTrace()
            }
            return Build.BRAND
        }
    }
}
