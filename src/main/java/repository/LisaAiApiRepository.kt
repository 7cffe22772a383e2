/*
 * Wraps the user live activity call so that a thrown failure becomes a failed Result.
 */
package repository

import com.quasarix.ai.data.remote.api.ApiService
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LisaAiApiRepository @Inject constructor(private val apiService: ApiService) {

    suspend fun getUserLiveActivity() = runCatching { apiService.userLiveActivity() }
}
