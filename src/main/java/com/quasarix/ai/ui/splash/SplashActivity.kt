package com.quasarix.ai.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.quasarix.ai.App
import com.quasarix.ai.ui.home.HomeActivity
import com.quasarix.ai.ui.onBoarding.OnBoardingActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import of.PreferencesRepository

/**
 * The launcher: onboarding for a new user, home once onboarding is completed. A notification's
 * action and extras (e.g. "zendeskNotificationAction") are passed on to the screen it opens.
 */
@AndroidEntryPoint
class SplashActivity : AppCompatActivity() {

    @Inject
    lateinit var preferencesRepository: PreferencesRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra("notificationId")) {
            (application as App).notificationOpened = true
        }
        val next = if (preferencesRepository.isOnboardingCompleted()) HomeActivity::class.java else OnBoardingActivity::class.java
        startActivity(Intent(this, next).apply {
            action = intent.action
            intent.extras?.let { putExtras(it) }
        })
        finish()
    }
}
