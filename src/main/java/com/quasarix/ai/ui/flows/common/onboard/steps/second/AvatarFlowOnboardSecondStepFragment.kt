/*
 * Plays a looping bundled video on an onboarding step and passes each rendered frame's time, in
 * whole seconds, to the view model, whose state is bound into the layout. The player is built in
 * onCreate and released in onDestroy, so it outlives each view: onViewCreated attaches it through
 * prepareVideo, and onDestroyView detaches it. Playback runs only between onStart and onStop.
 */
package com.quasarix.ai.ui.flows.common.onboard.steps.second

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.quasarix.ai.R
import base.BaseFragment as BindingFragment
import dagger.hilt.android.AndroidEntryPoint
import lf.AvatarFlowOnboardSecondStepBinding
import java.util.concurrent.TimeUnit

@AndroidEntryPoint
class AvatarFlowOnboardSecondStepFragment : BindingFragment<AvatarFlowOnboardSecondStepBinding>() {
    val viewModel: AvatarFlowOnboardSecondStepViewModel by viewModels()

    /**
     * Built in onCreate, so it must not be read before that call.
     */
    lateinit var exoPlayer: ExoPlayer

    override fun getLayoutResId() = R.layout.avatar_flow_onboard_second_step

    fun prepareVideo() {
        binding.video.player = exoPlayer
        val rawUri = RawResourceDataSource.buildRawResourceUri(R.raw.avatar_flows_onboarding_second)
        val mediaItem = MediaItem.fromUri(rawUri)
        exoPlayer.apply {
            // REPEAT_MODE_ALL restarts the single item when it ends, so the video loops until
            // paused.
            repeatMode = Player.REPEAT_MODE_ALL
            setMediaItem(mediaItem)
            prepare()
        }
        exoPlayer.setVideoFrameMetadataListener { presentationTimeUs, _, _, _ ->
            onVideoFrame(presentationTimeUs)
        }
    }

    // Reports the playback position of each rendered frame, in whole seconds.
    private fun onVideoFrame(presentationTimeUs: Long) {
        // toSeconds truncates, so 2,999,999 µs gives 2, and the view model sees the same second
        // across many frames.
        val seconds = TimeUnit.MICROSECONDS.toSeconds(presentationTimeUs).toInt()
        viewModel.onVideoTimeChanged(seconds)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.logPromptShown()
        exoPlayer = ExoPlayer.Builder(requireContext()).build()
    }

    override fun onDestroyView() {
        // The player outlives the view, so the old view lets go of it here.
        binding.video.player = null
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
        // Observing with viewLifecycleOwner drops the observer along with each view, and
        // executePendingBindings applies the new state at once.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            binding.state = state
            binding.executePendingBindings()
        }

        prepareVideo()
    }
}
