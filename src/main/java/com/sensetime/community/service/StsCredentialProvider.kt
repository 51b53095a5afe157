/*
 * Gives the OSS client STS credentials: every getFederationToken call builds a token from the key
 * id, secret, security token and expiry stored in the OssAuthInfo passed at construction, so each
 * call returns the same values.
 */
package com.sensetime.community.service

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.sensetime.community.bean.OssAuthInfo

/**
 * STS认证提供者
 */
class StsCredentialProvider(
    private val ossAuthInfo: OssAuthInfo
) : OSSFederationCredentialProvider() {
    override fun getFederationToken(): OSSFederationToken? {
        // 返回联合身份令牌
        return OSSFederationToken(
            ossAuthInfo.accessKeyId,
            ossAuthInfo.accessKeySecret,
            ossAuthInfo.stsToken,
            ossAuthInfo.expireUntil
        )
    }
}
