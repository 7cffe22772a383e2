/*
 * Runs the avatar packages screen from the AvatarPackagesArguments found in the fragment's
 * arguments. It links a fragment-scoped AvatarPackagesViewModel with the activity-shared
 * HomeViewModel. Avatar state is bound to the layout, and avatar events open a dialog, refresh
 * home or open the paywall. A product emitted by the avatar model goes to homeViewModel.purchase,
 * and the resulting purchaseResult comes back to start generation. Back presses are intercepted
 * rather than popping the screen, and the landing's show and close are logged per fragment
 * instance.
 */
package com.quasarix.ai.ui.home.avatar.packages

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentAvatarPackagesBinding
import ff.observe as observeValue
import vb.AlertDialogBuilder

@AndroidEntryPoint
class AvatarPackagesFragment : BaseFragment<FragmentAvatarPackagesBinding>() {

  /**
   * Resolved on first use from the main thread, so it skips synchronization; the !! throws if
   * there are no arguments or the value under this key is missing or of another type.
   */
  private val packagesArguments: AvatarPackagesArguments by
      lazy(LazyThreadSafetyMode.NONE) {
        val bundle = arguments
        val parcelable =
            if (bundle == null) {
              null
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
              // The typed getParcelable overload exists only from API 33.
              bundle.getParcelable("AvatarPackagesArguments", AvatarPackagesArguments::class.java)
            } else {
              // as? turns a Parcelable of another class into null, which the !! below then
              // rejects.
              bundle.getParcelable<Parcelable>("AvatarPackagesArguments") as? AvatarPackagesArguments
            }
        parcelable!!
      }
  /**
   * viewModels lives as long as this fragment; activityViewModels is the same instance shared by
   * the activity and its other fragments.
   */
  private val avatarViewModel: AvatarPackagesViewModel by viewModels()
  private val homeViewModel: HomeViewModel by activityViewModels()
  /**
   * Enabled from the start, so while the fragment is at least started every back press calls
   * onPremiumRequired instead of navigating back.
   */
  private val backCallback: OnBackPressedCallback =
      object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
          avatarViewModel.onPremiumRequired()
        }
      }

  override fun getLayoutResId(): Int {
    return R.layout.fragment_avatar_packages
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Logged in onCreate and onDestroy rather than in view callbacks, so it fires once per
    // fragment instance even if the view is rebuilt.
    avatarViewModel.logLandingShown()
    requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
  }

  override fun onDestroy() {
    super.onDestroy()
    avatarViewModel.logLandingClosed()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    with(avatarViewModel) {
      state.observeValue(viewLifecycleOwner) { state ->
        binding.run {
          setState(state)
          // Applies the new state to the views immediately instead of on the next frame.
          executePendingBindings()
        }
      }
      // An error opens the confirmation dialog, whose positive button retries generation.
      errorEvent.observe(viewLifecycleOwner) { onShowDialogRequested(it) }
      successEvent.observe(viewLifecycleOwner) { onHomeRefreshed(it) }
      purchaseProduct.observeValue(viewLifecycleOwner) { homeViewModel.purchase(it) }

      paywallEvent.observe(viewLifecycleOwner) { onPaywallRequested(it) }

      // Runs on every view creation, so a rebuilt view initializes again with the same arguments
      // and the current packages config.
      initialize(packagesArguments, homeViewModel.packagesConfig())
    }

    with(homeViewModel) {
      // Closes the purchase loop: the product and order id from the purchase are combined with
      // this screen's gender and styles, and the current packages from HomeViewModel, to start
      // generation.
      purchaseResult.observeValue(viewLifecycleOwner) { result ->
        avatarViewModel.startGenerateAfterPurchase(
            gender = packagesArguments.gender,
            avatarStyles = packagesArguments.styleIds,
            avatarPackages = homeViewModel.avatarPackages(),
            product = result.product,
            orderId = result.orderId,
        )
      }
      packagesRefreshEvent().observeValue(viewLifecycleOwner, avatarViewModel::refreshPackages)
    }

    bindClickListeners()
  }

  private fun bindClickListeners() {
    binding.run {
      // The restore button calls the same onPremiumRequired as the back callback.
      packageButton.setOnClickListener(::onPackageClick)
      cancelButton.setOnClickListener(::onCancelClick)
      confirmButton.setOnClickListener(::onConfirmClick)
      skipButton.setOnClickListener(::onSkipClick)
      subscribeButton.setOnClickListener(::onSubscribeClick)
      restoreButton.setOnClickListener(::onRestoreClick)
    }
  }

  private fun onPackageClick(view: View) {
    avatarViewModel.resetState()
  }

  private fun onCancelClick(view: View) {
    avatarViewModel.selectFirstTab()
  }

  private fun onConfirmClick(view: View) {
    avatarViewModel.selectSecondTab()
  }

  private fun onSkipClick(view: View) {
    avatarViewModel.emitPurchaseProduct()
  }

  private fun onSubscribeClick(view: View) {
    homeViewModel.openPaywall()
  }

  private fun onRestoreClick(view: View) {
    avatarViewModel.onPremiumRequired()
  }

  private fun onShowDialogRequested(event: Any?) {
    showConfirmDialog()
  }

  private fun onHomeRefreshed(event: Any?) {
    homeViewModel.refreshHome()
  }

  private fun onPaywallRequested(event: Any?) {
    homeViewModel.openPaywall()
  }

  private fun showConfirmDialog() {
    // Not cancelable, so the user must choose a button; only the positive one retries generation.
    AlertDialogBuilder(requireContext(), R.style.AlertDialog)
        .setCancelable(false)
        .setTitle(R.string.avatar_go_back_title)
        .setPositiveButton(R.string.avatar_go_back_ok) { dialog, _ -> onDialogConfirmed(dialog) }
        .setNegativeButton(R.string.avatar_go_back_cancel) { dialog, _ -> onDialogDismissed(dialog) }
        .show()
  }

  private fun onDialogConfirmed(dialog: DialogInterface) {
    dialog.dismiss()
    avatarViewModel.retryGenerate()
  }

  private fun onDialogDismissed(dialog: DialogInterface) {
    // Cancelling only closes the dialog and leaves the screen state unchanged.
    dialog.dismiss()
  }
}
