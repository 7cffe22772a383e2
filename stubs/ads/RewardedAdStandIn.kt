/*
 * Stand-in for the rewarded-ad network of the daily-limit popup, which cannot run here:
 * it never has an ad to show, so every load goes from Loading to Failed.
 */
package stubs.ads

import xf.RewardedAdState

object RewardedAdStandIn {

    fun load(onState: (RewardedAdState) -> Unit) {
        onState(RewardedAdState.Loading)
        onState(RewardedAdState.Failed)
    }
}
