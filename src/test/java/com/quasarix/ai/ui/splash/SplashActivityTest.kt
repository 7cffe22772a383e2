package com.quasarix.ai.ui.splash

import android.app.Application
import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeActivity
import com.quasarix.ai.ui.onBoarding.OnBoardingActivity
import com.quasarix.ai.ui.onBoarding.first.OnBoardingFirstFragment
import of.PreferencesRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun startedBySplash() =
        shadowOf(Robolectric.buildActivity(SplashActivity::class.java).setup().get()).nextStartedActivity

    @Test
    fun opensOnboardingForANewUserAndHomeOnceOnboardingIsCompleted() {
        val onboarding = startedBySplash()
        assertEquals(OnBoardingActivity::class.java.name, onboarding.component!!.className)

        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java, onboarding).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.navFragment) as NavHostFragment
        assertTrue(host.childFragmentManager.primaryNavigationFragment is OnBoardingFirstFragment)

        PreferencesRepository(ApplicationProvider.getApplicationContext<Application>()).markOnboardingCompleted()
        assertEquals(HomeActivity::class.java.name, startedBySplash().component!!.className)
    }
}
