/*
 * Builds and updates the settings screen state for SettingsFragment. refreshState creates it from
 * the remote-config product, the provided items and the premium flag, and setPremium then only
 * swaps the flag. Also logs the screen-shown analytics event.
 */
package com.quasarix.ai.ui.home.settings

import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cf.RcBillingHelper
import common.SettingsState
import dagger.hilt.android.lifecycle.HiltViewModel
import items.SettingsItemProvider
import javax.inject.Inject
import rf.RemoteConfigRepository
import wf.BaseViewModel

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val rcBillingHelper: RcBillingHelper,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val settingsItemProvider: SettingsItemProvider,
    private val amplitudeEventLogger: AmplitudeEventLogger
) : BaseViewModel() {

    private val mutableState = MutableLiveData<SettingsState?>()
    val state: LiveData<SettingsState?> = mutableState

    fun refreshState(premium: Boolean) {
        // The product lookup and item list are built only when no state exists yet, so they stay
        // fixed for the ViewModel's lifetime. Later calls keep them and change only premium.
        if (state.value == null) {
            val product = rcBillingHelper.findProduct(
                id = remoteConfigRepository.getSettingsProductId()
            )
            // setValue delivers synchronously and must be called on the main thread.
            mutableState.setValue(
                SettingsState(
                    product = product,
                    settingItems = settingsItemProvider.provideItems(),
                    premium = premium
                )
            )
        } else {
            mutableState.value = state.value?.copy(premium = premium)
        }
    }

    fun logSettingsShown() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.SETTINGS_SHOWED)
    }

    fun setPremium(premium: Boolean) {
        // Before refreshState has run, the state is null and copy on null gives null, so this call
        // leaves the state unset.
        mutableState.value = state.value?.copy(premium = premium)
    }
}
