package nj

import android.app.Application
import com.quasarix.ai.data.remote.api.ApiService
import gg.AvatarDraft
import javax.inject.Inject
import jf.ResourceStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Uploads the flow's photos with the draft's gender and styles (POST avatar/flow); the pack stays
 * unpaid until the flow's purchase. Statuses reach [statusCallback] on the main thread.
 */
class ForceSubscriptionGenerateAvatarPackUseCase @Inject constructor(
    private val application: Application,
    private val apiService: ApiService
) {

    suspend fun generate(draft: AvatarDraft, statusCallback: (ResourceStatus) -> Unit) {
        withContext(Dispatchers.Main) { statusCallback(ResourceStatus.LOADING) }
        val result = runCatching { apiService.uploadFlowPhotos(application, draft.gender, draft.styles.map { it.id }) }
        withContext(Dispatchers.Main) {
            statusCallback(if (result.isSuccess) ResourceStatus.SUCCESS else ResourceStatus.ERROR)
        }
    }
}
