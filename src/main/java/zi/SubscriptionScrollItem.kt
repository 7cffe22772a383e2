/*
 * One carousel row: a review or a feature; the adapter prefers the review.
 */
package zi

data class SubscriptionScrollItem(val reviewItem: ReviewItem? = null, val landingItem: LandingItem? = null)
