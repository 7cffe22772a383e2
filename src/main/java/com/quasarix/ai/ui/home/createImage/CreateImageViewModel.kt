/*
 * Holds the image-creation screen's state and decides whether a create request goes to the queue
 * or to a daily-limit prompt. initPageViewState seeds a CreateImageState, then collects categories
 * off the main thread and publishes categories, prompts and the updated state back on the main
 * thread. Prompt text, category choice and premium flag all live in that one state and change only
 * by copying it, so these methods need initPageViewState to have run first; before that each copy
 * yields null. One-shot navigation and alerts go out through SingleLiveEvent fields.
 */
package com.quasarix.ai.ui.home.createImage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import ci.CreateImageState
import com.quasarix.ai.data.remote.model.response.category.CategoriesResponse
import com.quasarix.ai.data.remote.model.response.category.CategoryResponse
import com.quasarix.ai.push.NotificationPromptData
import com.quasarix.ai.ui.home.createImage.dailyLimit.DailyLimitReachedArguments
import com.quasarix.ai.ui.home.queue.QueueArguments
import df.SingleLiveEvent
import ff.orZero
import ff.orFalse
import jf.ResourceStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import of.PreferencesRepository
import pf.UserRepository
import qf.ApiRepository
import rf.RemoteConfigRepository
import wf.BaseViewModel
import javax.inject.Inject

@HiltViewModel
class CreateImageViewModel @Inject constructor(
    private val apiRepository: ApiRepository,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val preferencesRepository: PreferencesRepository,
    private val userRepository: UserRepository
) : BaseViewModel() {

    private val mutablePageState = MutableLiveData<CreateImageState>()
    private val mutableQueueArguments = SingleLiveEvent<QueueArguments>()
    private val mutableDailyLimitArguments = SingleLiveEvent<DailyLimitReachedArguments>()
    /**
     * Payload-free signal fired through call() when a user without premium taps a premium
     * category.
     */
    private val mutableEvent = SingleLiveEvent<Any>()
    /**
     * Written only by selectCategoryById, so the screen can scroll to a category chosen from a
     * notification.
     */
    private val mutableSelectedIndex = SingleLiveEvent<Int>()

    private val mutableCategories = SingleLiveEvent<List<CategoryResponse>>()
    private val mutablePrompts = SingleLiveEvent<List<String>>()

    val pageState: LiveData<CreateImageState> = mutablePageState
    val queueArguments: LiveData<QueueArguments> = mutableQueueArguments
    val dailyLimitArguments: LiveData<DailyLimitReachedArguments> = mutableDailyLimitArguments
    val event: LiveData<Any> = mutableEvent
    val selectedIndex: LiveData<Int> = mutableSelectedIndex
    val categories: LiveData<List<CategoryResponse>> = mutableCategories
    val prompts: LiveData<List<String>> = mutablePrompts

    // Computed property for selected category
    private val selectedCategory: CategoryResponse?
        get() = pageState.value?.let { state ->
            categories.value?.getOrNull(state.categoryIndex)
        }

    /**
     * With force set, the existing state is replaced by one built from only these two values, so
     * earlier prompt text, category index and category id are not carried over, and categories are
     * fetched again.
     */
    fun initPageViewState(force: Boolean = false, isPremium: Boolean) {
        if (pageState.value == null || force) {
            mutablePageState.value = CreateImageState(
                isPremium = isPremium,
                isPremiumEnabled = remoteConfigRepository.isPremium(),
            )

            // The flow is collected on a background dispatcher, and each status switches to Main
            // before touching LiveData, because setting value off the main thread throws.
            viewModelScope.launch(Dispatchers.Default) {
                apiRepository.getCategories().collect {
                    when (it.status) {
                        ResourceStatus.SUCCESS -> {
                            // A SUCCESS status is assumed to carry data; a null here throws.
                            onCategoryResponseSuccess(it.data!!)
                        }

                        ResourceStatus.ERROR -> {
                            withContext(Dispatchers.Main) {
                                mutablePageState.value =
                                    pageState.value?.copy(status = ResourceStatus.ERROR)
                            }
                        }

                        ResourceStatus.LOADING -> {
                            withContext(Dispatchers.Main) {
                                mutablePageState.value =
                                    pageState.value?.copy(status = ResourceStatus.LOADING)
                            }
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Each thumb is prefixed with the shared base, e.g. thumbUrl "img/" plus thumb "cat1.png"
     * gives "img/cat1.png".
     */
    private suspend fun onCategoryResponseSuccess(categoryResponse: CategoriesResponse) {
        val categories = categoryResponse.categories.map { category ->
            return@map category.copy(
                thumb = categoryResponse.thumbUrl + category.thumb
            )
        }

        withContext(Dispatchers.Main) {
            mutableCategories.value = categories
            mutablePrompts.value = categoryResponse.prompts
            // styles receives the same prompt list as prompts, and isLoading is cleared.
            mutablePageState.value = pageState.value?.copy(isLoading = false, status = ResourceStatus.SUCCESS, styles = categoryResponse.prompts)
        }

        // Select category after categories are loaded (if categoryId was set from notification)
        pageState.value?.categoryId?.let { categoryId ->
            withContext(Dispatchers.Main) {
                // Re-applies a category id stored by applyNotificationPrompt when the notification
                // arrived before the categories loaded.
                selectCategoryById(categoryId)
            }
        }
    }

    fun clearPromptText() {
        mutablePageState.value = pageState.value?.copy(promptText = "")
    }

    /**
     * skipLimitCheck bypasses the daily limit and goes straight to the queue.
     */
    fun onCreateButtonClicked(skipLimitCheck: Boolean) {
        val pageStateValue = pageState.value ?: return
        // Nothing happens until categories are loaded and categoryIndex points inside them.
        val category = selectedCategory ?: return
        val promptText = pageStateValue.promptText

        viewModelScope.launch(Dispatchers.Default) {
            val user = userRepository.getUser()
            // A missing user or count is treated as zero images created.
            val userCreatedCount = user?.createdImagesCount.orZero()
            val dailyLimit = remoteConfigRepository.dailyLimit()

            // With 5 images created and a limit of 5, the check fails and the limit screen opens
            // instead of the queue.
            if (!skipLimitCheck && userCreatedCount >= dailyLimit) {
                // When premium is off in remote config, the limit screen offers no watch-ad
                // option.
                if (!remoteConfigRepository.isPremium()) {
                    withContext(Dispatchers.Main) {
                        mutableDailyLimitArguments.value = DailyLimitReachedArguments(watchAdButtonEnabled = false)
                    }
                } else {
                    // The watch-ad button stays enabled only while the locally stored count is
                    // below the premium limit: 2 of 3 enables it, 3 of 3 does not.
                    val premiumCreatedCount = preferencesRepository.createdCount()
                    val premiumLimit = remoteConfigRepository.premiumLimit()
                    withContext(Dispatchers.Main) {
                        mutableDailyLimitArguments.value = DailyLimitReachedArguments(
                            watchAdButtonEnabled = premiumCreatedCount < premiumLimit
                        )
                    }
                }
                // Stops here so a limited user never reaches the queue.
                return@launch
            }

            withContext(Dispatchers.Main) {
                mutableQueueArguments.value = QueueArguments(promptText, category.id)
            }
        }
    }

    /**
     * Storing categoryId lets onCategoryResponseSuccess select the category later if categories
     * have not loaded yet; if they have, it is selected at once.
     */
    fun applyNotificationPrompt(data: NotificationPromptData) {
        // Update PageState directly
        mutablePageState.value = pageState.value?.copy(
            promptText = data.prompt,
            categoryId = data.categoryId
        )
        
        // Select category based on categoryId from notification
        selectCategoryById(data.categoryId)
        
        // Set prompt
        setPromptText(data.prompt)
    }

    fun setPremium(isPremium: Boolean) {
        mutablePageState.value = pageState.value?.copy(isPremium = isPremium)
    }

    fun setPromptText(text: String) {
        mutablePageState.value = pageState.value?.copy(
            promptIndex = prompts.value.orEmpty().indexOfFirst { it == text },
            promptText = text
        )
    }

    fun selectPromptAt(position: Int) {
        // Out-of-range positions, or prompts not yet loaded, are ignored.
        prompts.value?.getOrNull(position)?.let {
            mutablePageState.value = pageState.value?.copy(promptText = it)
        }
    }

    /**
     * An out-of-range position is ignored; a premium category for a user without premium fires the
     * event and leaves the current index unchanged.
     */
    fun selectCategoryAt(position: Int) {
        val isPremium = pageState.value?.isPremium.orFalse()
        categories.value?.getOrNull(position)?.let {
            if (it.premium && !isPremium) {
                mutableEvent.call()
                return
            }
            mutablePageState.value = pageState.value?.copy(categoryIndex = position)
        }
    }

    /**
     * Same arguments as onCreateButtonClicked but emitted at once, with no limit check.
     */
    fun navigateToQueue() {
        val pageStateValue = pageState.value ?: return
        val category = selectedCategory ?: return
        mutableQueueArguments.value = QueueArguments(pageStateValue.promptText, category.id)
    }

    /**
     * An id absent from the loaded categories, or no categories yet, leaves selection and
     * selectedIndex untouched.
     */
    private fun selectCategoryById(categoryId: Int) {
        val categoriesList = categories.value ?: emptyList()
        val categoryIndex = categoriesList.indexOfFirst { it.id == categoryId }
        if (categoryIndex != -1) {
            selectCategoryAt(categoryIndex)
            mutableSelectedIndex.value = categoryIndex
        }
    }
}
