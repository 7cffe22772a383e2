/*
 * Holds the feed screen's user state and one-shot plan and receipt events for observers.
 * fetchUserInfo collects the user-info flow and copies status, task count and in-progress flag
 * into the state on the main thread. It then saves the returned user and checks the expired and
 * unused receipts, in that order. Every update copies the current state, so nothing is stored
 * until setPremium seeds it; updatePremium alone cannot seed it.
 */
package com.quasarix.ai.ui.home.featureFeed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import qf.ApiRepository
import wf.BaseViewModel
import com.quasarix.ai.data.remote.model.response.user.NonUsedAvatarReceiptResponse
import com.quasarix.ai.data.remote.model.response.user.UserExpiredReceiptResponse
import com.quasarix.ai.data.remote.model.response.user.UserResponse
import extensions.isPositive
import ff.isTrue
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import df.SingleLiveEvent
import rf.RemoteConfigRepository
import jf.ResourceStatus
import state.UserState
import pf.UserRepository

@HiltViewModel
class FeatureFeedViewModel @Inject constructor(
    private val apiRepository: ApiRepository,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val userRepository: UserRepository,
) : BaseViewModel() {
    private val mutableUserState = MutableLiveData<UserState>()
    private val premiumEvent = SingleLiveEvent<Any>()
    private val freeEvent = SingleLiveEvent<Any>()
    private val expiredReceiptIdEvent = SingleLiveEvent<Int>()
    private val nonUsedReceiptEvent = SingleLiveEvent<NonUsedAvatarReceiptResponse>()

    val userState: LiveData<UserState> = mutableUserState
    val premiumEventLiveData: LiveData<Any> = premiumEvent
    val freeEventLiveData: LiveData<Any> = freeEvent
    val expiredReceiptIdLiveData: LiveData<Int> = expiredReceiptIdEvent
    val nonUsedReceiptLiveData: LiveData<NonUsedAvatarReceiptResponse> = nonUsedReceiptEvent

    /**
     * Set once the expired receipt id is emitted, so later refreshes in this ViewModel instance
     * never emit it again.
     */
    private var expiredReceiptShown = false

    fun refresh() {
        fetchUserInfo()
    }

    fun updatePremium(premium: Boolean) {
        mutableUserState.value = userState.value?.copy(premium = premium)
    }

    fun emitPlanEvent() {
        userState.value?.run {
            // Calls premiumEvent when isPositive accepts the task count, otherwise freeEvent; with
            // no state yet, neither fires.
            if (isPositive(count)) premiumEvent.call() else freeEvent.call()
        }
    }

    fun setPremium(premium: Boolean) {
        // Unlike updatePremium, this falls back to a new UserState when none exists, which lets
        // later fetch results be applied.
        mutableUserState.value = userState.value?.copy(premium = premium) ?: UserState(premium)
    }

    fun fetchUserInfo() {
        // Each call launches a new collector. Values are collected on IO, but LiveData values are
        // set inside the Main switch because setting value needs the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            apiRepository.userInfoFlow().collect {
                withContext(Dispatchers.Main) {
                    when (it.status) {
                        ResourceStatus.SUCCESS -> {
                            mutableUserState.value = userState.value?.copy(
                                status = it.status,
                                count = it.data?.avatarInfo?.totalTaskCount ?: 0,
                                taskInProgress = it.data?.avatarInfo?.anyTaskInProgress == true
                            )

                            // updateUser suspends until the save on IO finishes, so the receipt
                            // checks run after it.
                            updateUser(it.data?.userResponse)
                            checkExpiredReceipt(it.data?.expiredReceipt)
                            showNonUsedReceipt(it.data?.nonUsedAvatarReceiptResponse.orEmpty())
                        }
                        ResourceStatus.ERROR -> {
                            mutableUserState.value = userState.value?.copy(status = ResourceStatus.ERROR)
                        }
                        ResourceStatus.LOADING -> {
                            mutableUserState.value = userState.value?.copy(status = it.status)
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    private suspend fun updateUser(user: UserResponse?) {
        if (user != null) {
            withContext(Dispatchers.IO) {
                userRepository.saveUser(user.toUserEntity())
            }
        }
    }

    // Emits the expired receipt id at most once, when enough days have passed and the user is not premium.
    private fun checkExpiredReceipt(expiredReceipt: UserExpiredReceiptResponse?) {
        if (expiredReceiptShown)
            return

        expiredReceipt?.let {
            // A missing landingShowedDate counts days since the epoch, so the gap is very large.
            // For example, a landing shown 3 days ago with expiredReceiptDays of 2 gives 3 >= 2.
            val subscriptionDayGap = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - (it.landingShowedDate?.time ?: 0))
            // premium comes from setPremium or updatePremium, not from the fetched user.
            val premium = userState.value?.premium.isTrue

            if (subscriptionDayGap >= remoteConfigRepository.expiredReceiptDays() && !premium) {
                expiredReceiptIdEvent.value = it.id
                expiredReceiptShown = true
            }
        }
    }

    private fun showNonUsedReceipt(nonUsedReceipts: List<NonUsedAvatarReceiptResponse>) {
        // Only the first unused receipt is emitted; an empty list emits nothing.
        nonUsedReceipts.firstOrNull()?.let {
            nonUsedReceiptEvent.value = it
        }
    }
}
