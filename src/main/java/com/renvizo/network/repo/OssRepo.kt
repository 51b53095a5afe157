/*
 * Fetches OSS authorization info for a model through the Retrofit service and returns the
 * observable as is, without subscribing to it or transforming it.
 */
package com.renvizo.network.repo

import com.renvizo.network.NetworkHolder
import com.renvizo.network.bean.HttpResponse
import com.renvizo.network.bean.OssAuthInfo
import com.renvizo.network.service.OssService
import io.reactivex.Observable

class OssRepo {

    /**
     * The getter runs on every access, so each call asks the Retrofit factory to create a fresh
     * service proxy.
     */
    private val mService: OssService
        get() = NetworkHolder.RetrofitFactory.instance.create(OssService::class.java)

    fun fetchOSSAuth(model: String): Observable<HttpResponse<OssAuthInfo>> {
        return mService.requestUpdateInfo(model)
    }
}
