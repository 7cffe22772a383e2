package cf

/** The paywall screens, as analytics names them: a landing type and a landing name. */
enum class LandingPage(val type: String, val displayName: String) {
    SUBSCRIPTION("subscription", "Subscription"),
    FREE_TRIAL_SUBSCRIPTION("subscription", "FreeTrialSubscription"),
    LANDING("landing", "Landing"),
    TIMELINE_LANDING_WITH_INSPIRES("landing", "TimelineLandingWithInspires"),
    TIMELINE_OFFER_LANDING("landing", "TimelineOfferLanding"),
    FULL_ACCESS_TIMELINE_LANDING("landing", "FullAccessTimelineLanding"),
    PROMPT_SHARE_LANDING("landing", "PromptShareLanding"),
    BEGGAR("beggar", "Beggar"),
    CAT("beggar", "Cat"),
    AVATAR("avatar", "Avatar"),
    AVATAR_BEGGAR("avatar", "AvatarBeggar"),
    UNPAID_AVATAR("avatar", "UnpaidAvatar");

    companion object {
        /** The page at position [id] in this list; null past its end. */
        fun fromId(id: Int) = entries.getOrNull(id)
    }
}
