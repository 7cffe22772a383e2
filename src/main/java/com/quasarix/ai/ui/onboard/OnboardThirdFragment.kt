/*
 * Shows the last onboarding step in one of three layouts, chosen by the "featureTitle" argument:
 * text2img, avatar or text2avatar. onViewCreated hides all three layouts and shows the one that
 * matches. It then binds that layout's views, attaches an observer to the fragment-scoped
 * OnboardingViewModel's flow item and calls loadStep. Each observed item fills the step's images
 * and texts through Glide, or switches to the error view when it is null. Every Next button, and
 * any missing or unknown feature title, ends in navigateToHome, which saves the title, marks
 * onboarding completed, opens HomeActivity and finishes this activity.
 */
package com.quasarix.ai.ui.onboard

import com.bumptech.glide.load.engine.DiskCacheStrategy
import onboarding.FeatureSessionViewModel
import onboarding.OnboardingViewModel
import androidx.fragment.app.Fragment
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.model.response.onboarding.OnboardingFlowItem
import com.quasarix.ai.ui.home.HomeActivity
import com.quasarix.ai.ui.home.HomeArguments
import com.quasarix.ai.ui.onboard.custom.DoublePingPongScrollView
import dagger.hilt.android.AndroidEntryPoint
import java.util.regex.Pattern

/**
 * The layout holds all three feature layouts at once, so each binder looks up its views only
 * inside its own root.
 */
@AndroidEntryPoint
class OnboardThirdFragment : Fragment(R.layout.fragment_onboarding_third) {

    /**
     * Scoped to this fragment, so its flow item and loaded step last only as long as this
     * fragment.
     */
    val onboardViewModel: OnboardingViewModel by viewModels()
    /**
     * Scoped to the hosting activity, so navigateToHome's completion flag and finish callback
     * reach state the activity shares.
     */
    private val featureViewModel: FeatureSessionViewModel by activityViewModels()

    /**
     * One shared option set is applied to every Glide load below, so all three layouts render
     * their images the same way.
     */
    private val imageOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .dontAnimate()
        .dontTransform()

    /**
     * The avatar scroller runs on its own, so it is stopped when the view goes away; the safe
     * calls do nothing when there is no view or no scroller.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<DoublePingPongScrollView>(R.id.avatarEffectScrollView)?.stopScrolling()
    }

    /**
     * Order matters: the title is saved and the settings are marked complete before HomeActivity
     * starts, and finish() then removes onboarding from the back stack.
     */
    private fun navigateToHome() {
        val featureTitle = arguments?.getString("featureTitle")
        // A null title is passed on too, and saveFeatureTitle returns early without writing
        // anything.
        saveFeatureTitle(featureTitle)

        featureViewModel.getSettings().markOnboardingCompleted()

        val intent = Intent(requireContext(), HomeActivity::class.java).apply {
            // HomeArguments travels as an extra, so HomeActivity must read it back under the same
            // "HomeArguments" key.
            putExtra(
                "HomeArguments",
                HomeArguments(
                    isDiscover = true,
                    showFeatureDetect = true
                )
            )
        }

        featureViewModel.onOnboardingFinished()
        startActivity(intent)
        requireActivity().finish()
    }

    // Colors every @mention in the text.
    fun formatMentions(text: String): SpannableString {
        val spannable = SpannableString(text)
        val pattern = Pattern.compile("@\\w+")
        val matcher = pattern.matcher(text)

        // Worked example: in "Hi @cat_1!" the match runs from 3 to 9, so "@cat_1" is colored and
        // "!" is not; the exclusive flags keep text typed at either edge uncolored.
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#1C9CE3")),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    fun saveFeatureTitle(featureTitle: String?) {
        // A null title leaves any earlier stored value untouched.
        if (featureTitle == null) return

        // The title is kept in the private "onboarding_prefs" file under
        // "onboarding_completed_feature"; apply() writes it in the background.
        val sharedPref = requireContext().getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE)
        sharedPref.edit()
            .putString("onboarding_completed_feature", featureTitle)
            .apply()
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }
    /**
     * Finds the text-to-image views inside root only, since other layouts reuse the same view ids.
     */
    fun bindTextToImgLayout(root: View) {
        val promptLabel = root.findViewById<TextView>(R.id.tvPromptLabel)
        val descriptionText = root.findViewById<TextView>(R.id.tvDescription)
        val mainImage   = root.findViewById<ImageView>(R.id.ivOptionImage)
        val optionTitleText = root.findViewById<TextView>(R.id.tvOptionTitle)
        val nextButton  = root.findViewById<Button>(R.id.btnNext)

        val featureData = root.findViewById<View>(R.id.featureData)
        val failedState = root.findViewById<View>(R.id.errorMessage)
        val titleLabel  = root.findViewById<TextView>(R.id.tvTitle)

        // Until the observer gets a non-null item, featureData stays hidden and errorMessage stays
        // shown.
        featureData?.setVisibility(View.GONE)
        failedState?.setVisibility(View.VISIBLE)

        nextButton.setOnClickListener { onTextToImgNextClick(root) }

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // never touches views that are gone.
        onboardViewModel.currentStep.observe(viewLifecycleOwner) { item ->
            bindTextToImgItem(
                featureData,
                failedState,
                mainImage,
                promptLabel,
                descriptionText,
                optionTitleText,
                titleLabel,
                item
            )
        }
    }

    private fun onTextToImgNextClick(root: View) {
        navigateToHome()
    }

    /**
     * Same pattern as bindTextToImgLayout, but the options feed the ping-pong scroller and not a
     * single template image.
     */
    fun bindAvatarLayout(root: View) {
        val avatarImage  = root.findViewById<ImageView>(R.id.avatarImage)
        val titleText    = root.findViewById<TextView>(R.id.avatarTitle)
        val imageScroller= root.findViewById<DoublePingPongScrollView>(R.id.avatarEffectScrollView)
        val nextButton   = root.findViewById<Button>(R.id.btnNext)

        val featureData  = root.findViewById<View>(R.id.featureData)
        val failedState = root.findViewById<View>(R.id.errorMessage)
        val titleLabel   = root.findViewById<TextView>(R.id.tvTitle)

        featureData?.setVisibility(View.GONE)
        failedState?.setVisibility(View.VISIBLE)

        nextButton.setOnClickListener { onAvatarNextClick(root) }

        onboardViewModel.currentStep.observe(viewLifecycleOwner) { item ->
            bindAvatarItem(
                featureData,
                failedState,
                avatarImage,
                titleText,
                imageScroller,
                titleLabel,
                item
            )
        }
    }

    private fun onAvatarNextClick(root: View) {
        navigateToHome()
    }

    /**
     * Uses both an avatar image and a template image from the first option, and colors mentions in
     * its texts.
     */
    fun bindTextToAvatarLayout(root: View) {
        val avatarImage = root.findViewById<ImageView>(R.id.avatarImage)
        val promptLabel = root.findViewById<TextView>(R.id.tvPromptLabel)
        val optionTitleText = root.findViewById<TextView>(R.id.tvOptionTitle)
        val descriptionText = root.findViewById<TextView>(R.id.tvDescription)
        val templateImg = root.findViewById<ImageView>(R.id.ivOptionImage)
        val nextButton  = root.findViewById<Button>(R.id.btnNext)

        val featureData = root.findViewById<View>(R.id.featureData)
        val failedState = root.findViewById<View>(R.id.errorMessage)
        val titleLabel  = root.findViewById<TextView>(R.id.tvTitle)

        featureData?.setVisibility(View.GONE)
        failedState?.setVisibility(View.VISIBLE)

        nextButton.setOnClickListener { onTextToAvatarNextClick(root) }

        onboardViewModel.currentStep.observe(viewLifecycleOwner) { item ->
            bindTextToAvatarItem(
                featureData,
                failedState,
                avatarImage,
                templateImg,
                optionTitleText,
                promptLabel,
                descriptionText,
                titleLabel,
                item
            )
        }
    }

    private fun onTextToAvatarNextClick(root: View) {
        navigateToHome()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bundle.getInt returns 0 for a missing key, so 101 is used only when there are no
        // arguments at all; a bundle without "nextStepId" gives 0.
        val optionType  = arguments?.getInt("optionType") ?: 0
        val nextStepId  = arguments?.getInt("nextStepId") ?: 101
        val featureTitle= arguments?.getString("featureTitle")

        val textToAvatarRoot = view.findViewById<View>(R.id.text_to_avatar_layout)
        val avatarRoot = view.findViewById<View>(R.id.avatar_layout)
        val textToImgRoot = view.findViewById<View>(R.id.text_to_img_layout)

        // All three layouts start hidden, so only the one that matches is ever shown.
        textToAvatarRoot.setVisibility(View.GONE)
        avatarRoot.setVisibility(View.GONE)
        textToImgRoot.setVisibility(View.GONE)

        // With no feature title there is nothing to show, so the fragment goes home at once and
        // never calls loadStep.
        if (featureTitle == null) {
            navigateToHome()
            return
        }

        // The string picks both the layout to show and the root to bind; for example, "avatar"
        // shows avatar_layout, and "Avatar" goes to the else branch and goes home.
        val currentRoot = when(featureTitle) {
            "text2img"    -> { textToImgRoot.setVisibility(View.VISIBLE); textToImgRoot }
            "avatar"      -> { avatarRoot.setVisibility(View.VISIBLE); avatarRoot }
            "text2avatar" -> { textToAvatarRoot.setVisibility(View.VISIBLE); textToAvatarRoot }
            else ->{
                navigateToHome()
                return
            }
        }

        // The roots are compared by equality, so exactly one binder runs, and it attaches its
        // observer before loadStep below emits.
        when(currentRoot) {
            textToAvatarRoot -> bindTextToAvatarLayout(currentRoot)
            avatarRoot -> bindAvatarLayout(currentRoot)
            textToImgRoot -> bindTextToImgLayout(currentRoot)
        }

        // Called after the observer is attached, so the loaded step reaches the shown layout's
        // binder.
        onboardViewModel.loadStep(nextStepId)

        // Back buttons are wired in all three layouts, hidden ones too; the safe calls skip any
        // layout or button that is missing.
        val layoutRoots = listOf(textToAvatarRoot, avatarRoot, textToImgRoot)
        layoutRoots.forEach { layout ->
            layout?.findViewById<ImageButton>(R.id.btnBack)?.setOnClickListener {
                onBackClick(it)
            }
        }

    }

    /**
     * A non-null item shows featureData and a null one shows the error view.
     */
    private fun bindTextToImgItem(
        featureData: View?,
        errorView: View?,
        ivImage: ImageView,
        tvPromptTitle: TextView,
        tvPromptDesc: TextView,
        tvOptionTitle: TextView,
        tvMediaTitle: TextView?,
        item: OnboardingFlowItem?
    )  {
        if (item != null) {
            featureData?.visibility = View.VISIBLE
            errorView?.visibility = View.GONE

            // Only the first option is used; a null or empty list passes a null model to Glide and
            // shows no option image.
            val optionMedia = item.options?.firstOrNull()?.media
            Glide.with(requireContext())
                .load(optionMedia)
                .apply(imageOptions)
                .into(ivImage)
            // Missing description, option title or media title become empty text rather than
            // "null".
            tvPromptTitle.text = "Prompt"
            tvPromptDesc.text = item.step.description ?: ""
            tvOptionTitle.text = item.options?.firstOrNull()?.title ?: ""
            tvMediaTitle?.text = item.step.mediaTitle ?: ""

        } else {
            featureData?.visibility = View.GONE
            errorView?.visibility = View.VISIBLE
        }
    }

    private fun bindAvatarItem(
        featureData: View?,
        errorView: View?,
        ivAvatar: ImageView,
        tvTitle: TextView,
        optionScroller: DoublePingPongScrollView,
        tvMediaTitle: TextView?,
        item: OnboardingFlowItem?
    ) {
        if (item != null) {
            featureData?.visibility = View.VISIBLE
            errorView?.visibility = View.GONE

            // Here the image comes from the step's own media, not from an option.
            Glide.with(requireContext())
                .load(item.step.media)
                .apply(imageOptions)
                .into(ivAvatar)
            tvTitle.text = item.step.title ?: ""
            // An absent option list reaches the scroller as an empty list, so it never gets null.
            optionScroller.setData(item.options ?: emptyList())
            tvMediaTitle?.text = item.step.mediaTitle ?: ""
        } else {
            featureData?.visibility = View.GONE
            errorView?.visibility = View.VISIBLE

        }
    }
    private fun bindTextToAvatarItem(
        featureData: View?,
        errorView: View?,
        ivAvatar: ImageView,
        ivTemplate: ImageView,
        tvOptionTitle: TextView,
        tvPromptTitle: TextView,
        tvPromptDesc: TextView,
        tvMediaTitle: TextView?,
        item: OnboardingFlowItem?
    ) {
        if (item != null) {
            featureData?.visibility = View.VISIBLE
            errorView?.visibility = View.GONE

            // Two separate loads: the avatar comes from the step's media and the template from the
            // first option's media.
            Glide.with(requireContext())
                .load(item.step.media)
                .apply(imageOptions)
                .into(ivAvatar)

            Glide.with(requireContext())
                .load(item.options?.firstOrNull()?.media)
                .apply(imageOptions)
                .into(ivTemplate)

            val option = item.options?.firstOrNull()
            // Unlike the other binders, a missing option title sets the text to null, not to an
            // empty string.
            tvOptionTitle.text  = option?.title
            tvPromptTitle.text  = "Prompt"
            // Both description and media title go through formatMentions, so any @word in them
            // appears in the mention color.
            tvPromptDesc.text   = formatMentions(item.step.description ?: "")
            tvMediaTitle?.text  = formatMentions(item.step.mediaTitle ?: "")
        } else {
            featureData?.visibility = View.GONE
            errorView?.visibility = View.VISIBLE
        }
    }
}
