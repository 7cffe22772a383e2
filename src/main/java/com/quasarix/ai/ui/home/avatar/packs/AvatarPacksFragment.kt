/*
 * Shows a vertical list of avatar packs and passes user actions between a view model scoped to
 * this fragment and the activity-wide HomeViewModel. The packs view model sends view state,
 * result, refresh and error events; the fragment draws the state, shows a toast on error and
 * forwards results and refreshes to the home view model. The home view model's reload event in
 * turn triggers a new pack fetch. Every observer is tied to viewLifecycleOwner, so it is removed
 * when the view is destroyed.
 */
package com.quasarix.ai.ui.home.avatar.packs

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import com.quasarix.ai.ui.home.avatar.result.AvatarResultResultArguments
import dagger.hilt.android.AndroidEntryPoint
import ff.observeNonNull as observeNotNull
import base.BaseFragment
import lf.AvatarPacksBinding
import lh.AvatarPacksAdapter

@AndroidEntryPoint
class AvatarPacksFragment : BaseFragment<AvatarPacksBinding>() {

    override fun getLayoutResId(): Int = R.layout.fragment_avatar_packs

    /**
     * The adapter belongs to the fragment rather than the view, so the same instance is reattached
     * to each newly created RecyclerView.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { AvatarPacksAdapter() }

    /**
     * A Fragment is itself a ViewModelStoreOwner.
     */
    private val packsOwner: ViewModelStoreOwner by lazy(LazyThreadSafetyMode.NONE) { this }

    /**
     * Uses this fragment's own store, extras and factory, so this view model lives only as long as
     * the fragment, unlike homeViewModel, which is shared through the activity.
     */
    private val packsViewModel: AvatarPacksViewModel by createViewModelLazy(
        AvatarPacksViewModel::class,
        { packsOwner.viewModelStore },
        { (packsOwner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty },
        { (packsOwner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: defaultViewModelProviderFactory },
    )

    private val homeViewModel: HomeViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        bindClickListeners()

        packsViewModel.viewState.observeNotNull(viewLifecycleOwner) { state ->
            binding.apply {
                this.state = state
                // Applies the new state to the layout right away instead of on the next frame,
                // before the list items are replaced.
                executePendingBindings()
            }
            adapter.setItems(state.packs)
        }

        packsViewModel.resultEvent.observeNotNull(viewLifecycleOwner) { result: AvatarResultResultArguments ->
            homeViewModel.openAvatarResult(result)
        }

        // The event's value is ignored; only its arrival matters.
        packsViewModel.refreshEvent.observe(viewLifecycleOwner) {
            homeViewModel.onAvatarPacksRefreshed()
        }

        packsViewModel.errorEvent.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), R.string.generation_failed, Toast.LENGTH_SHORT).show()
        }

        homeViewModel.avatarPacksReloadEvent.observe(viewLifecycleOwner) {
            packsViewModel.fetchAvatarPacks()
        }
    }

    private fun setupRecyclerView() {
        binding.packsRecycler.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = this@AvatarPacksFragment.adapter
        }

        adapter.setOnPackClickListener { pack, position ->
            packsViewModel.navigateToResult(pack.id, position)
        }

        adapter.setOnPackActionListener { pack, position ->
            homeViewModel.onAvatarPackAction(pack, position)
        }
    }

    private fun bindClickListeners() {
        binding.apply {
            goBackButton.setOnClickListener { homeViewModel.onBackClicked() }
            // The button and the swipe gesture call different view model methods, while the retry
            // button fetches directly, just as the home reload event does.
            refreshSrlButton.setOnClickListener { packsViewModel.triggerRefresh() }
            retryButton.setOnClickListener { packsViewModel.fetchAvatarPacks() }
            packsSrl.setOnRefreshListener { packsViewModel.onSwipeRefresh() }
        }
    }
}
