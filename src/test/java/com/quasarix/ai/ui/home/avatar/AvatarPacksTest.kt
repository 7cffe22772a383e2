/*
 * Robolectric tests that open the packs list by tapping the feed's pack count line. With a task
 * added and polled, the list shows the pack's title and state, and tapping its row navigates to
 * the result with its arguments. With no tasks the same line leads to create image instead.
 */
package com.quasarix.ai.ui.home.avatar

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quasarix.ai.R
import com.quasarix.ai.testing.BackendRule
import com.quasarix.ai.testing.waitUntil
import com.quasarix.ai.ui.home.HomeActivity
import com.quasarix.ai.ui.home.avatar.result.AvatarResultResultArguments
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AvatarPacksTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun packsListTheUsersPacksAndATapOpensItsResult() {
        // Package 2 is shown as "100 avatars", and after the 4 polls the pack's state reads
        // "Ready".
        backend.addAvatarTask(packageId = 2, polls = 4)
        val home = openHome()
        home.tapPackCount("Your avatar packs: 1")

        var list: RecyclerView? = null
        waitUntil { home.findViewById<RecyclerView>(R.id.packsRecycler)?.also { list = it }?.childCount == 1 }
        val row = list!!.getChildAt(0)
        assertEquals("100 avatars", row.findViewById<TextView>(R.id.packTitle).text.toString())
        assertEquals("Ready", row.findViewById<TextView>(R.id.packState).text.toString())

        row.performClick()
        val navController = home.navHost().navController
        waitUntil { navController.currentDestination?.id == R.id.avatarResultFragment }
        val arguments = navController.currentBackStackEntry!!.arguments!!
            .getParcelable<AvatarResultResultArguments>("AvatarResultResultArguments")
        // The result receives the arguments (1, 0) for the first pack's row.
        assertEquals(AvatarResultResultArguments(1, 0), arguments)
    }

    @Test
    fun aUserWithoutPacksIsTakenToCreateImage() {
        val home = openHome()
        home.tapPackCount("Your avatar packs: 0")
        // With a count of 0, tapping the line goes to create image instead of the packs list.
        waitUntil { home.navHost().navController.currentDestination?.id == R.id.createImageFragment }
    }

    /** Taps the feed's line with the user's pack count, once GET user/info has filled it. */
    private fun HomeActivity.tapPackCount(text: String) {
        val packCount = findViewById<TextView>(R.id.avatarInfoText)
        // Waits for the text, because the count is filled in only after the backend has answered.
        waitUntil { packCount.text.toString() == text }
        packCount.performClick()
    }
}
