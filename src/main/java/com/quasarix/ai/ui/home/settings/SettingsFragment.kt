/*
 * Shows the settings screen, binding its layout and list to SettingsViewModel state while
 * following the premium status kept in the activity-scoped HomeViewModel. onViewCreated sets up
 * the list first, then observes state so that each emission rebinds the layout and resubmits the
 * items. It then seeds the state with the current premium flag and forwards later premium changes.
 * List clicks and the restore and manage buttons are passed to HomeViewModel.
 */
package com.quasarix.ai.ui.home.settings

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentSettingsBinding
import ff.observeNonNull
import items.SettingsAdapter
import items.SettingsItem
import javax.inject.Inject

@AndroidEntryPoint
class SettingsFragment : BaseFragment<FragmentSettingsBinding>() {

    @Inject
    lateinit var settingsAdapter: SettingsAdapter

    private val settingsViewModel by viewModels<SettingsViewModel>()
    /**
     * Activity-scoped, so premium status and purchase actions are shared with the other fragments
     * of the same activity.
     */
    private val homeViewModel by activityViewModels<HomeViewModel>()

    override fun getLayoutResId() = R.layout.fragment_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Placed in onCreate rather than onViewCreated, so the event is logged once per fragment
        // instance and not again when the view is recreated from the back stack.
        settingsViewModel.logSettingsShown()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupList()

        settingsViewModel.state.observeNonNull(viewLifecycleOwner) {
            binding.apply {
                state = it
                // Applies the new state to the views now instead of on the next frame, so the
                // header and the freshly submitted items update together.
                executePendingBindings()
            }
            submitItems(it.settingItems)
        }
        // The first call builds the whole state, while later calls, for example after a view
        // recreation, only replace the premium flag on the state that already exists.
        settingsViewModel.refreshState(homeViewModel.isPremium)
        // LiveData sends its latest value to a new observer, so this may run straight away and
        // repeat the premium update just seeded above.
        homeViewModel.premiumState.observeNonNull(viewLifecycleOwner) {
            settingsViewModel.setPremium(premium = it)
        }

        bindButtons()
    }

    private fun bindButtons() {
        binding.apply {
            restoreButton.setOnClickListener {
                homeViewModel.restorePurchases()
            }
            manageButton.setOnClickListener {
                homeViewModel.openManageSubscription()
            }
        }
    }

    private fun setupList() {
        binding.settingsList.apply {
            adapter = settingsAdapter
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            addItemDecoration(
                DividerItemDecoration(
                    requireContext(),
                    DividerItemDecoration.VERTICAL
                )
            )
        }
        settingsAdapter.setOnItemClickListener {
            homeViewModel.onSettingItemClicked(it)
        }
    }

    private fun submitItems(settingItems: List<SettingsItem>) {
        settingsAdapter.submit(settingItems)
    }
}
