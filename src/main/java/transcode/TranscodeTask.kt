/*
 * Writes a live-photo video to outputPath on its handler's thread: message 0 starts, message 2
 * stops. The selected audio and video tracks are copied sample by sample into a new MP4 with the
 * source's rotation; the per-track crop, HDR LUT and watermark settings are kept on the params but
 * frames pass through unchanged (there is no GPU pipeline here). The listener hears the result
 * once, and the thread quits afterwards.
 */
package transcode

import android.media.MediaCodec
import android.media.MediaMuxer
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import media.VideoSourceInfo
import java.io.File
import java.nio.ByteBuffer

class TranscodeTask : Handler.Callback {
    var handlerThread: HandlerThread? = null
    var handler: Handler? = null
    @Volatile
    var stopped: Boolean = false
    var source: VideoSourceInfo? = null
    var outputPath: String? = null
    var trackParams: List<TrackOutputParams>? = null
    var listener: TranscodeListener? = null

    private var finished = false

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_START -> finish(!stopped && runCatching { remux() }.getOrDefault(false))
            MSG_STOP -> {
                stopped = true
                finish(false)
            }
            else -> return false
        }
        return true
    }

    private fun remux(): Boolean {
        val input = source ?: return false
        val path = outputPath ?: return false
        val params = trackParams.orEmpty()
        val extractor = input.extractor
        val muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        var ok = false
        try {
            // Params come one per audio/video track, in track order.
            val trackMap = HashMap<Int, Int>()
            var paramIndex = 0
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(android.media.MediaFormat.KEY_MIME) ?: continue
                if (!mime.startsWith("audio/") && !mime.startsWith("video/")) continue
                val selected = params.getOrNull(paramIndex++)?.selected ?: true
                if (!selected) continue
                extractor.selectTrack(i)
                trackMap[i] = muxer.addTrack(format)
            }
            if (trackMap.isEmpty()) return false
            muxer.setOrientationHint(input.rotation)
            muxer.start()
            val buffer = ByteBuffer.allocate(BUFFER_SIZE)
            val info = MediaCodec.BufferInfo()
            while (!stopped) {
                if (handler?.hasMessages(MSG_STOP) == true) {
                    stopped = true
                    break
                }
                val size = extractor.readSampleData(buffer, 0)
                if (size < 0) break
                val target = trackMap[extractor.sampleTrackIndex]
                if (target != null) {
                    info.set(0, size, extractor.sampleTime, extractor.sampleFlags)
                    muxer.writeSampleData(target, buffer, info)
                }
                extractor.advance()
            }
            muxer.stop()
            ok = !stopped
        } finally {
            runCatching { muxer.release() }
            if (!ok) File(path).delete()
        }
        return ok
    }

    private fun finish(success: Boolean) {
        if (finished) return
        finished = true
        listener?.onTranscodeFinished(success)
        handlerThread?.quitSafely()
    }

    private companion object {
        const val MSG_START = 0
        const val MSG_STOP = 2
        const val BUFFER_SIZE = 4 * 1024 * 1024
    }
}
