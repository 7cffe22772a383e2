package yf

import android.os.Bundle
import androidx.annotation.IdRes

/** A navigation request from a view model: the destination and its arguments. */
data class OnBoardingNavigation(@IdRes val destId: Int, val args: Bundle? = null)
