/*
 * Robolectric tests of the avatar result screen for a pack opened from the packs list.
 * openFirstPack goes to the packs list through HomeViewModel, waits for the single row and taps
 * it. Tests check the style and photo lists, saving one photo through the single-save dialog (on
 * success and with the network stopped), save-all followed by the rate-us hint, and a pack still
 * in training. The single-save dialog a test opens is kept in singleSave so closeSingleSave can
 * dismiss it after the test.
 */
package com.quasarix.ai.ui.home.avatar

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import hint.HintDialog
import image4k.Image4kDialog
import of.PreferencesRepository
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quasarix.ai.R
import com.quasarix.ai.testing.BackendRule
import com.quasarix.ai.testing.waitUntil
import com.quasarix.ai.ui.home.avatar.result.AvatarResultFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import singlesave.SingleSaveDialog

@RunWith(RobolectricTestRunner::class)
class AvatarResultTest {

    @get:Rule
    val backend = BackendRule()

    /**
     * Expects exactly one pack, so each test adds exactly one avatar task before calling it.
     */
    private fun openFirstPack(): com.quasarix.ai.ui.home.HomeActivity {
        val home = openHome()
        home.homeViewModel().navigateToAvatars()
        var list: RecyclerView? = null
        waitUntil { home.findViewById<RecyclerView>(R.id.packsRecycler)?.also { list = it }?.childCount == 1 }
        list!!.getChildAt(0).performClick()
        waitUntil { home.currentFragment() is AvatarResultFragment }
        return home
    }

    @Test
    fun resultShowsThePacksPhotosAndSavesOne() {
        // Two style ids give the result list two style rows, and the first style's photo list is
        // expected to hold 25 photos.
        backend.addAvatarTask(packageId = 1, styleIds = listOf(1, 2), polls = 4)
        val home = openFirstPack()

        val styles = home.findViewById<RecyclerView>(R.id.resultRecyclerView)
        // Waits both for the adapter to have its two styles and for a row to be laid out, since
        // the photo list is read from the first row.
        waitUntil { styles.adapter!!.itemCount == 2 && styles.childCount > 0 }
        val photos = styles.getChildAt(0).findViewById<RecyclerView>(R.id.recyclerPhotos)
        waitUntil { photos.childCount > 0 }
        assertEquals(25, photos.adapter!!.itemCount)

        openSingleSave(home, photos).requireView().findViewById<View>(R.id.saveButton).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Saved to gallery" }
    }

    private var singleSave: SingleSaveDialog? = null

    /** Opens the single-save dialog of the first photo of [photos]. */
    private fun openSingleSave(home: com.quasarix.ai.ui.home.HomeActivity, photos: RecyclerView): SingleSaveDialog {
        // Tapping a photo opens the single-save dialog inside the result fragment, found below
        // once its view exists.
        photos.getChildAt(0).performClick()
        val fragment = home.currentFragment()!!
        waitUntil {
            singleSave = fragment.childFragmentManager.fragments.filterIsInstance<SingleSaveDialog>().firstOrNull()
            singleSave?.view != null
        }
        return singleSave!!
    }

    /** The result screen opens no single-save dialog while one is up, so the next test needs this one closed. */
    @After
    fun closeSingleSave() {
        // dismissNow removes the dialog at once instead of waiting for a pending transaction.
        singleSave?.dismissNow()
    }

    @Test
    fun savingAPhotoThatCannotBeLoadedShowsTheError() {
        backend.addAvatarTask(packageId = 1, polls = 4)
        val home = openFirstPack()
        val styles = home.findViewById<RecyclerView>(R.id.resultRecyclerView)
        waitUntil { styles.childCount > 0 }
        val photos = styles.getChildAt(0).findViewById<RecyclerView>(R.id.recyclerPhotos)
        waitUntil { photos.childCount > 0 }
        val dialog = openSingleSave(home, photos)

        // The network is gone and nothing of the photo is cached.
        backend.backend.stop()
        // Clears Glide's memory cache on the main thread; the disk cache is cleared on a new
        // thread, because Glide requires that call off the main thread, and join waits for it to
        // finish.
        Glide.get(home).clearMemory()
        Thread { Glide.get(home).clearDiskCache() }.apply { start() }.join()
        dialog.requireView().findViewById<View>(R.id.saveButton).performClick()
        // With the backend stopped and both caches empty, the photo cannot load, so saving shows
        // the avatar_save_failed message.
        waitUntil { ShadowToast.getTextOfLatestToast() == home.getString(R.string.avatar_save_failed) }
    }

    @Test
    fun saveAllSavesEveryPhotoThenGivesTheRateUsHint() {
        backend.addAvatarTask(packageId = 1, polls = 4)
        val home = openFirstPack()
        // Save all appears only when the pack has photos, so the test waits for it to become
        // visible.
        waitUntil { home.findViewById<View>(R.id.saveAllButton).visibility == View.VISIBLE }
        home.findViewById<View>(R.id.saveAllButton).performClick()

        val fragment = home.currentFragment()!!
        var choice: Image4kDialog? = null
        // Save all first asks for a choice in a dialog; its positive button starts saving every
        // photo.
        waitUntil { fragment.childFragmentManager.fragments.filterIsInstance<Image4kDialog>().firstOrNull()?.also { choice = it }?.dialog?.isShowing == true }
        (choice!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitUntil { fragment.childFragmentManager.fragments.any { it is HintDialog } }
        // Once the hint is added, the preference records that rate-us has been shown.
        assertEquals(true, PreferencesRepository(home.application).isRateUsShown())
    }

    @Test
    fun aPackStillInTrainingShowsNoPhotosAndNoSaveAll() {
        // Without any polls the pack is still in training.
        backend.addAvatarTask()
        val home = openFirstPack()

        // Waits for loading to finish, then expects no style rows, a hidden save all and the title
        // "Avatar pack 1".
        waitUntil { home.findViewById<View>(R.id.progress).visibility == View.GONE }
        assertEquals(0, home.findViewById<RecyclerView>(R.id.resultRecyclerView).childCount)
        assertEquals(View.GONE, home.findViewById<View>(R.id.saveAllButton).visibility)
        assertEquals("Avatar pack 1", home.findViewById<TextView>(R.id.titleText).text.toString())
    }
}
