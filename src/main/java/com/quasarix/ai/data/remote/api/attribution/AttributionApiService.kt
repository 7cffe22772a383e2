/*
 * A Retrofit suspending GET to "user-attribution" that sends the package id in the
 * x-application-package-id header and decodes a UserAttributionResponse.
 */
package com.quasarix.ai.data.remote.api.attribution

import com.quasarix.ai.data.remote.model.response.attribution.UserAttributionResponse

import retrofit2.http.GET
import retrofit2.http.Header

interface AttributionApiService {
    @GET("user-attribution")
    suspend fun getUserAttributionByIp(@Header("x-application-package-id") packageId: String): UserAttributionResponse
}
