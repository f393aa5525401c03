/*
 * Holds Gson-mapped data; every constructor argument has a default, so Gson can build an instance
 * and a missing key keeps its default.
 */
package com.zaldanex.allclass.lib_common.beans

class FaceRecognitionParamsEntity(var orderNo: String? = null, var sign: String? = null)

/** A sign-in's session, and what the app routes by after a channel login. */
class LoginUserEntity(var uid: String? = null, var token: String? = null, var ts: String? = null,
        var isNewRegister: Int = 0, var youthSwitchStatus: Int = 0) {

    /**
     * Both uid and token must be non-empty; ts is not checked.
     */
    fun checkValid() = !uid.isNullOrEmpty() && !token.isNullOrEmpty()
}

class RandomNicknameEntity(var nickname: String? = null)

class RealnameAuth(var mobilePhone: String? = null, var idCard: String? = null, var nickName: String? = null, var gName: String? = null)

class SaveSexEntity(var gender: Int = 0)
