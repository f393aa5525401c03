/*
 * Reads and writes the session (uid, token, ts) and a few profile fields in the private "user"
 * preferences, fetched through AppGlobals on every call, so AppGlobals.init must have run.
 * ServiceFactory sends uid and token with each request, and AccountParams folds them into each
 * sign, so a login here changes who later requests speak for.
 */
package com.zaldanex.allclass.lib_common

import android.content.Context

import com.google.gson.Gson
import com.zaldanex.allclass.lib_common.beans.LoginUserEntity
import com.zaldanex.allclass.lib_common.beans.RealnameAuth

/** The signed-in user's session and cached profile, in the Application's SharedPreferences. */
object UserController {

    const val PREFS = "user"
    /** Set by the app's youth-mode screen. */
    const val KEY_YOUTH_MODE = "youth_mode_on"

    private fun prefs() = AppGlobals.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * A missing key reads as an empty string, never null.
     */
    fun getUserId() = prefs().getString("uid", "").orEmpty()

    fun getToken() = prefs().getString("token", "").orEmpty()

    fun getTs() = prefs().getString("ts", "").orEmpty()

    /** Stores the session of [entity], an empty one for null, and returns it. */
    fun login(entity: LoginUserEntity?): LoginUserEntity {
        // For a null entity every stored value is null, which SharedPreferences treats as removing
        // the key, so the session then reads as empty.
        val user = entity ?: LoginUserEntity()
        // apply updates the in-memory values at once, so the getters see the new session
        // immediately; the disk write follows later.
        prefs().edit().putString("uid", user.uid).putString("token", user.token).putString("ts", user.ts).apply()
        return user
    }

    fun isYouthModeOn() = prefs().getBoolean(KEY_YOUTH_MODE, false)

    /**
     * Stored as Gson JSON, so reading it back needs Gson with RealnameAuth.
     */
    fun updateRealnameInfo(info: RealnameAuth) = prefs().edit().putString("realname", Gson().toJson(info)).apply()

    fun updateUserGender(gender: Int) = prefs().edit().putInt("gender", gender).apply()

    fun updateUserInfoStatus(status: Int) = prefs().edit().putInt("info_status", status).apply()

    fun updateUserAvatar(avatar: String) = prefs().edit().putString("avatar", avatar).apply()

    fun updateUserNickname(nickName: String) = prefs().edit().putString("nickname", nickName).apply()
}
