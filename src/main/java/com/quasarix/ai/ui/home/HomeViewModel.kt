package com.quasarix.ai.ui.home

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import cf.LandingPage
import cf.RcBillingHelper
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.model.response.user.NonUsedAvatarReceiptResponse
import com.quasarix.ai.data.remote.model.response.user.UserFlowType
import com.quasarix.ai.ui.home.subscriptions.expiredReceipt.popup.ExpiredReceiptDiscountLandingPopupArguments
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.models.StoreProduct
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import items.ItemType
import items.SettingsItem
import javax.inject.Inject
import kotlinx.coroutines.launch
import pf.UserFlowRepository
import pf.UserRepository
import qf.ApiRepository
import rf.RemoteConfigRepository
import wf.BaseViewModel
import yf.OnBoardingNavigation

/** The home screens' hub: they send their navigation, purchase and link actions here. */
@HiltViewModel
class HomeViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val app: Application,
    private val apiRepository: ApiRepository,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val userFlowRepository: UserFlowRepository,
    private val rcBillingHelper: RcBillingHelper,
    userRepository: UserRepository
) : BaseViewModel() {

    /** What home was opened for: the "HomeArguments" extra of HomeActivity's intent. */
    val homeArguments: HomeArguments? = savedStateHandle["HomeArguments"]

    private val mutablePremiumState = MutableLiveData(userRepository.getUser()?.isSubscribed == true)
    private val mutableRefreshFeedEvent = SingleLiveEvent<Any>()
    private val navigationEvent = SingleLiveEvent<OnBoardingNavigation>()
    private val closeEvent = SingleLiveEvent<Any>()
    private val intentEvent = SingleLiveEvent<Intent>()
    private val messageEvent = SingleLiveEvent<Int>()
    private val purchaseEvent = SingleLiveEvent<StoreProduct>()

    val premiumState: LiveData<Boolean> = mutablePremiumState
    val isPremium: Boolean get() = premiumState.value == true
    val refreshFeedEvent: LiveData<Any> = mutableRefreshFeedEvent
    val navigation: LiveData<OnBoardingNavigation> = navigationEvent
    val closeEvents: LiveData<Any> = closeEvent
    val intents: LiveData<Intent> = intentEvent
    val messages: LiveData<Int> = messageEvent
    val purchases: LiveData<StoreProduct> = purchaseEvent

    /** The user's first paid but unused avatar receipt, kept for the avatar screens. */
    var nonUsedAvatarReceipt: NonUsedAvatarReceiptResponse? = null
        private set

    fun onCreateImageClicked() = navigate(R.id.createImageFragment)

    fun onSettingsClicked() = navigate(R.id.settingsFragment)

    fun navigateToAvatars() = navigate(R.id.avatarPacksFragment)

    /** Starts the avatar path of the user's flow: the Force or the Optional flow activity, else the home avatar screens. */
    fun onCreateAvatarClicked() {
        viewModelScope.launch {
            when (userFlowRepository.getPurchaseInfo()?.takeIf { it.shouldShow }?.userFlowType) {
                null -> navigate(R.id.avatarGenerateFragment)
                UserFlowType.FORCE_STORE_SUBS_DC_AFTER_AVATAR, UserFlowType.FORCE_ZOTLO_SUBS_AFTER_AVATAR -> startActivity(FORCE_FLOW)
                else -> startActivity(OPTIONAL_FLOW)
            }
        }
    }

    fun onNonUsedAvatarReceipt(receipt: NonUsedAvatarReceiptResponse) {
        nonUsedAvatarReceipt = receipt
    }

    /** Opens the expired-receipt landing for the receipt whose choice dialog was answered. */
    fun onChoiceSelected(receiptId: Int) = navigate(
        R.id.expiredReceiptDiscountLandingFragment,
        bundleOf("ExpiredReceiptDiscountLandingPopupDialog" to ExpiredReceiptDiscountLandingPopupArguments(receiptId))
    )

    /** Opens the paywall the config selects: the scroll paywall where a scroll type is set, else its landing page's. */
    fun openPaywall() = navigate(
        if (remoteConfigRepository.getScrollType() > 0) {
            R.id.subscriptionScrollFragment
        } else {
            when (remoteConfigRepository.getLandingPage()) {
                LandingPage.FREE_TRIAL_SUBSCRIPTION -> R.id.subscriptionFragment
                LandingPage.LANDING -> R.id.subscriptionThirdFragment
                LandingPage.CAT -> R.id.subscriptionFourthFragment
                LandingPage.BEGGAR -> R.id.subscriptionTimelineFragment
                LandingPage.FULL_ACCESS_TIMELINE_LANDING -> R.id.subscriptionFullAccessTimelineFragment
                else -> R.id.subscriptionFirstFragment
            }
        }
    )

    fun closeSubscription() = closeEvent.call()

    /** Buys [product] through the store; nothing happens before a paywall has its product. */
    fun purchase(product: StoreProduct?) {
        product?.let { purchaseEvent.value = it }
    }

    /** The onboarding paywall's plan: a null product starts no purchase. */
    fun onProductSelected(product: StoreProduct?) = purchase(product)

    fun onHomeEvent() = closeSubscription()

    fun onHomeAction() = closeSubscription()

    fun onPurchaseCompleted(customerInfo: CustomerInfo) {
        mutablePremiumState.value = customerInfo.entitlements.active.isNotEmpty()
        mutableRefreshFeedEvent.call()
    }

    fun onPurchaseFailed() = showMessage(R.string.purchase_failed)

    /** Restores the store's purchases and the backend's; whether the user is premium follows. */
    fun restorePurchases() {
        viewModelScope.launch {
            val premium = rcBillingHelper.restore()
            mutablePremiumState.value = premium
            showMessage(if (premium) R.string.restore_done else R.string.restore_nothing_found)
        }
    }

    /** Opens the backend's subscription management page in the browser. */
    fun openManageSubscription() {
        viewModelScope.launch {
            apiRepository.createManageSubscriptionUrl()
                .onSuccess { openLink(it.url) }
                .onFailure { showMessage(R.string.something_went_wrong) }
        }
    }

    fun onSettingItemClicked(item: SettingsItem) = when (item.type) {
        ItemType.TERMS_OF_USE -> openTermsOfUse()
        ItemType.PRIVACY_POLICY -> openPrivacyPolicy()
    }

    fun openTermsOfUse() = openLink(app.getString(R.string.terms_url))

    fun openPrivacyPolicy() = openLink(app.getString(R.string.privacy_url))

    private fun navigate(@IdRes destId: Int, args: Bundle? = null) {
        navigationEvent.value = OnBoardingNavigation(destId, args)
    }

    private fun startActivity(className: String) {
        intentEvent.value = Intent().setClassName(app, className)
    }

    private fun openLink(url: String) {
        intentEvent.value = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }

    private fun showMessage(@StringRes message: Int) {
        messageEvent.value = message
    }

    private companion object {
        const val FORCE_FLOW = "com.quasarix.ai.ui.flows.forceSubs.ForceSubscriptionAfterAvatarFlowActivity"
        const val OPTIONAL_FLOW = "com.quasarix.ai.ui.flows.optionalSubs.OptionalSubscriptionBeforeAvatarFlowActivity"
    }
}
