package com.sensetime.community.bean

import java.io.Serializable

/**
 * 典型的sts服务返回结果
 */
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
