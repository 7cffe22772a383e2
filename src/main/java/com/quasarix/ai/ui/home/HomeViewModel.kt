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
import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarAvailableStylesResponse
import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarGenerateResultResponse
import com.quasarix.ai.data.remote.model.response.user.NonUsedAvatarReceiptResponse
import com.quasarix.ai.data.remote.model.response.user.UserFlowType
import com.quasarix.ai.push.NotificationPromptData
import com.quasarix.ai.ui.home.queue.QueueArguments
import com.quasarix.ai.ui.home.result.ResultArguments
import com.quasarix.ai.ui.home.avatar.result.AvatarResultResultArguments
import com.quasarix.ai.ui.home.subscriptions.SubscriptionArguments
import com.quasarix.ai.ui.home.subscriptions.expiredReceipt.popup.ExpiredReceiptDiscountLandingPopupArguments
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.models.StoreProduct
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import domain.AvatarPack
import items.ItemType
import items.SettingsItem
import javax.inject.Inject
import kotlinx.coroutines.launch
import pf.UserFlowRepository
import pf.UserRepository
import qf.ApiRepository
import rf.RemoteConfigRepository
import wf.BaseViewModel
import xf.RewardedAdState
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
    private val userRepository: UserRepository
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
    private val avatarPacksReload = SingleLiveEvent<Any>()

    val premiumState: LiveData<Boolean> = mutablePremiumState
    val isPremium: Boolean get() = premiumState.value == true
    val refreshFeedEvent: LiveData<Any> = mutableRefreshFeedEvent
    val navigation: LiveData<OnBoardingNavigation> = navigationEvent
    val closeEvents: LiveData<Any> = closeEvent
    val intents: LiveData<Intent> = intentEvent
    val messages: LiveData<Int> = messageEvent
    val purchases: LiveData<StoreProduct> = purchaseEvent
    val avatarPacksReloadEvent: LiveData<Any> = avatarPacksReload

    /** The user's first paid but unused avatar receipt, kept for the avatar screens. */
    var nonUsedAvatarReceipt: NonUsedAvatarReceiptResponse? = null
        private set

    private var avatarResultData: AvatarGenerateResultResponse? = null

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
        },
        bundleOf("SubscriptionSecondArguments" to SubscriptionArguments(uri = null))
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

    /** A prompt a push brought: the "NotificationPromptData" extra of HomeActivity's intent. */
    val notificationPrompt: LiveData<NotificationPromptData> = savedStateHandle.getLiveData("NotificationPromptData")

    /** No rewarded ad plays on home: the ad network's stand-in never has one. */
    val scrollTypeLive: LiveData<RewardedAdState> = MutableLiveData()
    val retryEventLive: LiveData<Any> = MutableLiveData()
    val saveToGalleryEventLive: LiveData<Any> = MutableLiveData()

    /** True while the queue screen is on screen. */
    var isQueueShowing = false
        private set

    fun openQueue(arguments: QueueArguments) = navigate(R.id.queueFragment, bundleOf("QueueArguments" to arguments))

    /** A free user tapped a premium category. */
    fun onEventTriggered() = openPaywall()

    /** Reads the user's count of created images again from the backend. */
    fun refreshDailyLimit() {
        viewModelScope.launch { userRepository.refresh() }
    }

    fun dismissDailyLimit() = showMessage(R.string.daily_limit_come_back)

    fun onQueueStarted() {
        isQueueShowing = true
    }

    fun onQueueStopped() {
        isQueueShowing = false
    }

    /** Leaves the queue: a second back press in a row, or a failed styling. */
    fun onShortTap() = closeEvent.call()

    /** Opens the result in place of the queue, so back from it returns to create image. */
    fun showResult(uri: Uri, artWorkName: String) =
        navigate(R.id.action_show_result, bundleOf("ResultArguments" to ResultArguments(uri, artWorkName)))

    fun onBackPressed() = closeEvent.call()

    fun onArtworkUnliked() = closeEvent.call()

    fun onLandingEvent() = mutableRefreshFeedEvent.call()

    fun onSaveFailed() = showMessage(R.string.result_save_failed)

    fun onAltSaveFailed() = showMessage(R.string.result_save_failed)

    fun shareLink(uri: Uri) = share(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, uri.toString()))

    fun shareImage(uri: Uri) = share(Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri))

    fun download(uri: Uri) {
        intentEvent.value = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    private fun share(intent: Intent) {
        intentEvent.value = Intent.createChooser(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), null)
    }

    fun openAvatarResult(arguments: AvatarResultResultArguments) =
        navigate(R.id.avatarResultFragment, bundleOf("AvatarResultResultArguments" to arguments))

    fun onAvatarPacksRefreshed() = avatarPacksReload.call()

    fun onAvatarPackAction(pack: AvatarPack, position: Int) = openAvatarResult(AvatarResultResultArguments(pack.id, position))

    fun onBackClicked() = closeSubscription()

    fun setAvatarResultData(data: AvatarGenerateResultResponse?) {
        avatarResultData = data
    }

    fun getAvatarResultOptions() = isPremium

    fun getRegenerateOptions(): List<AvatarAvailableStylesResponse>? = avatarResultData?.availableStyles

    fun closeAvatarResult() = closeSubscription()

    fun onAvatarNoResult() = showMessage(R.string.avatar_no_result)

    fun onAvatarNetworkError() = showMessage(R.string.avatar_no_network)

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

    fun onSubscriptionSkipped() = closeSubscription()

    /** A paywall whose products the store does not have: it says so and closes. */
    fun onSubscriptionProductsUnavailable() {
        showMessage(R.string.paywall_products_unavailable)
        closeSubscription()
    }

    /** Home asks for no terms of its own, so a paywall's continue is open. */
    val termsAccepted: LiveData<Boolean> = MutableLiveData(true)

    /** The dynamic paywall could not be loaded. */
    fun handlePaywallEvent() = onSubscriptionProductsUnavailable()

    /** The expired-receipt offer's main button: buys the offered product. */
    fun onPrimaryAction(productId: String?) = purchase(productId?.let { rcBillingHelper.findProduct(it) })

    /** The expired-receipt offer's other button: the regular paywall instead. */
    fun onSecondaryAction() = openPaywall()

    private val navigateBackEvent = SingleLiveEvent<Boolean>()

    /** True when a paywall's upsell was closed and the paywall under it should go back too. */
    fun navigateBackRequested(): LiveData<Boolean> = navigateBackEvent

    fun onUpsellClosed() = navigateBackEvent.send(true)

    fun navigateBack() = closeSubscription()

    private companion object {
        const val FORCE_FLOW = "com.quasarix.ai.ui.flows.forceSubs.ForceSubscriptionAfterAvatarFlowActivity"
        const val OPTIONAL_FLOW = "com.quasarix.ai.ui.flows.optionalSubs.OptionalSubscriptionBeforeAvatarFlowActivity"
    }
}
