/*
 * What the popup shows: whether the ad button is allowed, and whether it is loading.
 */
package fi

data class DailyLimitReachedState(
    val watchRewardedAdButtonEnabled: Boolean,
    val isLoading: Boolean = false
)
