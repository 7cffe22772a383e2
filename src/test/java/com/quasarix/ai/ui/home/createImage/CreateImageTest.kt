/*
 * Drives the create-image screen end to end under Robolectric against the backend that BackendRule
 * serves. Each test marks onboarding completed, lets SplashActivity choose the next intent, builds
 * HomeActivity from it and clicks the feed's create-image card. The HomeActivity extension helpers
 * read the nav host's current fragment and destination, so assertions follow navigation and not
 * only views. create types a prompt and taps create. openResult goes on until the queue has
 * reached the result screen with saving enabled, then returns that screen's arguments. The
 * controller field keeps the built activity so closeHome can tear it down after each test.
 */
package com.quasarix.ai.ui.home.createImage

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.os.BundleCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.model.request.styling.StylingRequest
import com.quasarix.ai.di.NetworkModule
import com.quasarix.ai.testing.BackendRule
import com.quasarix.ai.testing.get
import com.quasarix.ai.testing.waitUntil
import com.quasarix.ai.ui.home.HomeActivity
import com.quasarix.ai.ui.home.result.ResultArguments
import com.quasarix.ai.ui.home.result.ResultFragment
import com.quasarix.ai.ui.splash.SplashActivity
import di.CategoryAdapter
import di.StyleAdapter
import fi.DailyLimitReachedDialog
import java.io.File
import kotlinx.coroutines.runBlocking
import of.PreferencesRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import sharing.ShareDialog

@RunWith(RobolectricTestRunner::class)
class CreateImageTest {

    @get:Rule
    val backend = BackendRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Null until openCreateImage builds home, so a test that fails earlier leaves nothing for
     * closeHome to tear down.
     */
    private var controller: ActivityController<HomeActivity>? = null

    /** Closes home, and with it any dialog a test left open. */
    @After
    fun closeHome() {
        // The null checks let teardown pass over a test that failed before home was built.
        controller?.pause()?.stop()?.destroy()
    }

    /** Opens home through the splash as the app does once onboarding is completed, then the feed's create-image card. */
    private fun openCreateImage(): HomeActivity {
        // Marking onboarding completed first makes the splash start home rather than onboarding,
        // as SplashActivityTest checks.
        PreferencesRepository(app).markOnboardingCompleted()
        val splash = shadowOf(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        var next: Intent? = null
        // The splash may start its next activity after setup returns, so this polls until
        // Robolectric has recorded that start and keeps the intent to build home with.
        waitUntil { splash.nextStartedActivity?.also { next = it } != null }
        // Building home from the splash's own intent keeps any extras the splash put on it; the
        // controller is stored for teardown and for the rotation test.
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().also { controller = it }.get()
        home.findViewById<View>(R.id.createImageCard).performClick()
        // Waiting for categories as well as the screen means the category list has loaded before
        // any test reads or clicks it.
        waitUntil { home.screen() is CreateImageFragment && home.categories().itemCount > 0 }
        return home
    }

    private fun HomeActivity.navHost() = supportFragmentManager.findFragmentById(R.id.navFragment) as NavHostFragment

    /**
     * The fragment the navigation component has made primary, which is the one on screen.
     */
    private fun HomeActivity.screen() = navHost().childFragmentManager.primaryNavigationFragment

    /**
     * Null while the nav controller has no destination yet.
     */
    private fun HomeActivity.destination() = navHost().navController.currentDestination?.id

    private fun HomeActivity.categories() = findViewById<RecyclerView>(R.id.categoryGrid).adapter as CategoryAdapter

    private fun HomeActivity.create(prompt: String) {
        findViewById<EditText>(R.id.editTextPrompt).setText(prompt)
        findViewById<View>(R.id.createButton).performClick()
    }

    /**
     * Save turning enabled is taken as the sign that the result has loaded. The arguments are read
     * under the key ResultArguments, and the !! make a missing screen or missing arguments fail
     * the test at once.
     */
    private fun HomeActivity.openResult(): ResultArguments {
        create("a red fox in the snow")
        waitUntil { destination() == R.id.resultFragment && findViewById<View>(R.id.save)?.isEnabled == true }
        return BundleCompat.getParcelable(screen()!!.requireArguments(), "ResultArguments", ResultArguments::class.java)!!
    }

    @Test
    fun createImageShowsTheCategoriesAndPromptsAndCreateOpensTheQueue() {
        val home = openCreateImage()
        // The grid must list exactly these five titles in this order, and the style list beside it
        // must hold four entries.
        assertEquals(
            listOf("No style", "Watercolor", "Anime", "Oil painting", "Pixel art"),
            home.categories().currentList.map { it.title }
        )
        assertEquals(4, (home.findViewById<RecyclerView>(R.id.styleList).adapter as StyleAdapter).itemCount)

        home.create("a red fox in the snow")
        // Creating from this screen goes to the queue first, not straight to the result.
        waitUntil { home.destination() == R.id.queueFragment }
    }

    @Test
    fun typingAPromptKeepsTheKeyboardOpen() {
        val home = openCreateImage()
        val prompt = home.findViewById<EditText>(R.id.editTextPrompt)
        val keyboard = home.getSystemService(InputMethodManager::class.java)
        prompt.requestFocus()
        // The keyboard is shown explicitly, so the test checks that it stays up, not that it
        // opens.
        keyboard.showSoftInput(prompt, 0)

        "a fox".forEach {
            prompt.append(it.toString())
            // Idling after each character runs whatever the screen posts in reaction to that edit
            // before the next one arrives, as real typing would.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("a fox", prompt.text.toString())
        // Fails if any reaction to the text changes hid the keyboard.
        assertTrue(shadowOf(keyboard).isSoftInputVisible)
    }

    @Test
    fun queuePollsToTheImageSavesItAndOpensTheResult() {
        val home = openCreateImage()
        val result = home.openResult()

        assertEquals("a red fox in the snow", result.artWorkName)
        // The result's uri points at a file, and a non-empty file shows the image was written
        // before the result opened.
        assertTrue(File(result.uri.path!!).length() > 0)
        // Going back from the result must skip the queue and land on the create-image screen.
        home.navHost().navController.popBackStack()
        assertEquals(R.id.createImageFragment, home.destination())
    }

    @Test
    fun aQueueRecreatedByARotationSendsItsStylingRequestOnce() {
        val home = openCreateImage()
        home.create("a red fox in the snow")
        waitUntil { home.destination() == R.id.queueFragment }

        // recreate destroys and rebuilds home as a rotation would, queue fragment included, and
        // the rebuilt queue must still reach the result.
        val rotated = controller!!.recreate().get()
        waitUntil { rotated.destination() == R.id.resultFragment }
        // The backend's user info counts created images; exactly one means the rebuilt queue did
        // not send a second styling request.
        val user = JsonParser.parseString(backend.get("user/info")).asJsonObject["user"].asJsonObject
        assertEquals(1, user["createdImagesCount"].asInt)
    }

    @Test
    fun resultSharesTheImageAndSavesItToTheGallery() {
        val home = openCreateImage()
        val result = home.openResult()
        val screen = home.screen() as ResultFragment

        home.findViewById<View>(R.id.share).performClick()
        // The share sheet is a child of the result fragment; waiting for its view means its
        // buttons exist before one is clicked.
        waitUntil { screen.childFragmentManager.fragments.any { it is ShareDialog && it.view != null } }
        val sheet = screen.childFragmentManager.fragments.first { it is ShareDialog } as ShareDialog
        sheet.requireView().findViewById<View>(R.id.shareImageButton).performClick()
        var chooser: Intent? = null
        waitUntil { shadowOf(home).nextStartedActivity?.also { chooser = it } != null }
        // Sharing goes through a chooser, so the send intent sits in the chooser's EXTRA_INTENT
        // and must carry the result's uri as EXTRA_STREAM.
        val shared = BundleCompat.getParcelable(chooser!!.extras!!, Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals(result.uri, BundleCompat.getParcelable(shared.extras!!, Intent.EXTRA_STREAM, Uri::class.java))

        home.findViewById<View>(R.id.save).performClick()
        val resolver = shadowOf(app.contentResolver)
        // Saving inserts into MediaStore on its own schedule; the shadow resolver records each
        // insert, and single() also fails if save inserted more than once.
        waitUntil { resolver.insertStatements.isNotEmpty() }
        val saved = resolver.insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)
        // The gallery entry must go under Pictures, in a folder named after the app.
        assertEquals("Pictures/" + app.getString(R.string.app_name), saved.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
    }

    @Test
    fun aPremiumCategoryIsLockedForAFreeUser() {
        val home = openCreateImage()
        val grid = home.findViewById<RecyclerView>(R.id.categoryGrid)
        // Position 3 is Oil painting in the list checked above; the wait lasts until its holder
        // has been laid out.
        waitUntil { grid.findViewHolderForAdapterPosition(3) != null }

        grid.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        // A free user tapping that category is sent to the first subscription screen instead of
        // selecting it.
        waitUntil { home.destination() == R.id.subscriptionFirstFragment }
    }

    @Test
    fun theDailyLimitReachedShowsThePopupInsteadOfTheQueue() {
        // Builds the app's own API client from NetworkModule so the daily creations are used up
        // before home opens; three styling calls are what this test takes to reach the limit.
        val api = NetworkModule.provideApiService(NetworkModule.provideRetrofit(app, NetworkModule.provideGson(), PreferencesRepository(app)))
        runBlocking { repeat(3) { api.styling(StylingRequest("a red fox", 1, false, null)) } }
        val home = openCreateImage()

        home.create("a red fox in the snow")
        val screen = home.screen() as CreateImageFragment
        // The dialog is found by its class's simple name, the tag it must be shown under; the
        // destination check then shows that create did not navigate.
        waitUntil { screen.childFragmentManager.findFragmentByTag(DailyLimitReachedDialog::class.java.simpleName) != null }
        assertEquals(R.id.createImageFragment, home.destination())
    }
}
