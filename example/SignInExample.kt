/*
 * Signs a phone number in against the in-memory AppServer, which sits behind a MockWebServer,
 * under Robolectric. The server URL must be in AppConfig.baseUrl before the first request, because
 * ServiceFactory reads it only once. The chain then asks for a code, reads that code back from the
 * server as the SMS would show it, and signs in with it.
 */
package com.zaldanex.allclass.example

import android.os.Looper

import com.zaldanex.allclass.lib_common.*
import com.zaldanex.allclass.lib_common.beans.LoginUserEntity
import com.zaldanex.allclass.lib_im_ui.account.*
import com.zaldanex.allclass.stubs.AppServer

import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

/** Plays a sign-in screen of the app: asks a code for a phone, reads it as from the SMS, signs in. */
@RunWith(RobolectricTestRunner::class)
class SignInExample {

    @Test
    fun signIn() {
        val server = AppServer()
        // url("/") keeps the trailing slash that Retrofit requires of a base URL.
        AppConfig.baseUrl = MockWebServer().apply { dispatcher = server; start() }.url("/").toString()
        AppGlobals.init(RuntimeEnvironment.getApplication())
        val phone = "13800138000"
        var user: LoginUserEntity? = null
        AccountRepository.fetchVerifyCode(phone, "login", AccountParams.getSign())
                .flatMap { AccountRepository.phoneLogin(phone, server.lastCode(phone)!!, AccountParams.getSign()) }
                .subscribe({ user = it }, Throwable::printStackTrace)
        // Idles the main looper so work posted to it can run, and stops once a user is set or
        // after 500 rounds of about 10 ms, when both printed values are null.
        for (i in 1..500) if (user == null) Shadows.shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(10) }
        println("Signed in: uid ${user?.uid}, token ${user?.token}")
    }
}
