/*
 * Shows the avatar generation intro screen: a looping preview video with rounded corners, played
 * from a raw resource, plus start and close buttons that report to the activity-scoped
 * HomeViewModel. The ExoPlayer is created in onCreate and released in onDestroy, so it belongs to
 * the fragment rather than its view. onViewCreated attaches the player to the preview view and
 * prepares it, and onStart and onStop resume and pause playback. State from
 * AvatarGenerateViewModel is bound into the layout, and the get-started analytics event is logged
 * each time the fragment is created.
 */
package com.quasarix.ai.ui.home.avatar.generate

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.quasarix.ai.R
import com.quasarix.ai.ui.home.HomeViewModel
import dagger.hilt.android.AndroidEntryPoint
import ff.observe
import ff.roundCorners
import base.BaseFragment
import lf.AvatarGenerateFragmentBinding

@AndroidEntryPoint
class AvatarGenerateFragment : BaseFragment<AvatarGenerateFragmentBinding>() {

    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.avatar_generate_fragment

    /**
     * Scoped to the host activity, so button clicks reach a HomeViewModel that outlives this
     * fragment.
     */
    private val homeViewModel by activityViewModels<HomeViewModel>()
    private val avatarViewModel by viewModels<AvatarGenerateViewModel>()

    lateinit var exoPlayer: ExoPlayer

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built before any view exists because onViewCreated and onStart read this lateinit field
        // and would throw if it were unset.
        exoPlayer = ExoPlayer.Builder(requireContext()).build()
        avatarViewModel.trackGetStarted()
    }

    override fun onStart() {
        super.onStart()
        playVideo()
    }

    override fun onStop() {
        super.onStop()
        // Pausing keeps the prepared media and its position, so onStart can resume from the same
        // frame.
        pauseVideo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player lives as long as the fragment, so it is released with it.
        exoPlayer.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
        initPreviewVideo()

        avatarViewModel.state.observe(viewLifecycleOwner) {
            with(binding) {
                state = it
                // Applies the new state to the views immediately instead of waiting for the next
                // scheduled binding pass.
                executePendingBindings()
            }
        }
    }
    // endregion

    // region Views
    private fun setupClickListeners() {
        with(binding) {
            btnStart.setOnClickListener { homeViewModel.onAvatarGenerateStartClicked() }
            btnClose.setOnClickListener { homeViewModel.onAvatarGenerateCloseClicked() }
        }
    }

    private fun initPreviewVideo() {
        with(binding) {
            pvPreviewVideo.apply {
                roundCorners(resources.getDimension(R.dimen.avatar_preview_corner_radius))
                player = exoPlayer
            }

            val mediaItem = MediaItem.fromUri(RawResourceDataSource.buildRawResourceUri(R.raw.avatar_preview))

            exoPlayer.apply {
                repeatMode = Player.REPEAT_MODE_ALL
                setMediaItem(mediaItem)
                // Playback begins as soon as preparation finishes, without waiting for a separate
                // play call.
                playWhenReady = true
                prepare()
            }
        }
    }

    private fun playVideo() {
        exoPlayer.play()
    }

    private fun pauseVideo() {
        exoPlayer.pause()
    }
    // endregion
}
