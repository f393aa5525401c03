/*
 * Holds process-wide settings; ServiceFactory reads baseUrl once, when its Retrofit is first
 * built, so later changes are ignored.
 */
package com.zaldanex.allclass.lib_common

/** The app's settings, set before its first request: server URL, shipping channel, device check token. */
object AppConfig {

    var baseUrl = ""

    var channel = ""

    var deviceToken = ""

    fun getChannelNum() = channel

    fun getYySign() = deviceToken
}
