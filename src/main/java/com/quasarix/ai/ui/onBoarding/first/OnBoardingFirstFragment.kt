/*
 * Shows the onboarding get-started screen, with a looping background video and a button. When the
 * view is created, the fragment wires the button, observes its own view model's video Uri and then
 * asks for the default video. Each Uri it receives becomes the video view's source and starts
 * playback. Playback resumes in onStart and pauses in onStop. A click is forwarded to the
 * activity-scoped view model, which is shared with the other onboarding screens.
 */
package com.quasarix.ai.ui.onBoarding.first

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import base.BaseFragment
import com.quasarix.ai.R
import com.quasarix.ai.ui.onBoarding.OnBoardingViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentOnBoardingGetStartedBinding
import ff.observeNonNull

@AndroidEntryPoint
class OnBoardingFirstFragment : BaseFragment<FragmentOnBoardingGetStartedBinding>() {

    private val firstViewModel: OnBoardingFirstViewModel by viewModels()
    /**
     * Scoped to the host activity, so the get-started click reaches the same instance that the
     * other onboarding fragments use.
     */
    private val sharedViewModel: OnBoardingViewModel by activityViewModels()

    override fun getLayoutResId() = R.layout.fragment_on_boarding_get_started

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListener()

        // Bound to the view lifecycle, so no updates reach a destroyed binding; publishing comes
        // after this so the first Uri is handled here.
        firstViewModel.videoUri.observeNonNull(viewLifecycleOwner, ::handleVideoUri)
        firstViewModel.publishDefaultVideo()
    }

    override fun onStart() {
        super.onStart()
        // Resumes the video that onStop paused when the screen returns to the foreground.
        binding.videoView.start()
    }

    override fun onStop() {
        super.onStop()
        binding.videoView.pause()
    }

    private fun handleVideoUri(uri: Uri) = playVideo(uri)

    private fun playVideo(videoUri: Uri) {
        binding.videoView.setVideoURI(videoUri)
        // Looping is set here because VideoView hands over its MediaPlayer only once the video is
        // prepared.
        binding.videoView.setOnPreparedListener(::loopPlayer)
        binding.videoView.start()
    }

    private fun loopPlayer(mediaPlayer: MediaPlayer) {
        mediaPlayer.isLooping = true
    }

    private fun setupClickListener() {
        with(binding) {
            getStartedButton.setOnClickListener {
                onGetStartedClick()
            }
        }
    }

    private fun onGetStartedClick() {
        sharedViewModel.onGetStartedClicked()
    }
}
