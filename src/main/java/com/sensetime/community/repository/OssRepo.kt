/*
 * Fetches OSS authorization info as an RxJava Observable, forwarding the model string unchanged to
 * OssService.requestUpdateInfo.
 */
package com.sensetime.community.repository

import com.renvizo.network.NetworkHolder
import com.renvizo.network.bean.HttpResponse
import com.sensetime.community.bean.OssAuthInfo
import com.sensetime.community.service.OssService

import io.reactivex.Observable

class OssRepo {

    /**
     * Obtained anew via NetworkHolder on each access.
     */
    private val mService: OssService
        get() = NetworkHolder.getInstance().create(OssService::class.java)

    fun fetchOSSAuth(model: String): Observable<HttpResponse<OssAuthInfo>> {
        return mService.requestUpdateInfo(model)
    }

}
