/*
 * Robolectric tests of the create-avatar path from home: the intro, then gender, then the styles
 * grid, ending on the packages screen or, when an unused receipt exists, on the packs list.
 * openAvatarIntro registers an avatar task through the flow endpoint so that the create-avatar
 * card opens the intro. tap and saveStyles move through each screen by waiting until a view is
 * shown before clicking it. Results are checked through the nav arguments, the avatar data the
 * backend records, or the end of the preview player's playback thread.
 */
package com.quasarix.ai.ui.home.avatar

import android.app.Application
import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.quasarix.ai.R
import com.quasarix.ai.testing.BackendRule
import com.quasarix.ai.testing.clickItem
import com.quasarix.ai.testing.get
import com.quasarix.ai.testing.waitUntil
import com.quasarix.ai.ui.home.HomeActivity
import com.quasarix.ai.ui.home.avatar.generate.AvatarGenerateFragment
import com.quasarix.ai.ui.home.avatar.packages.AvatarPackagesArguments
import fh.Gender
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AvatarCreateTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun createAvatarGoesThroughIntroGenderAndStylesToThePackages() {
        // With at most 2 styles selectable, saveStyles(3) clicks items 0, 1 and 2, but the
        // arguments hold only styles 1 and 2, so the third click is not taken.
        backend.backend.config["maxSelectableStyles"] = 2
        val home = openAvatarIntro()
        home.tap(R.id.btnStart)
        home.tap(R.id.femaleButton)
        home.tap(R.id.confirmButton)
        home.saveStyles(3)

        val navController = home.navHost().navController
        waitUntil { navController.currentDestination?.id == R.id.avatarPackagesFragment }
        val arguments = navController.currentBackStackEntry!!.arguments!!
            .getParcelable<AvatarPackagesArguments>("AvatarPackagesArguments")
        // Female plus the two accepted style ids is exactly what the packages screen receives.
        assertEquals(AvatarPackagesArguments(Gender.FEMALE, listOf(1, 2)), arguments)
    }

    @Test
    fun anUnusedReceiptStartsItsPackWithoutAPurchase() {
        backend.backend.nonUsedAvatarReceipts =
            listOf(mapOf("productId" to "quasarix.avatar.200", "transactionId" to "t-1", "paymentType" to "store"))
        // The photos the user's earlier avatar flow left for generation.
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Puts a one-byte photo where the flow keeps its generation photos, so a pack can start
        // without a new upload step.
        File(app.cacheDir, "generateAvatarPhotos").apply { mkdirs() }.resolve("photo.jpg").writeBytes(byteArrayOf(1))
        val home = openAvatarIntro()
        // Waits for home to load the receipt before starting the flow, so the styles step can use
        // it instead of offering a purchase.
        waitUntil { home.homeViewModel().nonUsedAvatarReceipt != null }
        home.tap(R.id.btnStart)
        home.tap(R.id.maleButton)
        home.tap(R.id.confirmButton)
        home.saveStyles(1)

        waitUntil { home.findViewById<RecyclerView>(R.id.packsRecycler)?.childCount == 2 }
        // The receipt's 200-avatar product is sent to the backend as package id 3 with quantity
        // 200.
        assertTrue(backend.get("avatar").contains("\"avatarPackage\":{\"id\":3,\"quantity\":200}"))
    }

    @Test
    fun closeAndHomeLeadBackToTheFeed() {
        val home = openAvatarIntro()
        home.tap(R.id.btnClose)
        waitUntil { home.navHost().navController.currentDestination?.id == R.id.featureFeedFragment }

        home.tap(R.id.createAvatarCard)
        home.tap(R.id.btnStart)
        home.tap(R.id.homeButton)
        waitUntil { home.navHost().navController.currentDestination?.id == R.id.featureFeedFragment }
        // After the home button, the feed has no entry behind it, so the avatar screens were
        // removed from the back stack.
        assertEquals(null, home.navHost().navController.previousBackStackEntry)
    }

    @Test
    fun leavingTheIntroReleasesItsPreviewPlayer() {
        val home = openAvatarIntro()
        waitUntil { home.currentFragment() is AvatarGenerateFragment && home.currentFragment()!!.view != null }
        // Keeps the player's playback thread, because the fragment and its player are gone after
        // the close.
        val playback = (home.currentFragment() as AvatarGenerateFragment).exoPlayer.playbackLooper.thread
        home.tap(R.id.btnClose)
        waitUntil { home.navHost().navController.currentDestination?.id == R.id.featureFeedFragment }

        // The playback thread ends only once the player is released, so this waits for that.
        waitUntil { !playback.isAlive }
    }

    /** Home for a user who has used the avatar flow, with create-avatar tapped: the intro. */
    private fun openAvatarIntro(): HomeActivity {
        // Registering through the flow endpoint marks the user as having used the flow, which
        // makes create-avatar open the intro.
        backend.addAvatarTask(flow = true)
        return openHome().apply { tap(R.id.createAvatarCard) }
    }

    /** Taps the first [count] styles of the grid once it has the stand-in's styles, then save and the dialog's confirm. */
    private fun HomeActivity.saveStyles(count: Int) {
        // Waits until the grid has all 5 styles from the backend before clicking any of them.
        waitUntil { findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 5 }
        repeat(count) { currentFragment()!!.clickItem(R.id.recyclerView, it) }
        tap(R.id.saveButton)
        // Saving opens a confirmation dialog; the test waits for it to show before clicking its
        // positive button.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Taps view [id] of the current screen once it is shown. */
    private fun HomeActivity.tap(id: Int) {
        // isShown also requires every ancestor to be visible, so this waits until the screen
        // holding the view is really on display.
        waitUntil { findViewById<View>(id)?.isShown == true }
        findViewById<View>(id).performClick()
    }
}
