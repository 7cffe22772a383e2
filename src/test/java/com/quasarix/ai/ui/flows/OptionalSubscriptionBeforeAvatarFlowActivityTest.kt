/*
 * Drives the optional-subscription avatar flow activity under Robolectric against the backend that
 * BackendRule starts. reachPaywall walks the intro, gender, styles and photo steps to the preview
 * step that holds the subscribe button. Tests then check the purchase outcome with the default
 * store and with PaidStore, the card payment step, the push prompt and the skip paths. The store
 * lives in the static PlayStoreStandIn.current, which is set per test and reset after each one.
 * Backend state is read with GET requests as the same device, where no avatar task reads as an
 * empty JSON array.
 */
package com.quasarix.ai.ui.flows

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.quasarix.ai.R
import com.quasarix.ai.testing.BackendRule
import com.quasarix.ai.testing.PaidStore
import com.quasarix.ai.testing.click
import com.quasarix.ai.testing.clickItem
import com.quasarix.ai.testing.get
import com.quasarix.ai.testing.pickPhotos
import com.quasarix.ai.testing.resetPicker
import com.quasarix.ai.testing.shownFragment
import com.quasarix.ai.testing.waitUntil
import com.quasarix.ai.ui.flows.optionalSubs.OptionalSubscriptionBeforeAvatarFlowActivity
import com.quasarix.ai.ui.flows.optionalSubs.OptionalSubscriptionBeforeAvatarFlowViewModel
import com.quasarix.ai.ui.flows.optionalSubs.completed.OptionalSubscriptionBeforeAvatarCompletedFragment
import com.quasarix.ai.ui.flows.optionalSubs.email.OptionalSubscriptionBeforeAvatarEmailFragment
import com.quasarix.ai.ui.flows.optionalSubs.examplePhotos.OptionalSubscriptionBeforeAvatarExamplePhotosFragment
import com.quasarix.ai.ui.flows.optionalSubs.gender.OptionalSubscriptionBeforeAvatarGenderFragment
import com.quasarix.ai.ui.flows.optionalSubs.onboard.OptionalSubscriptionBeforeAvatarOnboardFragment
import com.quasarix.ai.ui.flows.optionalSubs.preview.OptionalSubscriptionBeforeAvatarPreviewFragment
import com.quasarix.ai.ui.flows.optionalSubs.styles.OptionalSubscriptionBeforeAvatarStylesFragment
import com.quasarix.ai.ui.flows.optionalSubs.notified.OptionalSubscriptionBeforeAvatarNotifiedFragment
import com.quasarix.ai.ui.flows.optionalSubs.zotlo.OptionalSubscriptionZotloPaymentFragment
import com.quasarix.ai.ui.home.HomeActivity
import java.net.HttpURLConnection
import java.net.URL
import lf.ZotloPaymentBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.store.PlayStoreStandIn

@RunWith(RobolectricTestRunner::class)
class OptionalSubscriptionBeforeAvatarFlowActivityTest {

    @get:Rule
    val backend = BackendRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private val activity by lazy {
        Robolectric.buildActivity(
            OptionalSubscriptionBeforeAvatarFlowActivity::class.java,
            Intent(app, OptionalSubscriptionBeforeAvatarFlowActivity::class.java)
        ).setup().get()
    }

    /**
     * Reads the fragment the nav host shows on each access, so it follows navigation.
     */
    private val shown get() = activity.shownFragment(R.id.nav_host)!!

    @Before
    fun grantPhotos() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        resetPicker()
    }

    /**
     * Puts back the default store so that a PaidStore set by one test cannot answer the next
     * test's purchases.
     */
    @After
    fun unpaidStore() {
        PlayStoreStandIn.current = PlayStoreStandIn()
    }

    /** From the intro through gender, styles and photos to the paywall. */
    private fun reachPaywall() {
        waitUntil { shown is OptionalSubscriptionBeforeAvatarOnboardFragment }
        // This intro pages forward with nextButton, three times.
        repeat(3) { shown.click(R.id.nextButton) }

        waitUntil { shown is OptionalSubscriptionBeforeAvatarGenderFragment }
        shown.click(R.id.maleButton)
        // After male is chosen, skipButton moves on to the styles step.
        shown.click(R.id.skipButton)

        waitUntil { shown is OptionalSubscriptionBeforeAvatarStylesFragment }
        // Picks the first two styles once the list has laid them out.
        shown.clickItem(R.id.recyclerView, 0)
        shown.clickItem(R.id.recyclerView, 1)
        shown.click(R.id.skipButton)

        waitUntil { shown is OptionalSubscriptionBeforeAvatarExamplePhotosFragment }
        shown.click(R.id.frameLayoutSelectPhotos)
        pickPhotos(withFace = 10)

        waitUntil { shown is OptionalSubscriptionBeforeAvatarPreviewFragment }
        // Returns only once the preview step's subscribe button is enabled.
        waitUntil { shown.requireView().findViewById<View>(R.id.subscribeButton).isEnabled }
    }

    @Test
    fun aStorePurchaseOfTheAvatarPackAnswersUnpaid() {
        reachPaywall()
        shown.click(R.id.subscribeButton)

        // With the default store the purchase fails: a toast names the weekly product as not
        // bought, the flow stays on preview, and the backend has no avatar task.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("quasarix.weekly was not bought"))
        assertTrue(shown is OptionalSubscriptionBeforeAvatarPreviewFragment)
        assertEquals("[]", backend.get("avatar"))
    }

    @Test
    fun aPaidPurchaseMakesThePaidPackThenAsksForTheEmailAndEndsAtHome() {
        // Installed before the paywall, so the purchase started by the subscribe click succeeds.
        PlayStoreStandIn.current = PaidStore()
        reachPaywall()
        shown.click(R.id.subscribeButton)

        waitUntil { shown is OptionalSubscriptionBeforeAvatarEmailFragment }
        val task = backend.get("avatar")
        // The task made after paying is marked paid and records the flow used.
        assertTrue(task, task.contains("\"paid\":true") && task.contains("userAppFlowUsage"))
        shown.requireView().findViewById<EditText>(R.id.editTextEmail).setText("ada@example.com")
        shown.click(R.id.buttonContinue)

        waitUntil { shown is OptionalSubscriptionBeforeAvatarCompletedFragment }
        // Waits until the backend's user info shows the email before leaving the step.
        waitUntil { backend.get("user/info").contains("ada@example.com") }
        shown.click(R.id.btnContinue)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theCardFormAnswersUnpaid() {
        waitUntil { shown is OptionalSubscriptionBeforeAvatarOnboardFragment }
        // The activity-scoped flow view model opens the card step directly, without going through
        // the paywall.
        val flow = ViewModelProvider(activity)[OptionalSubscriptionBeforeAvatarFlowViewModel::class.java]
        val formUrl = formUrl("quasarix.avatar.50")
        flow.openZotloPayment(formUrl, "quasarix.avatar.50", "4.99")

        waitUntil { shown is OptionalSubscriptionZotloPaymentFragment }
        val form = ZotloPaymentBinding.bind(shown.requireView()).creditCardForm
        // The card form must have loaded exactly the URL given to openZotloPayment.
        assertEquals(formUrl, shadowOf(form.binding.web).lastLoadedUrl)
        // Page callbacks are enabled before loading the backend's own form page, so the view
        // handles that load.
        shadowOf(form.binding.web).performSuccessfulPageLoadClientCallbacks()
        form.loadUrl(backend.backend.baseUrl + "zotlo/form")
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(shown is OptionalSubscriptionZotloPaymentFragment)
        // Still on the card step with no avatar task, so the form answered unpaid.
        assertEquals("[]", backend.get("avatar"))

        shadowOf(form.binding.web).performSuccessfulPageLoadClientCallbacks()
        // Back from the card step returns to the intro it was opened from.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { shown is OptionalSubscriptionBeforeAvatarOnboardFragment }
    }

    @Test
    fun grantingThePushPromptSendsThePushIdToTheBackend() {
        waitUntil { shown is OptionalSubscriptionBeforeAvatarOnboardFragment }
        // Jumps straight to the push prompt step.
        openStep(R.id.beggarOneStepNoticed)
        waitUntil { shown is OptionalSubscriptionBeforeAvatarNotifiedFragment }
        shown.click(R.id.btContinueNotified)

        // The backend's user info must gain a pushId of 36 lowercase hex digits and dashes, the
        // shape of a UUID string.
        waitUntil { Regex("\"pushId\":\"[0-9a-f-]{36}\"").containsMatchIn(backend.get("user/info")) }
    }

    @Test
    fun skippingThePaywallLeavesForHomeAndSkippingTheEmailEndsTheFlow() {
        waitUntil { shown is OptionalSubscriptionBeforeAvatarOnboardFragment }
        // This id lands on the email step, and skipping there reaches the completed step.
        openStep(R.id.beggarOneStep)
        waitUntil { shown is OptionalSubscriptionBeforeAvatarEmailFragment }
        shown.click(R.id.buttonSkip)
        waitUntil { shown is OptionalSubscriptionBeforeAvatarCompletedFragment }

        // This id shows the preview step, where skip starts HomeActivity and finishes the flow.
        openStep(R.id.beggarMeetYou)
        waitUntil { shown is OptionalSubscriptionBeforeAvatarPreviewFragment }
        shown.click(R.id.skipButton)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    /**
     * Navigates the nav host straight to this id, skipping the screens before it.
     */
    private fun openStep(id: Int) {
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController.navigate(id)
    }

    /**
     * POSTs the package id as JSON under this test's own device id and returns formUrl from the
     * JSON answer.
     */
    private fun formUrl(packageId: String): String {
        val connection = URL(backend.backend.baseUrl + "zotlo/createFormUrl").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("x-device-id", "optional-flow-test")
        connection.outputStream.use { it.write("""{"packageId":"$packageId"}""".toByteArray()) }
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject["formUrl"].asString
    }
}
