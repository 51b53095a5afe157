/*
 * Signs outgoing OkHttp requests for one reporting path by adding X-Sign and X-Nonce headers.
 * xSign checks the path and calls generateSignature, which hashes a canonical string (path, sorted
 * query pairs, body text) built by buildStringToSign, then hashes a slice of that digest plus the
 * timestamp. Headers go onto the caller's builder, so they apply only when the caller builds from
 * it. Failures are logged and reported as false, not thrown.
 */
package com.renvizo.report

import AppLogger.LogUtils
import AppLogger.Logger2
import okhttp3.Request
import okio.Buffer
import java.security.MessageDigest
import kotlin.jvm.JvmStatic

object KReportSign {
    private const val TAG = "KReportSign"

    @JvmStatic
    fun xSign(request: Request, requestBuilder: Request.Builder, timestamp: Long): Boolean {
        try {
            // Only an exact encoded-path match is signed; other requests return false without
            // logging.
            if ("/data-tracking/api/v1/report" != request.url.encodedPath) {
                return false
            }
            Logger2.debug(TAG, "Timestamp to sign: $timestamp", null)
            val signature: String? = generateSignature(request, timestamp)
            if (signature != null) {
                // The nonce is the timestamp in lowercase hex, while the hash uses decimal: 255
                // sends "ff" but hashes "...255".
                val timestampHeader: String = timestamp.toString(16)
                requestBuilder.addHeader("X-Sign", signature)
                requestBuilder.addHeader("X-Nonce", timestampHeader)
                Logger2.debug(
                    TAG,
                    "Signature added successfully: X-Sign=" + signature + ", X-Nonce=" + timestampHeader,
                    null
                )
                return true
            }
            Logger2.error(TAG, "Failed to generate signature", null)
            return false
        } catch (e: Exception) {
            Logger2.error(TAG, "Error adding signature", e)
            return false
        }
    }

    // Two-stage hash: sha256 of the request string, then sha256 of its chars 8..24 plus the timestamp.
    private fun generateSignature(request: Request, timestamp: Long): String? {
        try {
            val stringToSign = buildStringToSign(request)
            val hash1 = sha256(stringToSign)
            Logger2.debug(TAG, "Signature1: $hash1", null)

            // A SHA-256 hex digest is always 64 characters, so this 16-character slice is always
            // in range.
            val subString: String = hash1.substring(8, 24)
            Logger2.debug(TAG, "Partial hash: $subString", null)

            val secondStageString = subString + timestamp
            Logger2.debug(TAG, "String for second hash: $secondStageString", null)

            val finalSignature: String = sha256(secondStageString)
            Logger2.debug(TAG, "Final signature: $finalSignature", null)

            return finalSignature
        } catch (e: Exception) {
            Logger2.error(TAG, "Error generating signature", e)
            return null
        }
    }

    private fun buildStringToSign(request: Request): String {
        val urlPath: String = request.url.encodedPath
        val queryParams: MutableList<String> = java.util.ArrayList<String>()
        for (i in 0..<request.url.querySize) {
            val name = request.url.queryParameterName(i)
            val value = request.url.queryParameterValue(i)
            // Values come decoded, and a parameter with no value becomes "name=null" through the
            // string template.
            queryParams.add("$name=$value")
        }

        // Sorting whole "name=value" strings orders repeated names by their values.
        queryParams.sort()
        val queryString: String = queryParams.joinToString("&")
        val requestBody = getRequestBodyString(request)
        val result = LogUtils.buildSigningString(urlPath, queryString, requestBody)
        return result
    }

    private fun getRequestBodyString(request: Request): String {
        val requestBody = request.body
        if (requestBody == null) {
            return ""
        }

        try {
            val buffer = Buffer()
            // The body is copied into a fresh Buffer; a missing or unreadable body is signed as an
            // empty string.
            requestBody.writeTo(buffer)
            return buffer.readUtf8()
        } catch (e: Exception) {
            Logger2.warn(TAG, "Failed to read request body", e)
            return ""
        }
    }

    private fun sha256(input: String): String {
        val digest: MessageDigest = MessageDigest.getInstance("SHA-256")
        val hash: ByteArray = digest.digest(input.toByteArray(Charsets.UTF_8))
        // Two lowercase hex digits per byte give the 64-character digest.
        return hash.joinToString("") { String.format("%02x", it) }
    }
}
