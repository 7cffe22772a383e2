package onboarding

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import of.PreferencesRepository
import wf.BaseViewModel

/** The activity's share of the feature onboarding: the app's settings it marks completed. */
@HiltViewModel
class FeatureSessionViewModel @Inject constructor(
    private val preferencesRepository: PreferencesRepository,
) : BaseViewModel() {

    fun getSettings() = preferencesRepository

    /** OnboardThirdFragment opens home itself; nothing in the activity waits for the end. */
    fun onOnboardingFinished() = Unit
}
