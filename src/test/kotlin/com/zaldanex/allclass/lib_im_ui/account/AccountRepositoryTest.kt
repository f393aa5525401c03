/*
 * Drives AccountRepository against the in-memory AppServer under Robolectric, one test per
 * feature. Requests cross a real MockWebServer socket, so each helper subscribes with test() and
 * then idles the main looper until the Single ends. The server's users, codes and chats live in
 * the companion and carry over between tests, which is why each test uses its own phone number.
 * The local preferences start empty in every test.
 */
package com.zaldanex.allclass.lib_im_ui.account

import android.app.Activity
import android.os.Looper

import com.google.gson.Gson
import com.zaldanex.allclass.lib_common.*
import com.zaldanex.allclass.lib_common.beans.*
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.route.RouteParser
import com.zaldanex.allclass.lib_common.router.RouteActionIds
import com.zaldanex.allclass.lib_im_ui.utils.ImHelper
import com.zaldanex.allclass.lib_thirdparty.beans.WXAuthUserInfo
import com.zaldanex.allclass.stubs.AppServer

import io.reactivex.Single
import okhttp3.mockwebserver.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountRepositoryTest {

    /** Started once, before AccountRepository, which keeps its AccountApi for the whole run. */
    companion object {
        /**
         * Its users, codes, chats and call records persist across all tests of the run.
         */
        val server = AppServer()
        /**
         * url("/") keeps the trailing slash that Retrofit requires of a base URL.
         */
        val web = MockWebServer().apply { dispatcher = server; start(); AppConfig.baseUrl = url("/").toString() }
    }

    private val repo = AccountRepository
    /**
     * Any text works here, because the AppServer never checks yySign.
     */
    private val sign = "sign"

    @Before
    fun startApp() {
        // Runs before each test, because Robolectric gives each test a fresh Application whose
        // preferences are empty, so no session carries over.
        AppGlobals.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Polls for up to 10 s and idles the main looper each round so posted work runs; on timeout it
     * simply returns and leaves the failure to the caller's assertion.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun <T> await(single: Single<T>) = single.test().also { idleUntil(it::isTerminated) }

    /**
     * Fails unless the Single ended without error and with exactly one value.
     */
    private fun <T> result(single: Single<T>): T = await(single).assertNoErrors().values().single()

    /**
     * Throws unless there is exactly one error and it is an ApiException, then answers its code.
     */
    private fun error(single: Single<*>) = (await(single).errors().single() as ApiException).code

    /**
     * Asks for a login code and reads it back from the server, as the SMS would show it.
     */
    private fun code(phone: String) = result(repo.fetchVerifyCode(phone, "login", sign)).let { server.lastCode(phone)!! }

    /**
     * Replaces the stored session, so calls after this act as the user with the returned uid.
     */
    private fun signIn(phone: String) = result(repo.phoneLogin(phone, code(phone), sign)).uid!!

    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences(UserController.PREFS, Activity.MODE_PRIVATE)

    /**
     * Answers every request with response while block runs, and finally restores the AppServer
     * even when an assertion inside fails.
     */
    private fun answering(response: MockResponse, block: () -> Unit) {
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = response
        }
        try { block() } finally { web.dispatcher = server }
    }

    /** Logs in by channel from a new activity; returns the route id that it opened before finishing. */
    private fun channelLogin(): Int {
        // setup() takes the activity to resumed, so AppGlobals records it as the current activity.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        repo.loginByChannel()
        idleUntil(activity::isFinishing)
        // Reads the id from the Intent the activity started; 0 means the extra was absent.
        return shadowOf(activity).nextStartedActivity.getIntExtra(RouteParser.EXTRA_ACTION_ID, 0)
    }

    @Test
    fun smsCodeSignsThePhoneIn() {
        code("1301")
        val wrong = await(repo.phoneLogin("1301", "wrong", sign)).errors().single() as ApiException
        assertEquals(listOf(1001, "Wrong verify code", ""), listOf(wrong.code, wrong.message, UserController.getUserId()))

        val user = result(repo.phoneLogin("1301", code("1301"), sign))
        assertEquals(listOf(user.uid, user.token, user.ts), listOf(UserController.getUserId(), UserController.getToken(), UserController.getTs()))

        // This data has a uid but no token, so LoginUserEntity.checkValid is false for it.
        answering(MockResponse().setBody("""{"ret_code":0,"data":{"uid":"7"}}""")) {
            assertEquals(-101, error(repo.phoneLogin("1301", "1", sign)))
        }
    }

    @Test
    fun oneKeySignsTheCarrierNumberIn() {
        val uid = signIn("1302")
        val user = result(repo.oneKeyLogin("1302", sign, "access"))
        assertEquals(listOf(uid, user.token), listOf(user.uid, UserController.getToken()))
        assertEquals(1005, error(repo.oneKeyLogin("", sign, "access")))
    }

    @Test
    fun weChatSignsTheOpenidIn() {
        // Positional arguments: openid wx1, access_token access, nickname Mei, sex 2 and
        // headimgurl mei.png.
        val login = repo.weChatLogin(WXAuthUserInfo("wx1", null, "access", "Mei", 2, null, "mei.png", null))
        // Checked before the Single is subscribed.
        assertTrue(ImHelper.prepared)
        val uid = result(login).uid!!
        val user = server.users.getValue(uid)
        assertEquals(listOf(uid, "Mei", "mei.png", 2), listOf(UserController.getUserId(), user["nickName"], user["avatar"], user["gender"]))
        // An empty WXAuthUserInfo is refused with 1005.
        assertEquals(1005, error(repo.weChatLogin(WXAuthUserInfo())))
    }

    @Test
    fun channelLoginRoutesByTheAnswer() {
        signIn("1304")
        assertEquals(RouteActionIds.getNewRegisterRouteId(), channelLogin())
        assertEquals(RouteActionIds.getFirstLoginRouteId(), channelLogin())

        // Keeps the uid but stores a token the server does not hold, so the channel login is
        // refused with 1004.
        UserController.login(LoginUserEntity(UserController.getUserId(), "stale"))
        assertEquals(RouteActionIds.getErrorRouteId(), channelLogin())
        assertEquals("Session expired, please sign in again", ShadowToast.getTextOfLatestToast())

        // Closes the socket before any answer, so the client sees an IOException.
        answering(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)) {
            assertEquals(RouteActionIds.getErrorRouteId(), channelLogin())
            assertEquals("Network unavailable, please check your connection", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun youthSwitchReachesTheNextChannelLogin() {
        val uid = signIn("1311")
        assertEquals(1001, error(repo.youthSwitchOnOff("1311", "wrong", 1, uid, sign)))
        result(repo.youthSwitchOnOff("1311", code("1311"), 1, uid, sign))
        assertFalse(UserController.isYouthModeOn())
        assertEquals(RouteActionIds.getNewRegisterRouteId(), channelLogin())

        prefs().edit().putBoolean(UserController.KEY_YOUTH_MODE, true).apply()
        assertEquals(RouteActionIds.getYouthRouteId(), channelLogin())
    }

    @Test
    fun myCenterInfoIsTheSignedInUsers() {
        // No session exists yet in this test, so the server answers 1004.
        assertEquals(1004, error(repo.getMyCenterInfo()))
        assertEquals(signIn("1305"), result(repo.getMyCenterInfo()).uid)
    }

    /**
     * Reads the raw gender, info_status and nickname, which are 0, 0 and null when absent.
     */
    private fun cached() = with(prefs()) { listOf(getInt("gender", 0), getInt("info_status", 0), getString("nickname", null)) }

    @Test
    fun profileEditsAreKeptAndCachedOnSuccess() {
        assertEquals(1004, error(repo.saveSex(2, sign)))
        val uid = signIn("1306")
        assertEquals(1002, error(repo.saveUserInfo("1", "a.png", "", sign, "Lin", "", "")))
        assertEquals(listOf(0, 0, null), cached())

        result(repo.saveSex(2, sign))
        result(repo.saveUserInfo(uid, "a.png", "", sign, "Lin", "hi", "24"))
        assertEquals(listOf(2, 1, "Lin"), cached())
        // The center info afterwards shows gender 1 from editGender in place of 2, and handlePath
        // from the supplement.
        result(repo.editGender(uid, 1, sign))
        result(repo.supplementUserData("", "", "h.png", uid, sign))
        assertTrue(result(repo.fetchRandomNickname(sign)).nickname!!.startsWith("user"))
        val info = result(repo.getMyCenterInfo())
        assertEquals(listOf(1, "Lin", "24", "h.png"), listOf(info.gender, info.nickName, info.age, info.handlePath))
    }

    @Test
    fun realNameUnlocksTheFaceCheck() {
        val uid = signIn("1307")
        assertEquals(1001, error(repo.realNameAuth("1307", "Li", "1101", "g7", "wrong", uid, sign)))
        assertNull(prefs().getString("realname", null))
        assertEquals(1006, error(repo.faceVerify()))

        result(repo.realNameAuth("1307", "Li", "1101", "g7", code("1307"), uid, sign))
        val stored = Gson().fromJson(prefs().getString("realname", null), RealnameAuth::class.java)
        assertEquals(listOf("1307", "1101", "Li", "g7"), listOf(stored.mobilePhone, stored.idCard, stored.nickName, stored.gName))
        result(repo.faceVerify())
        // orderNo is idCard-timeStamp: 1101 and 1700 give 1101-1700.
        assertEquals("1101-1700", result(repo.fetchFaceApiParams("Li", "1101", "1700", "token", sign)).orderNo)
    }

    @Test
    fun chatsComeBackAsListsAndRelations() {
        val a = signIn("1308")
        val b = signIn("1318")
        result(repo.onChatedUser(a))
        assertEquals(listOf(a.toLong()), result(repo.fetchChatedUserList()))
        signIn("1308")
        result(repo.onChatedUser(b))
        val relations = result(repo.fetchCloseFriends(a, "$b,1", sign)).map { it.targetUserId to it.isCloseFriend }
        assertEquals(listOf(b to true, "1" to false), relations)
        assertEquals(b, result(repo.getChatUserInfo(b, sign)).uid)
        assertEquals(1002, error(repo.getChatUserInfo("1", sign)))
    }

    @Test
    fun videoCallPriceAndRecords() {
        val callee = signIn("1309")
        assertEquals(server.users.getValue(callee)["price"], result(repo.getVideoPrice(callee, "1", sign)).price)
        result(repo.addMissedVideoLog(callee, "1", sign))
        assertEquals(callee, server.missedCalls.last()["other_id"])
        result(repo.videoBuryPoint("1", callee, "2", "call", sign))
        assertEquals(callee, server.buryPoints.last()["to_uid"])
        assertEquals(1002, error(repo.getVideoPrice("1", callee, sign)))
    }

    @Test
    fun giftIdGivesItsEffectUrl() {
        assertEquals("https://gifts.localhost/rose.svga", result(repo.getGiftEffectUrl("1", "2", "1", sign)).effectUrl)
        assertEquals(1003, error(repo.getGiftEffectUrl("1", "2", "99", sign)))
    }
}
