/*
 * Hosts the AI avatar feed as a vertical list of home components, fed by a fragment-scoped
 * AvatarViewModel, while the activity-scoped HomeViewModel receives navigation, reward and page
 * events. onViewCreated connects the adapter callbacks to the avatar view model and reads the
 * section from the arguments. It then registers observers that forward avatar events to the
 * home view model, and only after that calls start. Component lists arrive through components()
 * and go to the adapter, whose submit callback calls fetchComponents again. The fragment also
 * restyles views owned by the activity in white on transparent.
 */
package com.quasarix.ai.ui.home.components

import adapter.HomeComponent
import adapter.HomeComponentsAdapter
import com.quasarix.ai.ui.home.HomeViewModel
import rating.RateUsLocation
import items.ItemType
import rewards.RewardKind
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.quasarix.ai.R
import com.robinhood.ticker.TickerView
import extensions.LiveDataBinder
import extensions.ViewClickBinder
import databinding.AiAvatarBinding
import common.AvatarViewModel
import base.BaseFragment
import common.Scrollable
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Implements Scrollable so a host can ask this screen to jump back to the start of its list.
 */
@AndroidEntryPoint
class AiAvatarFragment : BaseFragment<AiAvatarBinding>(), Scrollable {

    /**
     * Its click callbacks are attached in setupRecyclerView, and it is detached from the
     * RecyclerView in onDestroyView.
     */
    @Inject
    lateinit var homeComponentsAdapter: HomeComponentsAdapter

    /**
     * Scoped to this fragment, unlike homeViewModel, which is shared with the host activity and
     * its other fragments.
     */
    val avatarViewModel: AvatarViewModel by viewModels()

    private val homeViewModel: HomeViewModel by activityViewModels()

    /**
     * Every adapter interaction is passed straight to the avatar view model without handling here:
     * card, banner and tile selections, collection changes with their subscribe flag, and see-all
     * requests with URL, enabled flag and title.
     */
    fun setupRecyclerView() {
        with(binding) {
            recyclerView.adapter = homeComponentsAdapter
            recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            homeComponentsAdapter.apply {
                setOnCardClick {
                    avatarViewModel.selectCard(it)
                }
                setOnBannerClick {
                    avatarViewModel.selectBanner(it)
                }
                setOnTileClick {
                    avatarViewModel.selectTile(it)
                }
                setOnCollectionUpdate { collectionData, subscribe ->
                    avatarViewModel.updateCollection(collectionData, subscribe)
                }
                setOnSeeAllClick { seeAllRedirectUrl, enabled, title ->
                    avatarViewModel.openSeeAll(seeAllRedirectUrl, enabled, title)
                }
            }
        }
    }

    override fun scrollToTop() {
        binding.recyclerView.scrollToPosition(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapter once the view is gone stops the RecyclerView from referencing the
        // injected adapter, which the fragment keeps across view recreation.
        binding.recyclerView.adapter = null
    }

    override fun getLayoutResId(): Int = R.layout.ai_avatar

    /**
     * Retry relaunches with preloadFirst set to true, reusing the category id, section and
     * arguments that start receives.
     */
    private fun setupRetryButton() {
        ViewClickBinder.setClickListener(binding.buttonTryAgain) {
            avatarViewModel.launchFlow(
                source = homeViewModel.currentSource(),
                preloadFirst = true,
                categoryId = "ai-avatar",
                section = section,
                sectionArguments = arguments,
            )
        }
    }

    /**
     * Assigned in onViewCreated. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var section: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        setupRetryButton()

        // If arguments or the "section" key is absent, toString on the null result yields the text
        // "null" rather than throwing.
        section = arguments?.getString("section").toString()
        // Runs before the observers and start, with the same category id and arguments that start
        // is given.
        avatarViewModel.setupSource(
            categoryId = "ai-avatar",
            arguments = arguments
        )

        // The whole state object is bound, then render on the binding applies it to the views.
        LiveDataBinder.observe(avatarViewModel.uiState(), viewLifecycleOwner) {
            binding.uiState = it
            binding.render()
        }

        avatarViewModel.pageVisibleEvent().observe(viewLifecycleOwner) {
            homeViewModel.onPageVisible()
        }

        avatarViewModel.navigateEvent().observe(viewLifecycleOwner) {
            homeViewModel.navigate()
        }

        avatarViewModel.backEvent().observe(viewLifecycleOwner) {
            homeViewModel.onBackPressed()
        }

        LiveDataBinder.observe(avatarViewModel.rewardEvent(), viewLifecycleOwner) {
            homeViewModel.updateReward(it)
        }

        avatarViewModel.syncEvent().observe(viewLifecycleOwner) {
            homeViewModel.sync()
        }

        LiveDataBinder.observe(avatarViewModel.videoStyling(), viewLifecycleOwner) {
            homeViewModel.applyVideoStyling(it)
        }

        LiveDataBinder.observe(avatarViewModel.changeEvent(), viewLifecycleOwner) {
            homeViewModel.onChangeEvent(it)
        }

        avatarViewModel.closeEvent().observe(viewLifecycleOwner) {
            homeViewModel.onBackPressed()
        }

        LiveDataBinder.observe(avatarViewModel.dynamicFeature(), viewLifecycleOwner) { args ->
            homeViewModel.openDynamicFeature(args)
        }

        // Keeps the adapter's selected position in step with the index the view model chooses.
        LiveDataBinder.observe(avatarViewModel.adapterIndex(), viewLifecycleOwner) { index ->
            homeComponentsAdapter.setSelectedIndex(index)
        }

        avatarViewModel.initEvent().observe(viewLifecycleOwner) {
            homeViewModel.refreshPage()
        }

        // Any emission selects the COUPLE type with no specific item, passing null as the first
        // argument.
        avatarViewModel.coupleSelected().observe(viewLifecycleOwner) {
            homeViewModel.selectType(null, ItemType.COUPLE)
        }

        with(avatarViewModel) {
            searchEvent().observe(viewLifecycleOwner) { homeViewModel.openSearch() }
            // A shown banner records BANNER as the rate-us location and DAILY_REWARD as the banner
            // type.
            bannerShown().observe(viewLifecycleOwner) {
                homeViewModel.setLocation(RateUsLocation.BANNER.propertyName)
                homeViewModel.setBannerType(RewardKind.DAILY_REWARD)
            }
            LiveDataBinder.observe(components(), viewLifecycleOwner) { showComponents(it) }
            reloadEvent().observe(viewLifecycleOwner) { homeViewModel.reloadFeed() }
            LiveDataBinder.observe(componentEvent(), viewLifecycleOwner) { homeViewModel.handleComponentEvent(it) }
        }

        // Called only after every observer above is registered. backEnabled and extra are both
        // passed as false.
        avatarViewModel.start(
            source = homeViewModel.currentSource(),
            backEnabled = false,
            categoryId = "ai-avatar",
            section = section,
            sectionArguments = arguments,
            extra = false
        )

        // Premium state flows the opposite way, from the shared home view model into this
        // screen's view model.
        LiveDataBinder.observe(homeViewModel.premiumState, viewLifecycleOwner) {
            avatarViewModel.onPremiumChanged(it)
        }

        // These lookups go through the activity, so the styling below changes views shared with
        // other screens, not this fragment's own layout.
        val toolbar = requireActivity().findViewById<Toolbar>(R.id.toolbar)

        toolbar?.setBackgroundColor(Color.TRANSPARENT)
        toolbar?.background = null

        toolbar?.findViewById<AppCompatImageView>(R.id.homeButton)?.setColorFilter(
            Color.WHITE
        )

        val premiumCardView = requireActivity().findViewById<MaterialCardView>(R.id.premiumCardView)
        premiumCardView.setCardBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.transparent
            )
        )
        premiumCardView.strokeColor = Color.WHITE
        // getDimensionPixelSize gives an integer pixel width for the card stroke, while the avatar
        // stroke below takes a float from getDimension.
        premiumCardView.strokeWidth =
            resources.getDimensionPixelSize(R.dimen.home_avatar_border_width)

        requireActivity().findViewById<TickerView>(R.id.creditsTextView)?.setTextColor(Color.WHITE)

        requireActivity().findViewById<ShapeableImageView>(R.id.avatarImageView)
            ?.let { avatarImageView ->
                avatarImageView.strokeColor = ColorStateList.valueOf(Color.WHITE)
                avatarImageView.strokeWidth =
                    resources.getDimension(R.dimen.stroke_avatar_banner_home_width)
            }
    }

    /**
     * Also called from the adapter's submit callback in showComponents, so each submitted list
     * leads to another fetchComponents request.
     */
    fun reload() {
        avatarViewModel.fetchComponents()
    }

    /**
     * Receives each list from the components() observer and hands it to the adapter together with
     * a completion callback.
     */
    fun showComponents(
        components: List<HomeComponent>,
    ) {
        homeComponentsAdapter.submitComponents(components) {
            reload()
        }
    }

    companion object
}
