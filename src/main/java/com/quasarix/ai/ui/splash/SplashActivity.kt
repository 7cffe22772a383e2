package com.quasarix.ai.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.quasarix.ai.App
import com.quasarix.ai.ui.home.HomeActivity
import com.quasarix.ai.ui.onBoarding.OnBoardingActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import of.PreferencesRepository
import pf.UserRepository
import rf.RemoteConfigRepository

/**
 * The launcher: registers the user and fetches the config, then opens onboarding for a new user and
 * home once onboarding is completed. A notification's action and extras (e.g.
 * "zendeskNotificationAction") are passed on to the screen it opens.
 */
@AndroidEntryPoint
class SplashActivity : AppCompatActivity() {

    @Inject
    lateinit var preferencesRepository: PreferencesRepository

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var remoteConfigRepository: RemoteConfigRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra("notificationId")) {
            (application as App).notificationOpened = true
        }
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                userRepository.refresh()
                remoteConfigRepository.fetch()
            }
            val next = if (preferencesRepository.isOnboardingCompleted()) HomeActivity::class.java else OnBoardingActivity::class.java
            startActivity(Intent(this@SplashActivity, next).apply {
                action = intent.action
                intent.extras?.let { putExtras(it) }
            })
            finish()
        }
    }
}
