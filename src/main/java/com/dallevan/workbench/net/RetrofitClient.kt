/*
 * Provides one shared RetrofitClient that builds a SysAPIService on first use and then reuses it.
 * The service targets HostManager.baseUrl and uses Gson conversion with RxJava2 call adapters. Its
 * OkHttp client keeps a 10 MB disk cache in the app cache dir. It adds a token header to a request
 * whenever a member is logged in or App.temporaryToken is non-empty. getNomalClient returns a
 * separate client with 20-second timeouts and no cache or token.
 */
package com.dallevan.workbench.net

import com.dallevan.workbench.app.App
import com.dallevan.workbench.manager.HostManager
import com.dallevan.workbench.manager.MemberManager
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient private constructor() {
    private var sysAPIService: SysAPIService? = null


    /**
     * The service is built only once, so a later change to HostManager.baseUrl does not reach it.
     */
    fun getSysApi(): SysAPIService? {
        if (sysAPIService == null) {
            val retrofit = Retrofit.Builder()
                .client(getHttpClient(true, false))
                .baseUrl(HostManager.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
            sysAPIService = retrofit.create(SysAPIService::class.java)
        }
        return sysAPIService
    }

    /** Kotlin's property form of getSysApi(). */
    val sysApi: SysAPIService?
        @JvmName("sysApiProp") get() = getSysApi()

    private fun getHttpClient(
        addLanguageInter: Boolean,
        isSortTimeOut: Boolean
    ): OkHttpClient {
        // App.cxt must be set before the first getSysApi call, or the !! throws.
        val cacheFile =
            File(App.cxt!!.getCacheDir(), "http-cache")
        // 10 * 1024 * 1024 = 10485760 bytes, the cache size limit.
        val cache = Cache(cacheFile, (10 * 1024 * 1024).toLong())
        val httpClient = OkHttpClient().newBuilder()
        // Login state is read on each request, so a login or logout after the client is built
        // still changes the header.
        httpClient.addInterceptor { chain: Interceptor.Chain ->
            var request = chain.request()
            if (MemberManager.instane!!.isLogin || App.temporaryToken.isNotEmpty()) {
                val builder =
                    request.newBuilder()
                // Uses the member's token when loginBean has one; otherwise it falls back to
                // App.temporaryToken.
                builder.header("token", MemberManager.instane!!.loginBean?.token ?: App.temporaryToken)
                request = builder.build()
            }
            chain.proceed(request)
        }
        // getSysApi passes isSortTimeOut = false, so its three timeouts are 60 seconds each; true
        // would make them 3.
        return httpClient.cache(cache)
            .connectTimeout(if (isSortTimeOut) 3 else 60, TimeUnit.SECONDS)
            .readTimeout(if (isSortTimeOut) 3 else 60, TimeUnit.SECONDS)
            .writeTimeout(if (isSortTimeOut) 3 else 60, TimeUnit.SECONDS)
            .build()
    }

    fun getNomalClient(): OkHttpClient? {
        return OkHttpClient().newBuilder().connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS).build()
    }


    companion object {

        @Volatile
        private var sInstance: RetrofitClient? = null
      @JvmStatic
        fun getInstance(): RetrofitClient? {
            // The outer check skips locking once an instance exists. The inner check stops two
            // threads that both saw null from each creating an instance.
            if (sInstance == null) {
                synchronized(RetrofitClient::class.java) {
                    if (sInstance == null) {
                        sInstance = RetrofitClient()
                    }
                }
            }
            return sInstance
        }

        /** Kotlin's property form of getInstance(). */
        val instance: RetrofitClient?
            @JvmName("instanceProp") get() = getInstance()
    }

}
