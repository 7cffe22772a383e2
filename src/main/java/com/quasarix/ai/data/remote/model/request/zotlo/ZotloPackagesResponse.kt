/*
 * Wraps the package list that is read from the packages JSON key.
 */
package com.quasarix.ai.data.remote.model.request.zotlo

import com.google.gson.annotations.SerializedName

data class ZotloPackagesResponse(
    @SerializedName("packages")
    val packages: List<ZotloPackageResponse>
)
