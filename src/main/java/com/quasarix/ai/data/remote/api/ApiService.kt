/*
 * Declares the backend's HTTP endpoints as a Retrofit interface whose suspend functions Retrofit
 * implements at runtime, with each path resolved against the base URL of the Retrofit instance
 * that creates it. Calls with typed return values are decoded by that instance's converter, while
 * calls returning ResponseBody hand back the raw body undecoded. A suspend Retrofit call throws on
 * network failure or on a non-2xx status rather than returning null, so callers must catch around
 * each call.
 */
package com.quasarix.ai.data.remote.api

import com.quasarix.ai.data.remote.model.request.avatar.flow.AvatarFlowPaidRequest
import com.quasarix.ai.data.remote.model.request.avatar.regenerate.RegenerateAvatarRequest
import com.quasarix.ai.data.remote.model.request.remoteConfig.FetchRemoteConfigRequest
import com.quasarix.ai.data.remote.model.request.styling.StylingRequest
import com.quasarix.ai.data.remote.model.request.user.RegisterRequest
import com.quasarix.ai.data.remote.model.request.user.UpdatePushIdRequest
import com.quasarix.ai.data.remote.model.request.user.UpdateUserEmailRequest
import com.quasarix.ai.data.remote.model.request.zotlo.ZotloCreateFormUrlRequest
import com.quasarix.ai.data.remote.model.request.zotlo.ZotloPackagesResponse
import com.quasarix.ai.data.remote.model.response.avatar.billingPackage.AvatarPackage
import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarGenerateResultResponse
import com.quasarix.ai.data.remote.model.response.avatar.style.AvatarStylesResponse
import com.quasarix.ai.data.remote.model.response.avatar.task.AvatarTask
import com.quasarix.ai.data.remote.model.response.avatar.unpaid.CheckUnpaidAvatarTaskResponse
import com.quasarix.ai.data.remote.model.response.category.CategoriesResponse
import com.quasarix.ai.data.remote.model.response.dataStore.DataStoreResponse
import com.quasarix.ai.data.remote.model.response.liveActivity.UserLiveActivityResponse
import com.quasarix.ai.data.remote.model.response.remoteConfig.RemoteConfigResponse
import com.quasarix.ai.data.remote.model.response.styling.StylingPollingResponse
import com.quasarix.ai.data.remote.model.response.styling.StylingResponse
import com.quasarix.ai.data.remote.model.response.user.RegisterResponse
import com.quasarix.ai.data.remote.model.response.user.SubscriptionStatusResponse
import com.quasarix.ai.data.remote.model.response.user.UserFlowResponse
import com.quasarix.ai.data.remote.model.response.user.UserInfoResponse
import com.quasarix.ai.data.remote.model.response.zotlo.ZotloCreateFormUrlResponse
import com.quasarix.ai.data.remote.model.response.zotlo.ZotloCreateManageSubscriptionUrlResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

interface ApiService {
    @POST("user")
    suspend fun register(
        @Body registerRequest: RegisterRequest
    ): RegisterResponse

    /**
     * Sends a multipart form in which every images part is added as is, each params entry becomes
     * a part named by its key, and every id in styleIds becomes its own part named styles[]; the
     * random=0 query is fixed in the path.
     */
    @Multipart
    @POST("avatar?random=0")
    suspend fun generateAvatar(
        @Part images: List<MultipartBody.Part>,
        @PartMap params: Map<String, RequestBody>,
        @Part("styles[]") styleIds: List<Int>
    ): ResponseBody

    /**
     * Takes the same three kinds of parts as generateAvatar but posts them to the v2 path.
     */
    @Multipart
    @POST("avatar/v2?random=0")
    suspend fun generateAvatarV2(
        @Part images: List<MultipartBody.Part>,
        @PartMap params: Map<String, RequestBody>,
        @Part("styles[]") styleIds: List<Int>
    ): ResponseBody

    @Multipart
    @POST("avatar/flow")
    suspend fun generateAvatarWithFlow(
        @Part images: List<MultipartBody.Part>,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part("styles[]") styleIds: List<Int>
    ): ResponseBody

    /**
     * The request object is encoded by the converter as the body, and the reply comes back
     * undecoded.
     */
    @POST("avatar/flow/paid")
    suspend fun avatarFlowPaid(
        @Body avatarFlowPaidRequest: AvatarFlowPaidRequest
    ): ResponseBody

    /**
     * packId goes into the query, so 42 requests avatar/result/state?id=42.
     */
    @GET("avatar/result/state")
    suspend fun avatarResult(
        @Query("id") packId: Int
    ): AvatarGenerateResultResponse

    /**
     * Returns the same response type as subscriptionStatus, but from the restore path.
     */
    @GET("user/subscriptions/restore")
    suspend fun restoreSubscriptions(): SubscriptionStatusResponse

    @PUT("user/email")
    suspend fun updateEmail(
        @Body updateUserEmailRequest: UpdateUserEmailRequest
    ): ResponseBody

    @GET("avatar")
    suspend fun avatars(
    ): List<AvatarTask>

    @GET("avatar/packages")
    suspend fun avatarPackages(): List<AvatarPackage>

    /**
     * The request object is encoded as the body, and the reply is decoded into a typed response.
     */
    @POST("zotlo/createFormUrl")
    suspend fun zotloCreateFormUrl(
        @Body zotloCreateFormUrlRequest: ZotloCreateFormUrlRequest
    ): ZotloCreateFormUrlResponse

    @GET("user/subscriptions/status")
    suspend fun subscriptionStatus(): SubscriptionStatusResponse

    /**
     * Posts with no body, so the call takes no arguments.
     */
    @POST("zotlo/createManageSubscriptionUrl")
    suspend fun zotloCreateManageSubscriptionUrl(): ZotloCreateManageSubscriptionUrlResponse

    @POST("config")
    suspend fun remoteConfig(
        @Body request: FetchRemoteConfigRequest
    ): RemoteConfigResponse

    @GET("user/info")
    suspend fun userInfo(): UserInfoResponse

    @GET("zotlo/packages")
    suspend fun zotloPackages(): ZotloPackagesResponse

    @POST("styling")
    suspend fun styling(
        @Body stylingRequest: StylingRequest
    ): StylingResponse

    /**
     * requestId is sent as a query string value, for example styling/polling?requestId=abc.
     */
    @GET("styling/polling")
    suspend fun polling(
        @Query("requestId") requestId: String
    ): StylingPollingResponse

    @PUT("user/push")
    suspend fun updatePushId(
        @Body updatePushIdRequest: UpdatePushIdRequest
    ): ResponseBody

    /**
     * A PUT with no body, where the id travels only in the query, as in
     * user/expiredLandingShowed?id=7.
     */
    @PUT("user/expiredLandingShowed")
    suspend fun setExpiredLandingShowed(
        @Query("id") id: Int)
    : ResponseBody

    @GET("category")
    suspend fun categories(): CategoriesResponse

    /** A paywall's configuration, by its key. */
    @GET("dataStore")
    suspend fun dataStore(@Query("key") key: String): DataStoreResponse

    /**
     * gender is sent as an integer query value.
     */
    @GET("avatar/styles")
    suspend fun avatarStyles(@Query("gender") gender: Int): AvatarStylesResponse

    /**
     * The body object is encoded by the converter, and the reply is left raw.
     */
    @POST("avatar/regenerate")
    suspend fun regenerate(
        @Body request: RegenerateAvatarRequest
    ): ResponseBody

    @GET("avatar/check/unpaid")
    suspend fun checkUnpaidAvatarTask(): CheckUnpaidAvatarTaskResponse

    @GET("user/liveActivity")
    suspend fun userLiveActivity(): UserLiveActivityResponse

    /**
     * Takes no parameters, and the response is decoded into UserFlowResponse.
     */
    @GET("user/flow")
    suspend fun userFlow(): UserFlowResponse
}
