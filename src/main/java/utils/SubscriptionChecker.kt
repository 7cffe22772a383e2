package utils

import android.app.Application
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import pf.UserRepository

/** Whether the user subscribes, as the backend last told of the stored user. */
object SubscriptionChecker {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Users {
        fun userRepository(): UserRepository
    }

    fun isSubscribed(application: Application) =
        EntryPointAccessors.fromApplication(application, Users::class.java).userRepository().getUser()?.isSubscribed == true
}
