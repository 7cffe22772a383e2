package nj

import android.app.Application
import com.quasarix.ai.data.remote.api.ApiService
import gg.AvatarDraft
import java.io.File
import javax.inject.Inject
import jf.ResourceStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Uploads the photos saved in cacheDir/generateAvatarPhotos with the draft's gender and styles
 * (multipart POST avatar/flow); the pack stays unpaid until the flow's purchase. Statuses reach
 * [statusCallback] on the main thread.
 */
class ForceSubscriptionGenerateAvatarPackUseCase @Inject constructor(
    private val application: Application,
    private val apiService: ApiService
) {

    suspend fun generate(draft: AvatarDraft, statusCallback: (ResourceStatus) -> Unit) {
        withContext(Dispatchers.Main) { statusCallback(ResourceStatus.LOADING) }
        val result = runCatching {
            val photos = File(application.cacheDir, "generateAvatarPhotos").listFiles().orEmpty().sorted()
            check(photos.isNotEmpty()) { "no photos to upload" }
            val images = photos.map {
                MultipartBody.Part.createFormData("images[]", it.name, it.asRequestBody("image/jpeg".toMediaType()))
            }
            val params = mapOf("gender" to draft.gender?.value.toString().toRequestBody(MultipartBody.FORM))
            apiService.generateAvatarWithFlow(images, params, draft.styles.map { it.id }).close()
        }
        withContext(Dispatchers.Main) {
            statusCallback(if (result.isSuccess) ResourceStatus.SUCCESS else ResourceStatus.ERROR)
        }
    }
}
