/*
 * Exercises ApiRepository, RemoteConfigRepository and UserRepository over the API service that
 * NetworkModule's providers build, against the backend that BackendRule starts. Each test checks
 * the online result first and then, through withBackendDown, the same call once the backend is
 * stopped. Flows are collected whole with toList, so every emitted state is compared in order.
 */
package com.quasarix.ai.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.quasarix.ai.data.remote.api.ApiService
import com.quasarix.ai.data.remote.model.request.styling.StylingRequest
import com.quasarix.ai.di.NetworkModule
import com.quasarix.ai.testing.BackendRule
import jf.ResourceStatus
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import of.PreferencesRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pf.UserRepository
import qf.ApiRepository
import rf.RemoteConfigRepository

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {

    @get:Rule
    val backend = BackendRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val gson = NetworkModule.provideGson()
    private val preferences = PreferencesRepository(app)

    /**
     * Builds a fresh Retrofit service on each call, made by NetworkModule from the same app, Gson
     * and preferences that the app uses.
     */
    private fun api(): ApiService = NetworkModule.provideApiService(NetworkModule.provideRetrofit(app, gson, preferences))

    /**
     * Stops the backend without restarting it, so the rest of the test also runs offline; checks
     * that need the backend must come first.
     */
    private fun withBackendDown(block: () -> Unit) {
        backend.backend.stop()
        block()
    }

    @Test
    fun flowCallsGiveLoadingThenTheDataOrAnError() = runBlocking {
        val states = ApiRepository(api()).getCategories().toList()
        // A flow call emits LOADING and then exactly one final state.
        assertEquals(listOf(ResourceStatus.LOADING, ResourceStatus.SUCCESS), states.map { it.status })
        assertTrue(states.last().data!!.prompts.isNotEmpty())

        withBackendDown {
            val failed = runBlocking { ApiRepository(api()).getCategories().toList() }
            assertEquals(listOf(ResourceStatus.LOADING, ResourceStatus.ERROR), failed.map { it.status })
            // An error state carries no data.
            assertNull(failed.last().data)
        }
    }

    @Test
    fun directCallsGiveTheResponseOrAFailure() = runBlocking {
        val repository = ApiRepository(api())
        // styling yields a Result whose request id is polled at once; the backend has no image URL
        // for it yet, and an unknown id fails.
        val requestId = repository.styling(StylingRequest("a cat", 1, true, null)).getOrNull()!!.requestId
        assertNull(repository.polling(requestId).getOrNull()!!.imageUrl)
        assertTrue(repository.polling("unknown").isFailure)
    }

    @Test
    fun configServesTheBackendsValuesAndItsDefaultsWithoutThem() = runBlocking {
        val config = RemoteConfigRepository(api(), app)
        // Before fetch the default, false, is served; after fetch the backend's true is served;
        // after a failed fetch the default stays.
        assertEquals(false, config.isResultLandingEnabled())
        config.fetch()
        assertEquals(true, config.isResultLandingEnabled())

        withBackendDown {
            val offline = RemoteConfigRepository(api(), app)
            runBlocking { offline.fetch() }
            assertEquals(false, offline.isResultLandingEnabled())
        }
    }

    @Test
    fun theUserIsRegisteredOnceAndKeptWhenTheBackendIsDown() = runBlocking {
        val users = UserRepository(app, api(), preferences, gson)
        // refresh registers the user, and a refresh that fails offline must leave the same user in
        // place.
        users.refresh()
        val user = users.getUser()
        assertNotNull(user)
        withBackendDown {
            runBlocking { users.refresh() }
            assertEquals(user, users.getUser())
        }
    }
}
