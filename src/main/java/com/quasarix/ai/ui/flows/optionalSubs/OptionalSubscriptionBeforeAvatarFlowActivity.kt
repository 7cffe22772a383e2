/*
 * Runs a navigation-based flow in which the view model chooses the screen and requests side
 * effects, and the activity carries them out. Through LiveData the view model sends routes, back
 * and finish events, and requests for a push prompt, storage permission, Google sign-in and
 * purchases. The activity makes the platform or library call and reports each outcome through a
 * matching view model method. Destination changes also go back to the view model, so it always
 * knows the current screen.
 */
package com.quasarix.ai.ui.flows.optionalSubs

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.navigation.fragment.NavHostFragment
import base.BaseActivity
import cf.RcBillingHelper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.ApiException
import com.google.android.material.snackbar.Snackbar
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeArguments
import com.onesignal.OneSignal
import dagger.hilt.android.AndroidEntryPoint
import databinding.OptionalSubscriptionBeforeAvatarFlowBinding
import ff.createHomeIntent
import extensions.openAppSettings
import extensions.setSnackbarAction
import ff.observeNonNull
import javax.inject.Inject
import nk.AppLogger
import permissions.RxPermissions

@AndroidEntryPoint
class OptionalSubscriptionBeforeAvatarFlowActivity :
    BaseActivity<OptionalSubscriptionBeforeAvatarFlowBinding>() {

    @Inject
    lateinit var rxPermissions: RxPermissions

    @Inject
    lateinit var rcBillingHelper: RcBillingHelper

    @Inject
    lateinit var googleSignInClient: GoogleSignInClient

    override fun getLayoutId() = R.layout.optional_subscription_before_avatar_flow

    /**
     * The view model is scoped to this activity, so it outlives configuration changes and stays
     * shared by every observer below.
     */
    private val viewModel: OptionalSubscriptionBeforeAvatarFlowViewModel by viewModels()

    /**
     * The lookup casts whatever fragment sits under nav_host, so the first access must come after
     * that layout is attached, or the cast throws. NONE skips locking, which fits because only
     * main-thread callbacks touch it.
     */
    private val navHost by lazy(LazyThreadSafetyMode.NONE) {
        (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
    }

    /**
     * The launcher is registered as a field so that registration happens before the activity is
     * started, as the result API requires.
     */
    private val signInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            try {
                val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                // getResult throws ApiException when the sign-in failed. Only that type is caught
                // here.
                val account = task.getResult(ApiException::class.java)
                viewModel.onGoogleAccount(account)
            } catch (e: ApiException) {
                Log.e("exception", "${e.statusCode}")
                viewModel.onGoogleSignInError(e)
            }
        }

    private fun promptForPushNotifications() {
        OneSignal.promptForPushNotifications(true) { accepted ->
            viewModel.onPermissionResult(accepted)
        }
    }

    private fun registerNavListener() {
        // Each destination change, including the current one when the listener is added, sends its
        // id so the view model can pick routes relative to the visible screen.
        navHost.addOnDestinationChangedListener { controller, destination, bundle ->
            viewModel.updateFragmentId(destination.id)
        }
    }

    private fun startGoogleSignIn() {
        // A cached account skips the sign-in UI and goes straight to the same view model callback
        // the launcher uses.
        val existingAccount = GoogleSignIn.getLastSignedInAccount(this)
        if (existingAccount != null) {
            viewModel.onGoogleAccount(existingAccount)
        } else {
            signInLauncher.launch(googleSignInClient.signInIntent)
        }
    }

    private fun requestStoragePermission() {
        // A device on API 32 asks for the two legacy storage permissions, while API 33 and up asks
        // only for READ_MEDIA_IMAGES.
        val permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        }

        // requestEachCombined emits one result for all the permissions, so on older APIs granting
        // both calls onStoragePermissionGranted once.
        val disposable = rxPermissions.requestEachCombined(*permissions)
            .subscribe { permission ->
                when {
                    permission.granted -> {
                        viewModel.onStoragePermissionGranted()
                    }
                    // This branch covers a denial where the system would still show the dialog
                    // again, and it only shows a transient message.
                    permission.shouldShowRequestPermissionRationale -> {
                        showStoragePermissionError()
                    }
                    else -> {
                        // This branch covers a denial where no rationale is shown, so the user is
                        // sent to app settings through an indefinite snackbar.
                        showStoragePermissionRationale()
                    }
                }
            }

        // The subscription is kept with the activity's other disposables rather than held on its
        // own.
        compositeDisposable.add(disposable)
    }

    private fun showStoragePermissionError() {
        val snackbar = Snackbar.make(binding.root, getString(R.string.storage_permission_error), Snackbar.LENGTH_LONG)
        snackbar.show()
    }

    private fun showStoragePermissionRationale() {
        val snackbar = Snackbar.make(
            binding.root,
            getString(R.string.storage_permission_error),
            Snackbar.LENGTH_INDEFINITE
        )
        // Action opens the app's system settings so the permission can be granted there
        snackbar.setSnackbarAction(getString(R.string.okey), R.color.snackbar_action) {
            openAppSettings()
        }
        snackbar.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is added before the observers, so the first destination id reaches the view
        // model before any route arrives.
        registerNavListener()

        viewModel.apply {
            // observeNonNull skips null routes, so clearing the state never triggers navigation.
            uiStateLive.observeNonNull(this@OptionalSubscriptionBeforeAvatarFlowActivity) { route ->
                navigate(navHost, route)
            }

            navigateBackEvent().observe(this@OptionalSubscriptionBeforeAvatarFlowActivity) {
                // navigate back
                try {
                    navHost.popBackStack()
                } catch (e: Exception) {
                    // A failed pop is logged, with an empty message when the exception has none,
                    // and is not rethrown.
                    AppLogger.log(e.message ?: "")
                }
            }

            pushPermissionEvent().observe(this@OptionalSubscriptionBeforeAvatarFlowActivity) {
                promptForPushNotifications()
            }

            storagePermissionEvent().observe(this@OptionalSubscriptionBeforeAvatarFlowActivity) {
                requestStoragePermission()
            }

            finishEvent().observe(this@OptionalSubscriptionBeforeAvatarFlowActivity) {
                finish()
            }

            openHomeEvent().observe(this@OptionalSubscriptionBeforeAvatarFlowActivity) {
                val intent = createHomeIntent(this@OptionalSubscriptionBeforeAvatarFlowActivity)
                // HomeArguments(false) goes under the key "HomeArguments", which the home screen
                // must read by that exact name.
                intent.putExtra("HomeArguments", HomeArguments(false))
                startActivity(intent)
                // Finishing removes this flow from the back stack, so Back from home does not
                // return here.
                finish()
            }

            // The two callbacks are error (a cancellation among them) and success. Both also
            // receive the product so the view model knows which purchase ended.
            productSelectedLive.observeNonNull(this@OptionalSubscriptionBeforeAvatarFlowActivity) { product ->
                rcBillingHelper.purchase(
                    this@OptionalSubscriptionBeforeAvatarFlowActivity,
                    product,
                    onError = { error ->
                        viewModel.onPurchaseError(error, product)
                    },
                    onSuccess = { transaction, info ->
                        viewModel.onPurchaseSuccess(transaction, info, product)
                    }
                )
            }


            googleSignInEvent().observe(this@OptionalSubscriptionBeforeAvatarFlowActivity) {
                startGoogleSignIn()
            }

            // The emitted value is ignored, and every failure shows the same short toast.
            googleSignInFailedLive.observe(this@OptionalSubscriptionBeforeAvatarFlowActivity) {
                Toast.makeText(
                    this@OptionalSubscriptionBeforeAvatarFlowActivity,
                    getString(R.string.sign_in_request_failed),
                    Toast.LENGTH_SHORT
                ).show()
            }

            // A null message falls back to the generic error string.
            purchaseErrorLive.observe(this@OptionalSubscriptionBeforeAvatarFlowActivity) {
                Toast.makeText(
                    this@OptionalSubscriptionBeforeAvatarFlowActivity,
                    it ?: getString(R.string.an_error_occurred),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
