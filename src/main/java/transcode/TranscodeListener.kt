/*
 * Told once when a TranscodeTask ends, with whether the output was written.
 */
package transcode

fun interface TranscodeListener {
    fun onTranscodeFinished(success: Boolean)
}
