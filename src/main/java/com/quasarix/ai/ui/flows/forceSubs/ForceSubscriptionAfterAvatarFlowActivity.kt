/*
 * Turns view-model events into screen actions for a navigation-hosted flow. State updates drive
 * navigation in the hosted NavHostFragment, while one-shot events pop the back stack, ask for
 * push-notification or storage permission, start Google sign-in, show an error toast, or leave the
 * flow. Results of these platform calls go back to the view model through onPermissionResult,
 * onGoogleSignedIn, onGoogleError and firePermissionEvent, so the view model sees every outcome.
 * The finish event opens the home screen before closing this Activity, while the close event only
 * closes it.
 */
package com.quasarix.ai.ui.flows.forceSubs

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import base.BaseActivity as BaseBindingActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.ApiException
import com.google.android.material.snackbar.Snackbar
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeArguments
import com.onesignal.OneSignal
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityForceSubscriptionAfterAvatarFlowBinding
import extensions.openAppSettings
import extensions.setSnackbarAction
import ff.createHomeIntent
import ff.observe
import ff.observeNonNull
import nk.AppLogger
import permissions.RxPermissions
import javax.inject.Inject

/**
 * UI host Activity for the force subscription post-avatar flow.
 *
 * Hosts a [NavHostFragment] and reacts to the events of
 * [ForceSubscriptionAfterAvatarFlowViewModel].
 */
@AndroidEntryPoint
class ForceSubscriptionAfterAvatarFlowActivity :
    BaseBindingActivity<ActivityForceSubscriptionAfterAvatarFlowBinding>() {

    /**
     * Used by requestStoragePermissions; the subscription it returns is kept in
     * compositeDisposable.
     */
    @Inject
    lateinit var rxPermissions: RxPermissions

    /**
     * Supplies the sign-in Intent, used only when no account is already signed in on this device.
     */
    @Inject
    lateinit var googleSignInClient: GoogleSignInClient

    private val viewModel: ForceSubscriptionAfterAvatarFlowViewModel by viewModels()

    /**
     * Lazy because the NavHostFragment exists in the fragment manager only after the layout is
     * inflated; the first read comes from an observer set up in onCreate. NONE skips the locking
     * of the default lazy mode.
     */
    private val navController: NavController by lazy(LazyThreadSafetyMode.NONE) {
        (supportFragmentManager
            .findFragmentById(R.id.fragment_container) as NavHostFragment)
            .navController
    }

    override fun getLayoutId(): Int = R.layout.activity_force_subscription_after_avatar_flow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.uiState.observeNonNull(this) { navigation ->
            navigate(navController, navigation)
        }
        // Returns to the previous destination; if popBackStack throws, the message is logged and
        // the flow stays open instead of crashing.
        viewModel.continueEvents.observe(this) {
            try {
                navController.popBackStack()
            } catch (e: Exception) {
                AppLogger.log(e.message ?: "")
            }
        }
        viewModel.skipEvents.observe(this) {
            promptPushNotifications()
        }
        viewModel.retryEvents.observe(this) {
            requestStoragePermissions()
        }
        viewModel.finishEvents.observe(this) {
            // The home screen receives HomeArguments(false) under the key "HomeArguments", and
            // finish() removes this Activity so Back does not lead into the flow again.
            val intent = createHomeIntent(this)
            intent.putExtra("HomeArguments", HomeArguments(false))
            startActivity(intent)
            finish()
        }
        viewModel.closeEvents.observe(this) {
            finish()
        }
        viewModel.subscribeEvents.observe(this) {
            startGoogleSignIn()
        }
        viewModel.errorEvents.observe(this) {
            Toast.makeText(this, getString(R.string.sign_in_request_failed), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The user's answer to the push-notification prompt is passed unchanged to the view model.
     */
    private fun promptPushNotifications() {
        OneSignal.promptForPushNotifications(true) { accepted ->
            viewModel.onPermissionResult(accepted)
        }
    }

    /**
     * An account that is already signed in is reused without showing any UI; only when none exists
     * is the sign-in screen launched, and its result arrives in signInLauncher.
     */
    private fun startGoogleSignIn() {
        val existingAccount = GoogleSignIn.getLastSignedInAccount(this)
        if (existingAccount != null) {
            viewModel.onGoogleSignedIn(existingAccount)
        } else {
            signInLauncher.launch(googleSignInClient.signInIntent)
        }
    }

    /**
     * Registered in a property initializer so the launcher exists before the Activity starts,
     * which registerForActivityResult requires. getResult throws ApiException when sign-in failed
     * or was cancelled; the status code is logged and the exception is handed to onGoogleError.
     */
    private val signInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        try {
            val account = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                .getResult(ApiException::class.java)
            viewModel.onGoogleSignedIn(account)
        } catch (e: ApiException) {
            Log.e("exception", e.statusCode.toString())
            viewModel.onGoogleError(e)
        }
    }

    private fun requestStoragePermissions() {
        // Below Android 13 (TIRAMISU, API 33) the legacy read and write storage permissions are
        // requested; from 13 on only READ_MEDIA_IMAGES is.
        val permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
        } else {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        }
        // The combined result of the permissions decides the path: granted opens the photo picker,
        // a plain denial shows a short snackbar, and any other denial offers the app settings, since
        // the system dialog can no longer be shown.
        val disposable = rxPermissions.requestEachCombined(*permissions)
            .subscribe { permission ->
                if (permission.granted) {
                    viewModel.firePermissionEvent()
                } else if (permission.shouldShowRequestPermissionRationale) {
                    showStorageErrorSnackbar()
                } else {
                    showStorageErrorWithSettings()
                }
            }
        compositeDisposable.add(disposable)
    }

    private fun showStorageErrorSnackbar() {
        // A short, self-dismissing message, since the system dialog can still be shown on the next
        // retry.
        val snackbar = Snackbar.make(binding.root, getString(R.string.storage_permission_error), Snackbar.LENGTH_LONG)
        snackbar.show()
    }

    private fun showStorageErrorWithSettings() {
        // Stays until the user acts on it or it is dismissed, because the settings screen opened
        // by its action is the only remaining way to grant the permission.
        val snackbar = Snackbar.make(binding.root, getString(R.string.storage_permission_error), Snackbar.LENGTH_INDEFINITE)
        snackbar.setSnackbarAction(getString(R.string.okey), R.color.main_yellow) {
            openAppSettings()
        }
        snackbar.show()
    }
}
