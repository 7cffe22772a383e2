/*
 * Drives the optional-subscription avatar onboarding. The user's style and gender choices go into
 * avatarDraft, and screen changes go out either as OnBoardingNavigation destinations on uiState or
 * as one-shot signals the host screens observe. Store purchase callbacks become AvatarPaymentData,
 * which is logged, stored in the draft, and then starts generateAvatar. Generation status is
 * mirrored to resourceStatusEvent, and on success the flow moves on to the notification fallback,
 * email or completed screen. Repository and network work runs on Dispatchers.IO. Two branches
 * depend on fragmentId, so the host must keep it current through updateFragmentId.
 */
package com.quasarix.ai.ui.flows.optionalSubs

import android.app.Application
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.quasarix.ai.App
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.model.request.user.UpdatePushIdRequest
import com.quasarix.ai.data.remote.model.request.user.UpdateUserEmailRequest
import com.quasarix.ai.ui.flows.optionalSubs.zotlo.OptionalSubscriptionZotloPaymentArguments
import com.onesignal.OSSubscriptionStateChanges
import com.onesignal.OneSignal
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import dagger.hilt.android.lifecycle.HiltViewModel
import df.SingleLiveEvent
import ff.EmailValidator
import ff.areNotificationsEnabled
import fg.AvatarStyle
import fh.Gender
import ch.AvatarPackageRequest
import cf.LandingPage
import cf.PurchaseSource
import bf.AmplitudeEventLogger
import bf.AnalyticsEvent
import dh.AvatarPaymentData
import jf.ResourceStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nj.GenerateAvatarUseCase
import of.PreferencesRepository
import pf.UserRepository
import qf.ApiRepository
import gg.AvatarDraft
import rf.RemoteConfigRepository
import wf.BaseViewModel
import yf.OnBoardingNavigation
import javax.inject.Inject

@HiltViewModel
class OptionalSubscriptionBeforeAvatarFlowViewModel @Inject constructor(
    private val app: Application,
    private val apiRepository: ApiRepository,
    private val preferencesRepository: PreferencesRepository,
    private val amplitudeEventLogger: AmplitudeEventLogger,
    private val userRepository: UserRepository,
    private val generateAvatarPackUseCase: GenerateAvatarUseCase,
    private val remoteConfigRepository: RemoteConfigRepository,
) : BaseViewModel() {

    /**
     * Collects the user's choices during the flow; generateAvatar later reads styles, gender and
     * avatarPaymentData from it, so each must be set before a purchase completes.
     */
    val avatarDraft = AvatarDraft()
    /**
     * The only event that carries a destination id (and optional args); the other signals below
     * carry no payload and only tell the observer that something happened.
     */
    private val uiState = SingleLiveEvent<OnBoardingNavigation>()
    private val navigateToEmailEvent = SingleLiveEvent<Any>()
    private val navigateToCompletedEvent = SingleLiveEvent<Any>()
    private val navigateToNotificationsEvent = SingleLiveEvent<Any>()
    private val navigateToStylesEvent = SingleLiveEvent<Any>()
    private val navigateToGenderEvent = SingleLiveEvent<Any>()
    private val productSelectedEvent = SingleLiveEvent<StoreProduct>()
    private val purchaseInProgressEvent = SingleLiveEvent<Boolean>()
    private val purchaseErrorEvent = SingleLiveEvent<String>()
    private val navigateToLastStepEvent = SingleLiveEvent<Any>()
    private val navigateToPermissionEvent = SingleLiveEvent<Any>()
    private val navigateToFirstStepEvent = SingleLiveEvent<Any>()
    private val googleSignInFailedEvent = SingleLiveEvent<Any>()
    private val googleEmailEvent = SingleLiveEvent<String>()
    private val resourceStatusEvent = SingleLiveEvent<ResourceStatus>()
    private val navigateBackSignal = SingleLiveEvent<Any>()
    private val pushPermissionSignal = SingleLiveEvent<Any>()
    private val storagePermissionSignal = SingleLiveEvent<Any>()
    private val finishSignal = SingleLiveEvent<Any>()
    private val openHomeSignal = SingleLiveEvent<Any>()
    private val googleSignInSignal = SingleLiveEvent<Any>()
    private val openPhotoPickerSignal = SingleLiveEvent<Any>()

    /**
     * Starts at the preview destination and changes only through updateFragmentId; onSkipClicked
     * and onAvatarPurchased compare against it to choose their branch.
     */
    private var fragmentId = R.id.beggarOpenAvatar

    val uiStateLive: LiveData<OnBoardingNavigation> = uiState
    val navigateToEmailLive: LiveData<Any> = navigateToEmailEvent
    val navigateToCompletedLive: LiveData<Any> = navigateToCompletedEvent
    val navigateToNotifications: SingleLiveEvent<Any> = navigateToNotificationsEvent
    val navigateToStyles: SingleLiveEvent<Any> = navigateToStylesEvent
    val navigateToGenderLive: LiveData<Any> = navigateToGenderEvent
    val productSelectedLive: LiveData<StoreProduct> = productSelectedEvent
    val purchaseInProgressLive: LiveData<Boolean> = purchaseInProgressEvent
    val purchaseErrorLive: LiveData<String> = purchaseErrorEvent
    val navigateToLastStepLive: LiveData<Any> = navigateToLastStepEvent
    val navigateToPermissionLive: LiveData<Any> = navigateToPermissionEvent
    val navigateToFirstStepLive: LiveData<Any> = navigateToFirstStepEvent
    val googleSignInFailedLive: LiveData<Any> = googleSignInFailedEvent
    val googleEmailLive: LiveData<String> = googleEmailEvent
    val resourceStatusLive: LiveData<ResourceStatus> = resourceStatusEvent
    val openPhotoPickerEvents: LiveData<Any> = openPhotoPickerSignal

    fun navigateBackEvent(): LiveData<Any> = navigateBackSignal

    fun pushPermissionEvent(): LiveData<Any> = pushPermissionSignal

    fun storagePermissionEvent(): LiveData<Any> = storagePermissionSignal

    fun finishEvent(): LiveData<Any> = finishSignal

    fun openHomeEvent(): LiveData<Any> = openHomeSignal

    fun googleSignInEvent(): LiveData<Any> = googleSignInSignal

    /**
     * A getter, so each read returns the draft's current styles rather than a copy taken at
     * construction.
     */
    val styles get() = avatarDraft.styles

    fun goBack() {
        navigateBackSignal.call()
    }

    fun onOnboardBack() {
        finishSignal.call()
    }

    fun onContinueClick() {
        openHomeSignal.call()
    }

    /** The preview skips the purchase and leaves the flow; the email step skips to the end. */
    fun onSkipClicked() {
        if (fragmentId == R.id.beggarOneStep) navigateToCompleted() else openHomeSignal.call()
    }

    fun skipCropping() {
        storagePermissionSignal.call()
    }

    fun onStoragePermissionGranted() {
        openPhotoPickerSignal.call()
    }

    fun switchToAvatarGeneration() {
        pushPermissionSignal.call()
    }

    fun navigateToFirstStep() {
        navigateToFirstStepEvent.call()
    }

    /**
     * A null product is ignored, so observers of productSelectedLive never receive null from here.
     */
    fun onProductSelected(product: StoreProduct?) {
        product?.let {
            productSelectedEvent.setValue(it)
        }
    }

    fun navigateToCompleted() {
        uiState.setValue(
            OnBoardingNavigation(
                destId = R.id.beggarBirdUp,
            )
        )
    }

    private fun navigateToEmail() {
        uiState.setValue(
            OnBoardingNavigation(
                destId = R.id.beggarOneStep,
            )
        )
    }

    fun navigateToPayment() {
        uiState.setValue(
            OnBoardingNavigation(
                destId = R.id.beggarOneStepTakenSubs,
            )
        )
    }

    fun navigateToNotificationsFallback() {
        uiState.setValue(
            OnBoardingNavigation(
                destId = R.id.beggarOneStepNoticed,
            )
        )
    }

    /**
     * The styles are stored before navigating, so the customize screen and a later generateAvatar
     * both see the new list.
     */
    fun selectStyles(styles: List<AvatarStyle>) {
        avatarDraft.styles = styles
        uiState.setValue(
            OnBoardingNavigation(
                destId = R.id.beggarOpenCustomize,
            )
        )
    }

    fun selectGender(gender: Gender) {
        avatarDraft.gender = gender
        uiState.setValue(
            OnBoardingNavigation(
                destId = R.id.beggarOpenNow,
            )
        )
    }

    /**
     * getUser runs on IO, but navigation switches back to Main because LiveData.setValue must be
     * called on the main thread.
     */
    fun navigateToEmailOrCompleted() {
        viewModelScope.launch(Dispatchers.IO) {
            userRepository.getUser().let {
                // Ask for an email only when the user has none yet
                if (null == it?.email) {
                    withContext(Dispatchers.Main) { navigateToEmail() }
                } else {
                    withContext(Dispatchers.Main) { navigateToCompleted() }
                }
            }
        }
    }

    fun navigateToPreview() {
        uiState.setValue(
            OnBoardingNavigation(
                destId = R.id.beggarMeetYou,
            )
        )
    }

    fun emitNavigateToLastStep() {
        navigateToLastStepEvent.call()
    }

    fun emitNavigateToEmail() {
        navigateToEmailEvent.call()
    }

    /**
     * Saving the denied flag is what later stops logNotificationPermissionGranted from logging a
     * grant.
     */
    private fun logNotificationPermissionDenied() {
        viewModelScope.launch(Dispatchers.IO) {
            amplitudeEventLogger.logEvent(AnalyticsEvent.NOTIFICATION_PERMISSION_DENIED)
            preferencesRepository.saveNotificationPermissionDenied()
        }
    }

    /**
     * The grant is logged only if no denial was ever saved; for example, deny once and later
     * allow, and no GRANTED event is sent.
     */
    private fun logNotificationPermissionGranted() {
        viewModelScope.launch(Dispatchers.IO) {
            if (!preferencesRepository.isNotificationPermissionDenied()) {
                amplitudeEventLogger.logEvent(AnalyticsEvent.NOTIFICATION_PERMISSION_GRANTED)
            }
        }
    }

    /**
     * Denied goes to the notifications fallback screen; granted moves on to the email or completed
     * step depending on the stored user.
     */
    fun onNotificationPermission(
        notificationPermissionGranted: Boolean,
    ) {
        if (!notificationPermissionGranted) {
            navigateToNotificationsFallback()
        } else
            navigateToEmailOrCompleted()
    }

    /**
     * The order matters: the payment data is stored in the draft before generateAvatar runs,
     * because generateAvatar does nothing when avatarPaymentData is null.
     */
    fun onAvatarPurchased(
        avatarPaymentData: AvatarPaymentData,
    ) {
        logPurchased(avatarPaymentData)
        avatarDraft.avatarPaymentData = avatarPaymentData
        // Purchases made through the web payment screen go on to the email step
        if (R.id.beggarOpenAvatarZotlo == fragmentId) {
            emitNavigateToEmail()
        }
        generateAvatar()
    }

    fun onPurchaseStarted() {
        purchaseInProgressEvent.setValue(true)
    }

    /**
     * Clears the in-progress state first, then builds payment data from the store objects; a null
     * orderId becomes an empty string and price uses the formatted display string.
     */
    fun onPurchaseSuccess(
        purchase: StoreTransaction,
        purchaserInfo: CustomerInfo,
        product: StoreProduct,
    ) {
        purchaseInProgressEvent.setValue(false)
        AvatarPaymentData(
            productId = product.sku,
            orderId = purchase.orderId.orEmpty(),
            source = PurchaseSource.STORE,
            price = product.price.formatted,
        ).let {
            onAvatarPurchased(it)
        }
    }

    /**
     * In-progress is cleared for every outcome; a user cancel is only logged and shows no error,
     * while any other error code pushes underlyingErrorMessage to purchaseErrorLive.
     */
    fun onPurchaseError(
        error: PurchasesError,
        product: StoreProduct,
    ) {
        purchaseInProgressEvent.setValue(false)
        if (error.code == PurchasesErrorCode.PurchaseCancelledError) {
            logPurchaseCancelled(product)
        } else {
            purchaseErrorEvent.setValue(error.underlyingErrorMessage)
        }
    }

    fun openZotloPayment(
        formUrl: String,
        productId: String,
        price: String,
    ) {
        // The arguments are put in the bundle under a literal key, and the destination must read
        // them back with the same string.
        OptionalSubscriptionZotloPaymentArguments(
            formUrl = formUrl,
            productId = productId,
            price = price,
        ).let {
            uiState.setValue(
                OnBoardingNavigation(
                    destId = R.id.beggarOpenAvatarZotlo,
                    args = bundleOf("OptionalSubscriptionZotloPaymentArguments" to it),
                )
            )
        }
    }

    /**
     * Only the last id passed here is remembered; nothing else in the class changes fragmentId.
     */
    fun updateFragmentId(fragmentId: Int) {
        this.fragmentId = fragmentId
    }

    /**
     * An invalid email returns silently with no event. A valid one starts the background update,
     * navigates at once without waiting for the request, then logs the entry.
     */
    fun onEmailSubmitted(
        email: String,
    ) {
        if (!EmailValidator.isValid(email)) {
            return
        }
        updateUserEmail(email)
        navigateToCompleted()
        logEmailEntered()
    }

    private fun showError() {
        resourceStatusEvent.setValue(ResourceStatus.ERROR)
    }

    private fun showLoading() {
        resourceStatusEvent.setValue(ResourceStatus.LOADING)
    }

    /**
     * After success it rechecks the system notification setting through
     * areNotificationsEnabled(app) and routes exactly as onNotificationPermission does.
     */
    private fun showSuccess() {
        resourceStatusEvent.setValue(ResourceStatus.SUCCESS)
        onNotificationPermission(areNotificationsEnabled(app))
    }

    /**
     * Only forwards the account's email to observers; nothing is stored or sent to the server
     * here.
     */
    fun onGoogleAccount(account: GoogleSignInAccount) {
        googleEmailEvent.setValue(account.email)
    }

    fun onGoogleSignInError(exception: ApiException) {
        googleSignInFailedEvent.call()
    }

    fun onPermissionDenied() {
        logNotificationPermissionDenied()
    }

    fun onPermissionGranted() {
        observeSubscriptionChanges()
        logNotificationPermissionGranted()
    }

    /**
     * The navigateToPermission signal fires after logging, whatever the result was.
     */
    fun onPermissionResult(permissionGranted: Boolean) {
        if (permissionGranted) {
            onPermissionGranted()
        } else {
            onPermissionDenied()
        }
        navigateToPermissionEvent.call()
    }

    fun emitNavigateToStyles() {
        navigateToStylesEvent.call()
    }

    fun emitNavigateToCompleted() {
        navigateToCompletedEvent.call()
    }

    fun emitNavigateToGender() {
        navigateToGenderEvent.call()
    }

    fun emitNavigateToNotifications() {
        navigateToNotificationsEvent.call()
    }

    private fun logEmailEntered() {
        amplitudeEventLogger.logEvent(AnalyticsEvent.AVATAR_FLOW_EMAIL_ENTERED)
    }

    private fun logPurchaseCancelled(product: StoreProduct) {
        // The landing page is fixed, so every cancel from this flow reports the same landingType
        // and landingName.
        val landingPage = LandingPage.AVATAR_BEGGAR
        amplitudeEventLogger.logEvent(
            event = AnalyticsEvent.PURCHASE_CANCELLED,
            eventProperties = mapOf(
                "product" to product.sku,
                "price" to product.price,
                "landingType" to landingPage.type,
                "landingName" to landingPage.displayName,
            )
        )
    }

    /**
     * Without payment data in the draft nothing is launched; with it, the request is built on IO
     * from the draft and remote config.
     */
    private fun generateAvatar() {
        avatarDraft.avatarPaymentData?.let { avatarPaymentData ->
            viewModelScope.launch(Dispatchers.IO) {
                // Destructuring is positional, so the names follow AvatarPaymentData's declaration
                // order rather than its property names; the third component is dropped.
                val (
                    productId,
                    orderId,
                    _,
                    source,
                ) = avatarPaymentData

                // The number of avatars to generate comes from remote config, not from the
                // purchased product.
                val count = remoteConfigRepository.getAvatarCount()
                // selectGender must have run before this point; a null gender throws here inside
                // the coroutine.
                val gender = avatarDraft.gender!!
                val styles = avatarDraft.styles
                val styleIds = styles.map { it.id }
                generateAvatarPackUseCase.execute(
                    request = AvatarPackageRequest(
                        purchaseProductId = productId,
                        purchaseOrderId = orderId,
                        count = count,
                        gender = gender,
                        styleIds = styleIds,
                        purchaseSource = source,
                    ),
                    statusCallback = { status ->
                        when (status) {
                            // Only these three statuses are mapped; any other status is ignored,
                            // so resourceStatusLive never sees it.
                            ResourceStatus.LOADING -> showLoading()
                            ResourceStatus.SUCCESS -> showSuccess()
                            ResourceStatus.ERROR -> showError()
                            else -> Unit
                        }
                    }
                )
            }
        }
    }

    /**
     * Requires the Application to be App in order to read notificationOpened; paymentType comes
     * from the purchase source's value.
     */
    private fun logPurchased(avatarPaymentData: AvatarPaymentData) {
        val landingPage = LandingPage.AVATAR_BEGGAR
        amplitudeEventLogger.logEvent(
            event = AnalyticsEvent.PURCHASED,
            eventProperties = mapOf(
                "product" to avatarPaymentData.productId,
                "price" to avatarPaymentData.price,
                "landingType" to landingPage.type,
                "landingName" to landingPage.displayName,
                "notificationOpened" to (app as App).notificationOpened,
                "paymentType" to avatarPaymentData.source.value,
            )
        )
    }

    /**
     * Registers a OneSignal subscription observer; a push id is sent to the server only when the
     * new state is subscribed and its userId is non-empty.
     */
    private fun observeSubscriptionChanges() {
        OneSignal.addSubscriptionObserver { osSubscriptionChangedEvent: OSSubscriptionStateChanges ->
            if (osSubscriptionChangedEvent.to.isSubscribed) {
                osSubscriptionChangedEvent.to.userId.let { pushId ->
                    if (pushId.isNotEmpty()) {
                        viewModelScope.launch(Dispatchers.IO) {
                            apiRepository.updatePushId(
                                request = UpdatePushIdRequest(
                                    pushId = pushId
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The request is sent without waiting and its result is not checked, so callers move on at
     * once.
     */
    private fun updateUserEmail(email: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val request = UpdateUserEmailRequest(
                email = email
            )
            apiRepository.updateEmail(request)
        }
    }

}
