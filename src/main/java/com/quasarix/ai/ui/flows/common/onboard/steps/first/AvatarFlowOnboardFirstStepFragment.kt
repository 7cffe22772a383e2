/*
 * Shows the first onboarding step, playing a looping video from a raw resource and logging that
 * the step was shown. The ExoPlayer is built in onCreate and released in onDestroy, so it outlives
 * any single view. Each new view attaches it in setupVideo and onDestroyView detaches it. Play and
 * pause follow onStart and onStop, so the video stops while the fragment is not visible.
 */
package com.quasarix.ai.ui.flows.common.onboard.steps.first

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import base.BaseFragment as BaseBindingFragment
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.quasarix.ai.R
import dagger.hilt.android.AndroidEntryPoint
import lf.AvatarFlowOnboardFirstStepBinding

@AndroidEntryPoint
class AvatarFlowOnboardFirstStepFragment :
    BaseBindingFragment<AvatarFlowOnboardFirstStepBinding>() {

    lateinit var exoPlayer: ExoPlayer

    override fun getLayoutResId(): Int = R.layout.avatar_flow_onboard_first_step

    private val viewModel by viewModels<AvatarFlowOnboardFirstStepViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called from onCreate, so the event is logged once per fragment creation, not on each
        // view recreation.
        viewModel.logFirstStepShown()
        exoPlayer = ExoPlayer.Builder(requireContext()).build()
    }

    override fun onDestroyView() {
        // The player outlives the view, so the old view lets go of it here.
        binding.czPlayer.player = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        exoPlayer.stop()
        exoPlayer.release()
    }

    override fun onStart() {
        super.onStart()
        exoPlayer.play()
    }

    override fun onStop() {
        super.onStop()
        exoPlayer.pause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupVideo()
    }

    /**
     * Runs for every new view, setting the media item again and preparing it; REPEAT_MODE_ONE
     * loops that single item without end.
     */
    private fun setupVideo() {
        binding.czPlayer.apply {
            player = exoPlayer
            val videoUri = RawResourceDataSource.buildRawResourceUri(R.raw.avatar_flows_onboarding_first)
            val mediaItem = MediaItem.fromUri(videoUri)
            exoPlayer.apply {
                repeatMode = Player.REPEAT_MODE_ONE
                setMediaItem(mediaItem)
                prepare()
            }
        }
    }
}
