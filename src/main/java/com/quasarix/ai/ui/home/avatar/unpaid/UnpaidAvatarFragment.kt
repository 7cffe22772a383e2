/*
 * Shows the unpaid avatar screen and connects its own ViewModel to the activity-scoped
 * HomeViewModel. UI state from the screen's ViewModel is bound into the layout and feeds a
 * four-column avatar grid. The injected arguments go to that ViewModel in onViewCreated and are
 * reused when starting payment and handling purchase results. A closeFormEvent opens a confirm
 * dialog. Choosing continue asks for a form URL, and the resulting formUrlEvent starts payment in
 * HomeViewModel. A storeEvent shows a pending-purchase sheet, which is dismissed once
 * HomeViewModel reports a dialog as visible.
 */
package com.quasarix.ai.ui.home.avatar.unpaid

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import ff.observe as observeLiveData
import dagger.hilt.android.AndroidEntryPoint
import ff.orFalse
import javax.inject.Inject
import lf.FragmentUnpaidAvatarBinding
import vb.AlertDialogBuilder
import base.BaseFragment as BaseBindingFragment
import xh.UnpaidAvatarAdapter
import yh.PendingPurchaseSheet

/**
 * Fragment that presents unpaid avatar details and handles confirmation flows.
 *
 * Presentation/UI layer — renders [wh.UnpaidAvatarUiState] from [UnpaidAvatarViewModel],
 * reacts to events from [HomeViewModel],
 * and delegates the buy, confirm and leave actions to the ViewModels.
 */
@AndroidEntryPoint
class UnpaidAvatarFragment : BaseBindingFragment<FragmentUnpaidAvatarBinding>() {
    @Inject
    lateinit var unpaidAvatarAdapter: UnpaidAvatarAdapter

    @Inject
    lateinit var unpaidAvatarArguments: UnpaidAvatarArguments

    private val homeViewModel by activityViewModels<HomeViewModel>()
    private val unpaidViewModel by viewModels<UnpaidAvatarViewModel>()
    private var pendingSheet: PendingPurchaseSheet? = null

    override fun getLayoutResId() = R.layout.fragment_unpaid_avatar

    /**
     * The callback is created enabled, so it consumes every back press. Leaving is requested only
     * while the ViewModel reports in progress; otherwise back does nothing.
     */
    private val backPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (unpaidViewModel.isInProgress()) {
                    homeViewModel.onLeaveRequested()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the fragment as lifecycle owner removes the callback automatically when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // ── Observe ViewModel state ──────────────────────────────────────────
        unpaidViewModel.uiState.observeLiveData(viewLifecycleOwner) { state ->
            binding.state = state
            binding.executePendingBindings()
            // The adapter is refreshed only when the state carries a non-null image list, so
            // earlier items stay otherwise.
            state.randomAvatarImages?.let { unpaidAvatarAdapter.setItems(it) }
        }
        // The event's payload is ignored; only the emission matters.
        unpaidViewModel.storeEvent.observe(viewLifecycleOwner, ::onSheetRequested)
        unpaidViewModel.purchaseRequest.observeLiveData(viewLifecycleOwner) { purchaseRequest ->
            homeViewModel.onPurchaseRequested(purchaseRequest)
        }

        // The URL and product name come from the ViewModel, while the task, product and
        // opened-fragment ids come from the injected arguments.
        unpaidViewModel.formUrlEvent.observeLiveData(viewLifecycleOwner) { data ->
            val (url, productName) = data
            homeViewModel.startPayment(
                url,
                unpaidAvatarArguments.taskId,
                unpaidAvatarArguments.productId,
                productName,
                unpaidAvatarArguments.openedFragmentId,
            )
        }
        unpaidViewModel.closeFormEvent.observe(viewLifecycleOwner, ::onDialogRequested)

        // ── React to shared HomeViewModel events ─────────────────────────────
        unpaidViewModel.setArguments(unpaidAvatarArguments)

        // When HomeViewModel shows a dialog, any visible pending sheet is dismissed and its
        // reference cleared so it can be recreated later. The in-progress flag mirrors visibility
        // and gates back handling.
        homeViewModel.dialogVisibility.observeLiveData(viewLifecycleOwner) { isDialogVisible ->
            if (isDialogVisible && pendingSheet?.dialog?.isShowing.orFalse()) {
                pendingSheet?.dialog?.dismiss()
                pendingSheet = null
            }
            unpaidViewModel.setInProgress(isDialogVisible)
        }
        // Each purchase result is forwarded together with the arguments so the ViewModel can act
        // on it for this task.
        homeViewModel.purchaseResult.observeLiveData(viewLifecycleOwner) { result ->
            unpaidViewModel.postPurchaseRequest(unpaidAvatarArguments, result)
        }

        setupRecyclerView()
        bindClickListeners()
    }

    private fun setupRecyclerView() {
        binding.avatarRecycler.apply {
            // The grid is vertical with four columns and is not reversed.
            layoutManager =
                androidx.recyclerview.widget.GridLayoutManager(
                    requireContext(),
                    4,
                    androidx.recyclerview.widget.RecyclerView.VERTICAL,
                    false,
                )
            adapter = unpaidAvatarAdapter
        }
    }

    // ── Payment flow ─────────────────────────────────────────────────────────

    private fun showConfirmDialog() {
        // The dialog is not cancelable, so the user must press continue or cancel. Continue leads
        // to onConfirmClicked.
        AlertDialogBuilder(requireContext(), R.style.PrimaryAlertDialog)
            .setCancelable(false)
            .setTitle(getString(R.string.title_ok))
            .setMessage(R.string.msg_are_you_ready_continue)
            .setPositiveButton(R.string.lbl_continue) { dialogInterface, _ ->
                onConfirmClicked(dialogInterface)
            }.setNegativeButton(R.string.lbl_cancel, ::onCancelClicked)
            .show()
    }

    private fun showBottomSheet() {
        // The isActive check keeps a second sheet from stacking on top of one already showing. The
        // sheet is hosted in the child fragment manager and tagged with its class name.
        if (!PendingPurchaseSheet.isActive) {
            pendingSheet = PendingPurchaseSheet.create()
            pendingSheet?.show(childFragmentManager, PendingPurchaseSheet::class.java.simpleName)
        }
    }

    private fun bindClickListeners() {
        binding.closeButton.setOnClickListener(::onCloseClicked)
        binding.buyButton.setOnClickListener(::onBuyClicked)
    }

    // ── Click handlers ───────────────────────────────────────────────────────

    private fun onCloseClicked(view: View) {
        homeViewModel.onLeaveRequested()
    }

    private fun onBuyClicked(view: View) {
        unpaidViewModel.onContinueClicked(unpaidAvatarArguments)
    }

    private fun onSheetRequested(event: Any?) {
        showBottomSheet()
    }

    private fun onConfirmClicked(dialog: DialogInterface) {
        dialog.dismiss()
        // The ViewModel's answer arrives through formUrlEvent, whose observer then starts payment
        // in HomeViewModel.
        unpaidViewModel.createFormUrlForZotlo(unpaidAvatarArguments.productId)
    }

    private fun onCancelClicked(
        dialog: DialogInterface,
        which: Int,
    ) {
        dialog.dismiss()
    }

    /**
     * The event value is unused; each emission opens the confirm dialog.
     */
    private fun onDialogRequested(event: Any?) {
        showConfirmDialog()
    }
}
