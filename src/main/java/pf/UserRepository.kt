package pf

import android.app.Application
import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.quasarix.ai.data.remote.api.ApiService
import com.quasarix.ai.data.remote.model.request.user.RegisterRequest
import com.quasarix.ai.data.remote.model.response.user.User
import javax.inject.Inject
import javax.inject.Singleton
import of.PreferencesRepository

/** The current user: registered with the backend at the first start, kept in SharedPreferences. */
@Singleton
class UserRepository @Inject constructor(
    app: Application,
    private val apiService: ApiService,
    private val preferencesRepository: PreferencesRepository,
    private val gson: Gson
) {

    private val preferences = app.getSharedPreferences("user", Context.MODE_PRIVATE)

    /** Registers this install once, then refreshes the user from GET user/info; a failure keeps what is stored. */
    suspend fun refresh() {
        runCatching {
            if (getUser() == null) {
                saveUser(apiService.register(RegisterRequest(preferencesRepository.deviceId())).user.toUserEntity())
            }
            apiService.userInfo().userResponse?.let { saveUser(it.toUserEntity()) }
        }
    }

    fun getUser(): User? = preferences.getString(USER, null)?.let { gson.fromJson(it, User::class.java) }

    fun saveUser(user: User) = preferences.edit { putString(USER, gson.toJson(user)) }

    fun updateUser(user: User) = saveUser(user)

    private companion object {
        const val USER = "user"
    }
}
