/*
 * Builds one Retrofit lazily, on the first create, with Gson bodies and RxJava2 Single calls; its
 * base URL is fixed at that moment.
 */
package com.zaldanex.allclass.lib_common.network

import com.zaldanex.allclass.lib_common.AppConfig
import com.zaldanex.allclass.lib_common.UserController

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** Makes the app server's services on [AppConfig.baseUrl]; each request carries the session to say who asks. */
object ServiceFactory {

    private val retrofit by lazy {
        // The interceptor reads uid and token on every request, so a later login or logout takes
        // effect without rebuilding the client; with no session both headers are empty strings.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder()
                    .header("uid", UserController.getUserId()).header("token", UserController.getToken()).build())
        }.build()
        Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    /**
     * Every service shares the one client, so each one carries the session headers.
     */
    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
