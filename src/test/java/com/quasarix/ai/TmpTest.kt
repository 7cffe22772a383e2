package com.quasarix.ai

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TmpTest {
    @Test
    fun app() {
        assertTrue(ApplicationProvider.getApplicationContext<android.content.Context>() is App)
    }
}
