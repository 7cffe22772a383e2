/*
 * Checks the splash's routing: with nothing saved it starts OnBoardingActivity, and once
 * PreferencesRepository marks onboarding completed it starts HomeActivity instead. startedBySplash
 * builds a new SplashActivity on every call and waits for the intent it starts, so each check sees
 * the preferences as they are at that moment. The onboarding intent is also launched, to confirm
 * it opens on OnBoardingFirstFragment.
 */
package com.quasarix.ai.ui.splash

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.quasarix.ai.R
import com.quasarix.ai.testing.BackendRule
import com.quasarix.ai.testing.waitUntil
import com.quasarix.ai.ui.home.HomeActivity
import com.quasarix.ai.ui.onBoarding.OnBoardingActivity
import com.quasarix.ai.ui.onBoarding.first.OnBoardingFirstFragment
import of.PreferencesRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @get:Rule
    val backend = BackendRule()

    private fun startedBySplash(): Intent {
        val splash = shadowOf(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        var next: Intent? = null
        // The splash may start its next activity after setup returns, so this polls until
        // Robolectric has recorded it.
        waitUntil { splash.nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun opensOnboardingForANewUserAndHomeOnceOnboardingIsCompleted() {
        val onboarding = startedBySplash()
        assertEquals(OnBoardingActivity::class.java.name, onboarding.component!!.className)

        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java, onboarding).setup().get()
        // Idling lets the nav host set its start screen before it is checked.
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.navFragment) as NavHostFragment
        assertTrue(host.childFragmentManager.primaryNavigationFragment is OnBoardingFirstFragment)

        // Changes the preferences the splash reads between the two splash launches, which is all
        // that switches the second one to home.
        PreferencesRepository(ApplicationProvider.getApplicationContext<Application>()).markOnboardingCompleted()
        assertEquals(HomeActivity::class.java.name, startedBySplash().component!!.className)
    }
}
