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
import base.BaseBindingActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.ApiException
import com.google.android.material.snackbar.Snackbar
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeArguments
import com.onesignal.OneSignal
import databinding.ActivityForceSubscriptionAfterAvatarFlowBinding
import extensions.action
import ff.createHomeIntent
import extensions.observeData
import extensions.observeEvent
import extensions.openAppSettings
import logging.AppLogger
import wk.b_2
import javax.inject.Inject

/**
 * UI host Activity for the force subscription post-avatar flow.
 *
 * Hosts a [NavHostFragment] and reacts to the events of
 * [ForceSubscriptionAfterAvatarFlowViewModel].
 */
class ForceSubscriptionAfterAvatarFlowActivity :
    BaseBindingActivity<ActivityForceSubscriptionAfterAvatarFlowBinding>() {

    @Inject
    lateinit var rxPermissions: b_2

    @Inject
    lateinit var googleSignInClient: GoogleSignInClient

    private val viewModel: ForceSubscriptionAfterAvatarFlowViewModel by viewModels()

    /**
     * Lazy because the NavHostFragment only exists once the layout is inflated; NONE is enough as
     * it is only read on the main thread.
     */
    private val navController: NavController by lazy(LazyThreadSafetyMode.NONE) {
        (supportFragmentManager
            .findFragmentById(R.id.fragment_container) as NavHostFragment)
            .navController
    }

    override fun getLayoutId(): Int = R.layout.activity_force_subscription_after_avatar_flow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        observeData(viewModel.uiState, this) { navigation ->
            navigate(navController, navigation)
        }
        observeEvent(viewModel.continueEvents, this) {
            try {
                navController.O()
            } catch (e: Exception) {
                // A navigation failure is only logged, so the user stays on the current screen.
                AppLogger.log(e.message ?: "")
            }
        }
        observeEvent(viewModel.skipEvents, this) {
            promptPushNotifications()
        }
        observeEvent(viewModel.retryEvents, this) {
            requestStoragePermissions()
        }
        observeEvent(viewModel.finishEvents, this) {
            val intent = createHomeIntent(this)
            // HomeArguments(false) is passed under the key "HomeArguments" for the home screen to
            // read.
            intent.putExtra("HomeArguments", HomeArguments(false))
            startActivity(intent)
            finish()
        }
        observeEvent(viewModel.closeEvents, this) {
            finish()
        }
        observeEvent(viewModel.subscribeEvents, this) {
            startGoogleSignIn()
        }
        observeEvent(viewModel.errorEvents, this) {
            Toast.makeText(this, getString(R.string.subscription_error), Toast.LENGTH_SHORT).show()
        }
    }

    private fun promptPushNotifications() {
        OneSignal.promptForPushNotifications(true) { accepted ->
            viewModel.onPermissionResult(accepted)
        }
    }

    private fun startGoogleSignIn() {
        // An account that is already signed in is passed on directly, skipping the sign-in screen.
        val existingAccount = GoogleSignIn.getLastSignedInAccount(this)
        if (existingAccount != null) {
            viewModel.onGoogleAccount(existingAccount)
        } else {
            signInLauncher.launch(googleSignInClient.signInIntent)
        }
    }

    /**
     * The launcher is registered as a property initializer because result callers must be
     * registered before the Activity is started.
     */
    private val signInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, so every failure
            // reaches onGoogleError.
            val account = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                .getResult(ApiException::class.java)
            viewModel.onGoogleAccount(account)
        } catch (e: ApiException) {
            Log.e("exception", e.statusCode.toString())
            viewModel.onGoogleError(e)
        }
    }

    private fun requestStoragePermissions() {
        // Android 13 (TIRAMISU) replaced the broad storage permissions with per-media ones, so
        // older releases ask for read and write storage and newer ones only for images.
        val permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
        } else {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        }
        // Each permission result decides the path: granted continues through the skip flow, a
        // plain denial shows a short snackbar, and any other denial offers the app settings, since
        // the system dialog can no longer be shown.
        val disposable = rxPermissions.n(*permissions)
            .x { permission ->
                if (permission.b) {
                    viewModel.fireSkip()
                } else if (permission.c) {
                    showStorageErrorSnackbar()
                } else {
                    showStorageErrorWithSettings()
                }
            }
        // The subscription is kept in the shared container so it is disposed with the Activity
        // instead of delivering results to a finished screen.
        disposables.a(disposable)
    }

    private fun showStorageErrorSnackbar() {
        val snackbar = Snackbar.make(binding.root, getString(R.string.storage_permission_error), Snackbar.LENGTH_LONG)
        snackbar.x()
        snackbar.W()
    }

    private fun showStorageErrorWithSettings() {
        // Indefinite so the settings action stays reachable until the user acts.
        val snackbar = Snackbar.make(binding.root, getString(R.string.storage_permission_error), Snackbar.LENGTH_INDEFINITE)
        snackbar.action(getString(R.string.okey), R.color.main_yellow) {
            openAppSettings(this)
        }
        snackbar.W()
    }
}
