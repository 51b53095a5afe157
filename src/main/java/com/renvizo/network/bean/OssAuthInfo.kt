/*
 * Serializable holder of storage endpoint, bucket, key pair, STS token, paths and expiry, all
 * strings defaulting to empty.
 */
package com.renvizo.network.bean

import java.io.Serializable

class OssAuthInfo(
    val endpoint: String = "",
    val bucket: String = "",
    val accessKeyId: String = "",
    val accessKeySecret: String = "",
    val stsToken: String = "",
    val applyPath: String = "",
    val code: String = "",
    val expireUntil: String = "",
    val filePath: String = ""
) : Serializable
