/*
 * Drives the force-subscription avatar flow activity under Robolectric against the backend that
 * BackendRule starts. The activity is built lazily, so the permission grant and picker reset in
 * @Before come first. Each step waits for the nav host to show the expected fragment, clicks views
 * by id and answers the photo picker with generated pictures through pickPhotos. Some tests jump
 * to a later step with openStep. Outcomes are read from files the app writes, started activities,
 * dialogs and GET requests made to the backend as the same device.
 */
package com.quasarix.ai.ui.flows

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.quasarix.ai.R
import com.quasarix.ai.testing.BackendRule
import com.quasarix.ai.testing.click
import com.quasarix.ai.testing.clickItem
import com.quasarix.ai.testing.get
import com.quasarix.ai.testing.pickPhotos
import com.quasarix.ai.testing.resetPicker
import com.quasarix.ai.testing.shownFragment
import com.quasarix.ai.testing.waitUntil
import com.quasarix.ai.ui.flows.forceSubs.ForceSubscriptionAfterAvatarFlowActivity
import com.quasarix.ai.ui.flows.forceSubs.completed.ForceSubscriptionAfterAvatarCompletedFragment
import com.quasarix.ai.ui.flows.forceSubs.email.ForceSubscriptionAfterAvatarEmailFragment
import com.quasarix.ai.ui.flows.forceSubs.examplePhotos.ForceSubscriptionAfterAvatarExamplePhotosFragment
import com.quasarix.ai.ui.flows.forceSubs.gender.ForceSubscriptionAfterAvatarGenderFragment
import com.quasarix.ai.ui.flows.forceSubs.onboard.ForceSubscriptionAfterAvatarOnboardFragment
import com.quasarix.ai.ui.flows.forceSubs.preview.ForceSubscriptionAfterAvatarPreviewFragment
import com.quasarix.ai.ui.flows.forceSubs.styles.ForceSubscriptionAfterAvatarStylesFragment
import com.quasarix.ai.ui.home.HomeActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import vh.AvatarStyleAdapter

@RunWith(RobolectricTestRunner::class)
class ForceSubscriptionAfterAvatarFlowActivityTest {

    @get:Rule
    val backend = BackendRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private val activity by lazy {
        Robolectric.buildActivity(ForceSubscriptionAfterAvatarFlowActivity::class.java, Intent(app, ForceSubscriptionAfterAvatarFlowActivity::class.java))
            .setup().get()
    }

    /**
     * Read anew on each access, so after navigation it returns the new screen; !! fails when the
     * host shows none.
     */
    private val shown get() = activity.shownFragment(R.id.fragment_container)!!

    /**
     * Navigates the host straight to this id, skipping the screens before it.
     */
    private fun openStep(id: Int) {
        (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment).navController.navigate(id)
    }

    @Before
    fun grantPhotos() {
        // Grants photo reading up front; resetPicker forgets the picker's last opening time kept
        // from earlier tests, which would otherwise make the picker ignore this opening.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        resetPicker()
    }

    @Test
    fun makesAnAvatarPackFromTheIntroToHome() {
        waitUntil { shown is ForceSubscriptionAfterAvatarOnboardFragment }
        repeat(3) { shown.click(R.id.continueButton) }

        waitUntil { shown is ForceSubscriptionAfterAvatarGenderFragment }
        shown.click(R.id.femaleCard)
        // After a gender is chosen, ivBack is expected to lead on to the styles step.
        shown.click(R.id.ivBack)

        waitUntil { shown is ForceSubscriptionAfterAvatarStylesFragment }
        // Picks the first and third styles once the list has laid them out, then skips on.
        shown.clickItem(R.id.recyclerStyles, 0)
        shown.clickItem(R.id.recyclerStyles, 2)
        shown.click(R.id.imgSkip)

        waitUntil { shown is ForceSubscriptionAfterAvatarExamplePhotosFragment }
        shown.click(R.id.frameLayoutSelectPhotos)
        // Ten photos with a face; all ten are expected as files in cacheDir/generateAvatarPhotos.
        pickPhotos(withFace = 10)

        waitUntil { shown is ForceSubscriptionAfterAvatarPreviewFragment }
        assertEquals(10, File(app.cacheDir, "generateAvatarPhotos").list()!!.size)
        shown.click(R.id.continueButton)

        waitUntil { shown is ForceSubscriptionAfterAvatarEmailFragment }
        // By the email step the backend already holds an unpaid avatar task that records the flow
        // used.
        val task = backend.get("avatar")
        assertTrue(task, task.contains("\"paid\":false") && task.contains("userAppFlowUsage"))
        shown.requireView().findViewById<EditText>(R.id.editTextEmail).setText("ada@example.com")
        shown.click(R.id.continueButton)

        waitUntil { shown is ForceSubscriptionAfterAvatarCompletedFragment }
        // Waits rather than asserts, because the email may reach the backend only after this step
        // shows.
        waitUntil { backend.get("user/info").contains("ada@example.com") }
        shown.click(R.id.continueButton)

        // Leaving the completed step starts HomeActivity and finishes the flow activity.
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun stylesComeForTheChosenGender() {
        waitUntil { shown is ForceSubscriptionAfterAvatarOnboardFragment }
        repeat(3) { shown.click(R.id.continueButton) }
        waitUntil { shown is ForceSubscriptionAfterAvatarGenderFragment }
        shown.click(R.id.maleCard)
        shown.click(R.id.ivBack)

        waitUntil { shown is ForceSubscriptionAfterAvatarStylesFragment }
        val list = shown.requireView().findViewById<RecyclerView>(R.id.recyclerStyles)
        // The styles arrive asynchronously, so reading before the list fills would find no names.
        waitUntil { (list.adapter as AvatarStyleAdapter).itemCount > 0 }
        val names = (list.adapter as AvatarStyleAdapter).currentList.map { it.style }
        // For the male choice, the list must include Viking and leave out Princess.
        assertTrue(names.toString(), "Viking" in names && "Princess" !in names)
    }

    @Test
    fun tooFewPhotosWithAFaceAskToRetake() {
        // Navigating by this id lands on the example photos step, as the wait below expects.
        openStep(R.id.selectGenderFragment)
        waitUntil { shown is ForceSubscriptionAfterAvatarExamplePhotosFragment }
        shown.click(R.id.frameLayoutSelectPhotos)
        // Worked case: 10 photos, 3 of them without a face, so the dialog shows the retake string
        // formatted with 3 and the flow stays on this step.
        pickPhotos(withFace = 7, withoutFace = 3)

        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertEquals(app.getString(R.string.retake_dialog_dynamic, 3), message)
        assertTrue(shown is ForceSubscriptionAfterAvatarExamplePhotosFragment)
    }

    @Test
    fun anInvalidEmailIsNotSent() {
        // This id lands on the email step.
        openStep(R.id.stepTwo)
        waitUntil { shown is ForceSubscriptionAfterAvatarEmailFragment }
        shown.requireView().findViewById<EditText>(R.id.editTextEmail).setText("not an email")
        shown.click(R.id.continueButton)

        // Idling lets any posted work run; the flow must stay on the email step, and the backend
        // must not hold the text.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown is ForceSubscriptionAfterAvatarEmailFragment)
        assertFalse(backend.get("user/info").contains("not an email"))
    }
}
