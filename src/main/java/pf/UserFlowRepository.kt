package pf

import com.quasarix.ai.data.remote.api.ApiService
import entity.PurchaseInfo
import javax.inject.Inject
import javax.inject.Singleton

/** The user's avatar purchase flow, from GET user/flow; null where the backend names none we know. */
@Singleton
class UserFlowRepository @Inject constructor(private val apiService: ApiService) {

    suspend fun getPurchaseInfo(): PurchaseInfo? = runCatching { apiService.userFlow().toUserFlowEntity() }.getOrNull()
}
