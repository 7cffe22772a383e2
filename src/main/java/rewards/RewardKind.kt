package rewards

/** The kind of reward a home banner offers. */
enum class RewardKind {
    DAILY_REWARD
}
