package xf

/** The states of a rewarded ad, from its load to its end. */
enum class RewardedAdState {
    Loading,
    Ready,
    Started,
    Earned,
    Dismissed,
    Failed
}
