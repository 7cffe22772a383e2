/*
 * Runs one screen of a server-driven onboarding flow. It reads a step id from its arguments and
 * asks the fragment-scoped view model to load that step, or the first step when the id is 0. It
 * then reacts to the view model's current step by filling in media and text and revealing exactly
 * one of five step layouts. A button or option click either navigates to this same destination
 * with the next step id and a feature title, or ends onboarding. Ending onboarding stores the
 * feature title in private preferences, marks completion, resets the view model and replaces the
 * activity with the home activity.
 */
package com.quasarix.ai.ui.onboard

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quasarix.ai.ui.onboard.adapter.OptionsAdapter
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
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quasarix.ai.R
import com.quasarix.ai.data.remote.model.response.onboarding.OnboardingFlowItem
import com.quasarix.ai.data.remote.model.response.onboarding.OnboardingFlowStepType
import com.quasarix.ai.ui.home.HomeArguments
import com.quasarix.ai.ui.onboard.custom.DoublePingPongScrollView
import dagger.hilt.android.AndroidEntryPoint
import androidx.fragment.app.Fragment
import onboarding.OnboardingViewModel
import com.bumptech.glide.request.RequestOptions
import java.util.regex.Pattern

/**
 * One instance is created per step; moving forward always goes through navigateToStep, which opens
 * a fresh instance with new arguments instead of reusing this one.
 */
@AndroidEntryPoint
class OnboardingStepFragment : Fragment(R.layout.fragment_onboarding_step) {

    /**
     * Obtained with viewModels(), so it is scoped to this fragment: every step instance loads and
     * holds its own current step rather than sharing one across the flow.
     */
    val viewModel: OnboardingViewModel by viewModels()
    /**
     * Kept in a field only so onDestroyView can release the adapter built for the options list.
     */
    private var optionsAdapter: OptionsAdapter? = null
    // Opciones de carga de imagen reutilizables
    private val imageRequestOptions: RequestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .dontAnimate()
        .dontTransform()

    /**
     * A value of 0 means "no step given" and makes loadCurrentStep ask for the first step.
     */
    private var stepId: Int = 0
    private var nextStepId: Int? = null

    // 🔹 Keys para persistencia
    companion object {
        /**
         * Name of the private preferences file that holds the feature chosen during onboarding.
         */
        private const val ONBOARDING_PREFS = "onboarding_prefs"
        /**
         * Each save overwrites this single key, so it always holds the last feature title written,
         * from whichever step saved it.
         */
        private const val KEY_COMPLETED_FEATURE = "onboarding_completed_feature"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getInt returns 0 when the key is absent, so a fragment opened without arguments starts
        // the flow from the first step.
        stepId = arguments?.getInt("stepId") ?: 0

        // Obtener nextStepId si está disponible
        nextStepId = arguments?.getInt("nextStepId")

        // Observers are attached before the load is requested, so the step is rendered as soon as
        // the view model publishes it.
        observeViewModel()
        loadCurrentStep()
    }

    fun observeViewModel() {
        // Every non-null step goes through two phases: media and text are bound into the welcome
        // and options layouts, then the layout for the step type is made visible.
        viewModel.currentStep.observe(viewLifecycleOwner) { stepItem ->
            stepItem?.let {
                bindStepMedia(it)
                showStep(it.step.stepType)
            }
        }

        viewModel.errorMessage.observe(viewLifecycleOwner) {
            // A message containing "completing onboarding" is treated as the end of the flow
            // instead of an error, so the user goes straight to home; any other message is shown
            // as a toast.
            it?.let { if (it.contains("completing onboarding")) completeOnboarding() else showError(it) }
        }
    }

    fun loadCurrentStep() {
        // Example: opened with stepId 7, this calls loadStep(7); opened without arguments, stepId
        // is 0 and loadFirstStep runs.
        if (stepId == 0) viewModel.loadFirstStep() else viewModel.loadStep(stepId)
    }

    /**
     * Does nothing when the step has no media, because the whole body runs inside the media let.
     * Only welcome and initial steps are filled here; the other types fill their views in their
     * own setup methods.
     */
    fun bindStepMedia(stepItem: OnboardingFlowItem) {
        // Returns early when the fragment has no view, for example when an emission arrives after
        // the view is gone.
        val root = view ?: return
        stepItem.step.media?.let { mediaUrl ->
            when (stepItem.step.stepType) {
                OnboardingFlowStepType.WELCOME_STEP -> {
                    // The welcome layout gets the step title and the media image, loaded with the
                    // shared request options.
                    root.findViewById<View>(R.id.layoutStepWelcome).apply {
                        val imageView = findViewById<ImageView>(R.id.itemOnboardingOptionImage)
                        findViewById<TextView>(R.id.itemOnboardingOptionTitle).text = stepItem.step.title

                        Glide.with(this@OnboardingStepFragment)
                            .load(mediaUrl)
                            .apply(imageRequestOptions)
                            .into(imageView)
                    }
                }
                OnboardingFlowStepType.INITIAL_STEP -> {
                    // For the initial step the media URL only gates binding; just the title and
                    // description are written.
                    root.findViewById<View>(R.id.layoutStepOptions).apply {
                        findViewById<TextView>(R.id.tvStepTitle).text = stepItem.step.title
                        findViewById<TextView>(R.id.tvStepDescription).text = stepItem.step.description
                    }
                }

                else -> {}
            }
        }
    }

    fun showStep(stepType: OnboardingFlowStepType?) {
        view ?: return
        // Hides all five layouts first, so exactly one is visible after the switch below.
        hideAllSteps()

        when (stepType) {
            OnboardingFlowStepType.WELCOME_STEP -> showWelcomeStep()
            OnboardingFlowStepType.INITIAL_STEP -> showInitialStep()
            OnboardingFlowStepType.TEXT2AVATAR -> showText2AvatarStep()
            OnboardingFlowStepType.TEXT2IMAGE -> showText2ImageStep()
            OnboardingFlowStepType.AVATAR -> showAvatarStep()
            // A missing step type leaves every layout hidden and only shows a toast.
            null -> showError("Unknown step type")
        }
    }

    fun hideAllSteps() {
        view?.apply {
            findViewById<View>(R.id.layoutStepWelcome).visibility = View.GONE
            findViewById<View>(R.id.layoutStepOptions).visibility = View.GONE
            findViewById<View>(R.id.layoutStepText2Avatar).visibility = View.GONE
            findViewById<View>(R.id.layoutStepAvatar).visibility = View.GONE
            findViewById<View>(R.id.layoutStepText2Image).visibility = View.GONE
        }
    }

    fun showWelcomeStep() {
        val root = view ?: return
        root.findViewById<View>(R.id.layoutStepWelcome).apply {
            visibility = View.VISIBLE
            // Start follows the first option's next step id and passes that option's feature title
            // along; if there is no option or no next id, the flow completes instead.
            findViewById<Button>(R.id.btnStart).setOnClickListener {
                // ✅ Usar nextStepId de la primera opción cuando esté disponible
                viewModel.currentStep.value?.options?.firstOrNull()?.nextStepId?.let { nextId ->
                    navigateToStep(nextId, viewModel.currentStep.value?.options?.firstOrNull()?.feature?.title)
                } ?: completeOnboarding()
            }
        }
    }


    /**
     * Shows the options list. Each emission of the current step builds a new adapter from its
     * options, and a click records the selection on the view model before navigating or
     * completing.
     */
    fun showInitialStep() {
        val root = view ?: return
        root.findViewById<View>(R.id.layoutStepOptions).apply {
            visibility = View.VISIBLE
            val rvOptions = findViewById<RecyclerView>(R.id.rvOptions)
            // A vertical linear layout manager is attached whenever this layout is shown.
            rvOptions.layoutManager = LinearLayoutManager(requireContext())

            viewModel.currentStep.observe(viewLifecycleOwner) { stepItem ->
                stepItem?.options?.let { options ->
                    optionsAdapter = OptionsAdapter(options) { option ->
                        viewModel.selectOption(option)

                        // An option with no next step id is the end of the flow, so
                        // completeOnboarding runs instead of navigation.
                        option.nextStepId?.let { nextStepId ->
                            navigateToStep(nextStepId, option.feature?.title)
                        } ?: completeOnboarding()
                    }
                    // Replaces any earlier adapter; the field keeps the newest one so
                    // onDestroyView can release it.
                    rvOptions.adapter = optionsAdapter
                }
            }
        }
    }

    fun showText2AvatarStep() {
        val root = view ?: return
        root.findViewById<View>(R.id.layoutStepText2Avatar).apply {
            visibility = View.VISIBLE

            findViewById<ImageButton>(R.id.btnBack).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    // Hands back presses to the activity's dispatcher, so this button behaves
                    // exactly like the system back action.
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }

            setupText2AvatarLayout(this)
        }
    }

    fun showAvatarStep() {
        val root = view ?: return
        root.findViewById<View>(R.id.layoutStepAvatar).apply {
            visibility = View.VISIBLE

            findViewById<ImageButton>(R.id.btnBack).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }

            setupAvatarLayout(this)
        }
    }

    /**
     * Until a step arrives, the selection block is shown and the title block is hidden; once a
     * non-null step is observed the two swap and the media, title and scrolling options are filled
     * in.
     */
    private fun setupAvatarLayout(layout: View) {
        val ivMedia = layout.findViewById<ImageView>(R.id.ivResultImage)
        val tvTitle = layout.findViewById<TextView>(R.id.tvAvatarTitle)
        val doubleScrollView = layout.findViewById<DoublePingPongScrollView>(R.id.doubleScrollView)
        val btnSelect = layout.findViewById<Button>(R.id.btnSelectOption)
        val layoutTitle = layout.findViewById<View>(R.id.layoutTitle)
        val layoutAvatarSelect = layout.findViewById<View>(R.id.layoutAvatarSelect)
        val tvMediaTitle = layout.findViewById<TextView>(R.id.tvMediaTitle)

        layoutTitle?.visibility = View.GONE
        layoutAvatarSelect?.visibility = View.VISIBLE

        btnSelect.setOnClickListener {
            // The feature title comes from the arguments set by the previous step, falling back to
            // "avatar", and is saved before either navigating or finishing.
            val featureTitle = arguments?.getString("featureTitle") ?: "avatar"
            saveFeatureTitle(featureTitle)

            // Like the welcome step, only the first option decides where the flow goes next.
            val nextId = viewModel.currentStep.value?.options?.firstOrNull()?.nextStepId
            if (nextId != null) {
                val nextTitle = viewModel.currentStep.value?.options?.firstOrNull()?.feature?.title
                navigateToStep(nextId, nextTitle)
            } else {
                // Solo limpiamos el estado y navegamos
                viewModel.reset()
                // Does not save the feature title itself; it was already stored above.
                finishOnboarding()
            }
        }

        viewModel.currentStep.observe(viewLifecycleOwner) { stepItem ->
            if (stepItem != null) {
                layoutTitle?.visibility = View.VISIBLE
                layoutAvatarSelect?.visibility = View.GONE

                Glide.with(requireContext())
                    .load(stepItem.step.media)
                    .apply(imageRequestOptions)
                    .into(ivMedia)

                tvTitle.text = stepItem.step.title ?: ""

                val options = stepItem.options ?: emptyList()
                // A null options list becomes an empty list, so the scroll view always receives a
                // list.
                doubleScrollView.setData(options)

                // findViewById returns null when this layout has no such view, so the media title
                // is optional.
                if (tvMediaTitle != null) {
                    tvMediaTitle.text = stepItem.step.mediaTitle ?: ""
                }
            } else {
                layoutTitle?.visibility = View.GONE
                layoutAvatarSelect?.visibility = View.VISIBLE
            }
        }
    }

    private fun setupText2AvatarLayout(layout: View) {
        val ivResult = layout.findViewById<ImageView>(R.id.ivResultImage)
        val tvResult = layout.findViewById<TextView>(R.id.tvResultTitle)
        val tvDescription = layout.findViewById<TextView>(R.id.tvResultDescription)
        val tvPromptTitle = layout.findViewById<TextView>(R.id.tvPromptTitle)
        val ivOptionMedia = layout.findViewById<ImageView>(R.id.ivMediaImage)
        val btnSelect = layout.findViewById<Button>(R.id.btnSelectOption)
        val layoutTitle = layout.findViewById<View>(R.id.layoutTitle)
        val layoutAvatarSelect = layout.findViewById<View>(R.id.layoutAvatarSelect)
        val tvMediaTitle = layout.findViewById<TextView>(R.id.tvMediaTitle)

        layoutTitle?.visibility = View.GONE
        layoutAvatarSelect?.visibility = View.VISIBLE

        btnSelect.setOnClickListener {
            // Falls back to "text2avatar" when the previous step passed no feature title.
            val featureTitle = arguments?.getString("featureTitle") ?: "text2avatar"
            saveFeatureTitle(featureTitle)

            val nextId = viewModel.currentStep.value?.options?.firstOrNull()?.nextStepId
            if (nextId != null) {
                val nextTitle = viewModel.currentStep.value?.options?.firstOrNull()?.feature?.title
                navigateToStep(nextId, nextTitle)
            } else {
                viewModel.reset()
                finishOnboarding()
            }
        }

        viewModel.currentStep.observe(viewLifecycleOwner) { stepItem ->
            if (stepItem != null) {
                layoutTitle?.visibility = View.VISIBLE
                layoutAvatarSelect?.visibility = View.GONE

                Glide.with(requireContext())
                    .load(stepItem.step.media)
                    .apply(imageRequestOptions)
                    .into(ivResult)

                Glide.with(requireContext())
                    .load(stepItem.options?.firstOrNull()?.media)
                    .apply(imageRequestOptions)
                    .into(ivOptionMedia)

                // The result title comes from the first option, not from the step.
                tvResult.text = stepItem.options?.firstOrNull()?.title
                tvPromptTitle.text = "Prompt"

                // Example: "a cat @watercolor" is shown with "@watercolor" colored, while the rest
                // keeps the default text color.
                tvDescription.text = applyHighlightSpans(stepItem.step.description ?: "")

                if (tvMediaTitle != null) {
                    tvMediaTitle.text = applyHighlightSpans(stepItem.step.mediaTitle ?: "")
                }
            } else {
                layoutTitle?.visibility = View.GONE
                layoutAvatarSelect?.visibility = View.VISIBLE
            }
        }
    }

    private fun setupText2ImageLayout(layout: View) {
        val tvPromptTitle = layout.findViewById<TextView>(R.id.tvPromptTitle)
        val tvDescription = layout.findViewById<TextView>(R.id.tvResultDescription)
        val tvPromptText = layout.findViewById<TextView>(R.id.tvResultTitle)
        val ivOptionMedia = layout.findViewById<ImageView>(R.id.ivMediaImage)
        val btnSelect = layout.findViewById<Button>(R.id.btnSelectOption)
        val layoutTitle = layout.findViewById<View>(R.id.layoutTitle)
        val layoutAvatarSelect = layout.findViewById<View>(R.id.layoutAvatarSelect)
        val tvMediaTitle = layout.findViewById<TextView>(R.id.tvMediaTitle)

        layoutTitle?.visibility = View.GONE
        layoutAvatarSelect?.visibility = View.VISIBLE

        btnSelect.setOnClickListener {

            // Falls back to "text2img" when the previous step passed no feature title.
            val featureTitle = arguments?.getString("featureTitle") ?: "text2img"
            saveFeatureTitle(featureTitle)

            val nextId = viewModel.currentStep.value?.options?.firstOrNull()?.nextStepId
            if (nextId != null) {
                val nextTitle = viewModel.currentStep.value?.options?.firstOrNull()?.feature?.title
                navigateToStep(nextId, nextTitle)
            } else {
                viewModel.reset()
                finishOnboarding()
            }
        }

        viewModel.currentStep.observe(viewLifecycleOwner) { stepItem ->
            if (stepItem != null) {
                layoutTitle?.visibility = View.VISIBLE
                layoutAvatarSelect?.visibility = View.GONE

                Glide.with(requireContext())
                    .load(stepItem.options?.firstOrNull()?.media)
                    .apply(imageRequestOptions)
                    .into(ivOptionMedia)

                tvPromptTitle.text = "Prompt"
                tvDescription.text = stepItem.step.description ?: ""

                tvPromptText.text = stepItem.options?.firstOrNull()?.title ?: ""

                if (tvMediaTitle != null) {
                    tvMediaTitle.text = stepItem.step.mediaTitle ?: ""
                }
            } else {
                layoutTitle?.visibility = View.GONE
                layoutAvatarSelect?.visibility = View.VISIBLE
            }
        }
    }

    fun showText2ImageStep() {
        val root = view ?: return
        root.findViewById<View>(R.id.layoutStepText2Image).apply {
            visibility = View.VISIBLE

            findViewById<ImageButton>(R.id.btnBack).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }

            setupText2ImageLayout(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the options adapter and drops the reference so this fragment no longer holds
        // it.
        optionsAdapter?.release()
        optionsAdapter = null

        view?.findViewById<DoublePingPongScrollView>(R.id.doubleScrollView)?.stopScrolling()
    }

    /**
     * Completar onboarding con navegación normal (para nextStepId = null)
     */
    fun completeOnboarding() {
        // 🔹 Obtener featureTitle de los argumentos o del currentStep
        val featureTitle = arguments?.getString("featureTitle")
            ?: viewModel.currentStep.value?.options?.firstOrNull()?.feature?.title

        // 🔹 Guardar onboarding completado
        featureTitle?.let { saveFeatureTitle(it) }

        // Completion is recorded on the view model before reset clears its step state.
        viewModel.setOnboardingCompleted(true)

        // Navegar a Home
        val intent = Intent(requireContext(), com.quasarix.ai.ui.home.HomeActivity::class.java).apply {
            // Home receives flags saying that onboarding is complete and that it was opened from
            // onboarding.
            putExtra("HomeArguments", HomeArguments(isOnboardingCompleted = true, isFromOnboarding = true))
        }

        // Clears the view model's flow state before leaving the screen.
        viewModel.reset()

        startActivity(intent)
        // Finishing the activity removes onboarding from the back stack, so back from home does
        // not return here.
        requireActivity().finish()
    }

    /**
     * Terminar onboarding con navegación a Home desde los pasos de selección cuando no hay nextStepId
     */
    fun finishOnboarding() {
        val featureTitle = arguments?.getString("featureTitle")
            ?: viewModel.currentStep.value?.options?.firstOrNull()?.feature?.title

        // Marcar como completado
        viewModel.setOnboardingCompleted(true)

        // Unlike completeOnboarding, nothing is written to preferences here; the select handlers
        // save the feature title before calling this.
        val intent = Intent(requireContext(), com.quasarix.ai.ui.home.HomeActivity::class.java).apply {

            putExtra("HomeArguments", HomeArguments(isOnboardingCompleted = true, isFromOnboarding = true))
        }

        // Resets the view model, just as completeOnboarding does, before home starts.
        viewModel.reset()

        startActivity(intent)
        requireActivity().finish()
    }

    /**
     * Navegar a un paso específico usando nextStepId
     */
    fun navigateToStep(nextStepId: Int, featureTitle: String?) {
        // The bundle carries the keys read elsewhere in this class: "stepId" by onViewCreated, and
        // "featureTitle" by the select handlers and the completion methods. A null title is left
        // out, so readers get null and use their fallback.
        val bundle = Bundle().apply {
            putInt("stepId", nextStepId)
            featureTitle?.let { putString("featureTitle", it) }
        }
        // Always targets this same destination, so each step becomes a new entry above the current
        // one.
        findNavController()
            .navigate(R.id.onboardingStepFragment, bundle)
    }

    fun showError(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

    }

    /**
     * A null title is ignored. apply() writes in the background, so the value is not yet on disk
     * when this returns.
     */
    private fun saveFeatureTitle(featureTitle: String?) {
        if (featureTitle == null) return
        requireContext().getSharedPreferences(ONBOARDING_PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_COMPLETED_FEATURE, featureTitle)
            .apply()
    }

    private fun applyHighlightSpans(text: String): SpannableString {
        val spannable = SpannableString(text)
        // Matches "@" followed by one or more word characters (letters, digits, underscore); a
        // lone "@" matches nothing.
        val regex = Pattern.compile("@\\w+")
        val matcher = regex.matcher(text)

        // A single fixed color shared by every highlighted match.
        val color = Color.parseColor("#1C9CE3")

        // Example: in "Hi @John_2!" the match runs from index 3 to 10, so only "@John_2" is
        // colored. Empty text has no matches and comes back unchanged.
        while (matcher.find()) {
            spannable.setSpan(
                ForegroundColorSpan(color),
                matcher.start(),
                matcher.end(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        return spannable
    }
}
