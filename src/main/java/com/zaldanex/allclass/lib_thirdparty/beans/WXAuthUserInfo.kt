package com.zaldanex.allclass.lib_thirdparty.beans

/** The WeChat user that a WeChat authorisation gives. */
class WXAuthUserInfo(var openid: String? = null, var unionid: String? = null, var access_token: String? = null,
        var nickname: String? = null, var sex: Int = 0, var province: String? = null, var headimgurl: String? = null, var city: String? = null)
