package com.quasarix.ai.ui.onBoarding.third

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Arguments class for [OnBoardingThirdFragment]
 */
@Parcelize
data class OnBoardingThirdFragmentArguments(
    val promptName: String
) : Parcelable
