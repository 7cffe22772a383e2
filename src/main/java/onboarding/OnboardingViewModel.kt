/*
 * Fetches the whole onboarding flow from the server on every load and publishes one chosen step
 * through currentStep, or the failure's message through errorMessage. loadFirstStep and loadStep
 * differ only in how they pick from the fetched list. reset clears the step, and
 * setOnboardingCompleted records completion in the preferences.
 */
package onboarding

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quasarix.ai.data.remote.api.onboarding.OnboardingApiService
import com.quasarix.ai.data.remote.model.response.onboarding.OnboardingFlowItem
import com.quasarix.ai.data.remote.model.response.onboarding.Option
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import of.PreferencesRepository
import wf.BaseViewModel

/** One step of the server's onboarding flow (GET onboarding/flow): the first one, or the one with a given id. */
@HiltViewModel
class OnboardingViewModel @Inject constructor(
    private val onboardingApiService: OnboardingApiService,
    private val preferencesRepository: PreferencesRepository,
) : BaseViewModel() {

    private val mutableCurrentStep = MutableLiveData<OnboardingFlowItem?>()
    val currentStep: LiveData<OnboardingFlowItem?> = mutableCurrentStep

    private val mutableErrorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = mutableErrorMessage

    fun loadFirstStep() = load { flow -> flow.firstOrNull() }

    /**
     * An id that no step carries publishes null, the same value reset sets.
     */
    fun loadStep(id: Int) = load { flow -> flow.find { it.step.id == id } }

    private fun load(pick: (List<OnboardingFlowItem>) -> OnboardingFlowItem?) {
        viewModelScope.launch {
            // Each call launches its own request, so two loads in flight publish in whatever order
            // they finish; a failure leaves the current step as it was.
            runCatching { onboardingApiService.getOnboardingFlow() }
                .onSuccess { mutableCurrentStep.value = pick(it) }
                .onFailure { mutableErrorMessage.value = it.message }
        }
    }

    /** The flow goes on by the option's own nextStepId; nothing reads the choice afterwards. */
    fun selectOption(option: Option) = Unit

    fun reset() {
        mutableCurrentStep.value = null
    }

    fun setOnboardingCompleted(completed: Boolean) {
        // False is ignored, so this never clears a completed mark.
        if (completed) preferencesRepository.markOnboardingCompleted()
    }
}
