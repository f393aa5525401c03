/*
 * Stands in for the app's server, which is not part of this library: an okhttp3 mockwebserver
 * Dispatcher that answers each AccountApi path from the request's form fields and its own users in
 * memory. The session headers (uid, token) say who is asking.
 */
package com.zaldanex.allclass.stubs

import com.google.gson.Gson

import java.util.UUID
import kotlin.random.Random

import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class AppServer : Dispatcher() {

    private class Failure(val code: Int, message: String) : Exception(message)

    /** The users by uid, each a record of its fields. */
    val users = mutableMapOf<String, MutableMap<String, Any?>>()
    /** Who chatted with whom, as (uid, target uid). */
    val chats = mutableSetOf<Pair<String, String>>()
    val missedCalls = mutableListOf<Map<String, String>>()
    val buryPoints = mutableListOf<Map<String, String>>()
    private val codes = mutableMapOf<String, String>()
    private val gifts = mapOf("1" to "https://gifts.localhost/rose.svga", "2" to "https://gifts.localhost/car.svga")
    private var nextUid = 10000

    /** The last verify code sent to [phone], as the SMS would show it. */
    @Synchronized fun lastCode(phone: String) = codes[phone]

    @Synchronized override fun dispatch(request: RecordedRequest): MockResponse {
        val form = HttpUrl.get("http://localhost/?" + request.body.readUtf8())
        val fields = form.queryParameterNames().associateWith { form.queryParameter(it).orEmpty() }.withDefault { "" }
        val answer = try {
            mapOf("ret_code" to 0, "ret_msg" to "ok", "data" to answer(request, fields::getValue, fields - "yySign"))
        } catch (e: Failure) {
            mapOf("ret_code" to e.code, "ret_msg" to e.message)
        }
        return MockResponse().setBody(Gson().toJson(answer))
    }

    private fun answer(request: RecordedRequest, f: (String) -> String, fields: Map<String, String>): Any? = when (request.path) {
        "/sms/code" -> codes.put(f("phoneNum"), "%06d".format(Random.nextInt(1_000_000))).let { null }
        "/login/phone" -> checkCode(f("phoneNum"), f("code")).let { signIn("phone", f("phoneNum")) }
        "/login/oneKey" -> signIn("phone", f("token").ifEmpty { throw Failure(1005, "One-key sign-in refused") })
        "/login/wechat" -> signIn("openid", f("openid").ifEmpty { throw Failure(1005, "WeChat sign-in refused") }).also {
            user(it["uid"] as String).putAll(mapOf("nickName" to f("nickname"), "avatar" to f("headimgurl"), "gender" to f("sex").toInt()))
        }
        "/login/channel" -> {
            val user = users[f("uid")]?.takeIf { it["token"] == f("token") } ?: throw Failure(1004, "Session expired, please sign in again")
            session(user, if (user.put("channelSeen", true) == null) 1 else 0)
        }
        "/user/center" -> me(request)
        "/user/sex" -> me(request).put("gender", f("gender").toInt()).let { mapOf("gender" to f("gender").toInt()) }
        "/user/gender" -> user(f("uid")).put("gender", f("sex").toInt()).let { null }
        "/user/info" -> user(f("uid")).putAll(fields.filterKeys { it in listOf("avatar", "photos", "nickName", "signature", "age") }).let { null }
        "/user/supplement" -> user(f("uid")).putAll(fields.filterKeys { it.endsWith("Path") }).let { null }
        "/user/randomNickname" -> mapOf("nickname" to generateSequence { "user%04d".format(Random.nextInt(10_000)) }
                .first { name -> users.values.none { it["nickName"] == name } })
        "/auth/realName" -> user(f("uid")).also { checkCode(f("phoneNum"), f("code")) }
                .putAll(mapOf("realName" to f("name"), "idCard" to f("idCard"), "gid" to f("gid"))).let { mapOf("status" to 1) }
        "/auth/faceParams" -> mapOf("orderNo" to f("idCard") + "-" + f("timeStamp"),
                "sign" to listOf("name", "idCard", "timeStamp", "token").joinToString("|", transform = f).hashCode().toString(16))
        "/auth/face" -> (user(f("uid"))["idCard"] ?: throw Failure(1006, "Real-name authentication is needed first")).let { null }
        "/chat/on" -> chats.add(f("uid").also(::user) to f("targetUserId").also(::user)).let { null }
        "/chat/list" -> chats.filter { it.first == f("uid") }.map { it.second.toLong() }
        "/chat/userInfo" -> user(f("userId")).filterKeys { it in listOf("uid", "nickName", "avatar", "gender") }
        "/chat/closeFriends" -> f("targetUserIds").split(",").map {
            mapOf("targetUserId" to it, "isCloseFriend" to (f("fromUserId") to it in chats && it to f("fromUserId") in chats))
        }
        "/video/price" -> mapOf("price" to user(f("to_uid"))["price"])
        "/video/missed" -> missedCalls.add(fields).let { null }
        "/video/bury" -> buryPoints.add(fields).let { null }
        "/gift/effect" -> mapOf("g_id" to f("g_id"), "effectUrl" to (gifts[f("g_id")] ?: throw Failure(1003, "Unknown gift")))
        "/youth/switch" -> user(f("uid")).also { checkCode(f("mobile"), f("vericode")) }
                .put("youthSwitchStatus", f("switchStatus").toInt()).let { null }
        else -> throw Failure(404, "Unknown path ${request.path}")
    }

    private fun user(uid: String) = users[uid] ?: throw Failure(1002, "Unknown user")

    private fun me(request: RecordedRequest) =
            users[request.getHeader("uid")]?.takeIf { it["token"] == request.getHeader("token") } ?: throw Failure(1004, "Not signed in")

    private fun checkCode(phone: String, code: String) {
        if (code.isEmpty() || codes[phone] != code) throw Failure(1001, "Wrong verify code")
        codes.remove(phone)
    }

    /** Finds the user whose [key] is [value] or makes one, gives it a fresh session and answers it. */
    private fun signIn(key: String, value: String): Map<String, Any?> {
        val found = users.values.firstOrNull { it[key] == value }
        val user = found ?: (nextUid++).toString().let { uid ->
            mutableMapOf<String, Any?>("uid" to uid, key to value, "gender" to 0, "price" to 20 + uid.toInt() % 5 * 10).also { users[uid] = it }
        }
        user["token"] = UUID.randomUUID().toString()
        user["ts"] = System.currentTimeMillis().toString()
        return session(user, if (found == null) 1 else 0)
    }

    private fun session(user: Map<String, Any?>, isNewRegister: Int) = mapOf("uid" to user["uid"], "token" to user["token"],
            "ts" to user["ts"], "isNewRegister" to isNewRegister, "youthSwitchStatus" to (user["youthSwitchStatus"] ?: 0))
}
