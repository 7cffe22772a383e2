/*
 * Runs one styling request built from the prompt and style in the fragment's arguments, then
 * relays the queue view-model's events. Taps and results go to the activity-shared home
 * view-model, while limit and long-press events show toasts. Start and stop are reported to the
 * home view-model so it can track whether the queue is visible. The arguments must be stored under
 * the key "QueueArguments", because they are read the first time the view is created.
 */
package com.quasarix.ai.ui.home.queue

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import com.quasarix.ai.ui.home.result.ResultArguments
// Aliased so the call is not shadowed by LiveData's own observe member
import ff.observe as observeValue
import base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import lf.QueueBinding

@AndroidEntryPoint
class QueueFragment : BaseFragment<QueueBinding>() {

    /**
     * If the entry is absent or of another type, the !! throws a NullPointerException on first
     * access, in onViewCreated.
     */
    private val queueArguments by lazy(LazyThreadSafetyMode.NONE) {
        // API 33 adds a type-checked getParcelable; older levels read a Parcelable and cast it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("QueueArguments", QueueArguments::class.java)!!
        } else {
            (@Suppress("DEPRECATION") arguments?.getParcelable<Parcelable>("QueueArguments") as? QueueArguments)!!
        }
    }

    // View-model scoped to this screen only
    private val queueViewModel: QueueViewModel by viewModels()

    // HomeViewModel shared with the hosting activity
    private val homeViewModel: HomeViewModel by activityViewModels()

    /**
     * Enabled from the start, so while it is registered a back press runs handleTap instead of the
     * default back navigation.
     */
    private val backPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                queueViewModel.handleTap()
            }
        }

    override fun getLayoutResId(): Int = R.layout.fragment_queue

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to the fragment's lifecycle, so it only receives back presses while the fragment is
        // started and is removed on destroy.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onStart() {
        super.onStart()
        homeViewModel.onQueueStarted()
    }

    override fun onStop() {
        super.onStop()
        homeViewModel.onQueueStopped()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers use viewLifecycleOwner, so each view recreation registers them again without
        // duplicates.
        queueViewModel.shortTapLiveData.observe(viewLifecycleOwner) { homeViewModel.onShortTap() }
        queueViewModel.resultLiveData
            .observeValue(viewLifecycleOwner) { it: ResultArguments -> homeViewModel.showResult(it.uri, it.artWorkName) }
        queueViewModel.limitLiveData
            .observe(viewLifecycleOwner) {
                Toast.makeText(requireContext(), R.string.limit_has_reached_image_generation_paused, Toast.LENGTH_LONG)
                    .show()
            }
        queueViewModel.longTapLiveData.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), R.string.queue_fragment_long_press_message, Toast.LENGTH_SHORT).show()
        }
        // Called on every view creation, so a recreated view sends the request again.
        queueViewModel.sendRequestForStyling(queueArguments)
    }
}
