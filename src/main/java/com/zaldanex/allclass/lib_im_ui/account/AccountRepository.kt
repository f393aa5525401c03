/*
 * Wraps each account call of the service made by ServiceFactory from AccountApi in an RxJava
 * Single that sends the request on the IO scheduler and delivers on the Android main thread, then
 * unwraps the HttpResult with checkData, which throws ApiException when the response is not
 * successful. The phone, one-key and WeChat login methods pass the returned user to
 * UserController.login and set ret_code to -101 when that login is not valid, before checkData
 * runs. Some calls also write local user state after a successful response. loginByChannel
 * subscribes by itself and routes the current activity to a follow-up screen.
 */
package com.zaldanex.allclass.lib_im_ui.account

import android.annotation.SuppressLint

import com.zaldanex.allclass.lib_common.AppConfig
import com.zaldanex.allclass.lib_common.AppGlobals
import com.zaldanex.allclass.lib_common.UserController
import com.zaldanex.allclass.lib_common.beans.FaceRecognitionParamsEntity
import com.zaldanex.allclass.lib_common.beans.LoginUserEntity
import com.zaldanex.allclass.lib_common.beans.RandomNicknameEntity
import com.zaldanex.allclass.lib_common.beans.RealnameAuth
import com.zaldanex.allclass.lib_common.beans.SaveSexEntity
import com.zaldanex.allclass.lib_common.beans.base.ApiException
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_common.network.ErrorMessages
import com.zaldanex.allclass.lib_common.network.ServiceFactory
import com.zaldanex.allclass.lib_common.router.RouteActionIds
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_im_ui.bean.CallVideoPriceEntity
import com.zaldanex.allclass.lib_im_ui.bean.EditUserUpdateEntity
import com.zaldanex.allclass.lib_im_ui.bean.GiftCellEntity
import com.zaldanex.allclass.lib_im_ui.bean.IMChatUserInfo
import com.zaldanex.allclass.lib_im_ui.bean.UserCloseFriendRelation
import com.zaldanex.allclass.lib_im_ui.bean.UserHomePageEntity
import com.zaldanex.allclass.lib_im_ui.utils.ImHelper
import com.zaldanex.allclass.lib_thirdparty.beans.WXAuthUserInfo

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object AccountRepository {

    /**
     * Created once, when the object is first used, and shared by every method below.
     */
    private val accountApi = ServiceFactory.create(AccountApi::class.java)

    /**
     * The default yySign is built again on each call from -1 and the current user id, because
     * Kotlin evaluates default arguments at call time.
     */
    fun getMyCenterInfo(yySign: String = AccountParams.buildSign(-1,UserController.getUserId())): Single<UserHomePageEntity> {
        // observeOn comes before map, so checkData and any UserController update inside map run on
        // the main thread, not on the IO thread.
        return accountApi.getMyCenterInfo(yySign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.checkData<UserHomePageEntity>() }
    }
    fun phoneLogin(phoneNum: String,
                   code: String,
                   yySign: String,
                   watchManToken: String = AppConfig.getYySign()): Single<LoginUserEntity> {

        // A login only counts if the server reports success and UserController.login accepts the
        // returned data.
        return accountApi.fetchPhoneLoginData(phoneNum, code, yySign, watchManToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.isSuccessful()) {
                        // When the server succeeds but the stored login fails checkValid, ret_code
                        // is set to -101 before checkData, so the caller gets that code in the
                        // result instead of the server's.
                        if (!UserController.login(it.data).checkValid()) {
                            it.ret_code = -101
                        }
                    }
                    it.checkData<LoginUserEntity>()
                }
    }

    /**
     * Here checkData is asked for HttpResult<Any>, so the response's data field must itself be an
     * HttpResult; otherwise a new HttpResult is built through its no-arg constructor, or null
     * comes back.
     */
    fun fetchVerifyCode(phoneNum: String, type: String, yySign: String): Single<HttpResult<Any>> {
        return accountApi.fetchVerifyCodeData(phoneNum, type, yySign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.checkData<HttpResult<Any>>() }
    }


    fun getVideoPrice(toUid: String,fromUid: String, yySign: String): Single<CallVideoPriceEntity> {
        // toUid is sent twice, as the first and as the fourth argument of the API call.
        return accountApi.getVideoPrice(toUid,fromUid, yySign,toUid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData<CallVideoPriceEntity>() }
    }

    fun addMissedVideoLog(other_id: String,refuse_id: String, yySign: String): Single<Any> {
        return accountApi.addMissedVideoLog(other_id,refuse_id, yySign)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData<Any>() }
    }

    fun supplementUserData(strPortraitPath: String,
                           strEmblemPath: String,
                           strHandlePath: String,
                           uid: String, yySign: String): Single<Any> {
        return accountApi.dataSupplementData(strPortraitPath, strEmblemPath, strHandlePath, uid, yySign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.checkData<Any>() }
    }

    fun editGender(uid: String, sex: Int, yySign: String): Single<Any> {
        return accountApi.editGender(uid, sex, yySign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.checkData<Any>() }
    }

    /**
     * Both defaults are read at call time, so the current user id and a fresh sign are used unless
     * the caller passes them.
     */
    fun faceVerify(uid: String = UserController.getUserId(), yySign: String = AccountParams.getSign()): Single<Any> {
        return accountApi.faceVerifyRequest(uid, yySign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.checkData<Any>() }
    }

    /**
     * The default yySign may use targetUserId because Kotlin lets a default refer to an earlier
     * parameter.
     */
    fun onChatedUser(targetUserId: String, uid: String = UserController.getUserId(), yySign: String = AccountParams.signForUser(targetUserId)): Single<Any> {
        return accountApi.onChatedUser(targetUserId, uid, yySign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.checkData<Any>() }
    }

    /**
     * The Disposable that subscribe returns is dropped, so this lint check is silenced; once
     * started, the request cannot be cancelled from here.
     */
    @SuppressLint("CheckResult")
    fun loginByChannel(uid: String = UserController.getUserId(), ts: String = UserController.getTs(),
                       token: String = UserController.getToken(), channelNum: String = AppConfig.getChannelNum(),
                       longitude: String = "", latitude: String = "", yySign: String = AccountParams.getLoginSign(),
                       watchManToken: String = AppConfig.getYySign(),
                       pfid: String = AppGlobals.getConfig().getPfid(),city: String="") {
        // Unlike the other methods this returns nothing: both the outcome and the navigation are
        // handled inside the subscriber.
        accountApi.loginByChannel(uid, ts, token, channelNum, longitude, latitude, yySign, watchManToken, pfid,city)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.isSuccessful()) {
                        // The ret_code change here does not alter what follows, because routing
                        // below depends only on result.data.
                        if (!UserController.login(result.data).checkValid()) {
                            result.ret_code = -101
                        }
                        val entity = result.data
                        if (entity != null) {
                            // The youth route is taken only when youth mode is on locally and the
                            // server reports youthSwitchStatus 1; either alone leads to the else
                            // branch.
                            if (UserController.isYouthModeOn() && entity.youthSwitchStatus == 1) {
                                AppGlobals.getCurrentActivity()?.let {
                                    // If there is no current activity, routing and finish are both
                                    // skipped; getRouteParser must return non-null, or !! throws
                                    // inside the subscriber.
                                    AppGlobals.getRouteParser()!!.parserRouteAction(it, ActionEntity().apply {
                                        id = RouteActionIds.getYouthRouteId()
                                    })
                                }
                                // The current activity is looked up again here, after routing, and
                                // finished.
                                AppGlobals.getCurrentActivity()?.finish()
                            } else {
                                AppGlobals.getCurrentActivity()?.let {
                                    AppGlobals.getRouteParser()!!.parserRouteAction(it, ActionEntity().apply {
                                        // An isNewRegister of 1 picks the new-register route; any
                                        // other value, for example 0, picks the first-login route.
                                        id = if (entity.isNewRegister == 1) {
                                            RouteActionIds.getNewRegisterRouteId()
                                        } else {
                                            RouteActionIds.getFirstLoginRouteId()
                                        }
                                    })
                                }
                                AppGlobals.getCurrentActivity()?.finish()
                            }
                        }
                    } else {
                        // A failed response shows ret_msg, opens the error route and finishes the
                        // current activity.
                        ToastUtil.show(result.ret_msg)
                        AppGlobals.getCurrentActivity()?.let {
                            AppGlobals.getRouteParser()!!.parserRouteAction(it, ActionEntity().apply {
                                id = RouteActionIds.getErrorRouteId()
                            })
                        }
                        AppGlobals.getCurrentActivity()?.finish()
                    }
                }, { error ->
                    ToastUtil.show(ErrorMessages.of(error))
                    // Errors in the request go through the same error route, with text from
                    // ErrorMessages.of.
                    AppGlobals.getCurrentActivity()?.let {
                        AppGlobals.getRouteParser()!!.parserRouteAction(it, ActionEntity().apply {
                            id = RouteActionIds.getErrorRouteId()
                        })
                    }
                    AppGlobals.getCurrentActivity()?.finish()
                })
    }

    fun oneKeyLogin(token: String, yySign: String, access_token: String, watchManToken: String = AppConfig.getYySign()): Single<LoginUserEntity> {
        // Follows the same login check as phoneLogin; the default watchManToken comes from
        // AppConfig.getYySign.
        return accountApi.fetchOneKeyLoginData(token, yySign, access_token, watchManToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.isSuccessful()) {
                        if (!UserController.login(it.data).checkValid()) {
                            it.ret_code = -101
                        }
                    }
                    it.checkData<LoginUserEntity>()
                }

    }

    fun getChatUserInfo(userId: String, yySign: String): Single<IMChatUserInfo> {
        return accountApi.fetchChatUserInfo(userId, yySign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.checkData<IMChatUserInfo>() }
    }

    fun realNameAuth(phoneNum: String, name: String, idCard: String, gid: String, code: String, uid: String, yySign: String): Single<EditUserUpdateEntity> {
        // The service takes its arguments in a different order from this method (phoneNum, idCard,
        // gid, yySign, name, uid, code), so keep the two in step when changing either.
        return accountApi.realNameAuthData(phoneNum, idCard, gid, yySign, name, uid, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // The real-name data is stored locally from the request's own arguments, not
                    // from the response, and only on success; name goes to nickName and gid to
                    // gName.
                    if (it.isSuccessful()) {
                        val info = RealnameAuth()
                        info.mobilePhone = phoneNum
                        info.idCard = idCard
                        info.nickName = name
                        info.gName = gid
                        UserController.updateRealnameInfo(info)
                    }
                    it.checkData<EditUserUpdateEntity>()
                }
    }
    fun fetchFaceApiParams(name: String, idCard: String, timeStamp: String, token: String, yySign: String): Single<FaceRecognitionParamsEntity> {
        // As with realNameAuth, the argument order here differs from this method's parameters,
        // with name last.
        return accountApi.fetchFaceApiParamsData(idCard, timeStamp, token, yySign, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.checkData<FaceRecognitionParamsEntity>() }
    }

    fun saveSex(gender: Int, yySign: String): Single<SaveSexEntity> {
        return accountApi.saveSexData(gender, yySign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // The local gender is updated from the value sent, before checkData, and only
                    // when the server reports success.
                    if (it.isSuccessful()) {
                        UserController.updateUserGender(gender)
                    }
                    it.checkData<SaveSexEntity>()
                }
    }

    fun fetchCloseFriends(fromUserId: String, targetUserIds: String, yySign: String): Single<List<UserCloseFriendRelation>> {
        // targetUserIds is passed on as one string, and the answer comes back as a list of
        // relations; a missing list gives an empty list.
        return accountApi.fetchIsCloseFriend(fromUserId, targetUserIds, yySign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.checkData<List<UserCloseFriendRelation>>() }
    }

    fun saveUserInfo(uid: String, avatar: String, photos: String, yySign: String, nickName: String, signature: String, age: String): Single<Any> {
        return accountApi.saveUserInfoData(uid, avatar, photos, yySign, nickName, signature, age)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.isSuccessful()) {
                        // 1: user info is complete
                        UserController.updateUserInfoStatus(1)
                        // Avatar and nickname are saved locally as they were sent, not as returned
                        // by the server.
                        UserController.updateUserAvatar(avatar)
                        UserController.updateUserNickname(nickName)
                    }
                    it.checkData<Any>()
                }
    }

    fun fetchRandomNickname(yySign: String): Single<RandomNicknameEntity> {
        return accountApi.fetchRandomNickname(yySign)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData<RandomNicknameEntity>() }
    }

    fun videoBuryPoint(from_uid: String,to_uid: String,gender: String,type: String,yySign: String): Single<Any> {
        return accountApi.videoBuryPoint(from_uid,to_uid,gender,type,yySign)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData<Any>() }
    }

    /**
     * If the response carries no data, checkData gives an empty list rather than null.
     */
    fun fetchChatedUserList(uid: String = UserController.getUserId(), yySign: String = AccountParams.getSign()): Single<List<Long>> {
        return accountApi.fetchRemoteChatedUserList(uid, yySign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.checkData<List<Long>>() }
    }

    fun weChatLogin(wxAuthUserInfo: WXAuthUserInfo,watchManToken: String = AppConfig.getYySign()): Single<LoginUserEntity>{
        // prepare runs at once when this method is called, before anything subscribes to the
        // returned Single, and runs even if it never does.
        ImHelper.prepare()
        // Null WeChat fields are sent as empty strings; sex is sent as it is, and the sign is
        // computed from the whole WXAuthUserInfo.
        return accountApi.weChatLogin(
            wxAuthUserInfo.openid.orEmpty(),
            wxAuthUserInfo.unionid.orEmpty(),
            wxAuthUserInfo.access_token.orEmpty(),
            wxAuthUserInfo.nickname.orEmpty(),
            wxAuthUserInfo.sex,
            wxAuthUserInfo.province.orEmpty(),
            wxAuthUserInfo.headimgurl.orEmpty(),
            wxAuthUserInfo.city.orEmpty(),
            AccountParams.weChatSign(wxAuthUserInfo),
            watchManToken
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .map{
                // Same login check as phoneLogin: a successful response with a login that fails
                // checkValid gets ret_code -101.
                if (it.isSuccessful()) {
                    if (!UserController.login(it.data).checkValid()) {
                        it.ret_code = -101
                    }
                }
                it.checkData<LoginUserEntity>()
            }
    }



    fun getGiftEffectUrl(uid: String,aid: String,g_id: String,yySign: String): Single<GiftCellEntity> {
        // The parameters go to the service in the same order as given.
        return accountApi.getGiftEffectUrlById(uid,aid,g_id,yySign)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.checkData<GiftCellEntity>() }
    }

    fun youthSwitchOnOff(mobile: String, vericode: String, switchStatus: Int,
                         uid: String, yySign: String): Single<Any> {
        // switchStatus is passed through unchanged; nothing is updated locally after the response.
        return accountApi.youthSwitchOnOff(mobile,vericode,switchStatus, uid, yySign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.checkData<Any>() }
    }
}

/**
 * Throws [ApiException] when the request failed; otherwise returns the data as [T],
 * or a new instance of [T] made through its no-arg constructor (an empty list for a List) when the data is missing.
 */
private inline fun <reified T : Any> HttpResult<*>.checkData(): T? {
    // Thrown inside map, this exception reaches subscribers as onError, carrying the server's
    // ret_code.
    if (!isSuccessful()) {
        // A null ret_msg becomes an empty message.
        throw ApiException(ret_code, ret_msg ?: "")
    }
    // The as? cast checks only the erased class, so for List<UserCloseFriendRelation> any List
    // passes. Other than a List, the fallback is null when T has no no-arg constructor or it throws,
    // because runCatching swallows both.
    return data as? T ?: if (T::class == List::class) emptyList<Any>() as T else runCatching {
        // With T = SaveSexEntity and null data, a new SaveSexEntity is built here if it has a
        // no-arg constructor; with T = Any this gives a plain java.lang.Object.
        T::class.java.getDeclaredConstructor()?.let {
            // Making the constructor accessible lets a private no-arg constructor be used as well.
            it.isAccessible = true
            it.newInstance()
        }
    }.getOrNull()
}
