package com.quasarix.ai.ui.home.avatar

import android.app.Application
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.quasarix.ai.R
import com.quasarix.ai.testing.BackendRule
import com.quasarix.ai.testing.waitUntil
import com.quasarix.ai.ui.home.HomeActivity
import com.quasarix.ai.ui.home.HomeViewModel
import com.quasarix.ai.ui.splash.SplashActivity
import of.PreferencesRepository
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

private val app get() = ApplicationProvider.getApplicationContext<Application>()

/**
 * Opens home as the app does once onboarding is completed: through the splash.
 */
fun openHome(): HomeActivity {
    PreferencesRepository(app).markOnboardingCompleted()
    val splash = shadowOf(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
    var next: Intent? = null
    waitUntil { splash.nextStartedActivity?.also { next = it } != null }
    return Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
}

fun HomeActivity.navHost() = supportFragmentManager.findFragmentById(R.id.navFragment) as NavHostFragment

fun HomeActivity.homeViewModel() = ViewModelProvider(this)[HomeViewModel::class.java]

fun HomeActivity.currentFragment() = navHost().childFragmentManager.primaryNavigationFragment

/**
 * Uploads a photo for an avatar pack of the app's user to the backend (through an avatar flow when [flow]: the pack
 * stays unpaid and the user has used the flow, so home's create-avatar opens the home avatar screens), then polls GET avatar [polls] times.
 */
fun BackendRule.addAvatarTask(packageId: Int = 1, styleIds: List<Int> = listOf(1), polls: Int = 0, flow: Boolean = false) {
    val client = OkHttpClient()
    val deviceId = PreferencesRepository(app).deviceId()
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("images", "photo.jpg", byteArrayOf(1, 2, 3).toRequestBody("image/jpeg".toMediaType()))
        .addFormDataPart("packageId", packageId.toString())
        .apply { styleIds.forEach { addFormDataPart("styles[]", it.toString()) } }
        .build()
    fun call(request: Request.Builder) =
        client.newCall(request.header("x-device-id", deviceId).build()).execute().use { check(it.isSuccessful) }
    call(Request.Builder().url(backend.baseUrl + if (flow) "avatar/flow" else "avatar").post(body))
    repeat(polls) { call(Request.Builder().url(backend.baseUrl + "avatar")) }
}
