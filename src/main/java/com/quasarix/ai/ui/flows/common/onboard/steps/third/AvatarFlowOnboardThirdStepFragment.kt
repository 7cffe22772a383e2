/*
 * Plays a bundled raw video on a loop for an onboarding step and sends its playback position, in
 * whole seconds, to the step's view model. The view model's state is then bound back into the
 * layout. The player is built once in onCreate and released in onDestroy, so it lives across view
 * recreations. Each new view reattaches it in setupPlayer, and onStart and onStop resume and pause
 * it.
 */
package com.quasarix.ai.ui.flows.common.onboard.steps.third

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.quasarix.ai.R
import base.BaseFragment as BaseBindingFragment
import dagger.hilt.android.AndroidEntryPoint
import ff.observeNonNull
import java.util.concurrent.TimeUnit
import lf.ThirdStepBinding

@AndroidEntryPoint
class AvatarFlowOnboardThirdStepFragment : BaseBindingFragment<ThirdStepBinding>() {

    override fun getLayoutResId(): Int = R.layout.third_step

    val viewModel: AvatarFlowOnboardThirdStepViewModel by viewModels()

    lateinit var exoPlayer: ExoPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.logStepShown()
        exoPlayer = ExoPlayer.Builder(requireContext()).build()
    }

    /**
     * Runs from onViewCreated, so a recreated view loads the same media item again and re-prepares
     * the player. The frame listener truncates rather than rounds, so 2,750,000 µs gives 2, and
     * many frames in a row report the same second.
     */
    fun setupPlayer() {
        binding.playerView.player = exoPlayer

        val rawUri: Uri = RawResourceDataSource.buildRawResourceUri(R.raw.avatar_flows_onboarding_third)
        val mediaItem = MediaItem.fromUri(rawUri)

        exoPlayer.apply {
            setRepeatMode(Player.REPEAT_MODE_ONE)
            setMediaItem(mediaItem)
            prepare()
        }

        // Reports the playback position in whole seconds
        exoPlayer.setVideoFrameMetadataListener { presentationTimeUs, releaseTimeNs, format, mediaFormat ->
            viewModel.videoTimeChanged(TimeUnit.MICROSECONDS.toSeconds(presentationTimeUs).toInt())
        }
    }

    /**
     * Clearing the view's player reference here keeps the released view from holding the
     * longer-lived player.
     */
    override fun onDestroyView() {
        // The player outlives the view, so the old view lets go of it here.
        binding.playerView.player = null
        super.onDestroyView()
    }

    /**
     * The player is stopped and released only here, after the superclass teardown, so exoPlayer
     * must not be used after this point.
     */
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
        setupPlayer()

        // Each emitted state goes into the binding and is applied at once rather than on the next
        // frame.
        viewModel.state.observeNonNull(viewLifecycleOwner) { state ->
            binding.state = state
            binding.executePendingBindings()
        }
    }
}
