/*
 * Retrofit service that posts report bodies to the tracking path as a suspend call.
 */
package com.renvizo.report

import com.renvizo.network.bean.HttpResponse
import com.renvizo.network.bean.ReportBody
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST

interface KReportService {

    /**
     * The relative path resolves against the Retrofit base URL.
     */
    @POST(REPORT_URL)
    suspend fun reportEvents(@Body body: ReportBody): HttpResponse<JSONObject>

    companion object{
        const val REPORT_URL = "/data-tracking/api/v1/report"

    }

}
