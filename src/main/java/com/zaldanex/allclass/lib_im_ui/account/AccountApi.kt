/*
 * Declares the account endpoints for Retrofit. Each method is a form-encoded POST to a path
 * resolved against AppConfig.baseUrl, and it returns a cold Single of the HttpResult envelope, so
 * nothing is sent until it is subscribed. Field names are the wire names, sent in parameter order,
 * and Int values go as decimal text. The identity of the caller comes from the uid and token
 * headers that ServiceFactory's interceptor adds; the yySign field travels with every call.
 */
package com.zaldanex.allclass.lib_im_ui.account

import com.zaldanex.allclass.lib_common.beans.*
import com.zaldanex.allclass.lib_common.beans.base.HttpResult
import com.zaldanex.allclass.lib_im_ui.bean.*

import io.reactivex.Single
import retrofit2.http.*

/** The app server's account paths. Every request is a form POST. */
interface AccountApi {

    // Has no uid field, so the user is identified only by the session headers and answers depend
    // on who is currently signed in.
    @FormUrlEncoded @POST("user/center") fun getMyCenterInfo(@Field("yySign") yySign: String): Single<HttpResult<UserHomePageEntity>>

    // Pairs with fetchVerifyCodeData: code carries the code sent to phoneNum, and the answer is
    // the new session as a LoginUserEntity.
    @FormUrlEncoded @POST("login/phone") fun fetchPhoneLoginData(@Field("phoneNum") phoneNum: String, @Field("code") code: String, @Field("yySign") yySign: String, @Field("watchManToken") watchManToken: String): Single<HttpResult<LoginUserEntity>>

    // The answer's data is typed Any and carries nothing the caller uses; type names the purpose
    // of the code, and the tests send login.
    @FormUrlEncoded @POST("sms/code") fun fetchVerifyCodeData(@Field("phoneNum") phoneNum: String, @Field("type") type: String, @Field("yySign") yySign: String): Single<HttpResult<Any>>

    // The first parameter fills to_uid, the user whose price is answered; a separate uid field is
    // sent besides the session header.
    @FormUrlEncoded @POST("video/price") fun getVideoPrice(@Field("to_uid") toUid: String, @Field("from_uid") fromUid: String, @Field("yySign") yySign: String, @Field("uid") uid: String): Single<HttpResult<CallVideoPriceEntity>>

    @FormUrlEncoded @POST("video/missed") fun addMissedVideoLog(@Field("other_id") other_id: String, @Field("refuse_id") refuse_id: String, @Field("yySign") yySign: String): Single<HttpResult<Any>>

    // The three paths are sent even when empty, so every call names all three fields.
    @FormUrlEncoded @POST("user/supplement") fun dataSupplementData(@Field("portraitPath") portraitPath: String, @Field("emblemPath") emblemPath: String, @Field("handlePath") handlePath: String, @Field("uid") uid: String, @Field("yySign") yySign: String): Single<HttpResult<Any>>

    @FormUrlEncoded @POST("user/gender") fun editGender(@Field("uid") uid: String, @Field("sex") sex: Int, @Field("yySign") yySign: String): Single<HttpResult<Any>>

    @FormUrlEncoded @POST("auth/face") fun faceVerifyRequest(@Field("uid") uid: String, @Field("yySign") yySign: String): Single<HttpResult<Any>>

    @FormUrlEncoded @POST("chat/on") fun onChatedUser(@Field("targetUserId") targetUserId: String, @Field("uid") uid: String, @Field("yySign") yySign: String): Single<HttpResult<Any>>

    // Ten fields in this exact order; uid, ts and token repeat a session in the body, and the
    // answer is a fresh LoginUserEntity.
    @FormUrlEncoded @POST("login/channel") fun loginByChannel(@Field("uid") uid: String, @Field("ts") ts: String, @Field("token") token: String, @Field("channelNum") channelNum: String, @Field("longitude") longitude: String, @Field("latitude") latitude: String, @Field("yySign") yySign: String, @Field("watchManToken") watchManToken: String, @Field("pfid") pfid: String, @Field("city") city: String): Single<HttpResult<LoginUserEntity>>

    // Here token carries the one-key credential and access_token a separate value; both are plain
    // form text.
    @FormUrlEncoded @POST("login/oneKey") fun fetchOneKeyLoginData(@Field("token") token: String, @Field("yySign") yySign: String, @Field("access_token") access_token: String, @Field("watchManToken") watchManToken: String): Single<HttpResult<LoginUserEntity>>

    @FormUrlEncoded @POST("chat/userInfo") fun fetchChatUserInfo(@Field("userId") userId: String, @Field("yySign") yySign: String): Single<HttpResult<IMChatUserInfo>>

    // code is an SMS code for phoneNum, and the answer's status reports whether the update was
    // accepted.
    @FormUrlEncoded @POST("auth/realName") fun realNameAuthData(@Field("phoneNum") phoneNum: String, @Field("idCard") idCard: String, @Field("gid") gid: String, @Field("yySign") yySign: String, @Field("name") name: String, @Field("uid") uid: String, @Field("code") code: String): Single<HttpResult<EditUserUpdateEntity>>

    // timeStamp is sent as text; the answer carries an orderNo and a sign for the face check.
    @FormUrlEncoded @POST("auth/faceParams") fun fetchFaceApiParamsData(@Field("idCard") idCard: String, @Field("timeStamp") timeStamp: String, @Field("token") token: String, @Field("yySign") yySign: String, @Field("name") name: String): Single<HttpResult<FaceRecognitionParamsEntity>>

    @FormUrlEncoded @POST("user/sex") fun saveSexData(@Field("gender") gender: Int, @Field("yySign") yySign: String): Single<HttpResult<SaveSexEntity>>

    // targetUserIds is a single comma-separated string, and the answer holds one relation per
    // listed id.
    @FormUrlEncoded @POST("chat/closeFriends") fun fetchIsCloseFriend(@Field("fromUserId") fromUserId: String, @Field("targetUserIds") targetUserIds: String, @Field("yySign") yySign: String): Single<HttpResult<List<UserCloseFriendRelation>>>

    @FormUrlEncoded @POST("user/info") fun saveUserInfoData(@Field("uid") uid: String, @Field("avatar") avatar: String, @Field("photos") photos: String, @Field("yySign") yySign: String, @Field("nickName") nickName: String, @Field("signature") signature: String, @Field("age") age: String): Single<HttpResult<Any>>

    @FormUrlEncoded @POST("user/randomNickname") fun fetchRandomNickname(@Field("yySign") yySign: String): Single<HttpResult<RandomNicknameEntity>>

    @FormUrlEncoded @POST("video/bury") fun videoBuryPoint(@Field("from_uid") from_uid: String, @Field("to_uid") to_uid: String, @Field("gender") gender: String, @Field("type") type: String, @Field("yySign") yySign: String): Single<HttpResult<Any>>

    // Chat partners come back as numbers, so any uid listed here must parse as a Long.
    @FormUrlEncoded @POST("chat/list") fun fetchRemoteChatedUserList(@Field("uid") uid: String, @Field("yySign") yySign: String): Single<HttpResult<List<Long>>>

    // The WeChat profile fields are sent as they are, and sex is an Int.
    @FormUrlEncoded @POST("login/wechat") fun weChatLogin(@Field("openid") openid: String, @Field("unionid") unionid: String, @Field("access_token") access_token: String, @Field("nickname") nickname: String, @Field("sex") sex: Int, @Field("province") province: String, @Field("headimgurl") headimgurl: String, @Field("city") city: String, @Field("yySign") yySign: String, @Field("watchManToken") watchManToken: String): Single<HttpResult<LoginUserEntity>>

    @FormUrlEncoded @POST("gift/effect") fun getGiftEffectUrlById(@Field("uid") uid: String, @Field("aid") aid: String, @Field("g_id") g_id: String, @Field("yySign") yySign: String): Single<HttpResult<GiftCellEntity>>

    // switchStatus goes as an Int, and vericode carries an SMS code for mobile.
    @FormUrlEncoded @POST("youth/switch") fun youthSwitchOnOff(@Field("mobile") mobile: String, @Field("vericode") vericode: String, @Field("switchStatus") switchStatus: Int, @Field("uid") uid: String, @Field("yySign") yySign: String): Single<HttpResult<Any>>
}
