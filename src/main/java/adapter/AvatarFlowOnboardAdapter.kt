/*
 * A three-page pager adapter. Its pages live in the host fragment's child fragment manager, so
 * they follow that fragment's lifecycle. With `BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT`, only the
 * shown page is resumed.
 */
package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.quasarix.ai.ui.flows.common.onboard.steps.first.AvatarFlowOnboardFirstStepFragment
import com.quasarix.ai.ui.flows.common.onboard.steps.second.AvatarFlowOnboardSecondStepFragment
import com.quasarix.ai.ui.flows.common.onboard.steps.third.AvatarFlowOnboardThirdStepFragment
import javax.inject.Inject

/** The avatar flows' three intro pages, children of the fragment that shows them. */
class AvatarFlowOnboardAdapter @Inject constructor(fragment: Fragment) :
    FragmentPagerAdapter(fragment.childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = 3

    /**
     * Any position past 1 yields the third step.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> AvatarFlowOnboardFirstStepFragment()
        1 -> AvatarFlowOnboardSecondStepFragment()
        else -> AvatarFlowOnboardThirdStepFragment()
    }
}
