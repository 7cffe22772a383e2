/*
 * Shows a two-column grid of avatar styles for the gender passed in the fragment arguments, and
 * relays the user's picks to the activity-scoped HomeViewModel. onViewCreated subscribes to the
 * styles view model's state and events before asking it to fetch styles, so results reach both the
 * binding and the adapter. Each change to the selected style ids is pushed to HomeViewModel under
 * that gender. Saving goes through a confirmation dialog that hands the arguments, the unused
 * receipt and the packages to resolveSelectedStyles. The limit event shows a tip balloon instead.
 */
package com.quasarix.ai.ui.home.avatar.styles

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.observe as observeChanges
import gf.GridSpacingItemDecoration
import lf.FragmentAvatarStylesBinding
import base.BaseFragment
import vh.AvatarStyleAdapter as AvatarStylesAdapter
import zf.BalloonBuilder as TipBalloonBuilder

@AndroidEntryPoint
class AvatarStylesFragment : BaseFragment<FragmentAvatarStylesBinding>() {

    override fun getLayoutResId(): Int = R.layout.fragment_avatar_styles

    /**
     * Read once on first use. A missing bundle, or a value under that key that is not
     * AvatarStylesArguments, ends in null, and the !! then throws NullPointerException.
     */
    private val stylesArguments by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.let { bundle ->
            // The typed getParcelable overload is only available from API 33.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable("AvatarStylesArguments", AvatarStylesArguments::class.java)
            } else {
                bundle.getParcelable<Parcelable>("AvatarStylesArguments") as? AvatarStylesArguments
            }
        }!!
    }

    /**
     * Created once per fragment instance, so the same adapter is reattached if the view is
     * recreated.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        AvatarStylesAdapter()
    }

    /**
     * Shared with the hosting activity, while the styles view model below is scoped to this
     * fragment alone.
     */
    private val homeViewModel by activityViewModels<HomeViewModel>()

    private val stylesViewModel by viewModels<AvatarStylesViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // executePendingBindings applies the new state to the views at once instead of waiting for
        // the next frame. A null styles list leaves the adapter's current list as it was.
        stylesViewModel.state.observeChanges(viewLifecycleOwner) { state ->
            binding.state = state
            binding.executePendingBindings()
            state.styles?.let { adapter.submitList(it) }
        }
        stylesViewModel.selectedStyleIdsData.observe(viewLifecycleOwner) { styleIds ->
            homeViewModel.updateSelectedStyles(stylesArguments.gender, styleIds)
        }
        // A pack started from the unused receipt shows in the packs; a failed start asks again.
        stylesViewModel.successEventData.observe(viewLifecycleOwner) {
            homeViewModel.navigateToAvatars()
        }
        stylesViewModel.errorEventData.observe(viewLifecycleOwner) {
            showConfirmDialog()
        }
        stylesViewModel.limitEventData.observe(viewLifecycleOwner) {
            showTipBalloon()
        }
        // Runs on every view creation, so coming back to this screen fetches the styles again.
        stylesViewModel.fetchAvatarStyles(stylesArguments)
        setupRecyclerView()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        binding.backButton.setOnClickListener {
            homeViewModel.goBack()
        }
        binding.retryButton.setOnClickListener {
            stylesViewModel.fetchAvatarStyles(stylesArguments)
        }
        binding.saveButton.setOnClickListener {
            showConfirmDialog()
        }
    }

    private fun setupRecyclerView() {
        val recyclerView = binding.recyclerView
        recyclerView.layoutManager =
            GridLayoutManager(requireContext(), 2)
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(recyclerView.resources.getDimensionPixelSize(R.dimen.item_recycler_spacing))
        )
        recyclerView.adapter = adapter
        // The adapter reports a position, and the styles view model toggles the style at that
        // position.
        adapter.setOnItemClickListener { position ->
            stylesViewModel.toggleStyle(position)
        }
    }

    private fun showConfirmDialog() {
        // The dialog can't be cancelled by tapping outside, so the user must choose confirm or
        // cancel. Confirm reads the receipt and packages from HomeViewModel at the moment of the
        // click, not when the dialog opened.
        MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialog_Basic)
            .setCancelable(false)
            .setTitle(R.string.common_attention)
            .setPositiveButton(R.string.common_confirm) { dialog, _ ->
                dialog.dismiss()
                stylesViewModel.resolveSelectedStyles(stylesArguments, homeViewModel.nonUsedAvatarReceipt, homeViewModel.avatarPackages())
            }
            .setNegativeButton(R.string.common_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun showTipBalloon() {
        // Built with the view lifecycle owner and shown aligned to the bottom of the root view.
        val balloon = TipBalloonBuilder(requireContext(), viewLifecycleOwner).build()
        balloon.showAlignBottom(binding.root)
    }
}
