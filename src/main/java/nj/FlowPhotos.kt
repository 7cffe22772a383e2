/*
 * Builds and sends the avatar flow's multipart upload from the photos saved under the cache
 * directory, and returns the id read from the JSON response.
 */
package nj

import android.app.Application
import com.google.gson.JsonParser
import com.quasarix.ai.data.remote.api.ApiService
import fh.Gender
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Uploads the photos the flows saved in cacheDir/generateAvatarPhotos with [gender], [styleIds] and
 * [params] (multipart POST avatar/flow); the new avatar task's id.
 */
internal suspend fun ApiService.uploadFlowPhotos(
    application: Application,
    gender: Gender?,
    styleIds: List<Int>,
    params: Map<String, String> = emptyMap()
): Int {
    // listFiles gives null for a missing directory, which orEmpty turns into an empty list;
    // sorting by path fixes the upload order.
    val photos = File(application.cacheDir, "generateAvatarPhotos").listFiles().orEmpty().sorted()
    check(photos.isNotEmpty()) { "no photos to upload" }
    val images = photos.map {
        MultipartBody.Part.createFormData("images[]", it.name, it.asRequestBody("image/jpeg".toMediaType()))
    }
    // On a key clash the gender entry wins, because the right side of a map plus overrides the
    // left.
    val parts: Map<String, RequestBody> = (params + ("gender" to gender?.value.toString()))
        .mapValues { it.value.toRequestBody(MultipartBody.FORM) }
    return generateAvatarWithFlow(images, parts, styleIds).use {
        JsonParser.parseString(it.string()).asJsonObject["id"].asInt
    }
}
