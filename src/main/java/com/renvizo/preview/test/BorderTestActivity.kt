/*
 * Shows a border preview inside a FrameLayout through BorderHelper, lets the user switch the
 * preview's aspect ratio, and installs a border package either from a bundled asset at startup or
 * from a zip URL the user types in. Both install routines follow the same pipeline: get the zip,
 * wipe and unzip into files/border_test, build a BorderEntity, parse it with FittingConfigFactory,
 * inject fixed shooting values and sample custom params, then hand the config to BorderHelper and
 * rebind the container at 300x400 dp with ratio 34. Work runs in activityScope on the main thread
 * and switches to Dispatchers.IO for file and network steps. Both routines write the same
 * directory and entity key, so whichever finishes last replaces the other.
 */
package com.renvizo.preview.test

import AppLogger.LogMessageBuilder
import AppLogger.LogUtils
import AppLogger.Logger2
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Size
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import com.renvizo.common.utils.DensityUtils
import com.renvizo.common.utils.FileUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.preview.R
import com.renvizo.preview.db.entity.BorderEntity
import com.renvizo.preview.utils.FittingConfigFactory
import com.renvizo.preview.utils.PathUtils
import com.renvizo.preview.utils.border.BorderHelper
import com.renvizo.preview.utils.border.FittingCustomData
import com.renvizo.preview.utils.border.FittingStandardProvider
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.renvizo.common.utils.ZipUtils

/**
 * 边框测试Activity
 * 用于测试边框生效效果
 */
class BorderTestActivity : Activity() {
    
    /**
     * Holds the single log tag; the custom-parameter dumps pass the same literal string directly
     * instead.
     */
    companion object {
        private const val TAG = "BorderTestActivity"
    }
    
    /**
     * The FrameLayout that BorderHelper binds to and sizes; it is assigned first in onCreate
     * because the layout listener and every later call use it.
     */
    private lateinit var mBorderContainer: FrameLayout
    /**
     * Created in onCreate after the layout listener is attached, but before the first forced
     * layout in updateLayout(34), so the listener can read it.
     */
    private lateinit var mBorderHelper: BorderHelper
    /**
     * SupervisorJob keeps a failed install coroutine from cancelling the other one, and
     * Dispatchers.Main lets the coroutines call views and BorderHelper directly between the IO
     * switches.
     */
    private val activityScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.preview_activity_border_test)
        
        // 初始化边框容器
        mBorderContainer = findViewById(R.id.fl_border_container)!!
        
        // Diagnostic only: it logs the container's new size next to the Size stored as a tag on
        // the helper's inner view, which is null when there is no inner view or no tag.
        mBorderContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Size comes from the new bounds, e.g. left 0 and right 600 give a width of 600
                // px.
                val currentWidth = right - left
                val currentHeight = bottom - top
                val tagView = mBorderHelper.innerView
                val expectedSize = tagView?.getTag(R.id.innerViewLayoutSize) as? Size
                val expectedWidth = expectedSize?.width
                val expectedHeight = expectedSize?.height
                Logger2.d(TAG,
                    LogMessageBuilder.begin("onLayoutChange: ", currentWidth, ",", currentHeight, " -> ")
                        .append(expectedWidth).append(" ").append(expectedHeight)
                        .toString(), null)
                
            }
        })
        
        // 初始化 BorderHelper
        mBorderHelper = BorderHelper()
        mBorderHelper.debugMode = true
        // Initial binding at 300x400 dp; updateLayout(34) right after rebinds with the same size,
        // because 300 * 4 / 3 = 400.
        mBorderHelper.bindContainer(mBorderContainer, DensityUtils.dpToPx(this, 300f),
            DensityUtils.dpToPx(this, 400f))

        // Starts the preview at 3:4, matching the ratio the install routines reapply.
        updateLayout(34)
        // 设置按钮点击事件
        findViewById<Button>(R.id.btn_ratio_16_9)!!.setOnClickListener {
            // Ratios are passed as their digits run together (169 is 16:9, 916 is 9:16), the same
            // codes updateLayout maps to heights.
            updateLayout(169)
        }

        findViewById<Button>(R.id.btn_ratio_9_16)!!.setOnClickListener {
            updateLayout(916)
        }

        findViewById<Button>(R.id.btn_ratio_4_3)!!.setOnClickListener {
            updateLayout(43)
        }

        findViewById<Button>(R.id.btn_ratio_3_4)!!.setOnClickListener {
            updateLayout(34)
        }

        findViewById<Button>(R.id.btn_ratio_1_1)!!.setOnClickListener {
            updateLayout(11)
        }

        findViewById<Button>(R.id.btn_install)!!.setOnClickListener {
            // Text is trimmed first, so whitespace-only input counts as empty and only shows the
            // prompt toast.
            val zipUrl = findViewById<EditText>(R.id.et_zip_url)!!.text.toString().trim()
            if (TextUtils.isEmpty(zipUrl)) {
                ToastUtils.show("请输入zip包URL", Toast.LENGTH_SHORT)
                return@setOnClickListener
            }
            downloadAndInstallBorder(zipUrl)
        }

        // 执行安装和测试
        installAndTestBorder()
    }

    /**
     * Width stays fixed at 300 dp and only height follows the ratio code; at density 2, width is
     * 600 px and code 916 gives 600 * 16 / 9 = 1066.67, truncated to 1066.
     */
    private fun updateLayout(ratio: Int) {
        val width = DensityUtils.dpToPx(this, 300f)
        val height = when (ratio) {
            916 -> (width * 16.0 / 9.0).toInt()
            169 -> (width * 9.0 / 16.0).toInt()
            43 -> (width * 3.0 / 4.0).toInt()
            34 -> (width * 4.0 / 3.0).toInt()
            // Any code not listed falls back to the same 4:3-tall height as 34.
            11 -> width
            else -> (width * 4.0 / 3.0).toInt()
        }
        // Rebinds before updateRatio so the helper receives the new container size before the new
        // ratio.
        mBorderHelper.bindContainer(mBorderContainer, width, height)
        mBorderHelper.updateRatio(ratio)
        // This log shows the size from the previous layout pass, since nothing has been measured
        // yet.
        Logger2.d(TAG, LogUtils.format(
            "updateLayout1: ", mBorderContainer.width, "x", mBorderContainer.height), null)
        // UNSPECIFIED on both axes lets the container report its own desired size; measuring and
        // laying out at the origin right away applies the new size synchronously, so the second
        // log shows the updated width and height and the layout listener fires now.
        mBorderContainer.measure(
            View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED))
        mBorderContainer.layout(0, 0, mBorderContainer.measuredWidth, mBorderContainer.measuredHeight)
        Logger2.d(TAG, LogUtils.format(
            "updateLayout2: ", mBorderContainer.width, "x", mBorderContainer.height), null)
    }
    
    /**
     * 下载并安装边框
     * @param url zip包的下载URL
     */
    private fun downloadAndInstallBorder(url: String) {
        // Only absolute http or https URLs are accepted; anything else stops before any network
        // work starts.
        if (TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://"))) {
            ToastUtils.show("无效的 URL: $url", Toast.LENGTH_SHORT)
            return
        }
        
        ToastUtils.show("开始下载...", Toast.LENGTH_SHORT)
        
        // Each step that touches disk or network runs on IO, while toasts and BorderHelper calls
        // run back on the main thread between them.
        activityScope.launch {
            try {
                // 下载 zip 文件
                val zipFile = withContext(Dispatchers.IO) {
                    downloadFile(url)
                }
                
                // downloadFile returns null for any failure, so null and a missing file both end
                // here with a toast.
                if (zipFile == null || !zipFile.exists()) {
                    ToastUtils.show("下载失败", Toast.LENGTH_SHORT)
                    return@launch
                }
                
                ToastUtils.show("下载成功，开始安装...", Toast.LENGTH_SHORT)
                
                // 解压到 files/border_test 目录
                val installDir = withContext(Dispatchers.IO) {
                    val targetDir = File(filesDir, "border_test")
                    // Clears the previous install first so files from an older package cannot mix
                    // with the new one.
                    if (targetDir.exists()) {
                        FileUtils.delete(FileUtils.toFile(targetDir.absolutePath))
                    }
                    targetDir.mkdirs()
                    
                    // 解压
                    ZipUtils.unzip(zipFile.absolutePath, targetDir.absolutePath)
                    
                    // 删除临时 zip 文件
                    zipFile.delete()
                    
                    targetDir
                }
                
                // 创建 BorderEntity
                val borderEntity = withContext(Dispatchers.IO) {
                    val entity = BorderEntity()
                    // The id, name and key are fixed, so every install, downloaded or bundled,
                    // describes the same border.
                    entity.id = "border_test_1"
                    entity.name = "Border Test"
                    entity.key = "border_test"
                    entity.installPath = installDir.absolutePath
                    entity
                }
                
                // 解析边框配置
                val fittingConfig = withContext(Dispatchers.IO) {
                    FittingConfigFactory.create(
                        installDir.absolutePath,
                        borderEntity,
                        ""
                    )
                }
                
                // Stops when the config has no install path or no outer border, since the helper
                // would have nothing to draw.
                if (fittingConfig.isInstallPathNull || !fittingConfig.hasOutBorder()) {
                    ToastUtils.show("安装失败：无法解析边框配置", Toast.LENGTH_SHORT)
                    Logger2.e(TAG, "安装失败：无法解析边框配置或没有外边框", null)
                    return@launch
                }
                
                // 设置模拟参数
                fittingConfig.standardProvider = object : FittingStandardProvider() {
                    override fun getFilterName(): String {
                        return "测试滤镜"
                    }
                    
                    override fun getFocalLength(): String {
                        return "26"
                    }
                    
                    override fun getISO(): String {
                        return "1000"
                    }
                    
                    override fun getShutter(): String {
                        return "1/946"
                    }
                }
                
                val customParams = withContext(Dispatchers.IO) {
                    fittingConfig.parseCustomParams()
                }
                // findCustomParamById can return null for a package without that id, and the
                // safe-call then skips the assignment.
                val paramLogo = FittingCustomData(customParams).findCustomParamById("logo")
                paramLogo?.src = "https://assets.example/favicon.ico"
                val paramDate = FittingCustomData(customParams).findCustomParamById("signature1")
                paramDate?.text = "@示例签名"
                // 设置到 fittingConfig 中
                fittingConfig.setFittingCustomParams(customParams)
                // The parameter dump is built only for a non-empty list; unlike the startup
                // routine, this path logs nothing when the list is empty and leaves out the
                // editable flag.
                if (customParams != null && customParams.params != null  && customParams.params!!.isNotEmpty()) {
                    val message = buildString {
                        append("安装成功！\n\n")
                        append("可自定义编辑参数：\n")
                        customParams.params!!.forEach { param ->
                            append("ID: ${param.id}\n")
                            param.dataType?.let { append("数据类型: $it\n") }
                            param.text?.let { append("文本: $it\n") }
                            param.src?.let { append("图片源: $it\n") }
                            param.show?.let { append("显示: $it\n") }
                            param.showSwitch?.let { append("显示开关: $it\n") }
                            append("---\n")
                        }
                    }
                    Logger2.d("BorderTestActivity", message, null)
                }
                
                // 绑定边框
                mBorderHelper.setFitting("border_test", fittingConfig)
                
                // 附加到主界面
                mBorderHelper.bindContainer(
                    mBorderContainer,
                    DensityUtils.dpToPx(this@BorderTestActivity, 300f),
                    DensityUtils.dpToPx(this@BorderTestActivity, 400f)
                )
                
                // 设置比例为 3:4
                mBorderHelper.updateRatio(34)

                ToastUtils.show("安装成功！", Toast.LENGTH_SHORT)
            } catch (e: Exception) {
                Logger2.e(TAG, "下载安装边框资源包失败", e)
                ToastUtils.show("安装失败: ${e.message}", Toast.LENGTH_SHORT)
            }
        }
    }
    
    /**
     * 下载文件
     * @param urlString 文件URL
     * @return 下载的文件，失败返回 null
     */
    private fun downloadFile(urlString: String): File? {
        // Declared outside the try so the finally block can close whatever was opened before a
        // failure.
        var connection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        var tempFile: File? = null
        
        try {
            val url = URL(urlString)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                // Connect timeout is 15 seconds and read timeout 30 seconds; a server that stalls
                // longer throws and falls into the catch.
                connectTimeout = 15000
                readTimeout = 30000
                doInput = true
                useCaches = false
            }
            
            val responseCode = connection.responseCode
            // Only status 200 is accepted; any other code returns null before a file is created.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Logger2.e(TAG, "下载失败，HTTP响应码: $responseCode", null)
                return null
            }
            
            // 创建临时文件
            tempFile = File(filesDir, "border_test_download_${System.currentTimeMillis()}.zip")
            inputStream = connection.inputStream
            outputStream = FileOutputStream(tempFile)
            
            val buffer = ByteArray(8192)
            var bytesRead: Int
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
            }
            
            outputStream.flush()
            
            // A zero-length download counts as failure and its file is deleted.
            if (tempFile.exists() && tempFile.length() > 0) {
                Logger2.d(TAG, "下载成功: ${tempFile.absolutePath}, 大小: ${tempFile.length()}", null)
                return tempFile
            } else {
                Logger2.e(TAG, "下载的文件无效", null)
                tempFile.delete()
                return null
            }
        } catch (e: Exception) {
            Logger2.e(TAG, "下载文件失败", e)
            // Removes a partial file when an error happens mid-copy.
            tempFile?.delete()
            return null
        } finally {
            try {
                inputStream?.close()
                outputStream?.close()
                connection?.disconnect()
            } catch (e: Exception) {
                Logger2.e(TAG, "关闭流失败", e)
            }
        }
    }
    
    /**
     * 安装边框资源包并测试
     */
    private fun installAndTestBorder() {
        // Runs the same pipeline as downloadAndInstallBorder, using the bundled border_test.zip
        // asset as the source; failures are only logged, with no toast.
        activityScope.launch {
            try {
                // 复制资源包到临时目录
                val zipFile = withContext(Dispatchers.IO) {
                    // A fixed temp name is used, and the zip is deleted after unzipping, so it
                    // does not build up across launches.
                    val tempZipFile = File(filesDir, "border_test_temp.zip")
                    tempZipFile.parentFile?.mkdirs()
                    PathUtils.copyAsset(this@BorderTestActivity, "border_test.zip", tempZipFile)
                    tempZipFile
                }
                
                // 解压到 files/border_test 目录
                val installDir = withContext(Dispatchers.IO) {
                    val targetDir = File(filesDir, "border_test")
                    if (targetDir.exists()) {
                        FileUtils.delete(FileUtils.toFile(targetDir.absolutePath))
                    }
                    targetDir.mkdirs()
                    
                    // 解压
                    ZipUtils.unzip(zipFile.absolutePath, targetDir.absolutePath)
                    
                    // 删除临时 zip 文件
                    zipFile.delete()
                    
                    targetDir
                }
                
                // 创建 BorderEntity
                val borderEntity = withContext(Dispatchers.IO) {
                    val entity = BorderEntity()
                    entity.id = "border_test_1"
                    entity.name = "Border Test"
                    entity.key = "border_test"
                    entity.installPath = installDir.absolutePath
                    entity
                }
                
                // 解析边框配置
                val fittingConfig = withContext(Dispatchers.IO) {
                    FittingConfigFactory.create(
                        installDir.absolutePath,
                        borderEntity,
                        ""
                    )
                }
                
                if (fittingConfig.isInstallPathNull || !fittingConfig.hasOutBorder()) {
                    Logger2.e(TAG, "安装失败：无法解析边框配置或没有外边框", null)
                    return@launch
                }
                
                // 设置模拟参数
                fittingConfig.standardProvider = object : FittingStandardProvider() {
                    override fun getFilterName(): String {
                        return "测试滤镜"
                    }
                    
                    override fun getFocalLength(): String {
                        return "26"
                    }
                    
                    override fun getISO(): String {
                        return "1000"
                    }
                    
                    override fun getShutter(): String {
                        return "1/946"
                    }
                }
                
                // 解析可自定义编辑参数
                val customParams = withContext(Dispatchers.IO) {
                    fittingConfig.parseCustomParams()
                }
                val paramLogo = FittingCustomData(customParams).findCustomParamById("logo")
                paramLogo?.src = "https://assets.example/favicon.ico"
                val paramDate = FittingCustomData(customParams).findCustomParamById("signature1")
                paramDate?.text = "@示例签名"
                // 设置到 fittingConfig 中
                fittingConfig.setFittingCustomParams(customParams)
                if (customParams != null && customParams.params != null  && customParams.params!!.isNotEmpty()) {
                    val message = buildString {
                        append("安装成功！\n\n")
                        append("可自定义编辑参数：\n")
                        customParams.params!!.forEach { param ->
                            append("ID: ${param.id}\n")
                            param.dataType?.let { append("数据类型: $it\n") }
                            param.text?.let { append("文本: $it\n") }
                            param.src?.let { append("图片源: $it\n") }
                            param.show?.let { append("显示: $it\n") }
                            param.showSwitch?.let { append("显示开关: $it\n") }
                            // Only this startup dump includes the editable flag for each
                            // parameter.
                            param.editable?.let { append("可编辑: $it\n") }
                            append("---\n")
                        }
                    }
                    Logger2.d("BorderTestActivity", message, null)
                } else {
                    // A package without custom parameters still counts as installed and continues
                    // to binding.
                    Logger2.w("BorderTestActivity", "安装成功，但没有可自定义编辑参数", null)
                }
                
                // 绑定边框
                mBorderHelper.setFitting("border_test", fittingConfig)
                
                // 附加到主界面
                mBorderHelper.bindContainer(
                    mBorderContainer,
                    DensityUtils.dpToPx(this@BorderTestActivity, 300f),
                    DensityUtils.dpToPx(this@BorderTestActivity, 400f)
                )
                
                // 设置比例为 3:4
                mBorderHelper.updateRatio(34)
            } catch (e: Exception) {
                Logger2.e(TAG, "安装边框资源包失败", e)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops any install still running, so it cannot call BorderHelper
        // after the views are cleared on the next line.
        activityScope.cancel()
        mBorderHelper.clearBorderViews()
    }
}
