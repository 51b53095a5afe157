/*
 * Transcodes a live-photo video to a new file when metadata inside the file asks for it.
 * Construction reads three things from the file at videoPath: an EIS crop factor from embedded
 * JSON text, an HDR transfer LUT built from an MP4 box, and watermark parameters from another MP4
 * box. convertVideo decides whether conversion is needed and builds one TrackOutputParams per
 * usable track from that state. It then runs a TranscodeTask on a HandlerThread while the caller
 * blocks for up to five seconds. On success the original file is deleted and a stream over the
 * "_output" file is returned; every other path returns null.
 */
package com.oplus.gallery.olive_decoder_android

import android.content.Context
import android.graphics.RectF
import android.media.MediaFormat
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import binary.BinaryDataReader
import box.Mp4BoxReader
import channel.ChannelSource
import channel.ChannelTextReader
import com.renvizo.common.utils.LogUtils
import com.xiaomi.push.TranscodeWaitListener
import format.MediaFormatUtils
import hdr.HdrTransformData
import media.VideoSourceInfo
import org.json.JSONArray
import org.json.JSONObject
import source.MediaSource
import transcode.TrackOutputParams
import transcode.TranscodeTask
import watermark.WatermarkHeader
import watermark.WatermarkLayer
import watermark.WatermarkParams
import watermark.WatermarkStyle
import watermark.WatermarkTextItem
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * The three fields below are filled once from videoPath during construction and only read
 * afterwards, so creating an instance always reads the file.
 */
class OLiveVideoTranscode(
    private val context: Context,
    // 原视频的存储路径
    private val videoPath: String
) {

    companion object {
        private const val TAG = "OLiveVideoTranscode"

        private const val VIDEO_OUTPUT_SUFFIX = "_output"
        private const val VIDEO_EIS_CROP_FACTOR = "eisCropFactor"

        private const val DEGREE_90 = 90
        private const val DEGREE_270 = 270
    }
    /**
     * Property initializers run in declaration order after the constructor properties are set, so
     * all three reads see videoPath. A null crop factor or LUT turns that part of the conversion
     * off in checkNeedConvertVideo and configOutputVideoParams.
     */
    private var videoEisCropFactor = getVideoEisCropFactor()
    private var videoTransLut = getVideoTransLut()
    private val watermarkParams = parseWatermarkParams()

    /**
     * Reads the "watermark.master.params" box as a fixed-layout record in native byte order, and
     * returns null if Mp4BoxReader can't read the file or the box is absent. Nothing here catches
     * errors except around the optional title rect at the end, so a record that is too short
     * throws BufferUnderflowException out of this method and out of the constructor.
     */
    private fun parseWatermarkParams(): WatermarkParams? {
        val reader = Mp4BoxReader()
        if (!reader.canRead(videoPath)) {
            return null
        }
        val data = reader.readBox("watermark.master.params") ?: return null
        val buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder())
        requireNotNull(buffer) { "byteBuffer can't be null" }
        // Parse basic information.
        val watermarkBounds = RectF()
        // The first float is kept only as params.scale; the RectF just holds it until then.
        watermarkBounds.right = buffer.float
        // Fixed-width fields follow: 64 bytes of template name, a version short, 16 title bytes,
        // 128 description bytes and a layer-count short. Each whole array is decoded, so every
        // string has the field's full width.
        val templateNameBits = ByteArray(64)
        buffer.get(templateNameBits, 0, templateNameBits.size)
        val templateName = String(templateNameBits, StandardCharsets.UTF_8)
        val header = WatermarkHeader()
        header.version = -1
        header.title = ""
        header.description = ""
        header.version = buffer.short
        val titleBits = ByteArray(16)
        buffer.get(titleBits, 0, titleBits.size)
        header.title = String(titleBits, StandardCharsets.UTF_8)
        val descriptionBits = ByteArray(128)
        buffer.get(descriptionBits, 0, descriptionBits.size)
        header.description = String(descriptionBits, StandardCharsets.UTF_8)
        // A zero or negative count leaves layers null, while layerCount is still stored exactly as
        // read.
        val layerCount: Short = buffer.short

        var layers: ArrayList<WatermarkLayer>? = null
        if (layerCount > 0) {
            layers = ArrayList()
            for (i in 0 until layerCount) {
                // Every builder field is reset before reading, so a section that is skipped
                // because of a non-positive count or length stays null or zero in the layer.
                val builder: WatermarkLayer.WatermarkLayerBuilder = WatermarkLayer.WatermarkLayerBuilder()
                builder.textCount = 0
                builder.textItems = null
                builder.bounds = RectF()
                builder.dataLength = 0
                builder.data = null
                builder.extraLength = 0
                builder.extra = null
                builder.style = WatermarkStyle()

                // Each text item takes 1545 bytes: an int id, a short type, 512 text bytes, 512
                // font-name bytes, 256 font-path bytes, a short alignment, 256 label bytes and one
                // bold byte.
                val textCount: Int = buffer.int
                builder.textCount = textCount
                if (textCount > 0) {
                    val textItems = ArrayList<WatermarkTextItem>()
                    for (j in 0 until textCount) {
                        val id: Int = buffer.int
                        val type: Short = buffer.short

                        val textBits = ByteArray(512)
                        buffer.get(textBits, 0, textBits.size)
                        val text = String(textBits, 0, textBits.size, StandardCharsets.UTF_8)

                        val fontNameBits = ByteArray(512)
                        buffer.get(fontNameBits, 0, fontNameBits.size)
                        val fontName = String(fontNameBits, 0, fontNameBits.size, StandardCharsets.UTF_8)

                        val fontPathBits = ByteArray(256)
                        buffer.get(fontPathBits, 0, fontPathBits.size)
                        val fontPath = String(fontPathBits, 0, fontPathBits.size, StandardCharsets.UTF_8)

                        val alignment: Short = buffer.short
                        val labelBits = ByteArray(256)
                        buffer.get(labelBits, 0, labelBits.size)
                        val label = String(labelBits, 0, labelBits.size, StandardCharsets.UTF_8)

                        // Only a byte of exactly 1 counts as bold; any other value gives false.
                        val bold = buffer.get().toInt() == 1

                        val item = WatermarkTextItem()
                        item.id = id
                        item.type = type
                        item.text = text
                        item.fontName = fontName
                        item.fontPath = fontPath
                        item.alignment = alignment
                        item.label = label
                        item.isBold = bold
                        textItems.add(item)
                    }
                    builder.textItems = textItems
                }

                val bounds = RectF()
                // The indexed-set form calls RectF.set(left, top, right, bottom), and Kotlin
                // evaluates the four reads left to right, so the floats are taken in that order.
                bounds[buffer.float, buffer.float, buffer.float] = buffer.float
                builder.bounds = bounds

                // Each length is checked against remaining() before allocating, so a corrupt
                // length larger than what is left throws instead of allocating a huge array. A
                // length of zero or less reads nothing.
                val dataLength: Int = buffer.int
                builder.dataLength = dataLength
                if (dataLength > 0) {
                    if (dataLength > buffer.remaining()) {
                        throw BufferUnderflowException()
                    }
                    val dataBits = ByteArray(dataLength)
                    buffer.get(dataBits, 0, dataBits.size)
                    builder.data = dataBits
                }

                val extraLength: Int = buffer.int
                builder.extraLength = extraLength
                if (extraLength > 0) {
                    if (extraLength > buffer.remaining()) {
                        throw BufferUnderflowException()
                    }
                    val extraBits = ByteArray(extraLength)
                    buffer.get(extraBits, 0, extraBits.size)
                    builder.extra = extraBits
                }

                // -1 means the default value.
                val style = WatermarkStyle()
                // Shape and blend mode are shorts where -1 means the default. A stored shape of -1
                // becomes 1 and a blend mode of -1 becomes 3, while any other value, including 0,
                // is kept as is.
                val shape: Short = buffer.short
                if (shape == (-1).toShort()) {
                    style.shape = 1
                } else {
                    style.shape = shape
                }
                val blendMode: Short = buffer.short
                if (blendMode == (-1).toShort()) {
                    style.blendMode = 3
                } else {
                    style.blendMode = blendMode
                }
                builder.style = style

                val layer = WatermarkLayer(builder)
                layers.add(layer)
            }
        }

        // Parse content rectangle.
        val contentBounds = RectF()
        // The content rect uses the same left, top, right, bottom order and, unlike the title
        // rect, is required.
        contentBounds[buffer.float, buffer.float, buffer.float] = buffer.float
        // This rectangle may be missing from the data, so read it tolerantly.
        var title4GcsBounds: RectF?
        try {
            // If fewer than 16 bytes remain, a read throws and the rect becomes null, which turns
            // off watermark handling in configOutputVideoParams.
            title4GcsBounds = RectF()
            title4GcsBounds[buffer.float, buffer.float, buffer.float] = buffer.float
        } catch (ignored: Exception) {
            title4GcsBounds = null
        }

        // Make ready.
        val params = WatermarkParams()
        params.scale = watermarkBounds.right
        params.templateName = templateName
        params.header = header
        params.layerCount = layerCount.toInt()
        params.layers = layers
        params.contentRect = contentBounds
        params.title4GcsBounds = title4GcsBounds

        return params
    }

    /**
     * Conversion is needed when there is an EIS crop factor, or when the video is HDR and a LUT
     * was built. Only the last video track's HDR flag counts, because each video track overwrites
     * needConvertHdr.
     */
    private fun checkNeedConvertVideo(trackInfo: MediaSource): Boolean {
        var needConvertHdr = false
        for (i in 0 until trackInfo.trackCount) {
            val format = trackInfo.trackFormat(i)
            if (MediaFormatUtils.isVideoFormat(format)) {
                needConvertHdr = MediaFormatUtils.isHdrFormat(format)
            }
        }
        // HDR case.
        var needConvert = needConvertHdr && (videoTransLut != null)
        // EIS case.
        needConvert = needConvert || (videoEisCropFactor != null)
        return needConvert
    }

    /**
     * The output counts as valid when it exists, is non-empty, and an extractor opened on it
     * reports at least one track.
     */
    private fun checkOutputVideo(videoPath: String): Boolean {
        val file = File(videoPath)
        if (!file.exists() || file.length() == 0L) {
            return false
        }

        val extractor = VideoSourceInfo(context, Uri.fromFile(file)).extractor
        val count: Int = extractor.trackCount
        extractor.release()
        return count != 0
    }

    /**
     * Returns one selected entry per audio or video track and one unselected entry per track with
     * a null format. Tracks that are neither audio nor video are left out, so the list can be
     * shorter than the track count, and it is empty when no track qualifies.
     */
    private fun configOutputVideoParams(keepHdr: Boolean): List<TrackOutputParams> {
        // A missing factor becomes 0, which the cropFactor > 0 test below treats as no crop.
        val cropFactor: Float = if (videoEisCropFactor == null) {
            Log.e(TAG, "[configOutputVideoParams] eis crop factor is null")
            0.0f
        } else {
            videoEisCropFactor!!
        }

        val source = VideoSourceInfo(context, Uri.fromFile(File(videoPath)))
        val rotation: Int = source.rotation
        val outParams: MutableList<TrackOutputParams> = ArrayList()
        val trackCount: Int = source.extractor.trackCount
        for (i in 0 until trackCount) {
            val mediaFormat = source.extractor.getTrackFormat(i)
            val trackParams: TrackOutputParams = TrackOutputParams()
            if (mediaFormat == null) {
                trackParams.selected = false
                outParams.add(trackParams)
                continue
            }
            // A track without a mime is not treated as audio, but MediaFormatUtils can still
            // accept it as video.
            val mime = mediaFormat.getString(MediaFormat.KEY_MIME)
            val isAudio = mime?.startsWith("audio/") ?: false
            if (isAudio) {
                trackParams.selected = true
                outParams.add(trackParams)
                continue
            }
            val isVideo = MediaFormatUtils.isVideoFormat(mediaFormat)
            if (isVideo) {
                val width: Int = MediaFormatUtils.getIntOrDefault(mediaFormat, MediaFormat.KEY_WIDTH, 0)
                val height: Int = MediaFormatUtils.getIntOrDefault(mediaFormat, MediaFormat.KEY_HEIGHT, 0)
                val isHdr: Boolean = MediaFormatUtils.isHdrFormat(mediaFormat)
                if (cropFactor > 0) {
                    trackParams.cropEnabled = true
                    trackParams.cropFactor = cropFactor
                }
                trackParams.selected = true
                trackParams.isHdr = isHdr
                // convertHdr starts as the opposite of keepHdr and is cleared whenever no LUT was
                // attached. So HDR conversion needs an HDR track, keepHdr false and a non-null
                // videoTransLut.
                trackParams.convertHdr = !keepHdr
                if (isHdr && !keepHdr && videoTransLut != null) {
                    trackParams.transLut = videoTransLut
                }
                // Still need to check video transfer lut.
                if (trackParams.transLut == null) {
                    trackParams.convertHdr = false
                }
                // The watermark rect is the title rect in pixels divided by the displayed size,
                // with width and height swapped for 90 or 270 degrees. Example: a 1920x1080 track
                // with rotation 90 displays as 1080x1920, so a left edge of 108 becomes 0.1 and a
                // top of 192 becomes 0.1.
                val watermarkBounds: RectF? = (if (watermarkParams == null) null else watermarkParams!!.title4GcsBounds)
                // A missing width or height reads as 0 and skips the watermark, which keeps the
                // divisions below from dividing by zero.
                if (watermarkBounds != null && width != 0 && height != 0) {
                    val videoSize: Size
                    if (rotation == DEGREE_90 || rotation == DEGREE_270) {
                        videoSize = Size(height, width)
                    } else {
                        videoSize = Size(width, height)
                    }
                    trackParams.hasWatermark = true

                    val watermarkRect = RectF()
                    watermarkRect.left = watermarkBounds.left / videoSize.width.toFloat()
                    watermarkRect.top = watermarkBounds.top / videoSize.height.toFloat()
                    watermarkRect.right = watermarkBounds.right / videoSize.width.toFloat()
                    watermarkRect.bottom = watermarkBounds.bottom / videoSize.height.toFloat()
                    trackParams.watermarkRect = watermarkRect
                }
                outParams.add(trackParams)
            }
        }
        source.extractor.release()
        return outParams
    }

    /**
     * Reads the file's text through ChannelTextReader. If the text mentions "eisCropFactor", it is
     * parsed as a JSON object and the first element of that array is returned; e.g.
     * {"eisCropFactor":[0.9]} gives 0.9f. Missing text, a missing key, bad JSON or any other
     * throwable all give null.
     */
    private fun getVideoEisCropFactor(): Float? {
        var raw: String?
        try {
            val src = File(videoPath)
            FileInputStream(src).use { fis ->
                val source: ChannelSource = ChannelSource(fis.getChannel())
                raw = ChannelTextReader.read(source)
            }
            if (raw != null && raw!!.contains(VIDEO_EIS_CROP_FACTOR)) {
                val json: JSONObject = JSONObject(raw)
                val jsonArray: JSONArray = json.getJSONArray(VIDEO_EIS_CROP_FACTOR)
                return jsonArray.getDouble(0).toFloat()
            }
            // invalid content
        } catch (t: Throwable) {
            Log.e(TAG, "getVideoCropInfo ", t)
        }
        return null
    }

    /**
     * Combines the input and output LUTs from the "hdr.transform.data" box into one short table.
     * Returns null when the file can't be read, when the box or its parse is missing, or when the
     * two LUTs differ in size.
     */
    private fun getVideoTransLut(): ShortArray? {
        // HDR transform data transfer lut.
        var videoTransLut: ShortArray? = null
        val reader = Mp4BoxReader()
        if (reader.canRead(videoPath)) {
            val data: ByteArray? = reader.readBox("hdr.transform.data")
            if (data == null) return null
            val dataModel = parseHDRTransformData(data)
            if (dataModel == null) return null
            val lut = dataModel.lutIn
            val transferLut = dataModel.lutOut
            if (lut == null || transferLut == null || lut.size != transferLut.size) return null

            // Map the input LUT onto 0..1023, then look the result up in the output LUT.
            var maxLutValue = 0
            var minLutValue = 1023
            for (v in lut) {
                maxLutValue = max(maxLutValue, v)
                minLutValue = min(minLutValue, v)
            }
            // The largest input value, capped at 1023, sets how many query points get
            // interpolated.
            maxLutValue = min(maxLutValue, 1023)
            val lutIn = ShortArray(lut.size) { lut[it].toShort() }
            // Sample positions 0, 4, ..., 1020 and 1023.
            val samplePositions = ArrayList<Double>()
            for (x in 0 until 1024 step 4) {
                samplePositions.add(x.toDouble())
            }
            samplePositions.add(1023.0)
            val sampleGrid = samplePositions.toDoubleArray()
            val lutV: DoubleArray
            // When the input LUT reaches 1023, all 1024 positions 0..1023 are queried directly.
            if (maxLutValue == 1023) { // 完全覆盖
                val xInputCoordinate = DoubleArray(1024) { it.toDouble() } // 插值目标
                lutV = LogUtils.interpolateLut(lutIn, LogUtils.toShortArray(sampleGrid), xInputCoordinate)
            } else { // 先插值，再外推
                // Otherwise only 0 until maxLutValue is interpolated, and the rest is filled with
                // one extrapolated value. For example, maxLutValue 900 gives 900 interpolated
                // entries followed by 124 copies of fillValue at indices 900..1023. With
                // maxLutValue 0, the whole array is fillValue.
                val xInputCoordinate = DoubleArray(maxLutValue) { it.toDouble() } // 插值目标
                val interpolateLut = LogUtils.interpolateLut(lutIn, LogUtils.toShortArray(sampleGrid), xInputCoordinate)
                val fillValue = LogUtils.extrapolateTail(lutIn, LogUtils.toShortArray(sampleGrid), maxLutValue)
                lutV = DoubleArray(1024).run {
                    interpolateLut.copyInto(this, endIndex = interpolateLut.size)
                    DoubleArray(1024 - maxLutValue) { fillValue }
                        .copyInto(this, destinationOffset = interpolateLut.size, endIndex = 1024 - maxLutValue)
                    this
                }
            }
            // In this pass the grid comes first and the output LUT second, the reverse of the
            // first pass, where the input LUT came before the grid. The result is converted back
            // to shorts.
            videoTransLut = LogUtils.toShortArray(
                LogUtils.interpolateLut(
                    LogUtils.toShortArray(sampleGrid),
                    ShortArray(transferLut.size) { transferLut[it].toShort() },
                    lutV
                )
            )
        }
        return videoTransLut
    }

    /**
     * Reads a fixed sequence: a version float, seven skipped int and float fields, 257 ints of
     * input LUT, 257 ints of output LUT, and four more skipped fields. A 3x3 matrix of nine floats
     * follows only when the version is at least 1.1. Any read error is logged and gives null.
     */
    private fun parseHDRTransformData(data: ByteArray): HdrTransformData? {
        try {
            val `is` = ByteArrayInputStream(data)
            BinaryDataReader(`is`).use { reader ->
                val dataModel = HdrTransformData()
                dataModel.version = reader.readFloat()
                reader.readInt()
                reader.readInt()
                reader.readInt()
                reader.readFloat()
                reader.readInt()
                reader.readFloat()
                reader.readInt()

                val lutIn = IntArray(257)
                for (i in 0..256) {
                    lutIn[i] = reader.readInt()
                }
                dataModel.lutIn = lutIn

                val lutOut = IntArray(257)
                for (i in 0..256) {
                    lutOut[i] = reader.readInt()
                }
                dataModel.lutOut = lutOut

                reader.readInt()
                reader.readInt()
                reader.readFloat()
                reader.readInt()
                // For versions below 1.1 the read stops after the skipped fields, and
                // dataModel.matrix is not assigned.
                if (dataModel.version >= 1.1f) {
                    val matrix = FloatArray(9)
                    for (i in 0..8) {
                        matrix[i] = reader.readFloat()
                    }
                    dataModel.matrix = matrix
                }
                return dataModel
            }
        } catch (t: Throwable) {
            Log.e(TAG, "[parseHDRTransformData] $t")
        }
        return null
    }

    /**
     * Convert the live video to new file for output.
     *
     * @param hdrVideo  If keep hdr source.
     * @return Input stream to read the output.
     */
    @Throws(FileNotFoundException::class)
    fun convertVideo(hdrVideo: Boolean): InputStream? {
        // Check input video path, if it is not an original google image, then return null.
        val file = File(videoPath)
        // A missing, empty or non-regular file returns null before any media is opened.
        if (!file.exists() || file.length() == 0L || !file.isFile) {
            Log.e(TAG, "[convertVideo] original file is not a google video file")
            return null
        }

        // File path is valid, read media data info.
        val `in` = VideoSourceInfo(context, Uri.fromFile(File(videoPath)))
        // The output is written next to the input, with "_output" appended to the full name; e.g.
        // a.mp4 becomes a.mp4_output.
        val outPath = videoPath + VIDEO_OUTPUT_SUFFIX
        // Check if video need convert.
        if (!checkNeedConvertVideo(`in`)) {
            Log.e(TAG, "[convertVideo] no need to convert live video")
            return null
        }

        // hdrVideo is passed straight through as keepHdr, so true leaves HDR tracks unconverted.
        val newParams = configOutputVideoParams(hdrVideo)
        if (newParams.isEmpty()) {
            Log.e(TAG, "[convertVideo] new video config is null")
            return null
        }
        val task = TranscodeTask()
        task.handlerThread = null
        task.handler = null
        task.stopped = false
        task.source = `in`
        task.outputPath = outPath
        task.trackParams = newParams
        Log.d("SimpleTranscoder", "startSync: ")
        // Both result and latch are handed to the listener. The wait below ends when the latch
        // reaches zero or after five seconds.
        val result = booleanArrayOf(false)
        val latch = CountDownLatch(1)
        val listener = TranscodeWaitListener(result, 6, latch, false)
        Log.d("SimpleTranscoder", "start: ")
        task.listener = listener
        // Run the transcode on its own thread and wait for it to finish.
        val thread = HandlerThread("TranscodeThread")
        task.handlerThread = thread
        thread.start()
        // task.handler is set only after thread.start(), because the Handler needs the started
        // thread's looper. The task is the handler's callback, so message 0 is handled by the task
        // on TranscodeThread while this thread blocks.
        val handler = Handler(thread.looper, task)
        task.handler = handler
        handler.sendEmptyMessage(0)
        try {
            // On a timeout or an interruption, the result is forced to false and message 2 is
            // posted to the task's handler.
            if (!latch.await(5L, TimeUnit.SECONDS)) {
                result[0] = false
                Log.e("SimpleTranscoder", "wait timeout, transcode fail")
                Log.d("SimpleTranscoder", "stop: ")
                task.handler?.sendEmptyMessage(2)
            }
        } catch (e: InterruptedException) {
            Log.e("SimpleTranscoder", "countDownLatch interrupted ")
            result[0] = false
            Log.d("SimpleTranscoder", "stop: ")
            task.handler?.sendEmptyMessage(2)
        }
        val success = result[0]
        // ret is used only in the failure log: 0 when the transcode reported success but the
        // output failed checkOutputVideo, and 1 when the transcode itself failed.
        val ret = if (success) 0 else 1
        if (success && checkOutputVideo(outPath)) {
            // Delete the original file, then return a stream of the output.
            file.delete()
            return FileInputStream(outPath)
        } else {
            Log.e(TAG, "[convertVideo] failed result $ret")
        }
        return null
    }
}
