package com.quasarix.ai

import android.app.Application
import com.onesignal.OneSignal
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class App : Application() {

    /** Set when the app was opened from one of its notifications; sent with the avatar flow's events. */
    var notificationOpened = false

    override fun onCreate() {
        super.onCreate()
        OneSignal.initWithContext(this)
    }
}
