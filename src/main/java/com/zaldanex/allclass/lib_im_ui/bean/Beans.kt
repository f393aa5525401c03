/*
 * Holds Gson-mapped answers of the account endpoints; every field has a default, and Gson skips
 * answer keys that have no field here.
 */
package com.zaldanex.allclass.lib_im_ui.bean

class CallVideoPriceEntity(var price: Int = 0)

/** The state of the user's data after an update, 1 when it was accepted. */
class EditUserUpdateEntity(var status: Int = 0)

class GiftCellEntity(var g_id: String? = null, var effectUrl: String? = null)

class IMChatUserInfo(var uid: String? = null, var nickName: String? = null, var avatar: String? = null, var gender: Int = 0)

class UserCloseFriendRelation(var targetUserId: String? = null, var isCloseFriend: Boolean = false)

/**
 * Names must match the answer's JSON keys exactly; a key with no field here is dropped.
 */
class UserHomePageEntity(var uid: String? = null, var nickName: String? = null, var avatar: String? = null, var gender: Int = 0,
        var photos: String? = null, var signature: String? = null, var age: String? = null,
        var portraitPath: String? = null, var emblemPath: String? = null, var handlePath: String? = null)
