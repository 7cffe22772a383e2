/*
 * A Gson request body describing the device. Each property is written under its snake_case key, so
 * bundleId becomes "bundle_id". Every field is a String, screen sizes included, so numbers must be
 * formatted first.
 */
package com.quasarix.ai.data.remote.model.request.user

import com.google.gson.annotations.SerializedName

data class UserDeviceInfo(
    @SerializedName("locale") val locale: String,
    @SerializedName("carrier") val carrier: String,
    @SerializedName("bundle_id") val bundleId: String,
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("device_model") val deviceModel: String,
    @SerializedName("screen_width") val screenWidth: String,
    @SerializedName("screen_height") val screenHeight: String,
    @SerializedName("timezone_name") val timezoneName: String,
    @SerializedName("extinfo_version") val extinfoVersion: String,
    @SerializedName("timezone_abbreviation") val timezoneAbbreviation: String
)
