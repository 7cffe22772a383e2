/*
 * Forwards ApiService calls in two shapes: suspend functions that run the call at once and return
 * its Result, and functions that wrap the call in resourceFlow. Some endpoints have both shapes,
 * such as categories, avatars and avatarResult.
 */
package qf

import com.quasarix.ai.data.remote.api.ApiService
import com.quasarix.ai.data.remote.model.request.styling.StylingRequest
import com.quasarix.ai.data.remote.model.request.user.UpdatePushIdRequest
import com.quasarix.ai.data.remote.model.request.user.UpdateUserEmailRequest
import com.quasarix.ai.data.remote.model.request.zotlo.ZotloCreateFormUrlRequest
import javax.inject.Inject
import javax.inject.Singleton
import jf.resourceFlow

/**
 * The backend's calls: the flow calls give [jf.Resource]s, the direct calls a [Result] that holds
 * the response or the failure.
 */
@Singleton
class ApiRepository @Inject constructor(private val apiService: ApiService) {

    /**
     * runCatching catches every Throwable, CancellationException included, so in any of these
     * suspend wrappers a cancelled caller gets a failed Result instead of a rethrown cancellation.
     */
    suspend fun categories() = runCatching { apiService.categories() }

    fun getCategories() = resourceFlow { apiService.categories() }

    suspend fun styling(request: StylingRequest) = runCatching { apiService.styling(request) }

    suspend fun polling(requestId: String) = runCatching { apiService.polling(requestId) }

    fun userInfoFlow() = resourceFlow { apiService.userInfo() }

    suspend fun updateEmail(request: UpdateUserEmailRequest) = runCatching { apiService.updateEmail(request) }

    suspend fun updatePushId(request: UpdatePushIdRequest) = runCatching { apiService.updatePushId(request) }

    suspend fun setExpiredLandingShowed(id: Int) = runCatching { apiService.setExpiredLandingShowed(id) }

    suspend fun restoreSubscriptions() = runCatching { apiService.restoreSubscriptions() }

    suspend fun createManageSubscriptionUrl() = runCatching { apiService.zotloCreateManageSubscriptionUrl() }

    fun createFormUrl(request: ZotloCreateFormUrlRequest) = resourceFlow { apiService.zotloCreateFormUrl(request) }

    fun zotloPackages() = resourceFlow { apiService.zotloPackages() }

    fun getAvatarStyles(gender: Int) = resourceFlow { apiService.avatarStyles(gender) }

    /**
     * avatarPacksFlow and fetchAvatarTasks hit the same avatars endpoint; choose by whether a
     * Resource stream or a single Result is wanted.
     */
    fun avatarPacksFlow() = resourceFlow { apiService.avatars() }

    suspend fun fetchAvatarTasks() = runCatching { apiService.avatars() }

    fun getAvatarPackResultFlow(packId: Int) = resourceFlow { apiService.avatarResult(packId) }

    /**
     * A thrown HTTP or parsing error ends up in the Result's failure, so callers must check it
     * instead of catching.
     */
    suspend fun getAvatarPackResult(packId: Int) = runCatching { apiService.avatarResult(packId) }
}
