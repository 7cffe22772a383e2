/*
 * Shows the avatar package choices and wires button clicks and its own view model's LiveData to
 * the home view model, which handles navigation and payment. The arguments are read lazily from
 * the fragment's bundle. The screen view model is scoped to this fragment, while the home view
 * model comes from the host activity's store, so that instance outlives this fragment. In
 * onViewCreated the observers are attached first, then initialize is called with the arguments and
 * the current premium flag, and then later premium changes are forwarded.
 */
package com.quasarix.ai.ui.home.avatar.zotlo.packages

import base.BaseFragment
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.createViewModelLazy
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import databinding.FragmentAvatarZotloPackagesBinding
import vb.AlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class AvatarZotloPackagesFragment :
    BaseFragment<FragmentAvatarZotloPackagesBinding>() {

    // The fragment itself owns the store of this screen's view model.
    private val ownerLazy = lazy(LazyThreadSafetyMode.NONE, OwnerStoreSupplier(FragmentSupplier(this)))
    private fun fragmentArguments() = argumentsLazy.value
    private fun viewModel() = viewModelLazy.value
    private fun homeViewModel() = homeViewModelLazy.value

    /**
     * Throws if the bundle is missing or holds no AvatarZotloPackagesArguments under that key;
     * from API 33 the typed getParcelable is used, and older versions cast the untyped result.
     */
    private val argumentsLazy = lazy(LazyThreadSafetyMode.NONE) {
        val bundle = arguments
        val parcelable = when {
            bundle == null -> null
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                bundle.getParcelable("AvatarZotloPackagesArguments", AvatarZotloPackagesArguments::class.java)
            else ->
                bundle.getParcelable<Parcelable>("AvatarZotloPackagesArguments") as? AvatarZotloPackagesArguments
        }
        parcelable!!
    }
    /**
     * Store, extras and factory all resolve through ownerLazy, which is this fragment, so the
     * instance lives in the fragment's own store.
     */
    private val viewModelLazy = createViewModelLazy(
        AvatarZotloPackagesViewModel::class,
        { OwnerViewModelStore(ownerLazy)() },
        { OwnerCreationExtras(null, ownerLazy)() },
        { OwnerViewModelFactory(this, ownerLazy)() },
    )
    /**
     * Every supplier here points at the host activity, so this is the activity-scoped instance,
     * and requireActivity throws if it is first read while detached.
     */
    private val homeViewModelLazy = createViewModelLazy(
        HomeViewModel::class,
        { ViewModelStoreSupplier(this)() },
        { CreationExtrasSupplier(null, this)() },
        { ViewModelFactorySupplier(this)() },
    )

    override fun getLayoutResId() = R.layout.fragment_avatar_zotlo_packages

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupClickListeners()

        val viewModel = viewModel()
        // Each new state is bound, and executePendingBindings applies it at once instead of on the
        // next frame.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            binding.apply {
                setViewState(state)
                executePendingBindings()
            }
        }
        viewModel.refetch
            .observe(viewLifecycleOwner) { onPackagesCompleted() }
        viewModel.formUrlError
            .observe(viewLifecycleOwner) { onErrorEvent() }
        viewModel.formUrl.observe(viewLifecycleOwner) {
            homeViewModel().openPayment(fragmentArguments(), it.first, it.second)
        }
        // Runs after the observers are attached; isPremium is read once here, and later changes
        // arrive through premiumState below.
        viewModel.initialize(fragmentArguments(), homeViewModel().isPremium)

        val premiumState = homeViewModel().premiumState
        // Premium state is forwarded on every change while the view lifecycle is at least started.
        premiumState.observe(viewLifecycleOwner) { isPremium ->
            viewModel.setPremium(isPremium)
        }
    }

    private fun setupClickListeners() {
        binding.apply {
            continueButton.setOnClickListener { onContinueClick(it) }
            termsButton.setOnClickListener { onTermsClick(it) }
            smallPackageButton.setOnClickListener { onSmallPackageClick(it) }
            mediumPackageButton.setOnClickListener { onMediumPackageClick(it) }
            largePackageButton.setOnClickListener { onLargePackageClick(it) }
            closeButton.setOnClickListener { onCloseClick(it) }
            privacyButton.setOnClickListener { onPrivacyClick(it) }
        }
    }

    private fun onPackagesCompleted() = homeViewModel().onAvatarPackagesCompleted(fragmentArguments())

    private fun onErrorEvent() = showErrorDialog()

    /**
     * The dialog cannot be dismissed by back or an outside touch; OK also leaves the screen
     * through onBackClicked, while Cancel only closes the dialog.
     */
    private fun showErrorDialog() {
        AlertDialogBuilder(requireContext(), R.style.CustomAlertDialog)
            .setCancelable(false)
            .setTitle(getString(R.string.msg_error_title))
            .setMessage(R.string.msg_alert_generic_error_message)
            .setPositiveButton(R.string.btn_title_ok) { dialog, _ ->
                dialog.dismiss()
                homeViewModel().onBackClicked()
            }
            .setNegativeButton(R.string.btn_title_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * The small package clears the tab selection, while medium and large select the first and
     * second tab.
     */
    private companion object {
        private fun AvatarZotloPackagesFragment.onContinueClick(view: View) = viewModel().onCreateClicked()

        private fun AvatarZotloPackagesFragment.onTermsClick(view: View) = homeViewModel().openTermsOfUse()

        private fun AvatarZotloPackagesFragment.onSmallPackageClick(view: View) = viewModel().clearTabSelection()

        private fun AvatarZotloPackagesFragment.onMediumPackageClick(view: View) = viewModel().selectFirstTab()

        private fun AvatarZotloPackagesFragment.onLargePackageClick(view: View) = viewModel().selectSecondTab()

        private fun AvatarZotloPackagesFragment.onCloseClick(view: View) = homeViewModel().onBackClicked()

        private fun AvatarZotloPackagesFragment.onPrivacyClick(view: View) = homeViewModel().openPrivacyPolicy()
    }
}
