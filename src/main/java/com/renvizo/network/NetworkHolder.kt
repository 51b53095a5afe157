package com.renvizo.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvizo.network.adapter.JSONObjectAdapter
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * The app's Retrofit factory: every service is made against the one base URL of
 * [NetworkConfig.getBaseUrl], with [HeaderInterceptor] on the client. The holder names its callers
 * use ([Holder], [Singleton], [ServiceFactory], [RetrofitFactory], [getInstance]) all lead here.
 * After an environment switch ([NetworkConfig.needRefresh]) the next call builds a new Retrofit.
 */
object NetworkHolder {

    @JvmField
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(JSONObject::class.java, JSONObjectAdapter())
        .create()

    @JvmField
    val instance: NetworkHolder = this

    /** The install channel the application reports (set at start). */
    @JvmField
    var channelName: String? = null

    @Volatile
    private var retrofit: Retrofit? = null

    @Volatile
    private var builtFor: String? = null

    private val services = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun getInstance(): NetworkHolder = this

    /** The client every app service uses: the app's headers and the 401 token refresh. */
    @JvmStatic
    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(CurrentBaseUrlInterceptor())
            .addInterceptor(HeaderInterceptor())
            .build()
    }

    /**
     * Sends each request to the base URL that is current when it runs, so services made before an
     * environment switch follow the new setting too.
     */
    private class CurrentBaseUrlInterceptor : okhttp3.Interceptor {
        override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
            val request = chain.request()
            val base = NetworkConfig.getBaseUrl().toHttpUrlOrNull() ?: return chain.proceed(request)
            val url = request.url
            if (url.scheme == base.scheme && url.host == base.host && url.port == base.port) {
                return chain.proceed(request)
            }
            val newUrl = url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
            return chain.proceed(request.newBuilder().url(newUrl).build())
        }
    }

    /** A Retrofit for the given base URL and client, with the app's converters and Rx adapter. */
    @JvmStatic
    fun newRetrofit(baseUrl: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /** The Retrofit for the current base URL, built again when the environment changed. */
    @JvmStatic
    @Synchronized
    fun retrofit(): Retrofit {
        val baseUrl = NetworkConfig.getBaseUrl()
        var r = retrofit
        if (NetworkConfig.consumeRefresh() || r == null || baseUrl != builtFor) {
            r = newRetrofit(baseUrl, okHttpClient)
            retrofit = r
            builtFor = baseUrl
            services.clear()
        }
        return r
    }

    @JvmStatic
    fun <T> create(service: Class<T>): T {
        val r = retrofit()
        @Suppress("UNCHECKED_CAST")
        return services.getOrPut(service) { r.create(service) as Any } as T
    }

    @JvmStatic
    fun <T> getService(service: Class<T>): T = create(service)

    object Holder {
        @JvmField
        val INSTANCE: NetworkHolder = NetworkHolder
    }

    class Singleton private constructor() {
        companion object {
            @JvmField
            val INSTANCE: NetworkHolder = NetworkHolder

            @JvmField
            val instance: NetworkHolder = NetworkHolder
        }
    }

    object RetrofitFactory {
        @JvmField
        val instance: NetworkHolder = NetworkHolder
    }

    object ServiceFactory {
        @JvmField
        val instance: NetworkHolder = NetworkHolder

        @JvmStatic
        fun <T> create(service: Class<T>): T = NetworkHolder.create(service)

        @JvmStatic
        fun <T> getService(service: Class<T>): T = NetworkHolder.create(service)
    }
}
