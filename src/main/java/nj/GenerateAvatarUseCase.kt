package nj

import android.app.Application
import ch.AvatarPackageRequest
import com.quasarix.ai.data.remote.api.ApiService
import com.quasarix.ai.data.remote.model.request.avatar.flow.AvatarFlowPaidRequest
import javax.inject.Inject
import jf.ResourceStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Makes a paid avatar pack of the flow's photos: uploads them (POST avatar/flow), then tells the
 * backend of the purchase (POST avatar/flow/paid). Statuses reach the callback on the main thread.
 */
class GenerateAvatarUseCase @Inject constructor(
    private val application: Application,
    private val apiService: ApiService
) {

    suspend fun execute(request: AvatarPackageRequest, statusCallback: (ResourceStatus) -> Unit) {
        withContext(Dispatchers.Main) { statusCallback(ResourceStatus.LOADING) }
        val result = runCatching {
            val taskId = apiService.uploadFlowPhotos(
                application, request.gender, request.styleIds, mapOf("packageId" to request.count.toString())
            )
            apiService.avatarFlowPaid(
                AvatarFlowPaidRequest(taskId, request.purchaseOrderId, request.purchaseProductId, request.purchaseSource.value)
            ).close()
        }
        withContext(Dispatchers.Main) {
            statusCallback(if (result.isSuccess) ResourceStatus.SUCCESS else ResourceStatus.ERROR)
        }
    }
}
