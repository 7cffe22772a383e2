package rating

/** Where the rate-us prompt was raised, under the name analytics use for it. */
enum class RateUsLocation(val propertyName: String) {
    BANNER("banner")
}
