/*
 * Each sign is the lowercase hex MD5 (32 characters) of the given values followed by the current
 * uid and token, joined by "|"; a null value becomes the text null. With no session, getSign
 * digests "|" and signForUser("7") digests "7||", so a sign made before a login differs from one
 * made after it.
 */
package com.zaldanex.allclass.lib_im_ui.account

import com.zaldanex.allclass.lib_common.UserController
import com.zaldanex.allclass.lib_thirdparty.beans.WXAuthUserInfo

import java.security.MessageDigest

/** The request signs: each is a digest of the values it is given and the current session. */
object AccountParams {

    fun buildSign(vararg values: Any?): String {
        val text = (values.toList() + UserController.getUserId() + UserController.getToken()).joinToString("|")
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    fun getSign() = buildSign()

    fun signForUser(userId: String) = buildSign(userId)

    fun getLoginSign() = buildSign(UserController.getTs())

    fun weChatSign(info: WXAuthUserInfo) = buildSign(info.openid, info.unionid, info.access_token)
}
